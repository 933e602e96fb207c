/*
 * Sets up the education info screen. It turns on the top action bar before super.onCreate runs,
 * takes its title from a string resource, and hands its layout id to the base class. It returns no
 * loading target view and ignores clicks.
 */
package com.brilera.isp.ui.activity.eduinfo;

import android.os.Bundle;
import android.view.View;

import com.brilera.isp.R;
import com.brilera.isp.ui.activity.CommonBaseActivity;

public class EduinfoListActivity extends CommonBaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isShowTopActionBar(true);
		super.onCreate(savedInstanceState);
	}
	@Override
	protected View getLoadingTargetView() {
		return null;
	}

	@Override
	protected void initViews() {
		setActionBarTitle(getString(R.string.edu_info));
	}
	@Override
	protected int layoutId() {
		return R.layout.activity_eduinfo_list;
	}
	@Override
	public void onClick(View v) {
	}

}
