/*
 * Base for fragments that inflate a subclass layout, run the subclass setupUI and reach the view
 * through a CocoQuery, with empty defaults for the dialog-result and online-status callbacks.
 * onCreate caches the context and application and turns on the options menu. onDestroyView hides
 * the soft keyboard and drops the view and query, so q is null between onDestroyView and the next
 * onCreateView.
 */
package com.brilera.core;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.brilera.isp.ISPApplication;
import com.brilera.isp.messages.iminterface.MyImstatusListener;
import com.brilera.knowyou.uiquery.CocoQuery;

public abstract class BaseFragment extends Fragment implements DialogResultListener,MyImstatusListener {

    protected Context context;
    protected CocoQuery q;
    protected View v;
    protected ISPApplication app;
    @Override
    public void onDialogResult(int requestCode, int resultCode, Bundle arguments) {
    }
    @Override
    public void onlineStatus(boolean status,int rid){

    }
    @Override
    public void onForcereferral() {

    }
    /**
     * Colours characters start to end-1 of a copy of strs, so "abcdef" with 1 and 3 colours only
     * "bc". The inclusive flag also colours text later inserted at either edge, and a range
     * outside the text throws IndexOutOfBoundsException.
     */
    protected SpannableStringBuilder getColortext(CharSequence strs,int start,int end,int color){
    	SpannableStringBuilder style=new SpannableStringBuilder(strs);
    	//设置颜色
    	style.setSpan(new ForegroundColorSpan(color),start,end,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    	return style;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // The cast requires the app's Application class to be ISPApplication.
        app = (ISPApplication) getActivity().getApplication();
    	setHasOptionsMenu(true);
        Log.i("CurrentType", "start Activity: " + this.getClass().getName() + " startActivityName" + getActivity().getClass().getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent, so layout_ attributes on the root element are not turned into
        // layout params here.
        v = inflater.inflate(layoutId(), null);
        q = new CocoQuery(getActivity(), v);
        q.v(getClass().getSimpleName() + " ----> onCreateView start");
        // setupUI failures are only printed; the view is returned either way.
        try {
            setupUI(v, savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return v;
    }

    @Override
    public void onStop() {
        super.onStop();
        q.v("----> onStop start");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        q.v("----> onDestroyView");
        super.onDestroyView();

        // Hides any open keyboard for the activity window; a failure, such as the activity already
        // being gone, is printed and ignored.
        try {
            final InputMethodManager inputMethodManager = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            final IBinder localIBinder = getActivity().getWindow().getDecorView()
                    .getWindowToken();
            inputMethodManager.hideSoftInputFromWindow(localIBinder, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        v = null;
        q = null;
    }

    protected boolean isUsable() {
        return getActivity() != null;
    }

    public abstract int layoutId();

    protected abstract void setupUI(View v, Bundle savedInstanceState)
            throws Exception;
}
