/*
 * Shows the guide screen by adding a GuideFragment into the R.id.content container of the guide
 * layout, and starts UpdateService when the screen is created. Its base context is wrapped in a
 * ParallaxContextWrapper, and a later intent that carries FLAG_ACTIVITY_CLEAR_TOP but no "from"
 * extra closes the screen.
 */
package com.brilera.isp.ui.activity.splash;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brilera.isp.R;
import com.brilera.isp.services.UpdateService;
import com.brilera.isp.ui.activity.CommonBaseActivity;
import com.brilera.isp.ui.fragment.GuideFragment;
import com.prolificinteractive.parallaxpager.ParallaxContextWrapper;

/**
 * 引导页面类
 */
public class GuideActivity extends CommonBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both settings are made before super.onCreate, so they are already in place when the base
		// class's creation runs.
		isShowTopActionBar(false);
		setIsChecked(false);
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, UpdateService.class);
		startService(intent);
	}
	
	@Override
	protected View getLoadingTargetView() {
		return null;
	}

	@Override
	public void onClick(View v) {
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only a relaunch with FLAG_ACTIVITY_CLEAR_TOP and no "from" extra finishes this screen;
		// an intent with "from", or one without the flag, leaves it open.
		if (!intent.hasExtra("from")) {
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
				this.finish();
			}
		}
	}

	@Override
	protected void initViews() {
		// commitAllowingStateLoss lets the add go through even after state has been saved, at the
		// risk of losing that transaction on restore.
		getSupportFragmentManager().beginTransaction()
			.add(R.id.content, new GuideFragment())
			.commitAllowingStateLoss();
	}

	@Override
	protected int layoutId() {
		return R.layout.guide;
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(new ParallaxContextWrapper(newBase, new OpenCalligraphyFactory()));
	}
	
}
