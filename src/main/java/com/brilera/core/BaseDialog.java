/*
 * Base for frameless, translucent dialog fragments: subclasses give a layout id and fill the
 * inflated view in setupUI. The static show helpers remove any fragment already tagged "dialog",
 * push the transaction on the back stack and show the new dialog under that tag. showForResult
 * stores a request code in the arguments. onCreate turns a code above zero into the result flag.
 * While that flag is set, dismissing reports RESULT_OK and cancelling reports RESULT_CANCELED to
 * the hosting activity.
 */
package com.brilera.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brilera.isp.ISPApplication;
import com.brilera.isp.util.Utils;
import com.brilera.knowyou.uiquery.CocoQuery;

public abstract class BaseDialog extends DialogFragment {

    private static final String ARG_REQUEST_CODE = "requestCode";
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";

    /**
     * Set only in onCreate from the stored request code; a code of 0 or below, or no arguments at
     * all, means no callback is ever made.
     */
    private boolean result = false;

    protected Context context;
    protected CocoQuery q;
    protected View v;
    protected ISPApplication app;
    

    protected boolean isUsable() {
        return getActivity() != null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        app = (ISPApplication)getActivity().getApplication();
        setStyle(DialogFragment.STYLE_NO_FRAME, getStyle());
        if(getArguments() != null) {
        	result = getArguments().getInt(ARG_REQUEST_CODE) > 0;
        }
    }

    public int getStyle() {
        return android.R.style.Theme_Translucent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Utils.dout(this + "----> onCreateView start");
        super.onCreateView(inflater, container, savedInstanceState);
        v = inflater.inflate(layoutId(), container);
        q = new CocoQuery(getActivity(), v);
        // A failing setupUI is shown as a toast and printed, and the partly set-up view is still
        // returned.
        try {
            setupUI(v, savedInstanceState);
        } catch (Exception e) {
            q.toast(e);
            e.printStackTrace();
        }
        Utils.dout(this + "----> onCreateView end");
        ActivityCompat.invalidateOptionsMenu(getActivity());
        return v;
    }

    /**
     * Called once the activity is created
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try {
            super.onActivityCreated(savedInstanceState);
        } catch (Exception e) {
        }
    }

    public static void show(FragmentManager fm, DialogFragment d) {
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        d.show(ft, "dialog");
    }
    
    public static void show(FragmentManager fm, DialogFragment d,
            Bundle arg) {
        d.setArguments(arg);
        show(fm, d);
    }

    public static void showForResult(FragmentManager fm, DialogFragment d,
            int requestCode) {
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        // Existing arguments keep their title and message and only gain the request code;
        // otherwise a bundle with null title and message is created.
        if(d.getArguments() == null) {
            d.setArguments(createArguments(null, null, requestCode));
        } else {
            d.getArguments().putInt(ARG_REQUEST_CODE, requestCode);
        }
        d.show(ft, "dialog");
    }

    protected static Bundle createArguments(String title, String message,
            int requestCode) {
        final Bundle args = new Bundle();
        args.putInt(ARG_REQUEST_CODE, requestCode);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        return args;
    }

    /**
     * When the flag is set, the activity must implement DialogResultListener, or the cast throws
     * ClassCastException; the whole argument bundle is passed back with the codes.
     */
    protected void onResult(int resultCode) {
        if (result) {
            ((DialogResultListener) getActivity()).onDialogResult(
                    getArguments().getInt(ARG_REQUEST_CODE), resultCode,
                    getArguments());
        }
    }

    /**
     * Gives null when the arguments hold no title, as with those built by showForResult, and
     * throws NullPointerException when there are no arguments.
     */
    protected String getTitle() {
        return getArguments().getString(ARG_TITLE);
    }

    protected String getMessage() {
        return getArguments().getString(ARG_MESSAGE);
    }

    /**
     * A cancel also leads to a dismiss; after a cancel the listener receives only
     * RESULT_CANCELED.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // The flag is cleared only after onResult runs, so the cancel itself is still reported
        // before the dismiss that follows.
        onResult(Activity.RESULT_CANCELED);
        result = false;
    }
    
    @Override
    public Dialog onCreateDialog (Bundle savedInstanceState) {
        return new Dialog(getActivity(), getTheme());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after the superclass dismiss handling; any dismissal while the flag is still set,
        // by a button or from code, counts as RESULT_OK.
        onResult(Activity.RESULT_OK);
    }
    
    public abstract int layoutId();

    protected abstract void setupUI(View v, Bundle savedInstanceState)
            throws Exception;
}
