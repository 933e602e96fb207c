/*
 * Connects one user account to an XMPP chat service through IMConnectionImpl, keeps the app's
 * message, thread, friend and group rows in the content provider in step with what is sent and
 * received, and reports connection state to registered listeners. Login work is posted as numbered
 * messages to loginHandler, which runs each on a fresh thread: it fetches the group list,
 * initialises the connection and logs in with the groups read back from the database. Incoming
 * packets enter through processMessage or processGroupMessage, are deduplicated by message_id,
 * attached to a thread row (creating friend, group or thread rows when absent), inserted and
 * acknowledged through their receipt extension. Outgoing messages are inserted with status 0
 * before sending, and a delayed runnable marks rows still at 0 as failed after SENDTIMEOUT.
 * Reconnect attempts use a backoff interval kept in SharedPreferences.
 */
package com.brilera.isp.messages;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;

import com.brilera.isp.ISPApplication;
import com.brilera.isp.R;
import com.brilera.isp.controller.control.ReloginController;
import com.brilera.isp.database.DbUtils;
import com.brilera.isp.database.IspDatabaseProvider;
import com.brilera.isp.im.extention.DelayExtension;
import com.brilera.isp.im.extention.ReceivedExtension;
import com.brilera.isp.im.extention.RequestExtension;
import com.brilera.isp.im.extention.RequestInviteExtension;
import com.brilera.isp.im.extention.RequestNBExtension;
import com.brilera.isp.messages.iminterface.IMConnectionImpl;
import com.brilera.isp.messages.iminterface.MyImstatusListener;
import com.brilera.isp.messages.messagebody.ISPMessageBody;
import com.brilera.isp.messages.messagebody.ISPMessageBodyFormat;
import com.brilera.isp.messages.messagebody.ISPMessageFormatManager;
import com.brilera.isp.messages.messagebody.MessageBodyItem;
import com.brilera.isp.network.loginmanager.LoginInfoReponse;
import com.brilera.isp.notification.IspNotificationManager;
import com.brilera.isp.utils.DateFormatUtils;
import com.brilera.isp.util.ISPDbUtils;
import com.brilera.isp.util.Logger;
import com.brilera.isp.util.ToastUtils;
import com.brilera.isp.util.upload.DownloadListener;
import com.brilera.isp.util.upload.DownloadTask;
import com.brilera.isp.util.upload.ProgressListener;
import com.brilera.isp.util.upload.UploadListener;
import com.brilera.isp.util.upload.UploadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * Constructing an instance starts a login straight away. connectState, rid and statusListeners are
 * static, so every instance shares them, while the connection, handlers and download listeners
 * belong to one instance.
 */
public class ISPMessageManager {

	/**
	 * Milliseconds after a send before updateTimeoutMessage turns a row still at status 0 into -1;
	 * every send and resend path in this class posts that check with this delay.
	 */
	public static final int SENDTIMEOUT = 30000;

	/**
	 * Also serves as the name of the SharedPreferences file that holds the retry interval.
	 */
	public static final String TAG = ISPMessageManager.class.getSimpleName();

	private IMConnectionImpl imConnectionImpl;
	/**
	 * Static, so listeners stay registered across manager instances; addStatusListener immediately
	 * replays the current state to them.
	 */
	private static ArrayList<MyImstatusListener> statusListeners = new ArrayList<MyImstatusListener>();
	private ISPMessageBodyFormat messageFormat;

	private Handler messageHandler;
	private Context mContext;

	private String username;

	/**
	 * Built in initconnection as username, "@", then the configured domain, and handed to the
	 * controller's getGroupList during login.
	 */
	private String jid;

	/**
	 * the connectstate
	 */
	public static class ConnectState {
		/**
		 * Only distinguishes the states; callers compare ConnectState objects with ==, so the four
		 * constants below are the only values that ever occur.
		 */
		int state;

		private ConnectState(int state) {
			this.state = state;
		}

		static ConnectState createState(int i) {
			return new ConnectState(i);
		}

		/**
		 * The private constructor keeps these four instances the only ones: 0 connected, 1 trying,
		 * 2 offline, 3 forced offline.
		 */
		public static final ConnectState TRYING = createState(1);
		public static final ConnectState CONECTED = createState(0);
		public static final ConnectState OFFLINE = createState(2);
		public static final ConnectState OFFLINE_FORCE = createState(3);
	}

	/**
	 * Written by the constructor, online, Iamoffline, onForcereferral, logoutandlogin and
	 * checkisConnected; read by addStatusListener to replay the state to new listeners.
	 */
	public static ConnectState connectState;

	/**
	 * The string resource id of the last offline reason, replayed by addStatusListener to
	 * listeners that register while offline or forced offline.
	 */
	private static int rid;
	/**
	 * Progress listeners keyed by message id for incoming image downloads; downloadMedia's
	 * callbacks remove the entry on completion, failure or timeout.
	 */
	private HashMap<String, DownLoadProgressListener> dlistenersHashMap;
	private SharedPreferences msp;
	/**
	 * Key of the current retry interval; it runs from INITIAL_RETRY_INTERVAL (6000 ms) up to
	 * MAXIMUM_RETRY_INTERVAL (600000 ms).
	 */
	private static final String KEY_INTERVAL = "interval";
	private static final long INITIAL_RETRY_INTERVAL = 1000 * 6;
	private static final long MAXIMUM_RETRY_INTERVAL = 1000 * 60 * 10;
	/**
	 * The time the most recently scheduled relogin was due; logoutandlogin compares the current
	 * time with it to decide whether to double or reset the interval.
	 */
	private long mStartTime;
	/**
	 * One shared instance, so cancelLogin's removeCallbacks can drop a relogin that logoutandlogin
	 * queued earlier.
	 */
	private Runnable reloginRunnable;

	/**
	 * The order matters: the backoff is reset first, initconnection must build imConnectionImpl
	 * before login() calls isLogin on it, and loginHandler already exists because field
	 * initialisers run before the constructor body.
	 */
	public ISPMessageManager(Context mContext, String useruuidname,
			String token) {
		connectState = ConnectState.OFFLINE;
		this.mContext = mContext;
		this.username = useruuidname;
		messageFormat = ISPMessageFormatManager.getInstance();
		// A Handler created with no Looper argument binds to the constructing thread, so timeouts,
		// uploads, downloads, receipts and relogins posted here all run on that thread.
		messageHandler = new Handler();
		dlistenersHashMap = new HashMap<String, ISPMessageManager.DownLoadProgressListener>();
		msp = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		// Each new manager starts its backoff at 6 s regardless of what a previous manager left
		// stored.
		msp.edit().putLong(KEY_INTERVAL, INITIAL_RETRY_INTERVAL).commit();
		mStartTime = System.currentTimeMillis();
		reloginRunnable = new Runnable() {

			@Override
			public void run() {
				dorelogin();

			}
		};

		initconnection(useruuidname, token);
		login();
	}

	/**
	 * Dispatches login work by what: 0 logs out, 1 fetches groups and logs in, 2 re-authenticates
	 * and rebuilds the connection before logging in, 3 logs out first and then does the same as 1.
	 * Each request runs on a new thread so the network calls stay off the handler's thread; any
	 * exception is only printed.
	 */
	private Handler loginHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Read before the thread starts, because the Message object may be recycled once
			// handleMessage returns.
			final int what = msg.what;
			new Thread() {
				public void run() {
					try {

						switch (what) {

						case 0:
							if (imConnectionImpl != null) {
								imConnectionImpl.logout(true);
							}

							break;

						case 1:
							// A result of 1000 (interrupted) neither logs in nor reports offline,
							// so a cancelled attempt ends silently.
							int res = getGroup();
							if (res == 0) {
								imConnectionImpl.init(false);
								ArrayList<GroupInfo> room = loadGroups();
								imConnectionImpl.login(room);
							} else if (res == -1) {
								// Iamoffline notifies listeners and, when the network is up,
								// schedules another attempt through the backoff in logoutandlogin.
								Iamoffline(R.string.loginoffline);
							}

							break;

						case 2:
							if (imConnectionImpl != null
									&& imConnectionImpl.isLogin()) {
								imConnectionImpl.logout(true);
							}
							// Codes from relogin: 0 succeeds, -1 is reported as offline, 1000
							// (interrupted) does nothing; -2 shows a toast.
							int result = relogin();
							if (result == 0) {
								// A new IMConnectionImpl replaces the old one, built from the
								// password held by ISPApplication, so all four listeners are
								// registered again on it.
								initconnection(username, ISPApplication
										.getInstance().getPass());
								imConnectionImpl.init(false);
								ArrayList<GroupInfo> room = loadGroups();
								imConnectionImpl.login(room);
							} else if (result == -1) {
								Iamoffline(R.string.loginoffline);
							} else if (result == -2) {
								ToastUtils.showLong(mContext,
										R.string.loginpass_failed);
							}
							break;

						case 3:

							// Unlike case 1, the current connection is logged out first whether or
							// not it is logged in, which is why login() picks this case when
							// already connected.
							if (imConnectionImpl != null) {
								imConnectionImpl.logout(true);
							}
							int resp = getGroup();
							if (resp == 0) {
								imConnectionImpl.init(false);
								ArrayList<GroupInfo> room = loadGroups();
								imConnectionImpl.login(room);
							} else if (resp == -1) {
								Iamoffline(R.string.loginoffline);
							}

							break;

						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}.start();
		};
	};

	/**
	 * get group
	 * 
	 * @return 0 on success, 1000 when interrupted, -1 otherwise
	 */
	private synchronized int getGroup() {
		// Two controller steps: getDepartUser with the login name, then getGroupList with the jid.
		// It returns 1000 only when the controller reports an interrupt between them, 0 when both
		// succeed and -1 when either fails. Being synchronized on the manager, it never overlaps
		// relogin or the locked part of logoutandlogin.
		int ret = -1;
		ReloginController controller = ReloginController.getInstance(mContext);
		boolean isok = controller.getDepartUser(username);
		if (isok) {
			Logger.logI(TAG, "getDepartUser");
			if (controller.isinterrupt()) {
				ret = 1000;
			} else {
				isok = controller.getGroupList(jid);
				Logger.logI(TAG, "getGroupList");
				if (isok) {
					ret = 0;
				}
			}
		}

		return ret;

	}

	/**
	 * Full re-authentication: reads the device uuid from "activation" and the saved name and
	 * password from "loginshare", asks the controller for a server list, checks the account state,
	 * authenticates, then fetches department users and groups. After each network stage an
	 * interrupt from the controller ends the run with 1000; any failed check returns -1, and only
	 * a complete run returns 0.
	 */
	private synchronized int relogin() {
		int ret = -1;
		String uuid = mContext.getSharedPreferences(
				"activation", Context.MODE_PRIVATE)
				.getString("uuid", null);
		SharedPreferences spPreferences = mContext.getSharedPreferences(
				"loginshare", Context.MODE_PRIVATE);
		// This local shadows the field: the saved login name goes to getNewVersion and auth, while
		// this.username is used for getDepartUser further down.
		String username = spPreferences.getString(
				"username", "");
		String pass = spPreferences.getString(
				"password", "");
		ReloginController controller = ReloginController.getInstance(mContext);
		LoginInfoReponse response = controller.getNewVersion(username, uuid);

		if (response == null) {
			return ret;
		} else {
			int code = response.getCode();

			if (code != 0) {
				return ret;
			}
			if (response.getServers() == null) {
				return ret;
			}
			// The servers are saved before the account checks below, so they stay stored even when
			// those checks end the run with -1. The returned URL is the one auth uses.
			String uamurl = controller.saveServers(response.getServers());

			// bss 2 always fails; bss 1 fails unless days remain, e.g. remaindays 0 gives -1 and
			// remaindays 5 continues; any other bss value continues.
			int bss = response.getBss();
			if (bss == 2) {

				return ret;
			} else if (bss == 1) {
				int remaindays = response.getRemaindays();
				if (remaindays <= 0) {

					return ret;
				}
			}

			Logger.logI(TAG, "queryserver");
			if (controller.isinterrupt()) {
				ret = 1000;
				return ret;
			}

			int result = controller.auth(uamurl, username, pass);
			if (result != 0) {
				return ret;
			}

			Logger.logI(TAG, "auth");
			if (controller.isinterrupt()) {
				ret = 1000;
				return ret;
			}

			boolean isok = controller.getDepartUser(this.username);
			if (!isok) {
				return ret;
			} else {
				Logger.logI(TAG, "getDepartUser");
				if (controller.isinterrupt()) {
					ret = 1000;
					return ret;
				}
				if (!controller.getGroupList(jid)) {

					return ret;
				} else {
					Logger.logI(TAG, "getGroupList");
					if (controller.isinterrupt()) {
						ret = 1000;
						return ret;
					} else {
						ret = 0;
					}

				}
			}

		}
		return ret;

	}

	/**
	 * do relogin
	 */
	private void dorelogin() {
		// Runs from reloginRunnable on messageHandler's thread; pending outgoing rows are marked
		// failed before what=2 triggers relogin on a worker thread.
		updateErrormessage();
		Message msg = new Message();
		msg.what = 2;
		loginHandler.sendMessage(msg);

	}

	/**
	 * init message connection
	 *
	 * @param useruuidname
	 * @param token
	 */
	private void initconnection(String useruuidname, String token) {

		// Server settings come from the "servershare" preferences; missing values default to port
		// 5222 and empty strings for host, resource and domain.
		SharedPreferences sp = mContext.getSharedPreferences(
				"servershare", Context.MODE_PRIVATE);
		String imserver = sp.getString("JABBER", "");
		int port = sp.getInt("port", 5222);
		String res = sp.getString("resource", "");
		String imdomain = sp.getString("domain", "");
		// Built from the field rather than the parameter; the constructor sets both to the same
		// value, so for name "u1" and domain "d1" this gives "u1@d1".
		jid = username.concat("@").concat(imdomain);
		imConnectionImpl = new IMConnectionImpl(imserver, port, useruuidname,
				token, res, imdomain);
		// Each listener receives this manager, so presence, chat, group-chat and status callbacks
		// from the connection come back into the methods of this class.
		imConnectionImpl.setGroupMemStatusListener(new ISPGroupMemStatusListenerImpl(
				this));
		imConnectionImpl.setMessageListener(new ISPMessageListener(this));
		imConnectionImpl
				.setMucMessageListenerManager(new ISPMucMessageListenerManager(
						this));
		imConnectionImpl.setMyIMStatusListener(new ISPStatusListenerImpl(this));

	}

	/**
	 * get ispid
	 * 
	 * @return
	 */
	public String getISPID() {
		return username;
	}

	/**
	 * get jid
	 * 
	 * @return
	 */
	public String getJID() {
		return jid;
	}

	/**
	 * Called SENDTIMEOUT ms after a send. Only a row still at status 0 (no receipt yet) becomes
	 * -1; rows that a receipt already moved to 1 or 2 are left as they are, and an unknown id
	 * changes nothing.
	 */
	public void updateTimeoutMessage(String uuidString) {

		String projection[] = { "status" };
		String selection[] = { uuidString };
		Cursor cursor = mContext.getContentResolver().query(
				IspDatabaseProvider.Messages.CONTENT_URI, projection,
				"message_id=?", selection, null);

		try {
			if (cursor != null) {

				if (cursor.moveToFirst()) {
					int status = cursor.getInt(0);

					if (status == 0) {
						ContentValues values = new ContentValues();
						values.put("status", -1);
						mContext.getContentResolver().update(
								IspDatabaseProvider.Messages.CONTENT_URI,
								values, "message_id=?", selection);
					}

				}

			}
		} finally {
			DbUtils.closeCursor(cursor);
		}

	}

	/**
	 * load groups
	 * 
	 * @return
	 */
	private ArrayList<GroupInfo> loadGroups() {
		// Returns null, not an empty list, when no group with grtype below 1000 exists; the
		// numeric grtype is handed on as a string, e.g. 3 becomes "3".
		ArrayList<GroupInfo> infos = null;
		String projection[] = { "grid", "grtype" };

		Cursor cursor = mContext.getContentResolver().query(
				IspDatabaseProvider.Groups.CONTENT_URI, projection,
				"grtype<1000", null, null);
		try {
			if (cursor != null) {

				if (cursor.moveToFirst()) {
					infos = new ArrayList<GroupInfo>();
					do {
						String id = cursor.getString(0);

						int grtype = cursor.getInt(1);

						GroupInfo info = new GroupInfo();
						info.setGrid(id);
						info.setGrtype(String.valueOf(grtype));
						infos.add(info);

					} while (cursor.moveToNext());
				}

			}
		} finally {
			DbUtils.closeCursor(cursor);
		}

		return infos;
	}

	/**
	 * The logout itself runs on a worker thread through loginHandler; timeouts already posted on
	 * messageHandler are not removed here.
	 */
	public void imdestroy() {
		Message msg = new Message();
		msg.what = 0;
		loginHandler.sendMessage(msg);

	}

	/**
	 * user join
	 * 
	 * @param userString
	 */
	public void userJoined(String userString) {
		// Sets online to 1 for the friend row whose ispid matches; an unknown ispid updates no
		// row.
		ContentValues cv = new ContentValues();

		cv.put("online", 1);
		mContext.getContentResolver().update(
				IspDatabaseProvider.Friends.CONTENT_URI, cv, "ispid=?",
				new String[] { userString });
	}

	/**
	 * user live
	 * 
	 * @param userString
	 */
	public void userLived(String userString) {
		// Sets online to 0 for the matching friend row; an unknown ispid updates no row.
		ContentValues cv = new ContentValues();

		cv.put("online", 0);
		mContext.getContentResolver().update(
				IspDatabaseProvider.Friends.CONTENT_URI, cv, "ispid=?",
				new String[] { userString });
	}

	/**
	 * I am online
	 */
	public void online() {
		// Listeners get true with reason 0, and the backoff returns to 6 s so the next disconnect
		// starts from the shortest retry.
		connectState = ConnectState.CONECTED;
		for (MyImstatusListener listener : statusListeners) {
			listener.onlineStatus(true, 0);
		}
		msp.edit().putLong(KEY_INTERVAL, INITIAL_RETRY_INTERVAL).commit();

	}

	/**
	 * Every outgoing row (type 1) still pending (status 0) becomes failed (-1); both login paths
	 * call this first, so messages in flight when the connection dropped show as failed.
	 */
	private void updateErrormessage() {
		ContentValues values = new ContentValues();
		values.put("status", -1);
		mContext.getContentResolver().update(
				IspDatabaseProvider.Messages.CONTENT_URI, values,
				"type=1 AND status=0", null);

	}

	/**
	 * I am offline
	 */
	public void Iamoffline(int resid) {
		// Codes 1 and 2 map to loginoffline and 3 to groupoffline; any other value, such as the
		// resource id passed by loginHandler, is used unchanged as the reason.
		switch (resid) {
		case 1:
			resid = R.string.loginoffline;
			break;
		case 2:
			resid = R.string.loginoffline;
			break;
		case 3:
			resid = R.string.groupoffline;
			break;
		}
		rid = resid;
		for (MyImstatusListener listener : statusListeners) {
			listener.onlineStatus(false, rid);
		}
		connectState = ConnectState.OFFLINE;
		// Without a network no retry is queued; the state stays OFFLINE until something calls
		// logoutandlogin again, for example checkisConnected after the network returns.
		if (checkNetworkConnection(mContext)) {
			logoutandlogin(false);
		}
	}

	/**
	 * forcereferral
	 */
	public void onForcereferral() {
		// A queued retry is dropped only while TRYING. OFFLINE_FORCE then makes logoutandlogin
		// return at once and makes checkisConnected skip reconnecting.
		if (connectState == ConnectState.TRYING) {
			cancelLogin();
		}
		connectState = ConnectState.OFFLINE_FORCE;
		rid = R.string.forceoffline;
		for (MyImstatusListener statuslistener : statusListeners) {
			statuslistener.onForcereferral();
		}
	}

	/**
	 * get islogin
	 * 
	 * @return
	 */
	public boolean isLogin() {
		// imConnectionImpl is assigned in the constructor, so this delegates to a connection that
		// exists from construction on.
		return imConnectionImpl.isLogin();
	}

	/**
	 * to login
	 */
	public void login() {
		// Picks what 3 (log out, then log in) when the connection reports a login, else what 1; in
		// both cases pending outgoing rows are marked failed first.
		updateErrormessage();
		Message msg = new Message();
		if (imConnectionImpl.isLogin()) {
			msg.what = 3;
			loginHandler.sendMessage(msg);
		} else {
			msg.what = 1;
			loginHandler.sendMessage(msg);
		}

	}

	/**
	 * Signals the controller and removes a reloginRunnable still queued on messageHandler; a
	 * request already handed to loginHandler keeps running on its own thread.
	 */
	public void cancelLogin() {
		ReloginController.getInstance(mContext).onCancelled();
		messageHandler.removeCallbacks(reloginRunnable);

	}

	/**
	 * Schedules a relogin. On a network change the backoff resets and the retry runs in 3 s.
	 * Otherwise the stored interval doubles if this call comes less than one interval after the
	 * previous retry was due, else it drops back to 6 s; e.g. 6000, 12000, 24000, and so on up to
	 * 600000 ms. Nothing happens while forced offline or once the application has no manager.
	 */
	public void logoutandlogin(boolean netchanged) {
		Logger.logI("messagemanager", "logoutandlogin");
		if (connectState == ConnectState.OFFLINE_FORCE
				|| ISPApplication.getInstance().getMessagesManager() == null) {
			return;
		}
		// TRYING is set before taking the lock, so listeners replayed by addStatusListener during
		// a retry are told they are online.
		connectState = ConnectState.TRYING;
		long interval = 0;
		synchronized (this) {
			if (netchanged == true) {
				// cancel other relogin
				cancelLogin();

				for (MyImstatusListener listener : statusListeners) {
					listener.onlineStatus(false, R.string.loginoffline);
				}
				// reset timeout interval and start a new relogin processs
				msp.edit().putLong(KEY_INTERVAL, INITIAL_RETRY_INTERVAL)
						.commit();
				// A network change retries after a fixed 3 s, ignoring the stored interval, after
				// listeners have been told the connection is down.
				messageHandler.postDelayed(reloginRunnable, 3000);
			} else {
				interval = msp
						.getLong(KEY_INTERVAL, INITIAL_RETRY_INTERVAL);
				long now = System.currentTimeMillis();
				long elapsedInterval = now - mStartTime;
				// elapsedInterval is the time since the previous retry was due. With 384000 stored
				// and a failure soon after, doubling gives 768000, which min caps at 600000; once
				// the cap is reached every quick failure keeps it at 600000.
				if (elapsedInterval < interval) {
					interval = Math.min(interval * 2, MAXIMUM_RETRY_INTERVAL);
				} else {
					interval = INITIAL_RETRY_INTERVAL;
				}
				msp.edit().putLong(KEY_INTERVAL, interval).commit();
				messageHandler.postDelayed(reloginRunnable, interval);
			}

			// In the network-change branch interval is still 0, so mStartTime becomes the current
			// time rather than the moment the 3 s retry runs.
			mStartTime = System.currentTimeMillis() + interval;

		}

	}

	/**
	 * add statelistener
	 * 
	 * @param status
	 */
	public static void addStatusListener(MyImstatusListener status) {
		// After adding, the current state is replayed to every registered listener, not only the
		// new one; TRYING falls into the last branch and reports online. Adding the same listener
		// twice makes it receive each notification twice.
		statusListeners.add(status);

		if (connectState == ConnectState.OFFLINE) {
			for (MyImstatusListener statuslistener : statusListeners) {
				statuslistener.onlineStatus(false, rid);
			}

		} else if (connectState == ConnectState.OFFLINE_FORCE) {
			for (MyImstatusListener statuslistener : statusListeners) {
				statuslistener.onForcereferral();
			}
		} else {
			for (MyImstatusListener statuslistener : statusListeners) {
				statuslistener.onlineStatus(true, 0);
			}
		}
	}

	/**
	 * remove statelistener
	 * 
	 * @param status
	 */
	public static void removeStatusListener(MyImstatusListener status) {
		// Removes one occurrence; a listener added twice stays registered once.
		if (statusListeners.contains(status)) {
			statusListeners.remove(status);
		}
	}

	/**
	 * check connection real
	 */
	public void checkisConnected() {
		try {

			// Checks 2 s later: a missing network or any state other than CONECTED counts as
			// disconnected, and unless forced offline it takes the network-change path with its
			// reset backoff and 3 s delay.
			messageHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					boolean isok = checkNetworkConnection(mContext)
							&& connectState == ConnectState.CONECTED;
					if (!isok && connectState != ConnectState.OFFLINE_FORCE) {
						connectState = ConnectState.OFFLINE;

						logoutandlogin(true);
					}

				}
			}, 2000);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * check is network connected
	 * 
	 * @param context
	 * @return
	 */
	public boolean checkNetworkConnection(Context context) {
		// "connectivity" is the value of Context.CONNECTIVITY_SERVICE. The result is false when
		// there is no active network, it is not connected, or its state is UNKNOWN or
		// DISCONNECTED.
		NetworkInfo localNetworkInfo = ((ConnectivityManager) context
				.getSystemService("connectivity")).getActiveNetworkInfo();
		if (localNetworkInfo == null)
			return false;
		if (!localNetworkInfo.isConnected())
			return false;
		if ((localNetworkInfo.getState() == NetworkInfo.State.UNKNOWN)
				|| (localNetworkInfo.getState() == NetworkInfo.State.DISCONNECTED))
			return false;

		return true;
	}

	/**
	 * is old-message
	 * 
	 * @param messageid
	 * @return
	 */
	private boolean isOldMessage(String messageid) {
		// A message counts as already stored when any row has its message_id; a failed query or a
		// null cursor returns false, so the message is processed as new.
		Uri uri = IspDatabaseProvider.Messages.CONTENT_URI;
		String selection[] = { messageid };
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(uri,
					new String[] { "_id" }, "message_id=?", selection, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					Logger.logI(TAG, "Same ID!!!");
					return true;
				} else {
					return false;
				}

			} else
				return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			DbUtils.closeCursor(cursor);
		}
	}

	/**
	 * Status 2 is the same value onSendSucceedBack writes for a non-server receipt; an id with no
	 * row changes nothing.
	 */
	private void updateGroupMessageStutas(String messageid) {
		Uri uri = IspDatabaseProvider.Messages.CONTENT_URI;
		String selection[] = { messageid };

		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(uri,
					new String[] { "_id" }, "message_id=?", selection, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					ContentValues values = new ContentValues();
					values.put("status", 2);
					mContext.getContentResolver().update(uri, values,
							"message_id=?", selection);

				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DbUtils.closeCursor(cursor);
		}
	}

	/***
	 * proceee group message
	 * 
	 * @param message
	 */
	public void processGroupMessage(org.jivesoftware.smack.packet.Message message) {
		// The receipt request and the delay stamp are read here; datetime stays null when the
		// packet carries no delay extension.
		RequestExtension requestExtension = (RequestExtension) message
				.getExtension("request", "urn:xmpp:receipts");
		PacketExtension extension = message.getExtension("urn:xmpp:delay");
		String datetime = null;
		if (extension != null) {
			datetime = ((DelayExtension) extension).getStamp();
		}
		String from = message.getFrom();

		String packetID = message.getPacketID();
		// Packets with no id and bodies that the formatter cannot parse are dropped without
		// acknowledgement; a MessageException from storing is only printed.
		if (packetID != null) {
			ISPMessageBody messageBody = messageFormat.createMessageBody(message
					.getBody());

			if (messageBody != null) {
				try {
					processNormalGroupMessage(from, datetime, packetID, message,
							requestExtension, messageBody);
				} catch (MessageException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * process normal group message
	 * 
	 * @param from
	 * @param datetime
	 * @param message
	 */
	private void processNormalGroupMessage(String from, String datetime,
			String packetID, org.jivesoftware.smack.packet.Message message,
			PacketExtension requestExtension, ISPMessageBody messageBody)
			throws MessageException {

		// Group senders arrive as room/nick and are split at the first "/": "g1@conf/u1" gives
		// groupid "g1@conf" and jiu "u1". Without a "/" both stay null.
		String jiu = null;
		String groupid = null;
		if (from.indexOf("/") > -1) {
			int index = from.indexOf("/");
			groupid = from.substring(0, index);
			jiu = from.substring(index + 1);
		}
		// The room echoes this user's own messages back; a TYPES[0] echo only marks the stored
		// outgoing row delivered, while other types from this user go on to be stored.
		if (jiu != null && jiu.equals(username)) {
			String messagetype = messageBody.getMsgtype();
			if (ISPMessageBodyFormat.TYPES[0].equals(messagetype)) {
				updateGroupMessageStutas(packetID);
				return;
			}

		}

		// A repeated id is only acknowledged again, which lets the sender stop retrying without a
		// second row being stored.
		if (isOldMessage(packetID) == true) {
			sendGrooupFeedback(requestExtension, message.getFrom(),
					message.getTo(), packetID);
		} else {

			boolean hasExtras = messageBody.hasFile();
			long date = 0;
			// The server's delay stamp is used when present; live messages take the current time.
			if (datetime == null) {

				date = System.currentTimeMillis();
			} else {
				date = DateFormatUtils.dateStringToLong(datetime,
						"yyyy-MM-dd HH:mm:ss");
			}

			Uri uri = IspDatabaseProvider.Groups.CONTENT_URI;
			String projection[] = { "_id" };
			String selection[] = { groupid };
			// A group row found by grid leads to its thread (type 100, t_id = group _id), which is
			// created when missing; an unknown group gets a new group row named by its grid plus a
			// new thread. Ids of inserted rows are parsed from the second path segment, e.g. a
			// returned path threads/42 gives 42.
			int thread_id = -1;
			try {

				Cursor cursor = mContext.getContentResolver().query(uri,
						projection, "grid=?", selection, null);
				if (cursor != null && cursor.moveToFirst()) {

					int id = cursor.getInt(cursor.getColumnIndex("_id"));

					DbUtils.closeCursor(cursor);

					// A group _id of 0 or less leaves thread_id at -1, which ends in the
					// MessageException below.
					if (id > 0) {
						String threadSelection[] = { String.valueOf(id) };

						cursor = mContext.getContentResolver().query(
								IspDatabaseProvider.Threads.CONTENT_URI,
								projection, "t_id=? AND type=100",
								threadSelection, null);
						if (cursor != null && cursor.moveToFirst()) {
							thread_id = cursor.getInt(cursor
									.getColumnIndex("_id"));
						} else {

							ContentValues values = new ContentValues();
							values.put("lastdate", System.currentTimeMillis());
							values.put("type", 100);
							values.put("t_id", id);
							Uri ret = mContext.getContentResolver().insert(
									IspDatabaseProvider.Threads.CONTENT_URI,
									values);
							String thread_Idisp = ret.getPathSegments().get(1);
							thread_id = Integer.parseInt(thread_Idisp);
						}

						DbUtils.closeCursor(cursor);
					}

				} else {

					ContentResolver resolver = mContext.getContentResolver();
					ContentValues values = new ContentValues();
					values.put("grid", groupid);
					values.put("grname", groupid);
					Uri result = resolver
							.insert(
									IspDatabaseProvider.Groups.CONTENT_URI,
									values);

					String grId = result.getPathSegments().get(1);

					ContentValues values1 = new ContentValues();
					values1.put("lastdate", System.currentTimeMillis());
					values1.put("type", 100);
					values1.put("t_id", Integer.parseInt(grId));
					Uri threadUri = resolver.insert(
							IspDatabaseProvider.Threads.CONTENT_URI, values1);
					String thread_Idisp = threadUri.getPathSegments().get(1);
					thread_id = Integer.parseInt(thread_Idisp);

				}

			} catch (Exception e) {

				e.printStackTrace();
			}

			// thread_id stays -1 when no thread could be found or created or when a query or
			// insert threw.
			if (thread_id == -1) {
				throw new MessageException("thread con not found");
			} else {

				String body = message.getBody();
				try {
					// Picture bodies are split into several rows; other file bodies are stored as
					// one row with extra_status 4. Plain bodies are stored with type 0 for
					// TYPES[0] and type 2 for every other type; type 1 is what sendGroupMessage
					// uses for outgoing rows.
					if (hasExtras) {
						if (messageBody.getExtraType() == ISPMessageBody.MessageType.PIC) {
							insertGroupExtramessage(jiu, messageBody, date,
									thread_id, 0,
									packetID,groupid);
						} else {

							insertGroupTextMessage(jiu, body, date, thread_id,
									0, packetID, true,
									4);
						}

					} else {
						String messagetype = messageBody.getMsgtype();
						if (ISPMessageBodyFormat.TYPES[0]
								.equals(messagetype)) {
							insertGroupTextMessage(jiu, body, date, thread_id,
									0, packetID, false,
									1);
						} else {
							insertGroupTextMessage(jiu, body, date, thread_id,
									2, packetID, false,
									1);
						}

					}
					// Kind 1 marks a group notification, with the group id in place of the sender.
					// The receipt goes out only after the insert and notification have not thrown.
					IspNotificationManager.getInstance().showNewMessageNotification(
							1, groupid, body,
							false, thread_id);

					if (requestExtension != null) {
						sendGrooupFeedback(requestExtension, message.getFrom(),
								message.getTo(), packetID);
					}

				} catch (Exception e) {

					e.printStackTrace();

				}

			}

		}
	}

	/**
	 * insert group text message
	 * 
	 * @param id
	 * @param body
	 * @param datetime
	 * @param threadId
	 * @param type
	 * @param messageid
	 * @param hasfile
	 * @param extraStatus
	 */
	public void insertGroupTextMessage(String id, String body, long datetime,
			int threadId, int type, String messageid, boolean hasfile,
			int extraStatus) {
		// Unlike insertTextMessage there is no msgtype column and no notification here; only rows
		// with type 1, as written by sendGroupMessage, increment the message count.
		Uri uri = IspDatabaseProvider.Messages.CONTENT_URI;
		ContentValues values = new ContentValues();

		values.put("address", id);
		values.put("body", body);
		values.put("datetime", datetime);
		values.put("has_extras", hasfile);
		values.put("extra_status", extraStatus);

		values.put("read", 0);
		values.put("status", 0);

		if (threadId != -1) {
			values.put("thread_id", threadId);
		}
		values.put("type", type);

		values.put("message_id", messageid);
		mContext.getContentResolver().insert(uri, values);
		if (type == 1)
			IspNotificationManager.getInstance().incMessagecount();

	}

	/**
	 * insert group extramessage
	 * 
	 * @param from
	 * @param messageBody
	 * @param date
	 * @param threadid
	 * @param msg_type
	 * @param id
	 */
	public void insertGroupExtramessage(String from,
			ISPMessageBody messageBody, long date, int threadid, int msg_type,
			String id,String grid) {
		// Splits a body into rows: runs of TEXT and FACE items are merged into one text row and
		// each PIC becomes its own row, while other item types are skipped. The first row keeps
		// the id with read 0, later rows get id-endN with read 1. [TEXT, PIC, TEXT] gives a text
		// row with id, an image row id-end1 and a text row id-end2.
		ArrayList<MessageBodyItem> itemlist = messageBody.getBodyItem();
		Iterator<MessageBodyItem> iterator = itemlist.iterator();
		int i = 0;
		String messageid = id;
		int read = 0;
		ArrayList<MessageBodyItem> templist = new ArrayList<MessageBodyItem>();
		while (iterator.hasNext()) {

			MessageBodyItem messageBodyItem = iterator.next();
			if (messageBodyItem.type == ISPMessageBody.MessageType.PIC) {
				if (templist.size() > 0) {
					if (i > 0) {
						messageid = id.concat("-end").concat(
								String.valueOf(i));
						read = 1;
					}

					insertExtraTextmessage(from, templist, date, threadid,
							0, msg_type,
							messageid, read);
					templist.clear();
					i++;
				}
				if (i > 0) {
					messageid = id.concat("-end").concat(
							String.valueOf(i));
					read = 1;
				}
				// msg_type lands in insertExtraImagemessage's type parameter, and 0 there
				// (incoming) starts a download of the picture.
				insertExtraImagemessage(from, date, messageBodyItem, msg_type,
						threadid, 0,
						messageid, read);
				i++;
			} else if (messageBodyItem.type == ISPMessageBody.MessageType.TEXT
					|| messageBodyItem.type == ISPMessageBody.MessageType.FACE) {
				templist.add(messageBodyItem);
			}
			
		}

		// Text left after the last picture is written as a final row; with no picture at all, i is
		// 0 and the text keeps the original id and read 0.
		if (templist.size() > 0) {
			if (i > 0) {
				messageid = id.concat("-end").concat(
						String.valueOf(i));
				read = 1;
			}
			insertExtraTextmessage(from, templist, date, threadid,
					0, msg_type, messageid, read);
			templist.clear();
		}

	}

	/**
	 * process normal message
	 * 
	 * @param datetime
	 * @param from
	 * @param packetID
	 * @param requestExtension
	 * @param message
	 * @param hasExtras
	 * @param messageBody
	 * @throws MessageException
	 */
	private void processNomalMessage(String datetime, String from,
			String packetID, PacketExtension requestExtension,
			org.jivesoftware.smack.packet.Message message,
			boolean hasExtras, ISPMessageBody messageBody)
			throws MessageException {
		// The sender's id is the part before "@", e.g. "u1@d1/res" gives "u1"; a sender without
		// "@" is used whole.
		String ispid = from;
		if (from.indexOf("@") > -1) {
			ispid = from.substring(0, from.indexOf('@'));
		}
		// Unlike the group path, no fallback to the current time is applied; the stamp goes
		// straight to dateStringToLong.
		long date = DateFormatUtils.dateStringToLong(datetime,
				"yyyy-MM-dd HH:mm:ss");

		String body = message.getBody();

		Uri uri = IspDatabaseProvider.Friends.CONTENT_URI;
		String projection[] = { "_id" };
		String selection[] = { ispid };
		int thread_id = -1;
		try {

			Cursor cursor = mContext.getContentResolver().query(uri,
					projection, "ispid=?", selection, null);
			// A friend row found by ispid leads to a thread of type 102. Otherwise a member row
			// matching the full sender address leads to a thread of type 101. An unknown sender
			// gets a new friend row (nickname = ispid) and a new type 102 thread. Threads are
			// created whenever a row exists but its thread does not.
			if (cursor != null && cursor.moveToFirst()) {

				int id = cursor.getInt(cursor.getColumnIndex("_id"));
				DbUtils.closeCursor(cursor);
				if (id > 0) {
					String threadSelection[] = { String.valueOf(id) };

					cursor = mContext.getContentResolver().query(
							IspDatabaseProvider.Threads.CONTENT_URI,
							projection, "t_id=? AND type=102", threadSelection,
							null);
					if (cursor != null && cursor.moveToFirst()) {
						thread_id = cursor
								.getInt(cursor.getColumnIndex("_id"));
					} else {
						ContentValues values = new ContentValues();
						values.put("lastdate", System.currentTimeMillis());
						values.put("type", 102);
						values.put("t_id", id);
						Uri ret = mContext.getContentResolver().insert(
								IspDatabaseProvider.Threads.CONTENT_URI,
								values);
						String thread_Idisp = ret.getPathSegments().get(1);
						thread_id = Integer.parseInt(thread_Idisp);
					}
					DbUtils.closeCursor(cursor);
				}

			} else {
				Cursor memser = mContext.getContentResolver().query(
						IspDatabaseProvider.Members.CONTENT_URI, projection,
						"memid=?", new String[] { from }, null);
				if (memser != null && memser.moveToFirst()) {
					int id = memser.getInt(memser.getColumnIndex("_id"));
					DbUtils.closeCursor(memser);
					if (id > 0) {
						String threadSelection[] = { String.valueOf(id) };

						memser = mContext.getContentResolver().query(
								IspDatabaseProvider.Threads.CONTENT_URI,
								projection, "t_id=? AND type=101",
								threadSelection, null);
						if (memser != null && memser.moveToFirst()) {
							thread_id = memser.getInt(memser
									.getColumnIndex("_id"));
						} else {
							ContentValues values = new ContentValues();
							values.put("lastdate", System.currentTimeMillis());
							values.put("type", 101);
							values.put("t_id", id);
							Uri ret = mContext.getContentResolver().insert(
									IspDatabaseProvider.Threads.CONTENT_URI,
									values);
							String thread_Idisp = ret.getPathSegments().get(1);
							thread_id = Integer.parseInt(thread_Idisp);
						}
						DbUtils.closeCursor(memser);
					}

				} else {
					ContentResolver resolver = mContext.getContentResolver();

					ContentValues values = new ContentValues();
					values.put("ispid", ispid);
					values.put("nickname", ispid);
					Uri result = resolver.insert(
							IspDatabaseProvider.Friends.CONTENT_URI, values);

					String contactId = result.getPathSegments().get(1);

					ContentValues values1 = new ContentValues();
					values1.put("lastdate", System.currentTimeMillis());
					values1.put("type", 102);
					values1.put("t_id", Integer.parseInt(contactId));
					Uri threadUri = resolver.insert(
							IspDatabaseProvider.Threads.CONTENT_URI, values1);
					String thread_Idisp = threadUri.getPathSegments().get(1);
					thread_id = Integer.parseInt(thread_Idisp);

				}
			}

		} catch (Exception e) {

			e.printStackTrace();
		}

		// thread_id stays -1 when the lookups threw or the found row had an _id of 0 or less.
		if (thread_id == -1) {
			throw new MessageException("thread con not found");
		} else {

			// insert
			if (hasExtras) {
				if (messageBody.getExtraType() == ISPMessageBody.MessageType.PIC) {
					insertExtramessage(from, messageBody, date, thread_id,
							0, packetID,
							0);
				} else {
					insertExtraFilemessage(from, date, body,
							0, thread_id,
							0, packetID);
				}
				IspNotificationManager.getInstance().showNewMessageNotification(
						0, from, body, false,
						thread_id);

			} else {
				insertTextMessage(from, body, date, thread_id,
						0, packetID,
						0, false);

			}
			sendBackMessage(message.getFrom(), message.getTo(), packetID,
					requestExtension);

		}

	}

	/**
	 * insert message
	 * 
	 * @param id
	 * @param body
	 * @param datetime
	 * @param threadId
	 * @param type
	 * @param istask
	 */
	public void insertTextMessage(String id, String body, long datetime,
			int threadId, int type, String messageid, int msgtype,
			boolean istask) {
		// Incoming rows (type 0) notify: msgtype 0 shows a chat notification, other msgtypes an
		// app notification under the sender's contact name. Any other type, such as 1 for
		// outgoing, only increments the message count. An exception from the insert or the
		// notification is printed and swallowed, so callers cannot tell.
		Uri uri = IspDatabaseProvider.Messages.CONTENT_URI;
		ContentValues values = new ContentValues();

		values.put("address", id);
		values.put("body", body);
		values.put("datetime", datetime);
		values.put("has_extras", false);
		values.put("extra_status", 1);

		if (threadId != -1) {
			values.put("thread_id", threadId);
		}
		values.put("msgtype", msgtype);
		values.put("status", 0);
		values.put("read", 0);
		values.put("type", type);

		values.put("message_id", messageid);

		try {
			mContext.getContentResolver().insert(uri, values);

			if (type == 0) {
				if (msgtype == 0) {
					IspNotificationManager.getInstance().showNewMessageNotification(
							0, id, body, false,
							threadId);
				} else {

					String name = ISPDbUtils.getContactNameFromIspid(mContext,
							id);

					IspNotificationManager.getInstance().showNewAppMessageNotification(
							2, name, body, messageid,
							msgtype, istask);
				}

			} else {
				IspNotificationManager.getInstance()
						.incMessagecount();
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * insert extramessage
	 * 
	 * @param from
	 * @param messageBody
	 * @param date
	 * @param threadid
	 * @param msg_type
	 * @param id
	 */
	public void insertExtramessage(String from, ISPMessageBody messageBody,
			long date, int threadid, int msg_type, String id, int extratype) {
		// Same splitting as insertGroupExtramessage, with extratype as each row's msgtype; [PIC,
		// PIC] gives rows id (read 0) and id-end1 (read 1), and each incoming picture also starts
		// its own download.
		ArrayList<MessageBodyItem> itemlist = messageBody.getBodyItem();
		Iterator<MessageBodyItem> iterator = itemlist.iterator();
		int i = 0;
		String messageid = id;
		int read = 0;
		ArrayList<MessageBodyItem> templist = new ArrayList<MessageBodyItem>();
		while (iterator.hasNext()) {

			MessageBodyItem messageBodyItem = iterator.next();

			if (messageBodyItem.type == ISPMessageBody.MessageType.PIC) {
				if (templist.size() > 0) {
					if (i > 0) {
						messageid = id.concat("-end").concat(
								String.valueOf(i));
						read = 1;
					}

					insertExtraTextmessage(from, templist, date, threadid,
							extratype, msg_type, messageid, read);
					templist.clear();
					i++;
				}
				if (i > 0) {
					messageid = id.concat("-end").concat(
							String.valueOf(i));
					read = 1;
				}
				insertExtraImagemessage(from, date, messageBodyItem, msg_type,
						threadid, extratype, messageid, read);
				i++;
			} else if (messageBodyItem.type == ISPMessageBody.MessageType.TEXT
					|| messageBodyItem.type == ISPMessageBody.MessageType.FACE) {
				templist.add(messageBodyItem);
			}
			
		}
		if (templist.size() > 0) {
			if (i > 0) {
				messageid = id.concat("-end").concat(
						String.valueOf(i));
				read = 1;
			}
			insertExtraTextmessage(from, templist, date, threadid, extratype,
					msg_type, messageid, read);
			templist.clear();
		}

	}

	/**
	 * insert extrafile-message
	 * 
	 * @param from
	 * @param datetime
	 * @param body
	 * @param type
	 * @param threadid
	 * @param msgtype
	 * @param messageId
	 */
	private void insertExtraFilemessage(String from, long datetime,
			String body, int type, int threadid, int msgtype, String messageId) {
		// The received XML is stored unchanged as the body with has_extras true and extra_status
		// 4; no download starts for these files.
		Uri uri = IspDatabaseProvider.Messages.CONTENT_URI;
		ContentValues values = new ContentValues();

		values.put("address", from);
		values.put("body", body);
		values.put("datetime", datetime);
		values.put("has_extras", true);
		int extra_type = 4;

		values.put("extra_status", extra_type);

		if (threadid != -1) {
			values.put("thread_id", threadid);
		}
		values.put("msgtype", msgtype);
		values.put("status", 0);
		values.put("read", 0);
		values.put("type", type);

		values.put("message_id", messageId);

		mContext.getContentResolver().insert(uri, values);

	}

	/**
	 * insert extra-image
	 * 
	 * @param from
	 * @param datetime
	 * @param messageBodyItem
	 * @param type
	 * @param threadId
	 * @param msgtype
	 * @param messageId
	 * @param read
	 */
	private void insertExtraImagemessage(String from, long datetime,
			MessageBodyItem messageBodyItem, int type, int threadId,
			int msgtype, String messageId, int read) {

		// The single item is wrapped in a file body and serialised, so every picture row holds
		// exactly one item, which the send and resend paths edit through get(0).
		ArrayList<MessageBodyItem> templist = new ArrayList<MessageBodyItem>();
		templist.add(messageBodyItem);

		String body = messageFormat.messageBodyToXml(new ISPMessageBody(true,
				templist));

		Uri uri = IspDatabaseProvider.Messages.CONTENT_URI;
		ContentValues values = new ContentValues();

		values.put("address", from);
		values.put("body", body);
		values.put("datetime", datetime);
		values.put("has_extras", true);
		// extra_status 2 marks an outgoing picture waiting for upload, 4 an incoming one.
		int extra_type = 2;
		if (type == 0) {
			extra_type = 4;
		}
		values.put("extra_status", extra_type);

		if (threadId != -1) {
			values.put("thread_id", threadId);
		}
		values.put("msgtype", msgtype);
		values.put("status", 0);
		values.put("read", read);
		values.put("type", type);

		values.put("message_id", messageId);
		try {

			if (type == 0) {

				// When an entry already exists for this id the stored listener is kept, while the
				// download reports to the new one. downloadMedia only posts with a 3 s delay, so
				// the row below is inserted before the download can finish.
				DownLoadProgressListener dListener = new DownLoadProgressListener(
						null);

				if (!dlistenersHashMap.containsKey(messageId)) {

					dlistenersHashMap.put(messageId, dListener);
				}
				downloadMedia(dListener, messageId, messageBodyItem.value, null);

			}

			mContext.getContentResolver().insert(uri, values);
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/***
	 * send uploaded group image message
	 * 
	 * @param toid
	 * @param id
	 * @param messageid
	 */
	private void sendUploadedGroupImageMessage(String toid, String id,
			final String messageid) {
		// Reads the stored picture body back, replaces the local value with the id returned by the
		// upload and stamps the message id before sending; the timeout is posted before the send.
		// No row for the id means nothing is sent.
		String projection[] = { "thread_id", "body" };
		String selection[] = { messageid };
		Cursor cursor = mContext.getContentResolver().query(
				IspDatabaseProvider.Messages.CONTENT_URI, projection,
				"message_id=?", selection, null);
		try {

			if (cursor != null) {

				if (cursor.moveToFirst()) {
					String body = cursor.getString(1);
					ISPMessageBody messageBody = messageFormat
							.createMessageBody(body);
					messageBody.setMessageId(messageid);
					messageBody.getBodyItem().get(0).value = id;
					body = messageFormat.messageBodyToXml(messageBody);
					messageHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							try {

								updateTimeoutMessage(messageid);
							} catch (Exception e) {

								e.printStackTrace();
							}
						};
					}, ISPMessageManager.SENDTIMEOUT);
					imConnectionImpl.sendGroupFileMessage(messageid, toid, body);

				}

			}

		} finally {
			DbUtils.closeCursor(cursor);
		}

	}

	/**
	 * send uploaded imagemessage
	 * 
	 * @param toid
	 * @param id
	 * @param messageid
	 */
	private void sendUploadedImageMessage(final String toid, String id,
			final String messageid) {
		// Same steps as the group variant, sent through sendFileMessage; the cursor is closed
		// after the work, outside any finally.
		String projection[] = { "thread_id", "body" };
		String selection[] = { messageid };
		Cursor cursor = mContext.getContentResolver().query(
				IspDatabaseProvider.Messages.CONTENT_URI, projection,
				"message_id=?", selection, null);

		if (cursor != null) {

			if (cursor.moveToFirst()) {
				String body = cursor.getString(1);
				ISPMessageBody messageBody = messageFormat
						.createMessageBody(body);
				messageBody.getBodyItem().get(0).value = id;
				messageBody.setMessageId(messageid);
				body = messageFormat.messageBodyToXml(messageBody);
				messageHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						try {
							updateTimeoutMessage(messageid);
						} catch (Exception e) {

							e.printStackTrace();
						}
					}
				}, ISPMessageManager.SENDTIMEOUT);

				imConnectionImpl.sendFileMessage(messageid, toid, body);

			}

		}
		DbUtils.closeCursor(cursor);

	}

	/**
	 * upload media
	 * 
	 * @param messageId
	 * @param value
	 * @param to
	 * @param isgroup 1 for a personal message, otherwise a group message
	 */
	private void uploadMedia(final String messageId, final String value,
			final String to, final int isgroup) {
		// Runs the upload from messageHandler's thread. Completion sets extra_status 3 and then
		// sends the picture; failure and either timeout set extra_status 5 and status -1, so the
		// row shows as failed.
		final String from = username;
		messageHandler.post(new Runnable() {

			@Override
			public void run() {
				UploadTask uploadTask = new UploadTask();
				uploadTask.executeUpload(value, messageId, from, to, isgroup,
						new UploadListener() {

							@Override
							public void onFail(int errorcode) {
								uploadordownloadtimeout(messageId);
								uploadsendfailed(messageId);

							}

							@Override
							public void onUploadTimeout() {
								uploadordownloadtimeout(messageId);
								uploadsendfailed(messageId);

							}

							@Override
							public void onUploadComplete(String id) {
								uploadordownloadready(messageId);

								// isgroup 1 sends as a personal message; any other value sends to
								// a group.
								if (isgroup == 1) {
									sendUploadedImageMessage(to, id, messageId);
								} else {
									sendUploadedGroupImageMessage(to, id,
											messageId);
								}

							}

							@Override
							public void onSendingTimeout() {

								uploadordownloadtimeout(messageId);
								uploadsendfailed(messageId);

							}
						});

			}
		});

	}

	/**
	 * set message readay
	 * 
	 * @param messageId
	 */
	private void uploadordownloadready(String messageId) {
		// extra_status values written by this class: 1 text, 2 picture awaiting upload, 3 transfer
		// finished, 4 incoming file, 5 transfer timed out.
		ContentValues v = new ContentValues();
		int extrastatus = 3;
		v.put("extra_status", extrastatus);
		mContext.getContentResolver().update(
				IspDatabaseProvider.Messages.CONTENT_URI, v, "message_id=?",
				new String[] { messageId });

	}

	/**
	 * set message flag timeout
	 * 
	 * @param messageId
	 */
	private void uploadordownloadtimeout(String messageId) {
		ContentValues v = new ContentValues();
		int extrastatus = 5;
		v.put("extra_status", extrastatus);
		mContext.getContentResolver().update(
				IspDatabaseProvider.Messages.CONTENT_URI, v, "message_id=?",
				new String[] { messageId });

	}

	/**
	 * update status-failed
	 * 
	 * @param messageId
	 */
	private void uploadsendfailed(String messageId) {
		ContentValues v = new ContentValues();
		int status = -1;
		v.put("status", status);
		mContext.getContentResolver().update(
				IspDatabaseProvider.Messages.CONTENT_URI, v, "message_id=?",
				new String[] { messageId });

	}

	/**
	 * the download-progress listener
	 */
	public class DownLoadProgressListener implements ProgressListener {
		/**
		 * May be null; incoming downloads start with no bar, and setProgressBar attaches one
		 * later.
		 */
		private ProgressBar progressBar;

		public DownLoadProgressListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		/**
		 * The new bar takes over the old bar's progress; a null argument is ignored, so a bar once
		 * set cannot be detached.
		 */
		public void setProgressBar(ProgressBar progressBar) {
			if (progressBar != null) {
				if (this.progressBar != null) {
					progressBar.setProgress(this.progressBar.getProgress());
				}
				this.progressBar = progressBar;
			}
		}

		@Override
		public void transferred(int progress) {
			if (progressBar != null) {
				progressBar.setProgress(progress);
			}

		}

	}

	/**
	 * download-media
	 * 
	 * @param dListener
	 * @param messageId
	 * @param url
	 * @param filename
	 */
	public void downloadMedia(final DownLoadProgressListener dListener,
			final String messageId, final String url, final String filename) {

		// Runs 3 s later on messageHandler's thread. Only completion marks the row ready
		// (extra_status 3); failure and timeout just drop the listener and leave extra_status as
		// inserted.
		Runnable runnable = new Runnable() {

			@Override
			public void run() {

				DownloadTask localDownloadTask = new DownloadTask();
				localDownloadTask.executeDownload(dListener, url, messageId,
						filename, new DownloadListener() {

							@Override
							public void onFail(int errorcode) {
								dlistenersHashMap.remove(messageId);

							}

							@Override
							public void onDownloadTimeout() {
								dlistenersHashMap.remove(messageId);

							}

							@Override
							public void onDownloadComplete(String messageId) {
								uploadordownloadready(messageId);
								dlistenersHashMap.remove(messageId);

							}
						});

			}
		};
		messageHandler.postDelayed(runnable, 3000);
	}

	/**
	 * insert text message
	 * 
	 * @param from
	 * @param templist
	 * @param datetime
	 * @param threadId
	 * @param msgtype
	 * @param type
	 * @param messageId
	 * @param read
	 */
	private void insertExtraTextmessage(String from,
			ArrayList<MessageBodyItem> templist, long datetime, int threadId,
			int msgtype, int type, String messageId, int read) {
		// The merged TEXT and FACE items are serialised as a body without file flag, and the row
		// gets has_extras false and extra_status 1 like a plain text message.
		String body = messageFormat.messageBodyToXml(new ISPMessageBody(false,
				templist));
		Uri uri = IspDatabaseProvider.Messages.CONTENT_URI;
		ContentValues values = new ContentValues();

		values.put("address", from);
		values.put("body", body);
		values.put("datetime", datetime);
		values.put("has_extras", false);
		values.put("extra_status", 1);

		if (threadId != -1) {
			values.put("thread_id", threadId);
		}
		values.put("msgtype", msgtype);
		values.put("status", 0);
		values.put("read", read);
		values.put("type", type);

		values.put("message_id", messageId);
		try {
			mContext.getContentResolver().insert(uri, values);

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * process message
	 * 
	 * @param message
	 */
	public void processMessage(org.jivesoftware.smack.packet.Message message) {
		// Looks for a receipt extension in a fixed order: request and received in
		// urn:xmpp:receipts, then request in urn:xmpp:clientreceipts, then request in
		// urn:xmpp:receiptshide; the first found decides the path. A received extension
		// acknowledges one of this user's sent messages and only updates its status.
		String from = message.getFrom();
		PacketExtension requestExtension = message
				.getExtension("request", "urn:xmpp:receipts");
		if (requestExtension == null) {
			requestExtension = message.getExtension(
					"received", "urn:xmpp:receipts");
		}
		if (requestExtension == null) {
			requestExtension = message.getExtension(
					"request", "urn:xmpp:clientreceipts");
		}
		if (requestExtension == null) {
			requestExtension = message.getExtension(
					"request", "urn:xmpp:receiptshide");
		}
		if (requestExtension != null) {
			try {
				if (requestExtension.getNamespace().equals(
						"urn:xmpp:receiptshide")) {
					RequestInviteExtension requestinviteextension = (RequestInviteExtension) requestExtension;
					PacketExtension extension = message
							.getExtension("urn:xmpp:delay");
					String datetime = null;
					if (extension != null) {
						datetime = ((DelayExtension) extension).getStamp();
					}
					processMessage(from, datetime, message.getPacketID(),
							requestinviteextension, message);
				} else if (requestExtension.getNamespace().equals(
						"urn:xmpp:clientreceipts")) {
					RequestNBExtension requestNBExtension = (RequestNBExtension) requestExtension;
					PacketExtension extension = message
							.getExtension("urn:xmpp:delay");
					String datetime = null;
					if (extension != null) {
						datetime = ((DelayExtension) extension).getStamp();
					}
					processMessage(from, datetime, message.getPacketID(),
							requestNBExtension, message);
				} else if (requestExtension.getElementName().equals("request")) {
					RequestExtension requestextension = (RequestExtension) requestExtension;
					PacketExtension extension = message
							.getExtension("urn:xmpp:delay");
					String datetime = null;
					if (extension != null) {
						datetime = ((DelayExtension) extension).getStamp();
					}
					processMessage(from, datetime, message.getPacketID(),
							requestextension, message);
				} else if (requestExtension.getElementName().equals("received")) {
					ReceivedExtension receivedExtension = (ReceivedExtension) requestExtension;
					String type = receivedExtension.getType();
					String id = receivedExtension.getId();
					onSendSucceedBack(id, type);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {

			try {
				PacketExtension extension = message
						.getExtension("urn:xmpp:delay");
				String datetime = null;
				if (extension != null) {
					datetime = ((DelayExtension) extension).getStamp();
				}
				processMessage(from, datetime, message.getPacketID(),
						requestExtension, message);
			} catch (Exception e) {

				e.printStackTrace();
			}

		}
	}

	/**
	 * on message send result back
	 *
	 */
	public void onSendSucceedBack(String requestid, String requesttype) {
		// "server" sets status 1; any other type, including null, sets 2. Both values end the
		// SENDTIMEOUT check, which only changes rows at 0.
		if ("server".equals(requesttype)) {
			upateMessageStatus(requestid, 1);
		} else {
			upateMessageStatus(requestid, 2);
		}

	}

	/**
	 * @param message_id
	 * @param readStatus
	 */
	private void upateMessageStatus(String message_id, int readStatus) {
		Uri uri = IspDatabaseProvider.Messages.CONTENT_URI;
		ContentValues values = new ContentValues();
		values.put("status", readStatus);
		String selection[] = { message_id };
		mContext.getContentResolver().update(uri, values, "message_id=?",
				selection);

	}

	/**
	 * process
	 * 
	 * @param from
	 * @param datetime
	 * @param messageID
	 * @param requestExtension
	 * @param message
	 * @throws MessageException
	 */
	public void processMessage(String from, String datetime, String messageID,
			PacketExtension requestExtension,
			org.jivesoftware.smack.packet.Message message)
			throws MessageException {
		// Repeated ids and invite-type requests are only acknowledged and never stored. New
		// messages go by body type: TYPES[0] and TYPES[8] to chat, TYPES[6] to news (multi when
		// the body has more than one item), anything else to processAppMessage. Packets without an
		// id, or with an unparsable body, are ignored.
		if (messageID != null) {
			if (isOldMessage(messageID) == true
					|| requestExtension instanceof RequestInviteExtension) {
				sendBackMessage(message.getFrom(), message.getTo(), messageID,
						requestExtension);

			} else {

				ISPMessageBody messageBody = messageFormat
						.createMessageBody(message.getBody());

				if (messageBody != null) {

					boolean hasExtras = messageBody.hasFile();
					String messagetype = messageBody.getMsgtype();

					if (ISPMessageBodyFormat.TYPES[0]
							.equals(messagetype)
							|| ISPMessageBodyFormat.TYPES[8]
									.equals(messagetype)) {
						processNomalMessage(datetime, from, messageID,
								requestExtension, message, hasExtras,
								messageBody);
					} else if (ISPMessageBodyFormat.TYPES[6]
							.equals(messagetype)) {

						if (messageBody.getBodyItem() != null
								&& messageBody.getBodyItem().size() > 1) {
							processNewsMessage(datetime, from,
									requestExtension, messageID, message, true);
						} else {
							processNewsMessage(datetime, from,
									requestExtension, messageID, message, false);
						}

					} else {

						processAppMessage(datetime, from, requestExtension,
								messageID, message, messagetype, false);
					}

				}

			}
		}
	}

	private void processNewsMessage(String datetime, String from,
			PacketExtension requestExtension, String id,
			org.jivesoftware.smack.packet.Message message,
			boolean ismulty) throws MessageException {
		// All news messages share a single thread of type 6, created on first use; the receipt is
		// sent only when insertNewsMessage reports success.
		int type = 6;
		long date = DateFormatUtils.dateStringToLong(datetime,
				"yyyy-MM-dd HH:mm:ss");

		String body = message.getBody();

		Uri uri = IspDatabaseProvider.Threads.CONTENT_URI;
		String projection[] = { "_id" };
		String selection[] = { String.valueOf(type) };
		int threadId = -1;
		try {

			String sel = "type=?";

			Cursor cursor = mContext.getContentResolver().query(uri,
					projection, sel, selection, null);
			if (cursor != null && cursor.moveToFirst()) {
				threadId = cursor.getInt(cursor.getColumnIndex("_id"));
				DbUtils.closeCursor(cursor);
			} else {

				DbUtils.closeCursor(cursor);

				ContentResolver resolver = mContext.getContentResolver();

				ContentValues values = new ContentValues();
				values.put("lastdate", System.currentTimeMillis());
				values.put("type", type);
				Uri result = resolver.insert(
						IspDatabaseProvider.Threads.CONTENT_URI, values);
				String thread_Idisp = result.getPathSegments().get(1);
				threadId = Integer.parseInt(thread_Idisp);

			}

		} catch (Exception e) {

			e.printStackTrace();
		}

		if (threadId == -1) {
			throw new MessageException("thread con not found");
		} else {

			boolean isin = insertNewsMessage(from, body, date, threadId, id,
					type, ismulty);
			if (isin) {
				sendBackMessage(message.getFrom(), message.getTo(), id,
						requestExtension);
			}

		}

	}

	/**
	 * insert newsmessages
	 * 
	 * @param id
	 * @param body
	 * @param datetime
	 * @param threadId
	 * @param messageid
	 * @param msgtype
	 * @param isMulti
	 * @return
	 */
	private boolean insertNewsMessage(String id, String body, long datetime,
			int threadId, String messageid, int msgtype, boolean isMulti) {

		// has_extras stores whether the news item has several entries; the row is incoming (type
		// 0) with msgtype 6. It returns false when the insert or the notification throws, which
		// stops the receipt.
		Uri uri = IspDatabaseProvider.Messages.CONTENT_URI;
		ContentValues values = new ContentValues();

		values.put("address", id);
		values.put("body", body);
		values.put("datetime", datetime);
		values.put("has_extras", isMulti);
		values.put("extra_status", 4);

		if (threadId != -1) {
			values.put("thread_id", threadId);
		}
		values.put("msgtype", msgtype);
		values.put("status", 0);
		values.put("read", 0);
		values.put("type", 0);

		values.put("message_id", messageid);

		try {
			mContext.getContentResolver().insert(uri, values);
			String name = ISPDbUtils.getContactNameFromIspid(mContext, id);

			IspNotificationManager.getInstance().showNewAppMessageNotification(
					2, name, body, messageid,
					msgtype, false);

		} catch (Exception e) {

			e.printStackTrace();
			return false;
		}
		return true;

	}

	/**
	 * process app-messages
	 * 
	 * @param datetime
	 * @param from
	 * @param requestExtension
	 * @param id
	 * @param message
	 * @param typename
	 * @param istask
	 * @throws MessageException
	 */
	private void processAppMessage(String datetime, String from,
			PacketExtension requestExtension, String id,
			org.jivesoftware.smack.packet.Message message,
			String typename, boolean istask) throws MessageException {

		// An unknown type name (-1) raises MessageException before any database work, so nothing
		// is stored or acknowledged.
		int type = messageFormat.getTypeByName(typename);

		if (type == -1) {

			throw new MessageException("type con not found");
		} else {
			long date = DateFormatUtils.dateStringToLong(datetime,
					"yyyy-MM-dd HH:mm:ss");

			String body = message.getBody();

			Uri uri = IspDatabaseProvider.Threads.CONTENT_URI;
			String projection[] = { "_id" };
			String selection[] = { String.valueOf(type) };
			int threadId = -1;
			try {

				String sel = "type=?";
				// Type 7 shares the thread of type 1: the lookup is "type=1" and a missing thread
				// is created with type 1. Every other type gets its own thread, e.g. type 3 looks
				// up "type=?" with "3".
				if (type == 7) {
					sel = "type=1";
					selection = null;
				}
				Cursor cursor = mContext.getContentResolver().query(uri,
						projection, sel, selection, null);
				if (cursor != null && cursor.moveToFirst()) {
					threadId = cursor.getInt(cursor.getColumnIndex("_id"));
					DbUtils.closeCursor(cursor);
				} else {

					DbUtils.closeCursor(cursor);

					ContentResolver resolver = mContext.getContentResolver();

					ContentValues values = new ContentValues();
					values.put("lastdate", System.currentTimeMillis());
					if (type == 7) {
						values.put("type", 1);
					} else {
						values.put("type", type);
					}

					Uri result = resolver.insert(
							IspDatabaseProvider.Threads.CONTENT_URI, values);
					String thread_Idisp = result.getPathSegments().get(1);
					threadId = Integer.parseInt(thread_Idisp);

				}

			} catch (Exception e) {

				e.printStackTrace();
			}

			if (threadId == -1) {
				throw new MessageException("thread con not found");
			} else {

				// msgtype is the app type, so insertTextMessage shows an app notification rather
				// than a chat one, with istask always false here.
				insertTextMessage(from, body, date, threadId,
						0, id, type, istask);
				sendBackMessage(message.getFrom(), message.getTo(), id,
						requestExtension);
			}

		}

	}

	/**
	 * send back feedback
	 * 
	 * @param from
	 * @param to
	 * @param packetID
	 */
	private void sendBackMessage(final String from, final String to,
			final String packetID, final PacketExtension extension) {
		// A receipt goes out only when the sender asked for one.
		if (extension != null) {
			sendFeedback(extension, from, to, packetID);
		}

	}

	/**
	 * send-image-Message
	 * 
	 * @param mThreadId
	 * @param mAddresseeNumber
	 * @param path
	 */
	public void sendImageMessage(int mThreadId, String mAddresseeNumber,
			String path) {
		// A fresh UUID becomes the message id. The row is written as outgoing (type 1,
		// extra_status 2) before the upload, so uploadMedia's callbacks find it by that id; 1
		// marks a personal recipient.
		String messageId = UUID.randomUUID().toString();
		MessageBodyItem item = new MessageBodyItem(ISPMessageBody.MessageType.PIC, path);
		insertExtraImagemessage(mAddresseeNumber, System.currentTimeMillis(),
				item, 1, mThreadId,
				0, messageId, 0);
		try {
			uploadMedia(messageId, path, mAddresseeNumber,
					1);
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * send-group-image-Message
	 * 
	 * @param mThreadId
	 * @param mAddresseeNumber
	 * @param path
	 */
	public void sendGroupImageMessage(int mThreadId, String mAddresseeNumber,
			String path) {
		// Same as sendImageMessage, except that isgroup 2 routes the finished upload to
		// sendUploadedGroupImageMessage.
		String messageId = UUID.randomUUID().toString();
		MessageBodyItem item = new MessageBodyItem(ISPMessageBody.MessageType.PIC, path);
		insertExtraImagemessage(mAddresseeNumber, System.currentTimeMillis(),
				item, 1, mThreadId,
				0, messageId, 0);
		try {
			uploadMedia(messageId, path, mAddresseeNumber,
					2);
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * send group feedback
	 * 
	 * @param requestExtension
	 * @param from
	 * @param to
	 * @param id
	 */
	private void sendGrooupFeedback(final PacketExtension requestExtension,
			final String from, final String to, final String id) {
		// The acknowledgement is sent later from messageHandler's thread; a null extension sends
		// nothing.
		if (requestExtension != null) {
			messageHandler.post(new Runnable() {

				@Override
				public void run() {
					imConnectionImpl.sendGroupBack(requestExtension, from, to,
							id);
				}
			});
		}

	}

	/**
	 * imconnection back-feedback
	 * 
	 * @param requestExtension
	 * @param from
	 * @param to
	 * @param id
	 */
	private void sendFeedback(final PacketExtension requestExtension,
			final String from, final String to, final String id) {
		// No null check here; sendBackMessage is the only caller shown and it passes only non-null
		// extensions.
		messageHandler.post(new Runnable() {

			@Override
			public void run() {
				imConnectionImpl.sendBack(requestExtension, from, to, id);
			}
		});

	}

	/***
	 * update datetime
	 * 
	 * @param uuidString
	 * @param time
	 */
	public void updatedatetime(String uuidString, long time) {
		// The resend paths call this so the row carries the time of the resend; an unknown id
		// changes nothing.
		Uri uri = IspDatabaseProvider.Messages.CONTENT_URI;
		ContentValues values = new ContentValues();
		values.put("datetime", time);
		String selection[] = { uuidString };
		mContext.getContentResolver().update(uri, values, "message_id=?",
				selection);
	}

	/**
	 * check if group is ready
	 * 
	 * @param grid
	 * @return
	 */
	public boolean isGroupReady(String grid) {
		// False whenever no connection exists, otherwise whatever the connection reports for that
		// group id.
		return imConnectionImpl == null ? false : imConnectionImpl.isJoin(grid);
	}

	/**
	 * resend message
	 *
	 */
	public synchronized void resendMessage(long id, boolean type, String toid) {
		// id is the row's _id and type true means a group recipient. Text rows are resent as
		// stored. Picture rows already uploaded (extra_status 3) resend with a value built from
		// the message id plus the old extension, e.g. id "m1" and "photo.jpg" give "m1.jpg". Any
		// other picture is reset to status 0 and uploaded again. No row means nothing happens.
		Uri uri = IspDatabaseProvider.Messages.CONTENT_URI;
		String projection[] = { "body", "message_id", "has_extras",
				"extra_status" };
		String selection[] = { String.valueOf(id) };
		Cursor cursor = mContext.getContentResolver().query(uri, projection,
				"_id=?", selection, null);

		if (cursor != null && cursor.moveToFirst()) {
			String body = cursor.getString(0);
			String messageid = cursor.getString(1);
			int hasextra = cursor.getInt(2);
			int extrastatus = cursor.getInt(3);
			DbUtils.closeCursor(cursor);
			if (type) {

				// A group resend stops with a toast while the room is not joined, before any row
				// changes.
				if (imConnectionImpl != null && !isGroupReady(toid)) {
					ToastUtils.showShort(mContext, R.string.grouploginfaild);
					return;
				}

				if (hasextra == 0) {
					updatedatetime(messageid, System.currentTimeMillis());
					final String uuid = messageid;
					messageHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							try {
								updateTimeoutMessage(uuid);
							} catch (Exception e) {

								e.printStackTrace();
							}

						}
					}, ISPMessageManager.SENDTIMEOUT);
					imConnectionImpl.resendGroupTextMessage(messageid, toid,
							body);
				} else {
					ISPMessageBody messageBody = messageFormat
							.createMessageBody(body);
					String value = messageBody.getBodyItem().get(0).value;
					if (extrastatus == 3) {
						String endString = "";
						if (value.contains(".")) {
							endString = value.substring(value.lastIndexOf("."));
						}
						value = messageid + endString;
						messageBody.getBodyItem().get(0).value = value;
						messageBody.setMessageId(messageid);
						body = messageFormat.messageBodyToXml(messageBody);
						updatedatetime(messageid, System.currentTimeMillis());
						final String uuid = messageid;
						messageHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								try {
									updateTimeoutMessage(uuid);
								} catch (Exception e) {

									e.printStackTrace();
								}

							}
						}, ISPMessageManager.SENDTIMEOUT);
						imConnectionImpl.resendGroupFileMessage(messageid,
								toid, body);

					} else {

						// No timeout is posted on this path; uploadMedia's failure callbacks are
						// what mark the row failed again.
						upateMessageStatus(messageid, 0);
						uploadMedia(messageid, value, toid,
								2);

					}

				}

			} else {

				// Personal resends need a connection; without one nothing happens and the row
				// keeps its status.
				if (imConnectionImpl != null) {

					if (hasextra == 0) {
						updatedatetime(messageid, System.currentTimeMillis());
						final String uuid = messageid;
						messageHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								try {
									updateTimeoutMessage(uuid);
								} catch (Exception e) {

									e.printStackTrace();
								}

							}
						}, ISPMessageManager.SENDTIMEOUT);
						imConnectionImpl.resendTextMessage(toid, body,
								messageid);
					} else {
						ISPMessageBody messageBody = messageFormat
								.createMessageBody(body);
						String value = messageBody.getBodyItem().get(0).value;
						if (extrastatus == 3) {
							String endString = "";
							if (value.contains(".")) {
								endString = value.substring(value
										.lastIndexOf("."));
							}
							value = messageid + endString;
							messageBody.getBodyItem().get(0).value = value;
							messageBody.setMessageId(messageid);
							body = messageFormat.messageBodyToXml(messageBody);
							updatedatetime(messageid,
									System.currentTimeMillis());
							final String uuid = messageid;
							messageHandler.postDelayed(new Runnable() {

								@Override
								public void run() {
									try {
										updateTimeoutMessage(uuid);
									} catch (Exception e) {

										e.printStackTrace();
									}

								}
							}, ISPMessageManager.SENDTIMEOUT);
							imConnectionImpl.resendFileMessage(toid, body,
									messageid);
						} else {

							upateMessageStatus(messageid, 0);
							uploadMedia(messageid, value, toid,
									1);

						}

					}
				}
			}

		}

	}

	/**
	 * send message
	 * 
	 * @param thread_id
	 * @param id
	 * @param body
	 */
	public void sendMessage(int thread_id, String id,
			final ISPMessageBody body) {

		// The row is inserted before sending so it already exists when a receipt arrives. Type 1
		// makes insertTextMessage increment the message count instead of notifying. The timeout is
		// posted before the send, and after 30 s the row becomes -1 unless a receipt has moved it
		// off 0.
		final String uuid = UUID.randomUUID().toString();
		body.setMessageId(uuid);
		String bodyxml = messageFormat.messageBodyToXml(body);

		insertTextMessage(id, bodyxml, System.currentTimeMillis(), thread_id,
				1, uuid, 0,
				false);
		messageHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				try {

					updateTimeoutMessage(uuid);
				} catch (Exception e) {

					e.printStackTrace();
				}

			}
		}, ISPMessageManager.SENDTIMEOUT);
		imConnectionImpl.sendTextMessage(uuid, id, bodyxml);
	}

	/**
	 * send group message
	 * 
	 * @param thread_id
	 * @param id
	 * @param body
	 */
	public void sendGroupMessage(int thread_id, String id,
			final ISPMessageBody body) {

		// Same order as sendMessage, stored through insertGroupTextMessage with extra_status 1 and
		// sent to the room.
		final String uuid = UUID.randomUUID().toString();
		body.setMessageId(uuid);
		String bodyxml = messageFormat.messageBodyToXml(body);

		insertGroupTextMessage(id, bodyxml, System.currentTimeMillis(),
				thread_id, 1, uuid, false,
				1);
		messageHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				try {

					updateTimeoutMessage(uuid);
				} catch (Exception e) {

					e.printStackTrace();
				}

			}
		}, ISPMessageManager.SENDTIMEOUT);
		imConnectionImpl.sendGroupTextMessage(uuid, id, bodyxml);
	}

	/**
	 * getDownloadListeners
	 * 
	 * @return
	 */
	public HashMap<String, DownLoadProgressListener> getDownloadListeners() {
		// Returns the map itself rather than a copy, so a caller can find the listener for a
		// message id and attach a ProgressBar while the download runs.
		return dlistenersHashMap;

	}

}
