/*
 * Shows the about screen: the running version name and two rows, one that opens a share page with
 * an invitation message and one that opens the service agreement bundled in the app's assets. Both
 * rows are handled by the single onClick method registered in initViews, and each row builds a
 * parameter map that UIHelper.switchPage receives together with a page code.
 */
package com.brilera.isp.ui.activity.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brilera.isp.R;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.common.UIHelper;
import com.brilera.isp.ui.activity.CommonBaseActivity;
import com.brilera.isp.utils.BuildConfiguration;
import com.brilera.isp.utils.CommonUtils;

import java.util.HashMap;

/**
 * 关于页面
 *
 */
public class AboutActivity extends CommonBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isShowTopActionBar(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		setActionBarTitle("关于");
		View mShare = findViewById(R.id.rel_share);
		View mService = findViewById(R.id.rel_service);
		TextView mVersion = (TextView) findViewById(R.id.tv_version);
		// Prefixes the version name with "V ", so a version name of 2.0.1 shows as "V 2.0.1".
		mVersion.setText("V " + CommonUtils.getVersionName(mContext));
		mShare.setOnClickListener(this);
		mService.setOnClickListener(this);
	}

	@Override
	protected View getLoadingTargetView() {
		return null;
	}

	@Override
	protected int layoutId() {
		return R.layout.activity_about;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rel_share:
			HashMap<String, Object> param = new HashMap<String, Object>();
			// The title starts with the signed-in user's name, followed by the invitation text.
			param.put("title", RRTApplication.getInstance().getUserName() + "邀请你使用知之");
			param.put("content", "老师正在使用知之发作业和成绩哦，一起来吧！");
			param.put("H5Url", String.format("%s/landing?opt=share", BuildConfiguration.H5_MAIN_URL));
			param.put("shareArray", new int[]{65539, 65541});
			UIHelper.switchPage(this, 51, param);
			break;
		case R.id.rel_service:
			HashMap<String, Object> map = new HashMap<>();
			map.put("baseUrl", "file:///android_asset/agreement.html");
			UIHelper.switchPage(this, 53, map);
			break;
		default:
			break;
		}
	}
}
