/*
 * On a broadcast, starts the push service 30 seconds later, but only when a value is stored under
 * "databasename" in the "loginshare" preferences, so nothing starts before a login has been saved.
 */
package com.brilera.isp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import com.brilera.isp.demo.ISPPushService;

public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, Intent intent) {
		final SharedPreferences mSharedPreferences = context
				.getSharedPreferences("loginshare", 0);
		String username = mSharedPreferences.getString("databasename", null);
		if (username != null) {
			try {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						ISPPushService.actionStart(context);
					}
				}, 30000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
