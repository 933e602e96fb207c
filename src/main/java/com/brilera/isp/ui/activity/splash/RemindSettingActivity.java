/*
 * Shows the push-notification reminder screen with its left button disabled. The right "关闭" button
 * opens page 1 with FLAG_ACTIVITY_CLEAR_TOP and closes this screen. Tapping R.id.remind_setting
 * instead opens page 6 with H5Type 20004 and prePage "1", then finishes.
 */
package com.brilera.isp.ui.activity.splash;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brilera.isp.R;
import com.brilera.isp.common.UIHelper;
import com.brilera.isp.ui.activity.CommonBaseActivity;

import java.util.HashMap;

/**
 * 设置消息提醒页面
 */
public class RemindSettingActivity extends CommonBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isShowTopActionBar(true);
		setIsChecked(false);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		this.setActionBarTitle("推送通知提醒");
		this.setRightBtn("关闭");
		this.disableLeftBtn();
		
		// The activity itself is the listener, so taps reach onClick below, which checks the view
		// id.
		findViewById(R.id.remind_setting).setOnClickListener(this);
		// The second call sets the same label again, this time with the click handler attached.
		this.setRightBtn("关闭", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 1: 主页面
				UIHelper.switchPage(RemindSettingActivity.this, 1, null, Intent.FLAG_ACTIVITY_CLEAR_TOP);
				RemindSettingActivity.this.finish();
			}
		});
	}

	@Override
	protected View getLoadingTargetView() {
		return null;
	}

	@Override
	protected int layoutId() {
		return R.layout.activity_remind_setting;
	}

	@Override
	public void onClick(View v) {
		// Any other view id that reaches here is ignored.
		if (v.getId() == R.id.remind_setting) {
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("H5Type", 20004);
			data.put("prePage", "1");
			// 6: 网页页面
			UIHelper.switchPage(RemindSettingActivity.this, 6,
					data);
			// Finishing removes this screen, so going back from the web page does not return here.
			this.finish();
		}
	}

}
