/*
 * Shows the help screen with two rows: one opens the help web page built by
 * AppContants.createHelpUrl, and the other opens a page by code through UIHelper.switchPage with
 * no parameters. Clicks from both rows are registered in initViews and dispatched by view id in
 * onClick.
 */
package com.brilera.isp.ui.activity.settings;

import android.os.Bundle;
import android.view.View;

import com.brilera.isp.R;
import com.brilera.isp.common.AppContants;
import com.brilera.isp.common.UIHelper;
import com.brilera.isp.ui.activity.CommonBaseActivity;

import java.util.HashMap;

/**
 * 帮助与反馈
 *
 */
public class HelpActivity extends CommonBaseActivity {

	private View mNewMsg;
	private View mProblem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isShowTopActionBar(true);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initViews() {
		setActionBarTitle("帮助与反馈");
		mNewMsg = findViewById(R.id.rel_new_msg);
		mProblem = findViewById(R.id.rel_other_problem);
		
		mNewMsg.setOnClickListener(this);
		mProblem.setOnClickListener(this);
	}

	@Override
	protected View getLoadingTargetView() {
		return null;
	}
	
	@Override
	protected int layoutId() {
		return R.layout.activity_help;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.rel_new_msg:
			HashMap<String, Object> map = new HashMap<>();
			// Page code 6 with this same help URL is also used by the message-settings and
			// settings screens.
			map.put("baseUrl", AppContants.createHelpUrl());
			UIHelper.switchPage(this, 6, map);
			break;
		case R.id.rel_other_problem:
			UIHelper.switchPage(this, 57, null);
			break;
		default:
			break;
		}
	}

}
