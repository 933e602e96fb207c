/*
 * Main settings screen: a do-not-disturb switch backed by AccountInfo, rows that open the
 * message-settings, about and help pages, and a manual update check. On start it compares the
 * stored update flag and stored APK version with the running version name to decide between a red
 * dot and an up-to-date label. Tapping the update row clears that flag, asks the server for
 * version info, and then either opens UpdateTipActivity or reports that the app is current.
 */
package com.brilera.isp.ui.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.brilera.isp.R;
import com.brilera.isp.common.AccountInfo;
import com.brilera.isp.common.AppContants;
import com.brilera.isp.common.UIHelper;
import com.brilera.isp.entity.QueryVersionResponseEntity;
import com.brilera.isp.manager.http.CommonHttpManager;
import com.brilera.isp.services.UpdateService;
import com.brilera.isp.ui.activity.BaseActivity;
import com.brilera.isp.ui.activity.CommonBaseActivity;
import com.brilera.isp.utils.CommonUtils;
import com.brilera.isp.utils.StringUtil;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.HashMap;

/**
 * 设置页面
 *
 */
public class SettingsActivity extends CommonBaseActivity {
	
	private View mNewMsgTip;
	private View mAbout;
	private SwitchButton noWarnInNightBtn;
	private View mUpdateCheck;
	private View mRedPoint;
	private View mHelp;
	private TextView mUpdateContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isShowTopActionBar(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		setActionBarTitle("设置");
		mNewMsgTip = findViewById(R.id.rel_new_msg);
		mAbout = findViewById(R.id.rel_about);
		mUpdateCheck = findViewById(R.id.rel_update_check);
		mHelp = findViewById(R.id.rel_help);
		mUpdateContent = (TextView) findViewById(R.id.updateContent);
		
		/*
		 * 免打扰设置
		 */
		noWarnInNightBtn = (SwitchButton) findViewById(R.id.noWarnSet);
		// The switch is set from the stored value before its listener is attached, so restoring it
		// does not write the value back.
		noWarnInNightBtn.setChecked(AccountInfo.getDisturb(this));
		noWarnInNightBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				AccountInfo.setDisturb(SettingsActivity.this, isChecked);
			}
		});
		
		mRedPoint = findViewById(R.id.red_point);
		mNewMsgTip.setOnClickListener(this);
		mAbout.setOnClickListener(this);
		mUpdateCheck.setOnClickListener(this);
		mHelp.setOnClickListener(this);
		
		//判断否有新版本，显示红点
		if ( AccountInfo.getShouldupdate(mContext) && !AccountInfo.getApkVersion(this).equals(CommonUtils.getVersionName(this))){
			mRedPoint.setVisibility(View.VISIBLE);
		} else {
			mRedPoint.setVisibility(View.GONE);
			if ( AccountInfo.getApkVersion(this).equals(CommonUtils.getVersionName(this)) ){
				mUpdateContent.setText("已是最新版");
			} else {
				mUpdateContent.setText("");
			}
			
		}
		
	}

	@Override
	protected View getLoadingTargetView() {
		return null;
	}
	
	@Override
	protected int layoutId() {
		return R.layout.activity_settings;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.rel_new_msg:
			HashMap<String,Object> map = new HashMap<>();
			map.put("baseUrl", AppContants.createHelpUrl());
			UIHelper.switchPage(this, 6,map);
			break;
		case R.id.rel_about:
			UIHelper.switchPage(this, 55, null);
			break;
		case R.id.rel_update_check:
			// The dot and the flag are cleared before the request, so they stay cleared even if
			// the check fails.
			mRedPoint.setVisibility(View.GONE);
			AccountInfo.setShouldupdate(mContext, false);
			checkUpdate();
			break;
		case R.id.rel_help:
			UIHelper.switchPage(this, 56, null);
			break;
		default:
			break;
		}

	}
	/**
	 * 是否强制更新
	 *
	 * @param updateInfo
	 * @return
	 */
	private boolean isMustUpdate(UpdateService.UpdateInfo updateInfo) {
		String isMust = updateInfo.isMust;
		// Only the exact string "1" counts as forced; values such as "0" or "true" give false.
		return StringUtil.notEmpty(isMust) && isMust.equals("1");
	}

	/**
	 * 是否更新
	 *
	 * @param updateInfo
	 * @return
	 */

	private boolean isUpdate(UpdateService.UpdateInfo updateInfo) {
		// An errorCode of -100 is the only value taken to mean an update is available.
		return updateInfo.errorCode == -100;
	}

	private void checkUpdate() {
		CommonHttpManager.getInstance(mContext).queryVersion(
				new BaseActivity.AbsNetworkLoadedListener<QueryVersionResponseEntity>(
						"检测更新中") {

					@Override
					protected void onNetWorkRequestSuccess(
							QueryVersionResponseEntity response) {
						super.onNetWorkRequestSuccess(response);
						UpdateService.UpdateInfo mUpdateInfo = new UpdateService.UpdateInfo(response);
						// Forced and optional updates both open the same dialog; anything else
						// sets the up-to-date label and shows a toast.
						if (isMustUpdate(mUpdateInfo)) {
							gotoUpdateDialog(mUpdateInfo);
						} else if (isUpdate(mUpdateInfo)) {
							gotoUpdateDialog(mUpdateInfo);
						} else {
							mUpdateContent.setText("已是最新版");
							showButtomToast("当前版本已是最新版");
						}
					}
				});
	}
	
	private void gotoUpdateDialog(UpdateService.UpdateInfo mUpdateInfo) {
		Intent intentUpdateTipActivity = new Intent(this, UpdateTipActivity.class);
		intentUpdateTipActivity.putExtra("data", mUpdateInfo);
		// auto is false here, so UpdateTipActivity skips recording a reminder time for this manual
		// check.
		intentUpdateTipActivity.putExtra("auto", false);
		intentUpdateTipActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intentUpdateTipActivity);
	}
}
