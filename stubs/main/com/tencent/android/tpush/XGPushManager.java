/*
 * Stand-in for com.tencent.android.tpush.XGPushManager of Tencent XG push, which is not served (a bare jar from
 * Tencent). Plain stand-in: no push service is reached and nothing is delivered by itself.
 * deliverTextMessage hands a text message to the app's receiver declared for
 * XGPushBaseReceiver.ACTION_PUSH_MESSAGE, as the service would.
 */
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class XGPushManager {

    private static XGPushNotifactionCallback notifactionCallback;

    public static void startPushService(Context context) {
    }

    public static void registerPush(Context context, String account) {
    }

    public static void unregisterPush(Context context) {
    }

    public static void setNotifactionCallback(XGPushNotifactionCallback callback) {
        notifactionCallback = callback;
    }

    /**
     * The notification click that started the activity; null: it was not started from a notification
     * (always so here, no notification is shown by the push service).
     */
    public static XGPushClickedResult onActivityStarted(Activity activity) {
        return null;
    }

    /** Hands a pass-through text message to the receiver of the app in context. */
    public static void deliverTextMessage(Context context, String title, String content, String customContent) {
        Intent intent = new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(XGPushBaseReceiver.EXTRA_TITLE, title);
        intent.putExtra(XGPushBaseReceiver.EXTRA_CONTENT, content);
        intent.putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, customContent);
        context.sendBroadcast(intent);
    }
}
