/*
 * Posts the app's status-bar notifications through one lazily created instance that holds the
 * system NotificationManager, a ringtone player and a vibrate helper. Every notification is posted
 * with the id R.string.app_name, so each new post replaces the previous one. The
 * running-notification methods set mode to 0. The message methods set mode to 1 and record which
 * thread or message the last notification opens, which callers read back through getNotifyThreadid
 * and getNotifyMessageid. Sound and vibration follow the "moresound" and "morevibrate" flags in
 * the "moreshare" preferences, both off by default.
 */
package com.brilera.isp.notification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.SpannableString;

import com.brilera.isp.ISPApplication;
import com.brilera.isp.R;
import com.brilera.isp.database.DbUtils;
import com.brilera.isp.database.IspDatabaseProvider;
import com.brilera.isp.database.MessageCount;
import com.brilera.isp.messages.messagebody.ISPMessageBody;
import com.brilera.isp.messages.messagebody.ISPMessageBodyFormat;
import com.brilera.isp.messages.messagebody.ISPMessageFormatManager;
import com.brilera.isp.ui.activity.ConversationActivity;
import com.brilera.isp.ui.activity.DetailActivity;
import com.brilera.isp.ui.activity.GroupConversationActivity;
import com.brilera.isp.ui.activity.MainTabActivity;
import com.brilera.isp.ui.activity.app.IspAppInfoConsultListActivity;
import com.brilera.isp.ui.fragment.ConversationFragment;
import com.brilera.isp.ui.fragment.app.IspContentFragment;
import com.brilera.isp.util.ISPDbUtils;
import com.brilera.isp.util.picture.ImageSpanUtil;

public class IspNotificationManager {
	
	/**
	 * Built by the first getInstance call and dropped by clearNotificationManager.
	 */
	private static IspNotificationManager instance;
	
	private NotificationManager nManager;

	/**
	 * Recorded as threadId when a type 6 app message is posted, and used as the counter key in
	 * incMessagecount.
	 */
	public static final int NEWSTHREADID = -10;
	/**
	 * -1 means no notification points at a thread. It is set to the conversation's thread after a
	 * message notification and reset to -1 by both cancel methods.
	 */
	private int threadId=-1;
	/**
	 * Id of the app message the last notification opens. It is cleared when a conversation
	 * notification is posted or on cancel.
	 */
	private String message_id=null;
	public static final int TYPE_NEWMSG = 0;
	public static final int TYPE_NEWGRMSG = 1;
	public static final int TYPE_NEWAPPMSG = 2;
	private Context mContext;
	private ISPMessageBodyFormat ispMessageBodyFormat;
	private RingTonePlayer ringTonePlayer;
	private VibrateManager vibrateManager ;
	/**
	 * -1 until the first post, 0 after a running notification, 1 after a message notification.
	 * cacelRunningNotify cancels only while this is 0.
	 */
	private int mode = -1;
	/**
	 * 获取客户端实例
	 * @return
	 */
    public static IspNotificationManager getInstance(){
            // Lazy creation, so the first caller pays for looking up the services.
            if(instance == null){
                instance = new IspNotificationManager();
            }
            return instance;
    }
	public static void clearNotificationManager() {
		// Dropping the reference makes the next getInstance build a fresh manager with new
		// ringtone and vibrate helpers.
		if(instance!=null){
			instance=null;
		}
		
	}
	/**
	 * Takes everything from the application context, so the singleton keeps no Activity reference.
	 */
	private IspNotificationManager() {
		nManager = (NotificationManager) ISPApplication.getInstance()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mContext = ISPApplication.getInstance();
		ispMessageBodyFormat = ISPMessageFormatManager.getInstance();
		ringTonePlayer = new RingTonePlayer(mContext);
		vibrateManager = new VibrateManager(mContext);
	}
	
	public void incMessagecount() {
		// Counter failures are printed and swallowed so the caller carries on.
		try {
			MessageCount.getInstance().incMessagesCount(NEWSTHREADID);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public int getNotifyThreadid(){
		// -1 when nothing is recorded, -10 after a consult notification, otherwise the thread of
		// the last conversation notification.
		return threadId;
	}
	public String getNotifyMessageid(){
		return message_id;
	}
	/**
	 * 显示程序启动后通知条的状态栏，点击后后重新启动Activity
	 * @param activity 需要进入的Activity类 示例 ：LoginActivity.this
	 */
	public void showRunningNotification(Activity activity) {
		// Only the activity's class is used. CLEAR_TOP brings an existing instance of that screen
		// forward by finishing the activities above it.
		Intent intent = new Intent(mContext, activity.getClass())
		.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Notification newNotification = new Notification(
				R.drawable.status_unread_message,
				mContext.getString(R.string.app_name),
				System.currentTimeMillis());
		// Request code 0 with FLAG_UPDATE_CURRENT means a later intent matching the same target
		// and action replaces this one's extras instead of creating a second PendingIntent.
		PendingIntent localPendingIntent = PendingIntent.getActivity(mContext,
				0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Auto-cancel removes the notice once it is tapped. The content text is empty, so only the
		// app name shows.
		newNotification.flags = Notification.FLAG_AUTO_CANCEL;
		newNotification.setLatestEventInfo(mContext,
				mContext.getString(R.string.app_name), "", localPendingIntent);
		nManager.notify(R.string.app_name, newNotification);
		// Marks this as a running notice so cacelRunningNotify may clear it.
		mode = 0;
	}

	/**
	 * 显示程序启动后通知条的状态栏，点击后后重新启动Activity
	 * @param activity 需要进入的Activity类 示例 ：LoginActivity.this
	 * @param bundle 传递参数使用
	 */
	public void showRunningNotification(Activity activity,Bundle bundle,String action) {
		Intent intent = new Intent(mContext, activity.getClass())
		.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Both are optional. With null for each, the intent matches the one-argument overload.
		if(action!=null)
			intent.setAction(action);
		if(bundle!=null)
			intent.putExtras(bundle);
		Notification newNotification = new Notification(
				R.drawable.status_unread_message,
				mContext.getString(R.string.app_name),
				System.currentTimeMillis());
		PendingIntent localPendingIntent = PendingIntent.getActivity(mContext,
				0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		newNotification.flags = Notification.FLAG_AUTO_CANCEL;
		newNotification.setLatestEventInfo(mContext,
				mContext.getString(R.string.app_name), "", localPendingIntent);
		nManager.notify(R.string.app_name, newNotification);
		mode = 0;
	}
	/**
	 * 显示程序启动后通知条的状态栏，点击后后重新启动MainTabActivity
	 */	
	public void showRunningNotification(){
		// Same notice as the other overloads, but it always reopens MainTabActivity.
		Intent intent = new Intent(mContext, MainTabActivity.class)
		.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Notification newNotification = new Notification(
				R.drawable.status_unread_message,
				mContext.getString(R.string.app_name),
				System.currentTimeMillis());
		PendingIntent localPendingIntent = PendingIntent.getActivity(mContext,
				0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		newNotification.flags = Notification.FLAG_AUTO_CANCEL;
		newNotification.setLatestEventInfo(mContext,
				mContext.getString(R.string.app_name), "", localPendingIntent);
		nManager.notify(R.string.app_name, newNotification);
		mode = 0;
	}
	
	public void showNewAppMessageNotification(int type,String name,String body,String messageId,int msg_type,boolean istask) {
		// Both flags default to false when the preferences have never been written.
		SharedPreferences sp = mContext.getSharedPreferences("moreshare", 0);
		boolean sound = sp.getBoolean("moresound", false);
		boolean vibrate = sp.getBoolean("morevibrate", false);
		try {
			// Counts under key 1 whatever the type.
			MessageCount.getInstance().incMessagesCount(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reset first, so only the type 6 branch leaves a thread id recorded.
		threadId=-1;
		// Only TYPE_NEWAPPMSG posts anything. Other types still record message_id and set mode
		// below.
		switch (type) {
		case TYPE_NEWAPPMSG:{
			ISPMessageBody ispMessageBody = ispMessageBodyFormat.createMessageBody(body);
			Intent intent;
			// message type 6 opens the consult list
			if(msg_type == 6){
				intent = new Intent(mContext, IspAppInfoConsultListActivity.class).
				setAction("com.brilera.isp.action.APPVIEW").
				addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The consult title comes from a resource and overrides the passed name.
				name =mContext.getString(R.string.appname_consult);
				intent.putExtra("name", name);
				threadId=NEWSTHREADID;
			}else{
				intent = new Intent(mContext, DetailActivity.class).putExtra("fragmentname", IspContentFragment.class.getName()).
				addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Uses the body's sender when present, otherwise keeps the passed name.
				if(ispMessageBody.getFrom()!=null)
					name = ispMessageBody.getFrom();
				intent.putExtra("name", name);
			}
			intent.putExtra("message_id", messageId);
			intent.putExtra("msg_type",msg_type);
			intent.putExtra("notification",true);
			// The same text serves as both the ticker and the content line.
			String text = ispMessageBodyFormat.messageBodyToNotifystringMessage(ispMessageBody);
			Notification newNotification = new Notification(
					R.drawable.status_unread_message, text,
					System.currentTimeMillis());
			PendingIntent localPendingIntent = PendingIntent.getActivity(
					mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			// defaults is assigned, not OR-ed, so it holds DEFAULT_SOUND alone.
			if (sound) {
				newNotification.defaults = Notification.DEFAULT_SOUND;
				newNotification.audioStreamType = Notification.STREAM_DEFAULT;
			}
			if (vibrate) {
				// Android pattern: wait 0 ms, vibrate 100, pause 200, vibrate 300, played once.
				long[] vibrate1 = { 0, 100, 200, 300 };
				newNotification.vibrate = vibrate1;
			}
				// The LED blinks one second on and one second off. This takes effect only because
				// FLAG_SHOW_LIGHTS is set below.
				newNotification.ledARGB = 0xFFFF00;
				newNotification.ledOnMS = 1000;
				newNotification.ledOffMS = 1000;
			// flags is assigned whole, so these two flags are the only ones set.
			newNotification.flags = Notification.FLAG_SHOW_LIGHTS|Notification.FLAG_AUTO_CANCEL;
			newNotification.setLatestEventInfo(mContext, name, text,
					localPendingIntent);
			nManager.notify(R.string.app_name, newNotification);
			break;
			
		}
		default:
			break;
		}
		// Recorded even when no notification was posted for this type.
		this.message_id=messageId;
		mode = 1;
	}
	
	public void stopRingTone() {
		// Stops the tone started for a message in the open conversation.
		ringTonePlayer.stopPlayer();
	}
	
	public void showNewMessageNotification(int type,String id,String body,
			boolean isDeliveryReport,int threadid) {
		SharedPreferences sp = mContext.getSharedPreferences("moreshare", 0);
		boolean sound = sp.getBoolean("moresound", false);
		boolean vibrate = sp.getBoolean("morevibrate", false);
		try {
			// Counts under TYPE_NEWMSG (0) for both private and group messages.
			MessageCount.getInstance().incMessagesCount(TYPE_NEWMSG);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If the message belongs to the conversation on screen, it only rings or vibrates. For
		// example, viewing thread 5 while a message for thread 5 arrives posts nothing and leaves
		// threadId, message_id and mode unchanged.
		if(threadid==ConversationFragment.getCurrentThreadid()){
			if (sound) {
				// With no notification posted, sound comes from the ringtone player instead of the
				// notification defaults.
				ringTonePlayer.startMediaPlayer();
			}
			if (vibrate) {
				vibrateManager.vibrateLong();
			}
		}else{
			ISPMessageBody mbody = ispMessageBodyFormat.createMessageBody(body);
			
			switch (type) {
			case TYPE_NEWMSG:{
				Intent intent = new Intent(mContext, ConversationActivity.class)
						.setAction("com.brilera.isp.action.VIEW")
						.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.putExtra("thread_id", threadid);
				intent.putExtra("isp_id", id);
				intent.putExtra("read_status", false);
				intent.putExtra("notification",true);
				
				String text = ispMessageBodyFormat
				.messageBodyToNotifystringMessage(mbody);
				SpannableString _sbt;
				try {
					// Turns face codes into image spans for the ticker. If that fails, plain text
					// is used. The content line always gets the unspanned text.
					_sbt = ImageSpanUtil.getfacestring(mContext,text);
				} catch (Exception e) {
				    e.printStackTrace();
					_sbt=new SpannableString(text);
				} 
				Notification newNotification = new Notification(
						R.drawable.status_unread_message, _sbt,
						System.currentTimeMillis());
				PendingIntent localPendingIntent = PendingIntent.getActivity(
						mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				
				if (sound) {
					newNotification.defaults = Notification.DEFAULT_SOUND;
					newNotification.audioStreamType = Notification.STREAM_DEFAULT;
				}
				if (vibrate) {
					long[] vibrate1 = { 0, 100, 200, 300 };
					newNotification.vibrate = vibrate1;
				}
					newNotification.ledARGB = 0xFFFF00;
					newNotification.ledOnMS = 1000;
					newNotification.ledOffMS = 1000;
				newNotification.flags = Notification.FLAG_SHOW_LIGHTS|Notification.FLAG_AUTO_CANCEL;
				// The title is the contact name looked up by isp id.
				String name = ISPDbUtils.getContactNameFromIspid(mContext, id);
				newNotification.setLatestEventInfo(mContext, name, text,
						localPendingIntent);
				nManager.notify(R.string.app_name, newNotification);
				break;
			}
			case TYPE_NEWGRMSG:
			{
				Intent groupintent = new Intent(mContext, GroupConversationActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
				.setAction("com.brilera.isp.action.GROUPVIEW");
				groupintent.putExtra("thread_id", threadid);
				groupintent.putExtra("grid", id);
				groupintent.putExtra("notification",true);
				ContentResolver resolver = mContext
				.getContentResolver();
				// If the group row is missing, the title falls back to the raw group id, and the
				// grname and schoolid extras are not added.
				String grname = id;
				String[] star = { "grname", "schoolid"};
				final String selection = "grid=?";
				final String[] arr = { id };
				final Cursor cursor = resolver
						.query(IspDatabaseProvider.Groups.CONTENT_URI, star, selection,
								arr, null);
				if (cursor != null && cursor.moveToFirst()) {
					grname = cursor.getString(cursor
						.getColumnIndex("grname"));
					String schoolid = cursor.getString(cursor
							.getColumnIndex("schoolid"));
					groupintent.putExtra("grname", grname);
					groupintent.putExtra("schoolid", schoolid);
					
				}
				// The cursor is closed whether or not a row was found.
				DbUtils.closeCursor(cursor);
				
				String grouptext = ispMessageBodyFormat
				.messageBodyToNotifystringMessage(mbody);
				Notification newNotificationgr = new Notification(
						R.drawable.status_unread_message, grouptext,
						System.currentTimeMillis());
				PendingIntent localPendingIntentgr = PendingIntent.getActivity(
						mContext, 0, groupintent, PendingIntent.FLAG_UPDATE_CURRENT);
				
				if (sound) {
					newNotificationgr.defaults = Notification.DEFAULT_SOUND;
					newNotificationgr.audioStreamType = Notification.STREAM_DEFAULT;
				}
				if (vibrate) {
					long[] vibrate1 = { 0, 100, 200, 300 };
					newNotificationgr.vibrate = vibrate1;
				}
				// Only auto-cancel is set here, so group notices have no LED blinking.
				newNotificationgr.flags = Notification.FLAG_AUTO_CANCEL;
				newNotificationgr.setLatestEventInfo(mContext, grname, grouptext,
						localPendingIntentgr);
				nManager.notify(R.string.app_name, newNotificationgr);
				break;
			}

			default:
				break;
			}
			// Recorded even for an unmatched type. message_id is cleared so it no longer points at
			// an app message.
			threadId=threadid;
			message_id=null;
			mode = 1;
		}
	}
	public void cancelNotification() {
		// cancelAll removes every notification this app has posted, not only the latest one.
		this.nManager.cancelAll();
		message_id=null;
		threadId=-1;
	}
	public void cacelRunningNotify() {
		// Does nothing after a message notification, so unread notices survive.
		if(mode == 0){
			this.nManager.cancelAll();
			message_id=null;
			threadId=-1;
		}
	}
	
}
