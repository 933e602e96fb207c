/*
 * Restarts the XMPP connection service when a connectivity-change broadcast arrives. If
 * CommonUtils reports a connection, the service is stopped and then started again; otherwise it is
 * only stopped. Broadcasts with any other action are ignored.
 */
package com.brilera.isp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.brilera.isp.im.XmppConnService;
import com.brilera.isp.utils.CommonUtils;
import com.brilera.isp.util.Logger;

public class NetWorkChangedReceiver extends BroadcastReceiver {

    private final String TAG = NetWorkChangedReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {
            Logger.v(TAG, "NetWorkChangedReceiver-> onReceive: packages:" + context.getPackageName());
            if (CommonUtils.isNetWorkConnected(context)) {
                Intent intentService = new Intent(context, XmppConnService.class);
                /**
                 * 网络链接情况下的重新连接逻辑
                 */
                context.stopService(intentService);
                // Stopping just before starting lets this start create a fresh service instance,
                // unless something still binds it, instead of only delivering another start
                // command.
                context.startService(intentService);
            } else {
                Intent intentService = new Intent(context, XmppConnService.class);
                context.stopService(intentService);
            }
        }
    }
}
