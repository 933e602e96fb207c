/*
 * Shows an update prompt for the UpdateService.UpdateInfo passed in the data extra, then starts
 * UpdateService with a request code chosen by the button the user taps. A forced update shows only
 * the forced row, while an optional one shows the update row plus a remind-later button. The label
 * reads "install" when the APK file already exists and "upgrade now" otherwise. Update and install
 * taps clear the stored should-update flag, store the info's name as the APK version, and finish
 * the screen.
 */
package com.brilera.isp.ui.activity.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilera.isp.R;
import com.brilera.isp.common.AccountInfo;
import com.brilera.isp.services.UpdateService;
import com.brilera.isp.utils.StringUtil;

/**
 * 应用更新
 *
 */
public class UpdateTipActivity extends Activity {
	UpdateService.UpdateInfo mUpdateInfo;
	boolean autoCheck = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_tip);
		mUpdateInfo = (UpdateService.UpdateInfo) getIntent()
				.getSerializableExtra("data");
		// Without an auto extra, autoCheck stays true; SettingsActivity passes false for its
		// manual check.
		if (getIntent().hasExtra("auto"))
			autoCheck = getIntent().getBooleanExtra("auto", true);
		showNoticeDialog();
	}

	/**
	 * 是否强制更新
	 *
	 * @param updateInfo
	 * @return
	 */
	private boolean isMustUpdate(UpdateService.UpdateInfo updateInfo) {

		String isMust = updateInfo.isMust;
		return StringUtil.notEmpty(isMust) && isMust.equals("1");
	}

	/**
	 * 是否更新
	 *
	 * @param updateInfo
	 * @return
	 */
	private boolean isUpdate(UpdateService.UpdateInfo updateInfo) {
		return updateInfo.errorCode == -100;
	}
	
	private void saveShouldUpdateInfo(boolean shouldUpdate, String apkVersion) {
		AccountInfo.setShouldupdate(this, shouldUpdate);
		AccountInfo.setApkVersion(this, apkVersion);
	}

	/**
	 * 提示版本更新
	 */
	private void showNoticeDialog() {
		TextView updateMsg = (TextView) findViewById(R.id.update_msg);
		LinearLayout llUpdate = (LinearLayout) findViewById(R.id.ll_update);
		TextView tvUpdate = (TextView) findViewById(R.id.tv_update);
		TextView tvReminder = (TextView) findViewById(R.id.tv_reminder);
		LinearLayout llForceUpdate = (LinearLayout) findViewById(R.id.ll_force_update);
		TextView tvForceUpdate = (TextView) findViewById(R.id.tv_force_update);
		// mUpdateInfo must already be set from the data extra, since its msg is read here before
		// any check.
		updateMsg.setText(mUpdateInfo.msg);
		// The forced check takes precedence over isUpdate; if neither holds, neither row's
		// visibility or listeners are set, and only the message is filled in.
		if (isMustUpdate(mUpdateInfo)) {
			llUpdate.setVisibility(View.GONE);
			llForceUpdate.setVisibility(View.VISIBLE);
			// 当版本是必须更新
			if (isDownload()) {
				tvForceUpdate.setText("安装");
				tvForceUpdate.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Code 1 is sent when the APK file already exists and code 3 when it does
						// not; both branches store the same flag and version first.
						saveShouldUpdateInfo(false, mUpdateInfo.name);
						saveUpdatePref(false);
						startUpdateService(1);
						UpdateTipActivity.this.finish();
					}
				});
			} else {
				tvForceUpdate.setText("马上升级");
				tvForceUpdate.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						saveShouldUpdateInfo(false, mUpdateInfo.name);
						saveUpdatePref(false);
						startUpdateService(3);
						UpdateTipActivity.this.finish();
					}
				});
			}

		} else if (isUpdate(mUpdateInfo)) {
			// 版本可选更新
			llUpdate.setVisibility(View.VISIBLE);
			llForceUpdate.setVisibility(View.GONE);
			if (isDownload()) {
				tvUpdate.setText("安装");
				tvUpdate.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						saveShouldUpdateInfo(false, mUpdateInfo.name);
						saveUpdatePref(false);
						startUpdateService(1);
						UpdateTipActivity.this.finish();
					}
				});
			} else {
				tvUpdate.setText("马上升级");
				tvUpdate.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						saveShouldUpdateInfo(false, mUpdateInfo.name);
						saveUpdatePref(false);
						startUpdateService(3);
						UpdateTipActivity.this.finish();
					}
				});
			}
			tvReminder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Remind later saves the time but leaves the should-update flag and stored
					// version untouched, and sends code 2.
					saveUpdatePref(true);
					startUpdateService(2);
					UpdateTipActivity.this.finish();
				}
			});
		}
	}

	/**
	 * 检测更新完成，设置保存记录参数等
	 * 
	 * @param quit
	 */
	private void saveUpdatePref(boolean quit) {
		// A manual check returns here, so jumpTime in the "time" preferences is written only for
		// automatic checks that chose remind later; commit writes it synchronously.
		if (!autoCheck)
			return;
		if (quit) {
			SharedPreferences share = getSharedPreferences("time",
					Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = share.edit();
			editor.putLong("jumpTime", System.currentTimeMillis());
			editor.commit();
		}

	}

	/**
	 * 开启服务
	 * 
	 * @param requestCode
	 */
	private void startUpdateService(int requestCode) {
		Intent intent = new Intent(UpdateTipActivity.this, UpdateService.class);
		intent.putExtra("data", requestCode);
		intent.putExtra("updateInfo", mUpdateInfo);
		startService(intent);
	}

	private boolean isDownload() {
		// True when the file returned by apkFile already exists, which selects the install label
		// and code 1.
		return mUpdateInfo.apkFile().exists();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is reported as unhandled without calling super, so Activity's default back
		// handling is skipped; all other keys go through super.
		return (event.getKeyCode() == KeyEvent.KEYCODE_BACK) ? false : super
				.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
}
