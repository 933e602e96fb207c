/*
 * Re-arms a keep-alive alarm while the network is up and tears down the message manager when it is
 * not. onReceive acts only on the KEEP_ALIVE_RECEIVE action and only once the application has a
 * message manager; a successful connection check schedules the same action again 400000 ms (6 min
 * 40 s) ahead, so each delivery sets up the next one.
 */
package com.brilera.isp.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.brilera.isp.ISPApplication;

public class KeepAliveReceiver extends BroadcastReceiver {

	private static final Intent keepalive_intent = new Intent(
			"com.brilera.isp.action.KEEP_ALIVE_RECEIVE");

	/**
	 * Created once and reused by every alarm; calling set() with the same PendingIntent replaces
	 * any pending alarm rather than adding another.
	 */
	private static PendingIntent keepalive_pending;
	private Handler handler;

	/**
	 * Treats a missing active network, one that is not connected, or one in the UNKNOWN or
	 * DISCONNECTED state as offline.
	 */
	public boolean checkNetworkConnection(Context context) {
		ConnectivityManager localConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo localNetworkInfo = localConnectivityManager
				.getActiveNetworkInfo();
		if (localNetworkInfo == null) {
			return false;
		} else if (!localNetworkInfo.isConnected()) {
			return false;
		} else if (localNetworkInfo.getState() == NetworkInfo.State.UNKNOWN
				|| localNetworkInfo.getState() == NetworkInfo.State.DISCONNECTED) {
			return false;
		} else {
			return true;
		}
	}

	private void addalarm(Context context) {
		long triggerAtTime = System.currentTimeMillis()
				+ 400000L;
		AlarmManager lAlarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = keepalive_intent;
		if (keepalive_pending == null) {
			keepalive_pending = PendingIntent.getBroadcast(context, 0, intent,
					147258);
		}
		lAlarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtTime,
				keepalive_pending);
	}

	public void onReceive(Context context, Intent intent) {
		if (ISPApplication.getInstance().getMessagesManager() != null
				&& intent.getAction().equals(
						"com.brilera.isp.action.KEEP_ALIVE_RECEIVE")) {
			final boolean isconnect = checkNetworkConnection(context);
			if (isconnect) {
				addalarm(context);
			} else {
				try {
					ISPApplication.getInstance().getMessagesManager()
							.imdestroy();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
