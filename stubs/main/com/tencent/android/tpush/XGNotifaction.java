/*
 * Stand-in for com.tencent.android.tpush.XGNotifaction of Tencent XG push, which is not served (a bare jar from
 * Tencent). Plain stand-in: no push service is reached and nothing is delivered by itself.
 */
package com.tencent.android.tpush;

import android.app.Notification;

/** A notification the push service is about to show, handed to XGPushNotifactionCallback. */
public class XGNotifaction {

    private final int notifyId;
    private final Notification notifaction;
    private final String title;
    private final String content;
    private final String customContent;

    public XGNotifaction(int notifyId, Notification notifaction, String title, String content,
            String customContent) {
        this.notifyId = notifyId;
        this.notifaction = notifaction;
        this.title = title;
        this.content = content;
        this.customContent = customContent;
    }

    public int getNotifyId() {
        return notifyId;
    }

    public Notification getNotifaction() {
        return notifaction;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCustomContent() {
        return customContent;
    }
}
