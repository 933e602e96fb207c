/*
 * Shows a screen titled for choosing notice publish targets. Its confirm button only returns
 * RESULT_OK, with no data, and closes the screen; its view setup and click handler do nothing.
 */
package com.brilera.isp.ui.activity.my.notice;

import android.os.Bundle;
import android.view.View;

import com.brilera.isp.R;
import com.brilera.isp.ui.activity.CommonBaseActivity;

/**
 * 此模块用来设置公告发布对象和角色
 */
@Deprecated
public class NoticePulbisherRoleActivity extends CommonBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isShowTopActionBar(true);
		super.onCreate(savedInstanceState);
		
		setActionBarTitle("发布对象选择");
		setRightBtn("确定");

	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected int layoutId() {
		return R.layout.layout_notice_publish_target_role;
	}

	@Override
	protected View getLoadingTargetView() {
		return null;
	}
	@Override
	protected void onRightActionButtonClick() {
		super.onRightActionButtonClick();
		setResult(RESULT_OK);
		finish();
	}

}
