/*
 * Reacts to connectivity broadcasts. Each one posts a push-service ping, then, if a message
 * manager exists, reads the networkInfo extra and either destroys the messaging session and marks
 * the state OFFLINE, or asks the manager to log out and back in. The work is posted to a Handler
 * created on the first onReceive, which dodisconnect and doconnect both use, so they must only be
 * reached from onReceive.
 */
package com.brilera.isp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;

import com.brilera.isp.ISPApplication;
import com.brilera.isp.demo.ISPPushService;
import com.brilera.isp.messages.ISPMessageManager;
import com.brilera.isp.util.Logger;

/**
 * 负责网络的变化，在网络连接和断开时给出相关处理
 * 
 */
public class NetworkManager extends BroadcastReceiver {
	private Handler handler;

	/**
	 * The noConnectivity flag is only logged; it does not change what is done.
	 */
	private void dodisconnect(final boolean lNoConnectivity) {
		try {
			Logger.logI("networkmanager", "disconnected"
					+ String.valueOf(lNoConnectivity));
			handler.post(new Runnable() {

				@Override
				public void run() {
					ISPApplication.getInstance().getMessagesManager()
							.imdestroy();
					// NOTIFY THE DISCONNET TO STATE
					ISPMessageManager.connectState = ISPMessageManager.ConnectState.OFFLINE;

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void doconnect(final boolean lNoConnectivity) {
		try {
			Logger.logI("networkmanager", "connected"
					+ String.valueOf(lNoConnectivity));
			handler.post(new Runnable() {

				@Override
				public void run() {
					ISPApplication.getInstance().getMessagesManager()
							.logoutandlogin(true);

				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onReceive(final Context context, Intent intent) {
		try {
			Logger.logI("networkmanager", "onreceiver");
			if (handler == null) {
				handler = new Handler();
			}
			// The ping is posted for every broadcast, before and independent of the
			// message-manager check.
			handler.post(new Runnable() {

				@Override
				public void run() {
					ISPPushService.actionPing(context.getApplicationContext());
				}
			});
			if (ISPApplication.getInstance().getMessagesManager() != null) {
				NetworkInfo lNetworkInfo = (NetworkInfo) intent
						.getParcelableExtra("networkInfo");
				boolean lNoConnectivity = intent.getBooleanExtra(
						"noConnectivity", false);
				// States other than these, such as CONNECTING or SUSPENDED, fall through and
				// trigger no session change.
				if (lNetworkInfo.getState() == NetworkInfo.State.UNKNOWN
						|| lNetworkInfo.getState() == NetworkInfo.State.DISCONNECTED) {
					dodisconnect(lNoConnectivity);
				} else if (lNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
					doconnect(lNoConnectivity);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public IBinder peekService(Context myContext, Intent service) {
		return super.peekService(myContext, service);
	}

}
