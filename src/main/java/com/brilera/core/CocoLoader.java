/*
 * Loader callbacks plus hooks to load data from a bundle, receive results and report exceptions.
 */
package com.brilera.core;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;

public interface CocoLoader<T> extends LoaderManager.LoaderCallbacks<T> {

    public void onLoaderDone(T t);

    public T pendingData(Bundle bundle) throws Exception;

    public void showError(Exception e);
}
