/*
 * Handles app exit behind a progress dialog. runload releases the message manager held by the
 * application, shuts down network connections, dismisses the dialog, finishes the owning activity,
 * cancels the notification and kills the process. The Back key is blocked the whole time.
 */
package com.brilera.isp.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;

import com.brilera.isp.ISPApplication;
import com.brilera.isp.messages.ISPMessageManager;
import com.brilera.isp.network.NetworkConnector;
import com.brilera.isp.network.HttpProgressDialog;
import com.brilera.isp.network.NetworkConnector;
import com.brilera.isp.notification.IspNotificationManager;

public class ExitProgressDialog  extends HttpProgressDialog{
	private Activity mContext;
	public ExitProgressDialog(Context context) {
		super(context);
		// The context must be an Activity or this cast throws ClassCastException; runload later
		// finishes it.
		this.mContext = (Activity)context;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming Back stops the dialog from being cancelled while the exit sequence runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	protected void runload() {

		try {
			ISPMessageManager manager = ISPApplication.getInstance().getMessagesManager();
			// The application reference is cleared before teardown, so even if imdestroy or
			// cancelLogin throws, the manager can no longer be reached through the application.
			ISPApplication.getInstance().setMessagesManager(null);
			if(manager!=null){
				manager.imdestroy();
				manager.cancelLogin();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

				// An exception here skips every later step in this block, including the process
				// kill.
				try {
					NetworkConnector.shutdownall();
					NetworkConnector.shutdownall();
					this.dismiss();
					mContext.finish();
					IspNotificationManager.getInstance().cancelNotification();
				    android.os.Process.killProcess(android.os.Process.myPid());
				} catch (Exception e) {
					e.printStackTrace();
				}

	}
	
	
}
