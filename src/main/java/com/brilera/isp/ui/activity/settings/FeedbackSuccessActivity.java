/*
 * Shows a fixed feedback-confirmation screen from its layout, titled "反馈" (feedback); it registers
 * no click listeners of its own, and its onClick does nothing.
 */
package com.brilera.isp.ui.activity.settings;

import android.os.Bundle;
import android.view.View;

import com.brilera.isp.R;
import com.brilera.isp.ui.activity.CommonBaseActivity;

/**
 * 反馈成功
 *
 */
public class FeedbackSuccessActivity extends CommonBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isShowTopActionBar(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		setActionBarTitle("反馈");
	}

	@Override
	protected View getLoadingTargetView() {
		return null;
	}

	@Override
	protected int layoutId() {
		return R.layout.activity_feedback_succ;
	}

	@Override
	public void onClick(View v) {
	}

}
