/*
 * Runs a background Android service that keeps an MQTT connection open to a push server, pings it
 * on repeating alarms and reconnects with a growing delay. The static action helpers send intents
 * that onStart turns into numbered messages, and LooperThread handles those messages one at a
 * time. Its handler object is also the lock for the connect and disconnect methods. A connection
 * is built from a stored device ID and server spec, subscribes to the device topic and then starts
 * keep-alive alarms. The started flag is kept in shared preferences so that a recreated service
 * reopens the connection. Publishes that arrive are acknowledged, then shown as a notification or
 * handed to the message manager.
 */
package com.brilera.isp.demo;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.brilera.isp.ISPApplication;
import com.brilera.isp.R;
import com.brilera.isp.SplashActivity;
import com.brilera.isp.controller.dao.ISPConfig;
import com.brilera.isp.database.DbUtils;
import com.brilera.isp.database.IspDatabaseProvider;
import com.brilera.isp.messages.ISPMessageManager;
import com.ibm.mqtt.IMqttClient;
import com.ibm.mqtt.MqttClient;
import com.ibm.mqtt.MqttException;
import com.ibm.mqtt.MqttPersistence;
import com.ibm.mqtt.MqttPersistenceException;
import com.ibm.mqtt.MqttSimpleCallback;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * The lint suppression covers the anonymous Handler subclass built in LooperThread, which holds an
 * implicit reference to this service.
 */
@SuppressLint("HandlerLeak")
public class ISPPushService extends Service implements ISPConfig {

	public static final String TAG = "ISPPushService";

	/**
	 * The started key mirrors mStarted through setStarted. connect goes ahead only when a value is
	 * stored under the device ID key.
	 */
	public static final String PREF_STARTED = "isStarted";
	public static final String PREF_DEVICE_ID = "deviceID";
	public static final String PREF_UUID = "pushServiceUUID";
	public static final String PREF_RETRY = "retryInterval";

	private static MqttPersistence MQTT_PERSISTENCE = null;
	private static boolean MQTT_CLEAN_START = false;
	/**
	 * 540 seconds, passed to connect as the MQTT keep-alive period; the alarm-driven pings below
	 * run every 300 seconds, inside that period.
	 */
	private static short MQTT_KEEP_ALIVE = (9 * 60);
	/**
	 * Subscriptions ask for QoS 2, while publishes use the QoS 0 below.
	 */
	private static int[] MQTT_QUALITIES_OF_SERVICE = { 2 };
	private static int MQTT_QUALITY_OF_SERVICE = 0;
	private static boolean MQTT_RETAINED_PUBLISH = false;

	public static String MQTT_CLIENT_ID = "AILK";
	public static String MQTT_PUSHRELAY = MQTT_CLIENT_ID + "/PUSHRELAY";
	/**
	 * These strings are fixed at class initialisation, so a later change to the public
	 * MQTT_CLIENT_ID alters runtime topics but not these actions or MQTT_PUSHRELAY.
	 */
	private static final String ACTION_START = MQTT_CLIENT_ID + ".START";
	private static final String ACTION_STOP = MQTT_CLIENT_ID + ".STOP";
	private static final String ACTION_KEEPALIVE = MQTT_CLIENT_ID + ".KEEP_ALIVE";
	private static final String ACTION_KEEPTOKEN = MQTT_CLIENT_ID + ".KEEP_TOKEN";
	private static final String ACTION_RECONNECT = MQTT_CLIENT_ID + ".RECONNECT";
	private static final String ACTION_RELOGIN = MQTT_CLIENT_ID + ".RELOGIN";
	/**
	 * Alarm periods in milliseconds: 300000 for pings, 900000 for the token refresh, and a
	 * reconnect delay between 10000 and 600000.
	 */
	private static final long KEEP_ALIVE_INTERVAL = 5 * (60 * 1000);
	private static final long KEEP_TOKEN_INTERVAL = 15 * (60 * 1000);
	private static final long INITIAL_RETRY_INTERVAL = 1000 * 10;
	private static final long MAXIMUM_RETRY_INTERVAL = 1000 * 60 * 10;

	public static String NOTIF_TITLE = "AILK";
	/**
	 * A single notification id, so each new push notification replaces the previous one and
	 * cancelNotification removes it.
	 */
	private static int NOTIF_CONNECTED = 90;

	/**
	 * Set to the subscription topic when a connection is built and nulled on every teardown.
	 */
	private String clientID = null;
	private SharedPreferences mPrefs;
	private NotificationManager mNotifMan;
	/**
	 * Means a connection is wanted, not that one is open: connect sets it even when building the
	 * connection failed.
	 */
	private boolean mStarted;
	private ConnectivityManager mConnMan;
	/**
	 * Null whenever no connection is open; reconnectIfNecessary treats started-but-null as the cue
	 * to reconnect.
	 */
	private MQTTConnection mConnection;
	/**
	 * Reset in onCreate and after each successful connect; scheduleReconnect measures elapsed time
	 * from it.
	 */
	private long mStartTime;
	/**
	 * Created in onCreate, so it posts to the main thread; publishArrived uses it to send
	 * acknowledgements.
	 */
	private Handler mHandler;
	private LooperThread looperThread;
	private PowerManager.WakeLock mWakeLock;
	private WifiManager.WifiLock mWifiLock;

	/**
	 * Every helper goes through startService, so all requests reach onStart and are queued on the
	 * looper thread.
	 */
	public static void actionStart(Context ctx) {
		Intent i = new Intent(ctx, ISPPushService.class);
		i.setAction(ACTION_START);
		ctx.startService(i);
	}

	public static void actionRelogin(Context ctx) {
		Intent i = new Intent(ctx, ISPPushService.class);
		i.setAction(ACTION_RELOGIN);
		ctx.startService(i);
	}

	public static void actionStop(Context ctx) {
		Intent i = new Intent(ctx, ISPPushService.class);
		i.setAction(ACTION_STOP);
		ctx.startService(i);
	}

	public static void actionPing(Context ctx) {
		Intent i = new Intent(ctx, ISPPushService.class);
		i.setAction(ACTION_KEEPALIVE);
		ctx.startService(i);
	}

	public static void actionToken(Context ctx) {
		Intent i = new Intent(ctx, ISPPushService.class);
		i.setAction(ACTION_KEEPTOKEN);
		ctx.startService(i);
	}

	/**
	 * Both locks are held only around keepAlive, so the radio and CPU stay up while a ping is
	 * sent.
	 */
	private void initLock() {
		mWifiLock = ((WifiManager) getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "ISPServiceWifiLock");
		mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "ISPServiceWakeLock");
	}

	private void lockWifi() {
		if (mWifiLock != null) {
			// Locks are reference counted by default, so each acquire in keepAlive is matched by a
			// release in its finally block.
			mWifiLock.acquire();
		}
	}

	private void lockWake() {
		if (mWakeLock != null) {
			mWakeLock.acquire();
		}
	}

	private void lockwakeRelease() {
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}

	private void lockRelease() {
		if (mWifiLock != null && mWifiLock.isHeld()) {
			mWifiLock.release();
		}
	}

	/**
	 * Hashes the current time plus str with MD5; the 16 digest bytes Base64-encode to 24
	 * characters ending in "==" plus a newline, so the first 22 are all real data. The + and / are
	 * swapped out, and the length stays under MQTT 3.1's 23-character client ID limit. The
	 * timestamp makes each call differ. Without MD5 it falls back to the first 22 characters of
	 * the raw string.
	 */
	private static String createID(String str) {
		String _id;
		String temp = System.currentTimeMillis() + str;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(temp.getBytes());
			byte[] bytes = digest.digest();
			bytes = Base64.encode(bytes, Base64.DEFAULT);
			_id = (new String(bytes)).replace("+", "!").replace("/", "_").substring(0, 22);
		} catch (NoSuchAlgorithmException ex) {
			ex.printStackTrace();
			_id = temp.substring(0, 22);
		}
		return _id;
	}

	// Encode long into the byte array starting at offset.
	private static void long2bytes(long value, byte[] bytes, int offset) {
		// Writes big-endian into 8 bytes from offset. For example 258 (0x0102) gives six zero
		// bytes, then 1, then 2.
		for (int i = 7; i > -1; i--) {
			bytes[offset++] = (byte) ((value >> 8 * i) & 0xFF);
		}
	}

	/**
	 * Generated once and saved, so it stays the same across restarts; used in place of an empty
	 * IMEI.
	 */
	private String getUUID() {
		String _id = mPrefs.getString(PREF_UUID, null);
		if (_id == null) {
			final UUID uuid = UUID.randomUUID();
			_id = uuid.toString();
			mPrefs.edit().putString(PREF_UUID, _id).commit();
		}
		return _id;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mStartTime = System.currentTimeMillis();
		mHandler = new Handler();
		looperThread = new LooperThread();
		looperThread.start();
		// Preferences must be loaded before handleCrashedService, because wasStarted reads them;
		// the looper thread is started first so its handler can be awaited.
		mPrefs = getSharedPreferences(TAG, MODE_PRIVATE);
		mConnMan = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		mNotifMan = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		initLock();
		handleCrashedService();
		registerReceiver(mConnectivityChanged, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/**
	 * A fresh instance has mStarted false, so if the saved flag says started, the stale ping alarm
	 * is cancelled and message 4 lets startCon reconnect.
	 */
	private void handleCrashedService() {
		if (wasStarted()) {
			stopKeepAlives();
			Message message = new Message();
			message.arg1 = 4;
			looperThread.getHandler().sendMessage(message);
		}
	}

	@Override
	public void onDestroy() {
		// Teardown only when a connection was wanted; disconnect also cancels the ping alarm.
		if (mStarted) {
			stopCon();
			stopKeeptoken();
		}
		unregisterReceiver(mConnectivityChanged);
		// Quits the looper only after messages already queued have run.
		looperThread.exit();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The base implementation forwards to onStart, where every action is dispatched; a
		// restarted service may get a null intent, which onStart maps to message 0.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Rebuilds the worker if it died or its handler never appeared, because each branch needs
		// getHandler.
		if (looperThread == null || looperThread.getHandler() == null || !looperThread.isAlive()) {
			looperThread = new LooperThread();
			looperThread.start();
		}
		Message message = new Message();
		try {
			// With no action, the same path as relogin is taken: close, then reopen.
			if (intent == null || intent.getAction() == null) {
				message.arg1 = 0;
				looperThread.getHandler().sendMessage(message);
			} else if (intent.getAction().equals(ACTION_STOP)) {
				message.arg1 = 2;
				looperThread.getHandler().sendMessage(message);
			} else if (intent.getAction().equals(ACTION_START)) {
				message.arg1 = 4;
				looperThread.getHandler().sendMessage(message);
			} else if (intent.getAction().equals(ACTION_KEEPALIVE)) {
				message.arg1 = 5;
				looperThread.getHandler().sendMessage(message);
			} else if (intent.getAction().equals(ACTION_KEEPTOKEN)) {
				// Runs on the calling thread. With no message manager the token alarm is
				// cancelled; otherwise a refresh is queued and the 15-minute repeating alarm is
				// restarted from now. This branch is the only caller of startKeeptoken.
				if (ISPApplication.getInstance().getMessagesManager() == null) {
					stopKeeptoken();
				} else {
					message.arg1 = 6;
					looperThread.getHandler().sendMessage(message);
					stopKeeptoken();
					startKeeptoken();
				}
			} else if (intent.getAction().equals(ACTION_RECONNECT)) {
				message.arg1 = 3;
				looperThread.getHandler().sendMessage(message);
			} else if (intent.getAction().equals(ACTION_RELOGIN)) {
				message.arg1 = 1;
				looperThread.getHandler().sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void log(String message) {
		log(message, null);
	}

	private void log(String message, Throwable e) {
		if (e != null) {
			Log.w(TAG, message, e);
		} else {
			Log.i(TAG, message);
		}
	}

	private boolean wasStarted() {
		return mPrefs.getBoolean(PREF_STARTED, false);
	}

	private void setStarted(boolean started) {
		// commit writes synchronously, so the flag is on disk before the field changes.
		mPrefs.edit().putBoolean(PREF_STARTED, started).commit();
		mStarted = started;
	}

	private void startCon() {
		// All connection methods lock this same handler object; monitors are reentrant, so
		// startCon can call connect while holding it.
		synchronized (looperThread.getHandler()) {
			log("Starting service...");
			if (mStarted) {
				Log.w(TAG, "Attempt to start connection that is already active");
			} else {
				connect();
			}
		}
	}

	private void stopCon() {
		synchronized (looperThread.getHandler()) {
			if (!mStarted) {
				Log.w(TAG, "Attempt to stop connection not active.");
			} else {
				// The flag is cleared first and the pending reconnect alarm cancelled, so no alarm
				// reopens the connection being closed.
				setStarted(false);
				cancelReconnect();

				if (mConnection != null) {
					mConnection.disconnect();
					mConnection = null;
				}
				clientID = null;
			}
		}
	}

	private void connect() {
		synchronized (looperThread.getHandler()) {
			log("Connecting...");
			final String deviceID = mPrefs.getString(PREF_DEVICE_ID, null);
			// Both the device ID and the server spec from the servershare preferences must be
			// present; otherwise nothing happens and mStarted stays false.
			final String mqttConnSpec = getSharedPreferences("servershare", MODE_PRIVATE).getString("ANDROIDPUSH", null);
			if (deviceID != null && mqttConnSpec != null) {
				try {
					mConnection = new MQTTConnection(mqttConnSpec, deviceID);
				} catch (MqttException e) {
					log("MqttException: connect" + (e.getMessage() != null ? (e.getMessage()) : "NULL"));
					// With no network, no alarm is set; the next connectivity broadcast triggers
					// the retry instead.
					if (isNetworkAvailable()) {
						scheduleReconnect(mStartTime);
					}
				}
				// Runs after a failed build too, leaving mStarted true with mConnection null so
				// that later retries pick it up.
				setStarted(true);
			} else {
				log("Device ID not found.");
			}
		}
	}

	private void keepAlive() {
		try {
			synchronized (looperThread.getHandler()) {

				log("keepAlive");
				if (ISPApplication.getInstance().getMessagesManager() != null) {
					// Also checks the message manager's own connection on each ping.
					ISPApplication.getInstance().getMessagesManager().checkisConnected();
				}
				lockWifi();
				lockWake();
				// Sends a ping if connected; otherwise reconnects when the network is up.
				if (mStarted && mConnection != null) {
					mConnection.sendKeepAlive();
				} else if (isNetworkAvailable()) {
					reconnectIfNecessary();
				}
			}
		} catch (MqttException e) {
			log("MqttException: keepAlive" + (e.getMessage() != null ? (e.getMessage()) : "NULL"), e);
			// mStarted stays true, so the scheduled reconnect or a connectivity change reconnects;
			// disconnect has stopped the keep-alives.
			mConnection.disconnect();
			mConnection = null;
			scheduleReconnect(mStartTime);
			clientID = null;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			lockRelease();
			lockwakeRelease();
		}
	}

	/**
	 * Repeating wake-up alarm with its first fire 5 minutes from now. stopKeepAlives builds an
	 * identical intent, which the cancel needs in order to match.
	 */
	private void startKeepAlives() {
		Intent i = new Intent();
		i.setClass(this, ISPPushService.class);
		i.setAction(ACTION_KEEPALIVE);
		PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
		AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + KEEP_ALIVE_INTERVAL, KEEP_ALIVE_INTERVAL, pi);
	}

	private void stopKeepAlives() {
		Intent i = new Intent();
		i.setClass(this, ISPPushService.class);
		i.setAction(ACTION_KEEPALIVE);
		PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
		AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmMgr.cancel(pi);
	}

	/**
	 * Ping, token and reconnect alarms differ only by action, which keeps their PendingIntents and
	 * alarms separate.
	 */
	private void startKeeptoken() {
		Intent i = new Intent();
		i.setClass(this, ISPPushService.class);
		i.setAction(ACTION_KEEPTOKEN);
		PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
		AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + KEEP_TOKEN_INTERVAL, KEEP_TOKEN_INTERVAL, pi);
	}

	private void stopKeeptoken() {
		Intent i = new Intent();
		i.setClass(this, ISPPushService.class);
		i.setAction(ACTION_KEEPTOKEN);
		PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
		AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmMgr.cancel(pi);
	}

	public void scheduleReconnect(long startTime) {
		// Backoff: if at least the stored interval has passed since startTime, it is multiplied by
		// 4, up to 600000; otherwise it resets to 10000. Starting from 10000 with repeated long
		// gaps gives 40000, 160000, then 640000, capped to 600000. The new value is stored and
		// used for this one-shot alarm.
		long interval = mPrefs.getLong(PREF_RETRY, INITIAL_RETRY_INTERVAL);
		long now = System.currentTimeMillis();
		long elapsed = now - startTime;

		if (elapsed >= interval) {
			interval = Math.min(interval * 4, MAXIMUM_RETRY_INTERVAL);
		} else {
			interval = INITIAL_RETRY_INTERVAL;
		}

		mPrefs.edit().putLong(PREF_RETRY, interval).commit();

		Intent i = new Intent();
		i.setClass(this, ISPPushService.class);
		i.setAction(ACTION_RECONNECT);
		PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
		AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmMgr.set(AlarmManager.RTC_WAKEUP, now + interval, pi);
	}

	public void cancelReconnect() {
		Intent i = new Intent();
		i.setClass(this, ISPPushService.class);
		i.setAction(ACTION_RECONNECT);
		PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
		AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmMgr.cancel(pi);
	}

	private void reconnectIfNecessary() {
		synchronized (looperThread.getHandler()) {
			// Acts only when a connection is wanted and none is open, so repeated calls do not
			// stack connections.
			if (mStarted && mConnection == null) {
				log("Reconnecting...");
				connect();
			}
		}
	}

	private void showNotification(String text) {
		Notification n = new Notification();

		n.flags |= Notification.FLAG_SHOW_LIGHTS;
		n.flags |= Notification.FLAG_AUTO_CANCEL;

		n.defaults = Notification.DEFAULT_ALL;

		n.icon = R.drawable.status_unread_message;
		n.when = System.currentTimeMillis();

		// Tapping opens SplashActivity, and the auto-cancel flag removes the notification.
		PendingIntent pi = PendingIntent.getActivity(this, 0, new Intent(this, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION).addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY), 0);
		n.setLatestEventInfo(this, getString(R.string.app_name), text, pi);
		mNotifMan.notify(NOTIF_CONNECTED, n);
	}

	/**
	 * ISPPushService 中清除推送通知
	 */
	public void cancelNotification() {
		mNotifMan.cancel(NOTIF_CONNECTED);
	}

	private boolean isNetworkAvailable() {
		NetworkInfo info = mConnMan.getActiveNetworkInfo();
		// No active network counts as unavailable.
		if (info == null) {
			return false;
		}
		return info.isConnected();
	}

	/**
	 * Runs on the main thread for each connectivity change. Losing the network drops the
	 * connection and its retry alarm but keeps mStarted, so the next connected broadcast
	 * reconnects.
	 */
	private BroadcastReceiver mConnectivityChanged = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			final NetworkInfo info = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			final boolean available = info != null && info.isConnected();

			if (available) {
				reconnectIfNecessary();
			} else if (mConnection != null) {
				mConnection.disconnect();
				cancelReconnect();
				mConnection = null;
				clientID = null;
			}
		};
	};

	/**
	 * The constructor connects synchronously; if it throws, mConnection is never assigned.
	 */
	private class MQTTConnection implements MqttSimpleCallback {

		IMqttClient mqttClient = null;

		public MQTTConnection(String mqttConnSpec, String initTopic) throws MqttException {
			mqttClient = MqttClient.createMqttClient(mqttConnSpec, MQTT_PERSISTENCE);
			mqttClient.registerSimpleHandler(this);

			// Builds the topic from the prefix and device ID; publishArrived rebuilds the same
			// string, so they match only while the prefix is the one it hard-codes.
			clientID = MQTT_CLIENT_ID + "/" + initTopic;
			// Connect to the MQTT server
			final String imei = ISPApplication.getInstance().getIMEIRaw();
			String ID;
			// The client ID hashes the IMEI, or else the saved UUID, together with the device ID.
			if (TextUtils.isEmpty(imei)) {
				ID = createID(getUUID().concat(initTopic));
			} else {
				ID = createID(imei.concat(initTopic));
			}
			// The final arguments set a will message, sent to the disconnect topic with the same
			// payload that is published on the connect topic below.
			mqttClient.connect(ID, MQTT_CLEAN_START, MQTT_KEEP_ALIVE, "AILK/sys/disconnect", 0, initTopic + ":" + ID, false);
			subscribeToTopic(clientID);
			publishToTopic("AILK/sys/connect", initTopic + ":" + ID);
			mStartTime = System.currentTimeMillis();
			// Runs last, so pings start only after connect, subscribe and publish have all
			// succeeded.
			startKeepAlives();
		}

		public void disconnect() {
			try {
				// The ping alarm is cancelled before the socket closes; only persistence
				// exceptions are caught.
				stopKeepAlives();
				mqttClient.disconnect();
			} catch (MqttPersistenceException e) {
				log("MqttException: disconnect" + (e.getMessage() != null ? (e.getMessage()) : " NULL"), e);
			}
		}

		private void subscribeToTopic(String topicName) throws MqttException {
			if ((mqttClient == null) || (mqttClient.isConnected() == false)) {
				// quick sanity check - don't try and subscribe if we don't have
				// a connection
				log("Connection errorNo connection");
			} else {
				String[] topics = { topicName };
				mqttClient.subscribe(topics, MQTT_QUALITIES_OF_SERVICE);
			}
		}

		private void publishToTopic(String topicName, String message) throws MqttException {
			if ((mqttClient == null) || (mqttClient.isConnected() == false)) {
				log("No connection to public to");
			} else {
				mqttClient.publish(topicName, message.getBytes(), MQTT_QUALITY_OF_SERVICE, MQTT_RETAINED_PUBLISH);
			}
		}
		
		@Override
		public void connectionLost() throws Exception {
			log("Loss of connectionconnection downed");
			stopKeepAlives();
			mConnection = null;
			if (isNetworkAvailable() == true) {
				reconnectIfNecessary();
			}
		}

		/**
		 * True only when a row has this message_id; a null cursor or any query error counts as
		 * new, so the message is handled rather than dropped.
		 */
		private boolean isOldMessage(String messageid) {
			Uri uri = IspDatabaseProvider.Messages.CONTENT_URI;
			Cursor c = null;
			String[] selectionArgs = new String[] { messageid };
			try {
				c = getContentResolver().query(uri, new String[] { "_id" }, "message_id=?", selectionArgs, null);
				if (c == null)
					return false;
				if (c.getCount() <= 0)
					return false;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				// The cursor is closed on every return path, including the early ones.
				DbUtils.closeCursor(c);
			}
			return true;
		}

		@Override
		public void publishArrived(String topicName, byte[] payload, int qos, boolean retained) {
			final String deviceID = mPrefs.getString(PREF_DEVICE_ID, null);
			if (deviceID == null) {
				Log.d(TAG, "device ID is null");
			} else {
				final StringBuilder sb = new StringBuilder("AILK/");
				sb.append(deviceID);
				Log.d(TAG, "topicName: " + topicName + "builder: " + sb.toString());
				// Only publishes on this device's own topic are handled.
				if (sb.toString().equals(topicName)) {
					// The pipe is escaped because split takes a regex. For example "17|m42|Hello"
					// gives ack id 17, message id m42 and text Hello.
					final String[] result = new String(payload).split("\\|");
					if (result != null) {
						final String id = result[0];
						try {
							// The acknowledgement is posted before the duplicate check, so repeats
							// are still acknowledged; it runs on the main looper rather than
							// inside the library callback.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									try {
										sendArrivedBack(id);
									} catch (MqttException e) {
										e.printStackTrace();
									}

								}
							});

							final String messageid = result[1];
							if (!isOldMessage(messageid)) {
								String text = result[2];
								if (ISPApplication.getInstance().getMessagesManager() == null) {
									showNotification(text);
								} else {
									// When a manager exists, no notification is shown; an offline
									// manager is only prompted to reconnect.
									if (ISPMessageManager.connectState == ISPMessageManager.ConnectState.OFFLINE) {
										ISPApplication.getInstance().getMessagesManager().checkisConnected();
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		/**
		 * Both methods lock the connection object, so an acknowledgement and a ping never publish
		 * at once.
		 */
		public synchronized void sendArrivedBack(String id) throws MqttException {
			publishToTopic(MQTT_PUSHRELAY, id);
		}

		public synchronized void sendKeepAlive() throws MqttException {
			// The ping payload is the device ID, or an empty string if none is stored.
			publishToTopic(MQTT_CLIENT_ID + "/sys/keepalive", mPrefs.getString(PREF_DEVICE_ID, ""));
		}
	}

	class LooperThread extends Thread {
		private Handler handler;
		private final Object sync = new Object();

		/**
		 * Waits once for up to 8 seconds and returns whatever is set then, which is null if run
		 * has not created the handler yet.
		 */
		Handler getHandler() {
			synchronized (sync) {
				if (handler == null) {
					try {
						sync.wait(1000 * 8);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				return handler;
			}
		}

		void exit() {
			getHandler().post(new Runnable() {
				@Override
				public void run() {
					Looper.myLooper().quit();
				}
			});
		}

		@Override
		public void run() {
			try {
				Looper.prepare();
				synchronized (sync) {
					// Created after Looper.prepare, so messages run on this thread; notifyAll
					// releases callers blocked in getHandler.
					handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							// Codes set by onStart: 0 or 1 reopen, 2 stop, 3 reconnect if online,
							// 4 start, 5 ping, 6 token refresh.
							switch (msg.arg1) {
							case 0:
							case 1:
								stopCon();
								startCon();
								break;
							case 2:
								stopCon();
								// The connection is closed before the service stops itself, so
								// onDestroy finds mStarted false.
								stopSelf();
								break;
							case 3:
								if (isNetworkAvailable()) {
									reconnectIfNecessary();
								}
								break;
							case 4:
								startCon();
								break;
							case 5:
								keepAlive();
								break;
							case 6:

								log("keeptoken-----------");
								ISPApplication.getInstance().getApptoken();
								break;
							}
						}
					};
					sync.notifyAll();
				}
				Looper.loop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
