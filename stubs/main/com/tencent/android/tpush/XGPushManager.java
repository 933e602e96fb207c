/*
 * Stand-in for com.tencent.android.tpush.XGPushManager of Tencent XG push, which is not served (a bare jar from
 * Tencent). Plain stand-in: no push service is reached and nothing is delivered by itself.
 * deliverTextMessage hands a text message to the app's receiver declared for
 * XGPushBaseReceiver.ACTION_PUSH_MESSAGE, as the service would; deliverNotification hands a notification to the
 * callback set with setNotifactionCallback, on a worker thread as the service does (the callback may block).
 */
package com.tencent.android.tpush;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;

public class XGPushManager {

    private static XGPushNotifactionCallback notifactionCallback;

    public static void startPushService(Context context) {
    }

    /**
     * This does nothing, so no onRegisterResult follows, unlike the push service, which reports
     * the registration to the app's receiver.
     */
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

    /** Hands a notification to the registered callback on a worker thread; without a callback nothing is shown. */
    public static void deliverNotification(Context context, int notifyId, String title, String content,
            String customContent) {
        final XGPushNotifactionCallback callback = notifactionCallback;
        if (callback == null) {
            return;
        }
        Notification notification = new Notification();
        notification.icon = context.getApplicationInfo().icon;
        final XGNotifaction xgNotifaction = new XGNotifaction(notifyId, notification, title, content, customContent);
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.handleNotify(xgNotifaction);
            }
        }, "XGPush").start();
    }
}
