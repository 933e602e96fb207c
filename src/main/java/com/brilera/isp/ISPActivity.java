package com.brilera.isp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import com.brilera.isp.messages.iminterface.MyImstatusListener;
import com.brilera.isp.notification.IspNotificationManager;
import com.brilera.isp.util.Utils;
import com.brilera.knowyou.uiquery.CocoQuery;
import com.baidu.mobstat.StatService;

/**
 *
 * @category 所有UI 的基类，统计页面，处理notification
 */
public class ISPActivity extends FragmentActivity implements MyImstatusListener {
	/**
	 * Key name only; nothing in this class reads or writes it.
	 */
	public static final String PREF_FRESH_START = "fresh_start";
	protected CocoQuery q;

	protected void log(String tag, String msg) {
		Log.i(tag, msg);
	}

	protected void setHeader(int strRes) {
		// q is created in onCreate, so the header and back-button helpers work only after
		// super.onCreate of this class has run.
		q.id(R.id.header).text(strRes);
	}

	protected void setHeader(String strRes) {
		q.id(R.id.header).text(strRes);
	}

	protected void setBack(int strRes, View.OnClickListener l) {
		q.id(R.id.btn_back)

		.text(strRes)

		.clicked(l);
	}

	protected void setBack(View.OnClickListener l) {
		q.id(R.id.btn_back)

		.clicked(l);
	}

	/**
	 * The default back button simply closes this screen, without setting a result.
	 */
	protected void setBack() {
		q.id(R.id.btn_back)

		.clicked(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Logs the concrete subclass name, so each screen shows up under its own name.
		Utils.dout(getClass().getSimpleName() + " onCreate");
		super.onCreate(savedInstanceState);

		// Created after super.onCreate so the query helper is bound to a fully created activity;
		// subclasses set their content view and then use q.
		q = new CocoQuery(this);

	}

	@Override
	public void onlineStatus(boolean isonline, int errorcode) {

	}

	@Override
	public void onForcereferral() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with onUserLeaveHint: the "still running" notification is shown when the user
		// leaves and removed when any screen comes back to the front.
		IspNotificationManager.getInstance().cacelRunningNotify();
		Utils.dout(getClass().getSimpleName() + " <==baidu stat==> " + "onResume");
		// 百度统计代码，必须添加
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		// The onResume/onPause stat calls must stay paired on every screen, so subclasses must
		// call super in both.
		super.onPause();
		Utils.dout(getClass().getSimpleName() + " <==baidu stat==> " + "onPause");
		// 百度统计代码，必须添加
		StatService.onPause(this);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// Called only when the user leaves on purpose (for example Home), not when another
		// activity of the app is opened over this one.
		IspNotificationManager.getInstance().showRunningNotification(this);

	}

}
