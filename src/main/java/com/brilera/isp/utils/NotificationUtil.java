/*
 * Posts a status-bar notification for an incoming message and checks which activity tops the
 * running task. notifyUser asks isAppForground, which returns true when the top activity belongs
 * to another package. Only then does it build a notification from the message's relation name and
 * content, which opens MainTabActivity when tapped. isChatActivity compares the top activity's
 * class with ChattingActivity.
 */
package com.brilera.isp.utils;

import com.brilera.isp.util.Logger;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.brilera.isp.R;
import com.brilera.isp.db.entity.MessageInfo;
import com.brilera.isp.ui.activity.MainTabActivity;
import com.brilera.isp.ui.activity.chat.ChattingActivity;

import java.util.List;

/**
 * 通知工具
 * 
 */
public class NotificationUtil {
    /**
     * 通知用户
     */
    public static void notifyUser(Context context, MessageInfo msg) {
        Log.e("RRT",
                "msg =  " + msg.toString() + " isAppForground(context) =  "
                        + isAppForground(context));
        // 顶层Activity不属于本应用时才发送通知
        if (isAppForground(context)) {
            // 新建Intent，用于有此通知后的点击相应动作
            Intent notificationIntent = new Intent(context, MainTabActivity.class);
            notificationIntent.setAction("com.brilera.isp.action.recevierNMessage");
            // NEW_TASK lets the activity start from a context that is not an activity. CLEAR_TOP
            // brings an existing MainTabActivity forward, dropping the activities above it.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notificationIntent.putExtra("notification", 20131128);
            // FLAG_CANCEL_CURRENT with request code 0 replaces any earlier pending intent, so a
            // tap always carries this intent's extras.
            PendingIntent contentIntent = PendingIntent
                    .getActivity(context, 0, notificationIntent,
                            PendingIntent.FLAG_CANCEL_CURRENT);
            // A message with null content posts nothing.
            if (msg.getMsgContent() != null) {
                // 把消息通知当做系统消息发出来
                String tips = SmileUtils.getSmiledString(context,
                        msg.getMsgContent());
                NotificationManager nm = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                Notification notification = new NotificationCompat.Builder(
                        context).setContentTitle(msg.getRelationName()).setContentText(tips)
                        .setTicker(
                                context.getResources().getString(
                                        R.string.receive_new_msg))
                        .setSmallIcon(R.drawable.ic_launcher).setLargeIcon(null)
                        .setWhen(System.currentTimeMillis())// 通知时间
                        .setContentIntent(contentIntent)
                        .build();
                // Sound and lights come from the device defaults, and auto-cancel removes the
                // notification once tapped.
                notification.defaults |= Notification.DEFAULT_SOUND;// 声音提示
                notification.defaults |= Notification.DEFAULT_LIGHTS;// 指示灯闪光提示
                notification.flags |= Notification.FLAG_AUTO_CANCEL;// 点击后自动消失
                notification.ledARGB = 0xffff00ff;
                // The app_name resource id serves as a fixed notification id, so each new message
                // replaces the previous notification rather than stacking.
                nm.cancel(R.string.app_name);
                nm.notify(R.string.app_name, notification);
            }
        }

    }

    /* 顶层Activity不属于本应用时返回true */
    public static boolean isAppForground(Context mContext) {
        ActivityManager am = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first, most recent task is read. An empty list gives false.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(mContext.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isChatActivity(Context mContext) {
        ActivityManager am = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            String topActivityName = topActivity.getClassName();
            Logger.d("nick", topActivityName);
            // The full class name is compared, so only ChattingActivity itself matches.
            if (topActivityName.equals(ChattingActivity.class.getName())) {
                return true;
            }
        }

        return false;
    }

}
