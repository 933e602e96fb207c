/*
 * Stand-in for com.tencent.android.tpush.XGPushRegisterResult of Tencent XG push, which is not served (a bare jar from
 * Tencent). Plain stand-in: no push service is reached and nothing is delivered by itself.
 */
package com.tencent.android.tpush;

/** Result of a push registration. */
public class XGPushRegisterResult {
}
