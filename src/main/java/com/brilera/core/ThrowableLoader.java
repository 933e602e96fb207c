package com.brilera.core;

import android.content.Context;
import android.os.Bundle;

import com.github.kevinsawicki.wishlist.AsyncLoader;

/**
 * Loader that reports failures by storing the exception instead of throwing, and falls back to
 * seed data.
 */
public abstract class ThrowableLoader<D> extends AsyncLoader<D> {

    private final D data;
    private Exception exception;
    private Bundle bundle;

    /**
     * Create loader for context and seed data
     */
    public ThrowableLoader(final Context context, final D data) {
        super(context);

        this.data = data;
    }

    @Override
    public D loadInBackground() {
        // Reset on each load so a previous failure is not reported for a successful run.
        exception = null;
        try {
            return loadData();
        } catch (Exception e) {
            exception = e;
            // On failure the seed data from the constructor is returned, which may be null.
            return data;
        }
    }

    /**
     * Get exception that occurred during load
     * 
     * @return exception
     */
    public Exception getException() {
        return exception;
    }

    /**
     * Clears the current exception from the loader if there is any
     * 
     * @return cause of load error
     */
    public Exception clearException() {
        // Returns the exception and clears it so the same failure is handled only once.
        final Exception throwable = exception;
        exception = null;
        return throwable;
    }

    /**
     * Get the bundle
     * 
     * @return The bundle user provides to support {@link #loadData()}
     */
    public Bundle getBundle() {
        return bundle;
    }

    /**
     * Get the bundle; it is kept on the loader
     * 
     * @return The bundle user provided to support {@link #loadData()}
     */
    public Bundle clearBundle() {
        // Despite its name this keeps the bundle; it only returns it.
        return bundle;
    }

    /**
     * Set the bundle used to support {@link #loadData()}
     * 
     * @return this loader
     */
    public ThrowableLoader<D> setBundle(Bundle bundle) {
        this.bundle = bundle;
        return this;
    }

    /**
     * Load the data which this loader should provide
     * 
     * @return loaded data
     * @throws Exception
     */
    public abstract D loadData() throws Exception;
}
