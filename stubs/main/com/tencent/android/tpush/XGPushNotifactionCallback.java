/*
 * Stand-in for com.tencent.android.tpush.XGPushNotifactionCallback of Tencent XG push, which is not served (a bare jar from
 * Tencent). Plain stand-in: no push service is reached and nothing is delivered by itself.
 */
package com.tencent.android.tpush;

/** Takes over showing a notification. */
public interface XGPushNotifactionCallback {

    void handleNotify(XGNotifaction xGNotifaction);
}
