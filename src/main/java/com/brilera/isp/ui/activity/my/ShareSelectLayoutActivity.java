/*
 * Hosts one ContactListShareFragment in the shareSelectLayout container. It hands the fragment the
 * intent's "shareType" int as its tab type and the whole intent extras as its arguments. initViews
 * reuses a fragment already attached to that container, as the FragmentManager restores after
 * recreation, instead of adding a second one.
 */
package com.brilera.isp.ui.activity.my;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.brilera.isp.R;
import com.brilera.isp.ui.activity.CommonBaseActivity;
import com.brilera.isp.ui.fragment.ContactListShareFragment;

/**
 * 分享留言选择
 */
public class ShareSelectLayoutActivity extends CommonBaseActivity {
	
	public ContactListShareFragment contactListFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int layoutId() {
		return R.layout.share_select_layout;
	}
	
	@Override
	public void onClick(View v) {
	}

	@Override
	protected View getLoadingTargetView() {
		return null;
	}

	@Override
	protected void initViews() {
		// The launching intent must carry extras. getInt returns 0 when "shareType" is absent.
		Bundle extras = getIntent().getExtras();
		int type = extras.getInt("shareType");
		Fragment existing = getSupportFragmentManager().findFragmentById(R.id.shareSelectLayout);
		// A restored fragment keeps its old arguments, so only the tab type is refreshed before
		// returning.
		if (existing instanceof ContactListShareFragment) {
			contactListFragment = (ContactListShareFragment) existing;
			contactListFragment.setSelectTabType(type);
			return;
		}
		contactListFragment = new ContactListShareFragment();
		contactListFragment.setArguments(getIntent().getExtras());
		contactListFragment.setSelectTabType(type);
		FragmentTransaction fragment = getSupportFragmentManager().beginTransaction();
		fragment.add(R.id.shareSelectLayout, contactListFragment);
		// This commits even after state has been saved, accepting that the add may be lost on
		// restore.
		fragment.commitAllowingStateLoss();	
	}

	
}
