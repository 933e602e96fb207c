/*
 * Shows messages through one reused Toast, so a new message replaces the current text instead of
 * queueing another toast. The first message creates the Toast and records its default gravity and
 * y offset. Later bottom toasts restore those values after a middle toast has moved it.
 */
package com.brilera.isp.ui.widget.views;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 全局只用一个Toast,新的提示替换正在显示的提示
 */
public class SingleToast {

	private Context mContext;
	private Toast mToast;
	private int mButtomGravity;
	private int mButtomYOffset;

	public SingleToast(Context context) {
		mContext = context;
	}

	public void showButtomToast(String msg) {
		getToast(msg);
		mToast.setGravity(mButtomGravity, 0, mButtomYOffset);
		mToast.show();
	}

	public void showButtomToast(int resId) {
		showButtomToast(mContext.getString(resId));
	}

	public void showMiddleToast(String msg) {
		getToast(msg);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.show();
	}

	public void showMiddleToast(int resId) {
		showMiddleToast(mContext.getString(resId));
	}

	private void getToast(String msg) {
		if (mToast == null) {
			mToast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
			// 系统默认位置即为底部
			mButtomGravity = mToast.getGravity();
			mButtomYOffset = mToast.getYOffset();
		} else {
			mToast.setText(msg);
		}
	}
}
