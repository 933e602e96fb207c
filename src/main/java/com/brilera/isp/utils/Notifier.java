/*
 * Shows status-bar notifications for chat messages and for pushed notifications, and plays a
 * vibration and the default notification sound. init must run first, because every other instance
 * method uses the context and the notification, audio and vibrator services it stores. The
 * MessageInfo path picks a title and body text from the message type and posts under one shared
 * id. The push path posts under the push's own id. Both paths go through viberateAndPlayTone,
 * which uses lastNotifiyTime to drop a second alert that comes within one second of the first.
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
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import com.brilera.isp.R;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.db.entity.MessageInfo;
import com.brilera.isp.db.entity.ServiceNumber;
import com.brilera.isp.ui.activity.MainTabActivity;
import com.bumptech.glide.Glide;
import com.tencent.android.tpush.XGNotifaction;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

public class Notifier {
	private static final String TAG = "notify";
	protected static final String msg = "[%1条]";
	/**
	 * Id shared by every MessageInfo notification, so each new message replaces the previous one
	 * in the bar rather than adding a new entry.
	 */
	protected static final int notifyID = 341;
	public static final int foregroundNotifyID = 365;
	protected Context appContext;
	
	protected static final String[] msg_eng = 
		new String[] {"sent a message", "sent a picture","sent a voice",
		"sent location message","sent a video","sent a file","%1 contacts sent %2 messages"};
	protected static final String[] msg_ch = 
		new String[] {"发来一条消息","发来一张图片","发来一段语音",
					"发来位置信息","发来一个视频","发来一个文件","%1个联系人发来%2条消息"};
	/**
	 * Set by init to one of the two arrays above, depending on the device language.
	 */
	protected String[] msgs;
	
	// 上次响铃或震动的时间
	protected long lastNotifiyTime;
	protected AudioManager audioManager;
	protected Vibrator vibrator;
	
	/**
	 * Loaded lazily on the first sound request and reused afterwards, so isPlaying can tell
	 * whether the earlier sound is still running.
	 */
	Ringtone ringtone = null;
		
	protected NotificationManager notificationManager = null;
	
	protected HashSet<String> fromUsers = new HashSet<String>();
	
	protected int notificationNum = 0;
	
    /**
     * Stores the context and looks up the system services. It returns this so a call can be
     * chained after construction. Only the language code is checked, so any "zh" locale gets the
     * Chinese texts.
     */
    public Notifier init(Context context){
        appContext = context;
        notificationManager = (NotificationManager)
        		context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 判断系统语言，去选择消息文字资源
        if (Locale.getDefault().getLanguage().equals("zh"))
            msgs = msg_ch;
        else
        	msgs = msg_eng;
        
        audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
		vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
        return this;
    }
    
    /**
     * this function can be override
     */
    public void reset(){
        // Clears the counters first, then removes both the background notification and the
        // foreground notification.
        resetNotificationCount();
        cancelNotificaton();
    }
    
    /**
     * reset notification count to 0
     */
    void resetNotificationCount() {
        notificationNum = 0;
        fromUsers.clear();
    }
    
    /**
     * cancel the notification
     */
    void cancelNotificaton() {
        // If init has never run, the manager is null and nothing is cancelled.
        if (notificationManager != null){
        	// 取消掉通知
        	notificationManager.cancel(notifyID);
        	notificationManager.cancel(foregroundNotifyID);
        }
    }
	
	/**
	 * 新消息提示
	 * 功能: app不在前台运行时显示通知消息, 并播放提示音和震动
	 * @param message
	 */
	public synchronized void onNewMsg(MessageInfo message){
		// Only notifies when another app's task is on top; while this app is visible, the message
		// produces no notification, sound or vibration.
		if (!isAppRunningForeground(appContext)) {
			Logger.d(TAG, "app is running in backgroud");
			// Passing false posts under notifyID (341), so the bar keeps one entry for chat
			// messages.
			sendNotification(message, false);
			viberateAndPlayTone(message);
		}
	}
	
	/**
	 * 收到推送消息提示
	 * @param xgNotifaction
	 */
	public void onNewMsg(XGNotifaction xgNotifaction){
		// There is no foreground check on this path. Sound and vibration are both turned off while
		// CommonUtils.isDisturb reports do-not-disturb, and the notification is still posted.
		viberateAndPlayTone(!(CommonUtils.isDisturb(appContext)), 
				!(CommonUtils.isDisturb(appContext)));
		sendNotification(xgNotifaction);
	}
	
	/**
	 * 控制震动和声音
	 */
	public void viberateAndPlayTone(boolean isPlayRingtone,boolean isVibrate){
		// Debounce: if two messages arrive 400 ms apart, the second returns here, and a third at
		// 1,200 ms after the first alerts again.
		if(System.currentTimeMillis() - lastNotifiyTime < 1000) {
			// received new messages within 1 second, skip play ringtone
			return;
		}
		
		try {
			lastNotifiyTime = System.currentTimeMillis();
        	// 判断是否处于静音模式
			if(audioManager.getRingerMode()  == AudioManager.RINGER_MODE_SILENT){
				Logger.e(TAG, "in slient mode now");
			}else{
				if(isVibrate){
					// 震动
					long[] pattern = new long[] { 0, 180, 80, 120 };
					vibrator.vibrate(pattern, -1);
				}
				
				if(isPlayRingtone){
					if(ringtone == null){
						Uri notificationUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
						ringtone = RingtoneManager.getRingtone(appContext, notificationUri);
						// If no default notification sound resolves, this returns; any vibration
						// has already started, and the next call tries to load the sound again.
						if(ringtone == null){
							Logger.d(TAG, "cant find ringtone at:" + notificationUri.getPath());
							return;
						}
					}
					
					// A sound that is still playing is not restarted.
					if(!ringtone.isPlaying()){
						String vendor = Build.MANUFACTURER;
						
						ringtone.play();
						// on samsung devices, stop the ringtone after 3s if
						// it is still playing
						if (vendor != null && vendor.toLowerCase().contains("samsung")) {
							// On this vendor, a background thread stops the sound 3 seconds after
							// it starts if it is still playing.
							Thread ctlThread = new Thread() {
								
								@Override
								public void run() {
									try {
										Thread.sleep(3000);
										if (ringtone.isPlaying()) {
											ringtone.stop();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							};
							ctlThread.start();
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 发推送消息后，在通知栏提示
	 */
	public void sendNotification(XGNotifaction xgNotifaction) {
		// The small icon comes from the push's own notification rather than the app icon.
		NotificationCompat.Builder mBuilder = 
				new NotificationCompat.Builder(appContext)
				.setSmallIcon(xgNotifaction.getNotifaction().icon)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true);
		
		Bitmap bitmap = null;
		try {
			int width = CommonUtils.dp2px(appContext, 48);
			// get() blocks the calling thread until Glide delivers a 48 dp square bitmap. If the
			// load fails or is interrupted, bitmap stays null and no large icon is set.
			bitmap = Glide.with(appContext).load(xgNotifaction.getCustomContent()).asBitmap().into(width, width).get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		if (null!=bitmap) {
			mBuilder.setLargeIcon(bitmap);
		}
		Intent msgIntent = new Intent(appContext, MainTabActivity.class);
		// The push's notify id serves as both the request code and the notification id. Pushes
		// with different ids get separate entries; a repeated id replaces the entry and, through
		// FLAG_UPDATE_CURRENT, updates the matching PendingIntent.
		PendingIntent pendingIntent = PendingIntent.getActivity(appContext, xgNotifaction.getNotifyId(), msgIntent, 
				PendingIntent.FLAG_UPDATE_CURRENT);
		
		mBuilder.setContentTitle(xgNotifaction.getTitle());
		mBuilder.setTicker(xgNotifaction.getContent());
		mBuilder.setContentText(xgNotifaction.getContent());
		mBuilder.setContentIntent(pendingIntent);
		Notification notification = mBuilder.build();
		notificationManager.notify(
				xgNotifaction.getNotifyId(),
				notification);
	}
	
	/**
     * send it to notification bar
     * 
     * @param message
     */
    public void sendNotification(MessageInfo message) {
    	// Posts under notifyID, then plays the alert with no foreground check.
    	sendNotification(message, false, false);
    	viberateAndPlayTone(message);
    }
    
    /**
     * send it to notification bar
     * 
     * @param message
     */
    protected void sendNotification(MessageInfo message, boolean isForeground) {
    	sendNotification(message, isForeground, true);
    }
    
    /**
     * A path containing none of the three scheme prefixes gets the application's image download
     * prefix, e.g. "a/b.png" becomes that prefix followed by "a/b.png". Null and full URLs are
     * returned unchanged.
     */
    private static String getRealUrl(String path){
    	String image = path;
    	if(path != null){
    		if(!path.contains("http://")
    				&& !path.contains("https://")
    				&& !path.contains("file://")){
    			image = RRTApplication.getInstance().getImageDownPrePath()+path;
    		}
    	}
    	return image;
    }
    
    /**
     * send it to notification bar
     * 
     * @param message
     */
    protected void sendNotification(MessageInfo message, boolean isForeground, boolean numIncrease) {
        // The title and body text are built from the message type. Types 5, 9, 11 and 12 read the
        // first item of the parsed service-number list, so that list must not be empty for those
        // types.
        String notitle = "";
        
        if(message.getMessageType() == 6){
        	notitle = message.getMGroupName();
        }else if(message.getMessageType() == 10){
        	notitle = message.getMGroupName();
        }else if(message.getMessageType() == 4){
        	notitle = appContext.getString(R.string.app_name);
        }else if(message.getMessageType() == 5){
        	notitle = appContext.getString(R.string.app_name);
        }else if(message.getMessageType() == 3){
        	notitle = message.getMGroupName();
        }else if(message.getMessageType() == 12){
        	notitle = "招生服务";
        }else if(message.getMessageType() == 9){
        	ServiceNumber serviceNumber = new ServiceNumber().getServiceNumber(message);
        	ServiceNumber.ServiceNumberItem  serviceNumberItem = serviceNumber.getmServiceNumberList().get(0);
        	notitle = serviceNumberItem.getTitle();
        }else{
        	notitle = appContext.getString(R.string.app_name);
        }
        
        //增加提醒的时候显示是谁发的消息
        String username = message.getRelationName();
        String notifyText="";
        if(StringUtil.notEmpty(username)){
        	notifyText = username+": ";
        }
        
        String span = "";
        Bitmap bitmap = null;
        
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder( appContext )
	        .setSmallIcon( appContext.getApplicationInfo().icon )
	        .setWhen( System.currentTimeMillis() )
	        .setAutoCancel( true );
        // For each type, this picks the body text, the small icon, and for types 10 and 9 a 48 dp
        // large icon. Any other type with content uses its emoji-converted text; with null content
        // the body is only the name prefix.
        if(message.getMessageType() == 6){
        	span = "[群通知]";
        }else if(message.getMessageType() == 10){
        	span = "[" + message.getMsgNoticeTitle() + "]";
        	String icon = message.getRelationHeadImgUrl();
			// The subject host is added before getRealUrl, so getRealUrl sees the combined string
			// and leaves it as-is if it already contains a scheme.
			String image = BuildConfiguration.HOST_IMG_URL_SUBJECT + icon;
			try {
				int width = CommonUtils.dp2px(appContext, 48);
				bitmap = Glide.with(appContext).load(getRealUrl(image)).asBitmap().into(width,width).get();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
			
        }else if(message.getMessageType() == 4){
        	span ="[校园公告]";
        	mBuilder.setSmallIcon(R.drawable.notice);
        }else if(message.getMessageType() == 5){
        	ServiceNumber serviceNumber = new ServiceNumber().getServiceNumber(message);
        	ServiceNumber.ServiceNumberItem  serviceNumberItem = serviceNumber.getmServiceNumberList().get(0);
        	span ="[" + serviceNumberItem.getTitle()+"]";
        	mBuilder.setSmallIcon(R.drawable.assignment);
        }else if(message.getMessageType() == 9){
        	ServiceNumber serviceNumber = new ServiceNumber().getServiceNumber(message);
        	ServiceNumber.ServiceNumberItem  serviceNumberItem = serviceNumber.getmServiceNumberList().get(0);
        	span = serviceNumberItem.getContent();
        	try {
				int width = CommonUtils.dp2px(appContext, 48);
				// Like the other Glide loads, this waits on the calling thread; a failure leaves
				// the notification without a large icon.
				bitmap = Glide.with(appContext)
						.load(getRealUrl(serviceNumberItem.getImage()))
						.asBitmap().into(width,width).get();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
        	
        }else if(message.getMessageType() == 11){
        	ServiceNumber serviceNumber = new ServiceNumber().getServiceNumber(message);
        	ServiceNumber.ServiceNumberItem  serviceNumberItem = serviceNumber.getmServiceNumberList().get(0);
        	span = "[成绩通知]:" + serviceNumberItem.getContent();
        	mBuilder.setSmallIcon(R.drawable.zz_score);
        }else if(message.getMessageType() == 12){
        	ServiceNumber serviceNumber = new ServiceNumber().getServiceNumber(message);
        	ServiceNumber.ServiceNumberItem  serviceNumberItem = serviceNumber.getmServiceNumberList().get(0);
        	span = serviceNumberItem.getTitle();
        	mBuilder.setSmallIcon(R.drawable.student_service);
        }else if(message.getMsgContent() != null){
            span = SmileUtils.getSmiledString(appContext, message.getMsgContent());
        }
        
        if (null!=bitmap) {
        	 mBuilder.setLargeIcon(bitmap);
		}
       
        // 设置手机状态栏提示
	    Intent msgIntent = new Intent(appContext, MainTabActivity.class);
	    // Tapping any message notification opens MainTabActivity, using notifyID as the request
	    // code.
	    PendingIntent pendingIntent = PendingIntent.getActivity(appContext, notifyID, msgIntent, PendingIntent.FLAG_UPDATE_CURRENT);
     
	    //加载消息名称
	    notifyText += span;
	    
	    //通知消息
	    mBuilder.setContentTitle(notitle);
	    // The text is parsed as HTML, so tags in names or content are rendered, not shown
	    // literally.
	    mBuilder.setTicker(Html.fromHtml(notifyText));
	    mBuilder.setContentText(Html.fromHtml(notifyText));
	    mBuilder.setContentIntent(pendingIntent);
	    Notification notification = mBuilder.build();
	    
        if (isForeground) {
        	// Posts and then cancels the same id right away, so this entry does not stay in the
        	// bar.
        	notificationManager.notify(foregroundNotifyID, notification);
        	notificationManager.cancel(foregroundNotifyID);
        } else {
        	notificationManager.notify(notifyID, notification);
        }
    }

    /**
     * The message itself is not read; only the do-not-disturb setting decides whether sound and
     * vibration play.
     */
    public void viberateAndPlayTone(MessageInfo message) {
    	// check if in disturbing mode
		viberateAndPlayTone(!(CommonUtils.isDisturb(appContext)), 
				!(CommonUtils.isDisturb(appContext)));
    }

    // 判断当前应用程序处于前台还是后台  
    public static boolean isAppRunningForeground(Context mContext) {  
    	
        // Only the single top running task is checked: the app counts as foreground when that
        // task's top activity belongs to this package. An empty task list returns false.
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);  
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);  
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;  
			if (topActivity.getPackageName().equals(mContext.getPackageName())) {
				return true;
			}
		}
        return false;  
    } 
}
