/*
 * Swaps a target view in its parent for inflated loading, empty, error or network-error layouts,
 * and restore puts the target back. The parent, slot index and layout params are captured lazily
 * on the first show. Every replacement is added at that same slot with those params, so it takes
 * the target's place in the layout. mCurrentView tracks which view occupies the slot now.
 */
package com.brilera.isp.ui.widget.loading;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilera.isp.R;

/**
 * 在目标View的位置上切换显示 加载中/空数据/出错/网络错误 的界面,restore恢复目标View
 */
public class VaryViewHelperController {

	private View mTargetView;
	private ViewGroup mParentView;
	private int mViewIndex;
	private ViewGroup.LayoutParams mParams;
	private View mCurrentView;

	public VaryViewHelperController(View view) {
		this.mTargetView = view;
	}

	/**
	 * The target must already have a parent by the first show. Running this from showLayout rather
	 * than the constructor lets the target be attached after the controller is built.
	 */
	private void init() {
		mParams = mTargetView.getLayoutParams();
		mParentView = (ViewGroup) mTargetView.getParent();
		mViewIndex = mParentView.indexOfChild(mTargetView);
		mCurrentView = mTargetView;
	}

	private void showLayout(View view) {
		if (mParentView == null) {
			init();
		}
		// Showing the view already in the slot does nothing. Message and loading calls always
		// inflate a new view, so in practice this only skips a restore when the target is already
		// showing.
		if (mCurrentView == view) {
			return;
		}
		this.mCurrentView = view;
		// Removes whatever occupies the slot now, either the target or an earlier replacement.
		mParentView.removeViewAt(mViewIndex);
		// A view can have only one parent, so it is detached from any other parent before being
		// added here.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		mParentView.addView(view, mViewIndex, mParams);
	}

	private View inflate(int layoutId) {
		// Inflated with no parent, so the layout root's own params are not applied. The target's
		// params are used when the view is added.
		return LayoutInflater.from(mTargetView.getContext()).inflate(layoutId, null);
	}

	private void showMessage(String msg, int iconId, View.OnClickListener onClickListener) {
		View layout = inflate(R.layout.layout_vary_message);
		TextView textView = (TextView) layout.findViewById(R.id.vary_message_info);
		textView.setText(msg);
		ImageView imageView = (ImageView) layout.findViewById(R.id.vary_message_icon);
		imageView.setImageResource(iconId);
		if (onClickListener != null) {
			layout.setOnClickListener(onClickListener);
		}
		showLayout(layout);
	}

	public void showNetworkError(View.OnClickListener onClickListener) {
		showMessage(mTargetView.getContext().getString(R.string.vary_network_error_msg),
				R.drawable.vary_network_error, onClickListener);
	}

	public void showError(String errorMsg, View.OnClickListener onClickListener) {
		// Null or empty text falls back to the default error string. showEmpty does the same with
		// the empty string.
		if (TextUtils.isEmpty(errorMsg)) {
			errorMsg = mTargetView.getContext().getString(R.string.vary_error_msg);
		}
		showMessage(errorMsg, R.drawable.vary_error, onClickListener);
	}

	public void showEmpty(String emptyMsg, View.OnClickListener onClickListener) {
		if (TextUtils.isEmpty(emptyMsg)) {
			emptyMsg = mTargetView.getContext().getString(R.string.vary_empty_msg);
		}
		showMessage(emptyMsg, R.drawable.vary_empty, onClickListener);
	}

	public void showLoading(String msg) {
		View layout = inflate(R.layout.layout_vary_loading);
		if (!TextUtils.isEmpty(msg)) {
			TextView textView = (TextView) layout.findViewById(R.id.vary_loading_msg);
			textView.setText(msg);
		}
		showLayout(layout);
	}

	public void restore() {
		showLayout(mTargetView);
	}
}
