/*
 * Receives callbacks from the XG push SDK through XGPushBaseReceiver and only writes them to the
 * log; no callback acts on its data. Register and unregister results log success for error code 0
 * and an error otherwise. Tag and click callbacks log just their name. Text messages and shown
 * notifications also log their title, content and custom content, but only when both the context
 * and the payload are non-null.
 */
package com.brilera.isp.receiver;

import android.content.Context;

import com.brilera.isp.util.Logger;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

/**
 * <p/>
 * 继承XGPushBaseReceiver的类
 * 实现类接收来自信鸽的反馈
 * onRegisterResult(…)方法：注册结果（0表示注册成功，非0为错误代码）
 * onUnregisterResult(…)方法：反注册结果
 * onSetTagResult(…)方法：设置标签回调
 * onDeleteTagResult(…)方法：删除标签回调
 * onTextMessage(…)方法：收到推送的消息
 * onNotifactionShowedResult(…)方法：通知在通知栏展示后触发
 * onNotifactionClickedResult(…)方法：通知被点击后触发
 */
public class PushMessageReceiver extends XGPushBaseReceiver {
    public static final String TAG = "PushMessageReceiver";


    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
        // An error code of 0 means registration succeeded; any other value is logged as a plain
        // error, without the code itself.
        if (errorCode == 0) {
            Logger.d(TAG, "onRegisterResult successful");
        } else {
            Logger.d(TAG, "onRegisterResult error");
        }
    }


    /**
     * 当反注册结束的时候的回调方法
     *
     * @param i       ： 失败错误码
     */
    @Override
    public void onUnregisterResult(Context context, int i) {
        if (i == 0) {
            Logger.d(TAG, "onUnregisterResult successful");
        } else {
            Logger.d(TAG, "onUnregisterResult error");
        }
    }

    /**
     * 当设置标签结束的时候的回调方法
     */
    @Override
    public void onSetTagResult(Context context, int i, String s) {
        // The result code i and the tag s are not read; only the callback name is logged.
        Logger.d(TAG, "onSetTagResult");
    }

    /**
     * 当删除标签结束的时候的回调方法
     */
    @Override
    public void onDeleteTagResult(Context context, int i, String s) {
        Logger.d(TAG, "onDeleteTagResult");
    }


    /**
     * 当收到推送动的消息
     */
    @Override
    public void onTextMessage(Context context, XGPushTextMessage xgPushTextMessage) {
        Logger.d(TAG, "onTextMessage");
        // Both values are checked so that a null context or message skips the detail log instead
        // of throwing on getTitle.
        if (context != null && xgPushTextMessage != null) {
            // The text reuses the same "notification shown" prefix as onNotifactionShowedResult,
            // so only the preceding callback-name entry tells the two logs apart.
            String text = "通知被展示， title:"
                    + xgPushTextMessage.getTitle() + ", content:"
                    + xgPushTextMessage.getContent() + ", custom_content:"
                    + xgPushTextMessage.getCustomContent();
            Logger.d(TAG, text);
        }
    }

    /**
     * 通知展示
     */
    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult xgPushShowedResult) {
        Logger.d(TAG, "onNotifactionShowedResult");
        if (context != null && xgPushShowedResult != null) {

            String title = xgPushShowedResult.getTitle();
            String content = xgPushShowedResult.getContent();
            String customContent = xgPushShowedResult.getCustomContent();
            String text = "通知被展示， title:" + title + ", content:" + content
                    + ", custom_content:" + customContent;
            Logger.d(TAG, text);
        }
    }

    /**
     * 通知被点击
     */
    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult xgPushClickedResult) {
        // The click result is not inspected, so tapping a notification triggers nothing from this
        // receiver beyond this log line.
        Logger.d(TAG, "onNotifactionClickedResult");
    }
}
