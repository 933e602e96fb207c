/*
 * Restarts the XMPP connection service on screen-on broadcasts, but only when the network is up,
 * XmppConnectionManager's status is neither 9 nor 1, and it is not authenticated. In every other
 * case the broadcast is ignored.
 */
package com.brilera.isp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.brilera.isp.im.XmppConnService;
import com.brilera.isp.im.XmppConnectionManager;
import com.brilera.isp.utils.CommonUtils;
import com.brilera.isp.util.Logger;

/**
 * 监听屏幕状态
 */
public class ScreenOnReceiver extends BroadcastReceiver {

    private final String TAG = ScreenOnReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (TextUtils.equals(intent.getAction(), Intent.ACTION_SCREEN_ON)) {
            Logger.v(TAG, "ScreenOnReceiver-> onReceive: packages:" + context.getPackageName());
            if (CommonUtils.isNetWorkConnected(context)) {
                // All three conditions must hold, so a connection that is already authenticated is
                // left running when the screen turns on.
                if (XmppConnectionManager.getInstance().getStatus() != 9
                        && XmppConnectionManager.getInstance().getStatus() != 1
                        && !XmppConnectionManager.getInstance().isAuthenticated()) {
                    /**
                     * 屏幕开启时才连接xmpp
                     */
                    // start service
                    Intent intentService = new Intent(context.getApplicationContext(), XmppConnService.class);
                    // Stopping first makes the following start create a new service instance,
                    // unless the service is bound.
                    context.stopService(intentService);
                    context.startService(intentService);
                }

            }
        }
    }
}
