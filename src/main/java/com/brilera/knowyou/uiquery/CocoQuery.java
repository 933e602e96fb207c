/*
 * Adds chained calls on top of AQuery's fluent view helper: running a CocoTask with this query's
 * context, showing toasts and verbose logging under one tag. Each method returns this so calls can
 * be chained.
 */
package com.brilera.knowyou.uiquery;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.androidquery.AbstractAQuery;

/**
 * UI query<br>
 * 在AQuery之上加入异步任务、提示和日志<br>
 */
public class CocoQuery extends AbstractAQuery<CocoQuery> {

	private static final String TAG = "CocoQuery";

	public CocoQuery(Activity act) {
		super(act);
	}

	public CocoQuery(View root) {
		super(root);
	}

	public CocoQuery(Activity act, View root) {
		super(act, root);
	}

	public CocoQuery(Context context) {
		super(context);
	}

	/**
	 * 异步执行任务：backgroundWork在后台线程，回调在UI线程
	 * 
	 * @param task
	 * @return
	 */
	public CocoQuery task(CocoTask<?> task) {
		// The task shows its progress dialog only when this context is an Activity.
		task.execute(getContext());
		return this;
	}

	/**
	 * 提示
	 * 
	 * @param text
	 * @param duration
	 * @return
	 */
	public CocoQuery toast(String text, int duration) {
		Toast.makeText(getContext(), text, duration).show();
		return this;
	}

	public CocoQuery toast(int resId, int duration) {
		Toast.makeText(getContext(), resId, duration).show();
		return this;
	}

	/**
	 * 提示异常信息
	 * 
	 * @param e
	 * @return
	 */
	public CocoQuery toast(Exception e) {
		// String.valueOf turns a null message into the text "null" instead of failing.
		return toast(String.valueOf(e.getMessage()), Toast.LENGTH_SHORT);
	}

	/**
	 * verbose日志
	 * 
	 * @param msg
	 * @return
	 */
	public CocoQuery v(Object msg) {
		Log.v(TAG, String.valueOf(msg));
		return this;
	}

}
