/*
 * Stand-in for com.tencent.android.tpush.XGPushClickedResult of Tencent XG push, which is not served (a bare jar from
 * Tencent). Plain stand-in: no push service is reached and nothing is delivered by itself.
 */
package com.tencent.android.tpush;

/** A notification the user acted on; action type 0 is a click. */
public class XGPushClickedResult {

    private final long actionType;

    public XGPushClickedResult(long actionType) {
        this.actionType = actionType;
    }

    public long getActionType() {
        return actionType;
    }
}
