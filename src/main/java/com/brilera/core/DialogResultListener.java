package com.brilera.core;

import android.os.Bundle;

/**
 * Implemented by the activity hosting a BaseDialog shown with a positive request code, since the
 * dialog casts its activity to this type.
 */
public interface DialogResultListener {
    /**
     * Fires when the dialog has a result
     * 
     * @param requestCode request code passed to
     *            {@link BaseDialog#showForResult(android.support.v4.app.FragmentManager, android.support.v4.app.DialogFragment, int)}
     * @param resultCode either {@link android.app.Activity#RESULT_OK} or
     *            {@link android.app.Activity#RESULT_CANCELED}
     * @param arguments any additional information to be passed back
     */
    public void onDialogResult(int requestCode, int resultCode, Bundle arguments);
}
