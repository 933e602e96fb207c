/*
 * Stand-in for com.tencent.android.tpush.XGPushShowedResult of Tencent XG push, which is not served (a bare jar from
 * Tencent). Plain stand-in: no push service is reached and nothing is delivered by itself.
 */
package com.tencent.android.tpush;

public class XGPushShowedResult {

    private final String title;
    private final String content;
    private final String customContent;

    public XGPushShowedResult(String title, String content, String customContent) {
        this.title = title;
        this.content = content;
        this.customContent = customContent;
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
