/*
 * Shows the splash image and then routes the user. initViews picks the image and calls gotoMain.
 * gotoMain either follows a push-notification click straight to page 1, or posts
 * checkAutoLoginRunnable on mHander 2.5 seconds later. That runnable calls checkUserLogin, which
 * opens page 21 when the ShareUtils flag is false, or resets the XMPP configuration and calls
 * reLogin otherwise. onDestroy removes the pending runnable so the check cannot run after the
 * screen is gone.
 */
package com.brilera.isp.ui.activity.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilera.isp.R;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.common.AccountInfo;
import com.brilera.isp.common.AppContants;
import com.brilera.isp.common.UIHelper;
import com.brilera.isp.entity.GetStartPageInfoResponseEntity;
import com.brilera.isp.im.XmppConnectionManager;
import com.brilera.isp.ui.activity.CommonBaseActivity;
import com.brilera.isp.utils.DateFormatUtils;
import com.brilera.isp.utils.ShareUtils;
import com.brilera.isp.utils.StringUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.util.HashMap;

/**
 * @description 启动页面
 */
public class SplashActivity extends CommonBaseActivity {
	/** 程序版本 */
	private TextView tvVersion;
	/** 自动登录Handle */
	private Handler mHander = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isShowTopActionBar(false);
		setIsChecked(false);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected View getLoadingTargetView() {
		return null;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void initViews() {
		ImageView imageView = (ImageView) findViewById(R.id.iv_splash);
		// The cached start image is named by the MD5 of its URL under BASE_IMAGE_PATH. It is used
		// only if the entity exists, the file exists and both date checks pass; every other case
		// falls back to R.drawable.welcome.
		GetStartPageInfoResponseEntity.ModelEntity info = AccountInfo.getBackground(this);
		if (info != null) {
			String md5 = StringUtil.MD5Encode(info.getStartPageUrl());
			File image = new File(AppContants.BASE_IMAGE_PATH, md5);
			if (image.exists()) {
				String curTime = DateFormatUtils.getCurDateStr();
				// Both compareTwoDays checks must hold: current date against start date, and end
				// date against current date.
				boolean isShow = DateFormatUtils.compareTwoDays(curTime, info.getStartDate())
						&& DateFormatUtils.compareTwoDays(info.getEndDate(), curTime);
				if (isShow) {
					Glide.with(this)
						.load(image.getAbsolutePath())
						.placeholder(R.drawable.welcome)
						.fitCenter()
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.dontAnimate()
						.into(imageView);
				} else {
					imageView.setImageResource(R.drawable.welcome);
				}
			} else {
				imageView.setImageResource(R.drawable.welcome);
			}
		} else {
			imageView.setImageResource(R.drawable.welcome);
		}
		gotoMain();
	}

	@Override
	protected int layoutId() {
		return R.layout.splash;
	}

	protected void gotoMain() {
		if (handlePushMessageClickEvent()) {// 未点击推送，继续登录逻辑
			// The 2500 ms delay keeps the splash image visible before the login check runs.
			mHander.postDelayed(checkAutoLoginRunnable, 2500);
		}
	}

	/**
	 * 檢查用戶是否登錄
	 */
	private void checkUserLogin() {
		if (!isLogin()) {
			UIHelper.switchPage(SplashActivity.this,
					21, null,
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.finish();
		} else {
			// 清空上一次连接管理，以免因网络切换而导致登录失败
			XmppConnectionManager.getInstance().setXmppConnectionConfigNull();
			reLogin(this);
		}
	}

	/**
	 * 是否登录
	 */
	private boolean isLogin() {
		// The value is passed through unchanged: true leads checkUserLogin to reLogin, false leads
		// it to page 21.
		return ShareUtils.getInstance().getIsFirstLogin(mContext);
	}

	/**
	 * @description 检查自动登录
	 */
	private Runnable checkAutoLoginRunnable = new Runnable() {

		@Override
		public void run() {
			checkUserLogin();
		}
	};

	/**
	 * 处理推送点击事件
	 * 
	 * @return true 不处理推送，继续登录逻辑 false 点击推送，跳转推送指定的页面
	 */
	private boolean handlePushMessageClickEvent() {

		boolean gotoLogin = true;
		XGPushClickedResult click = XGPushManager.onActivityStarted(this);
		// Only a click with action type 0 is handled. For the jump to page 1, the XMPP connection
		// must also be authenticated and getUserId_2 must not be -1; otherwise gotoLogin stays
		// true and the normal login path runs.
		if (click != null && 0 == click.getActionType()) {
			if (XmppConnectionManager.getInstance().isAuthenticated()
					&& RRTApplication.getInstance().getUserId_2() != -1) {
				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put("index", "0");
				// 1: 主页面
				UIHelper.switchPage(SplashActivity.this,
						1, data,
						Intent.FLAG_ACTIVITY_CLEAR_TOP);
				gotoLogin = false;

				// finish is delayed 300 ms, after the switch to page 1 has been requested.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 300);
			}
		}

		return gotoLogin;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the callback stops a login check that is still pending. The fields are then
		// nulled, so a second call skips this block.
		if (checkAutoLoginRunnable != null && mHander != null) {
			mHander.removeCallbacks(checkAutoLoginRunnable);
			checkAutoLoginRunnable = null;
			mHander = null;
		}
	}

}
