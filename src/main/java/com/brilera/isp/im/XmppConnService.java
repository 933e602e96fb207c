/*
 * Keeps an XMPP login alive in the background. Each start reads the stored login info, sets up the
 * shared XmppConnectionManager, and then either attaches listeners at once or starts a relogin
 * thread. That thread reports its result to mHandler through msg.arg1. Codes 2 and 4 schedule
 * another init after a delay, up to MAX_TIME attempts, while code 3 attaches the message, chat,
 * connection and ping listeners and rejoins group rooms. Connection and ping events go through
 * dispatchUserStatus, which reports status changes and schedules its own retries. onDestroy
 * cancels pending work, detaches listeners and calls doExistThread.
 */
package com.brilera.isp.im;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.brilera.isp.RRTApplication;
import com.brilera.isp.db.entity.GroupInfo;
import com.brilera.isp.entity.LoginInfoResponseEntity;
import com.brilera.isp.manager.data.GroupManager;
import com.brilera.isp.receiver.ScreenOnReceiver;
import com.brilera.isp.utils.CommonUtils;
import com.brilera.isp.util.Logger;

import java.util.ArrayList;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;

public class XmppConnService extends Service {
    public static final String TAG = XmppConnService.class.getSimpleName();
	public static final int MAX_TIME = 10;  //设定最大登陆失败的次数
    /**
     * Last status code seen; dispatchUserStatus acts only when a newly computed status differs
     * from this.
     */
    private int mCurrentStats = 0;
	/**
	 * Attempt counter that is reset in onStartCommand. It is both the cap checked against MAX_TIME
	 * and the multiplier for the growing retry delays.
	 */
	private int mLoginedTimes = 0;
	
	private XmppConnectionManager mXmppConnManager;
	private XMPPConnection mXMPPConnection;
	private PacketTypeFilter mMSGFilter;
	
	private Context mContext;
	private ScreenOnReceiver mScreenOnReceiver = new ScreenOnReceiver();
	/**
	 * A single Runnable instance, so removeCallbacks can cancel a queued retry before a new one is
	 * posted and at most one init stays pending.
	 */
	private Runnable mDoInitRunnable = new Runnable() {
		@Override
		public void run() {
			init();
		}
	};

	/**
	 * Gathers the group JIDs from GroupManager and passes them to loginRooms on a new thread, so
	 * this work stays off the handler thread; a failure is only logged.
	 */
	private void reLoginImRooms() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<String> rooms = new ArrayList<String>();
				GroupManager groupMananger = GroupManager.getInstance(mContext);
				// Iterates over a copy rather than over the list GroupManager returned.
				ArrayList<GroupInfo> groupinfos = new ArrayList<GroupInfo>(groupMananger.getGroupList());
				for (GroupInfo group : groupinfos) {
					String room = group.getGroupJid();
					rooms.add(room);
				}
				try {
					XmppConnectionManager.getInstance().loginRooms(rooms);
				} catch (Exception e) {
					Logger.e("XmppServicems", "login rooms error");
				}
			}
		}).start();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Logger.v("XmppService", " onCreate: ");
		mContext = this;
		// Matches only Message packets; registerPacketListener uses it for the MUC listener.
		mMSGFilter = new PacketTypeFilter(org.jivesoftware.smack.packet.Message.class);
		registerReceiver(mScreenOnReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
	}

	/**
	 * msg.arg1 carries the result code that doReLoginThread sends back; arg1 values other than 1
	 * to 4 are ignored.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int imId = msg.arg1;
			switch (imId) {
			case 1:
				Logger.v("XmppConnService ", "handleMessage ->LOGIN_START");
				mCurrentStats = 1;
				mXmppConnManager.setStatus(mCurrentStats);
				break;
			case 2:
				Logger.v("XmppConnService ", "handleMessage ->LOGIN_FAIL");
				mCurrentStats = 2;
				mXmppConnManager.setStatus(mCurrentStats);	
				// Drops any queued retry first so a failure never leaves two inits pending.
				mHandler.removeCallbacks(mDoInitRunnable);
				if(CommonUtils.isNetWorkConnected(mContext)) {
					if(mLoginedTimes < MAX_TIME) {
						mLoginedTimes ++;
						// Failure retries use a fixed 10-second delay, unlike the timeout path
						// below.
						mHandler.postDelayed(mDoInitRunnable, 10 * 1000);
					}
				}
				break;
			case 3:
				Logger.v("XmppConnService ", "handleMessage ->LOGIN_SUCCESS");
				mCurrentStats = 3;
				mXmppConnManager.setStatus(mCurrentStats);
				// Listeners are attached before rejoining rooms so room messages have a receiver.
				initListener();
				reLoginImRooms();	
				break;
			case 4:
				Logger.v("XmppConnService ", "handleMessage ->LOGIN_TIMEOUT");
				mHandler.removeCallbacks(mDoInitRunnable);
				mCurrentStats = 4;
				mXmppConnManager.setStatus(mCurrentStats);
                if(CommonUtils.isNetWorkConnected(mContext)) {
                	if(mLoginedTimes < MAX_TIME) {
                		mLoginedTimes ++;
                		// The timeout delay grows linearly with the counter: after the third
                		// attempt it is 10 * 1000 * 3 = 30,000 ms.
                		mHandler.postDelayed(mDoInitRunnable, 10 * 1000 * mLoginedTimes);
                	}
                }
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Does nothing when no login info is stored. Otherwise it either reattaches to an
	 * authenticated session or starts a relogin whose result arrives in mHandler.
	 */
	private void init(){
		Logger.v(XmppConnService.class.getSimpleName(), "start init function");
		LoginInfoResponseEntity.ModelEntity lastUser = RRTApplication.getInstance().getLoginInfo();
		if (lastUser != null) {
			if (this.mXmppConnManager == null) {
				this.mXmppConnManager = XmppConnectionManager.getInstance();
			}
			// The manager is set up with the IM ip, port and domain only once; later calls reuse
			// that setup.
			if (!this.mXmppConnManager.isInit()) {
				this.mXmppConnManager.init(String.valueOf(lastUser.getIm().getIp()), Integer.valueOf(lastUser.getIm().getPort()), lastUser.getIm().getDomain());
			}
			if (mXmppConnManager.isAuthenticated()) {
				Logger.v("XmppConnService ", "init  ->isAuthenticated() == true");
				initListener();
				reLoginImRooms();
			} else {
				// 9: 登录正在进行中
				if(CommonUtils.isNetWorkConnected(mContext) && XmppConnectionManager.getInstance().getStatus() != 9){
					// The attempt is counted before the thread starts, so init calls also use up
					// the MAX_TIME budget.
					mLoginedTimes ++;
					this.mXmppConnManager.doReLoginThread(String.valueOf(lastUser.getIspid()), lastUser.getImpwd(), lastUser.getIm().getResource(), mHandler);
				}
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.v("onStartCommand", " onStartCommand! ");
		// Each explicit start grants a fresh set of MAX_TIME attempts.
		mLoginedTimes = 0;
        init();
		// START_NOT_STICKY: the system does not recreate the service on its own after killing it.
		return Service.START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		Logger.v("onStartCommand", " onBind! ");
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Logger.v("XmppService", " onUnbind: ");
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.v("XmppService", " onDestroy: ");
		unregisterReceiver(mScreenOnReceiver);
		if(mHandler != null) {
			// A null token removes every callback and message, including a queued mDoInitRunnable.
			mHandler.removeCallbacksAndMessages(null);
		}
		// When init never created the manager, it is fetched here and given status 4.
		if(mXmppConnManager == null){
			mXmppConnManager = XmppConnectionManager.getInstance();
			mXmppConnManager.setStatus(4);
		}
		if (mXmppConnManager != null) {
			if(mXmppConnManager.getmMucMessageListener() != null) {
				mXmppConnManager.removePacketListener(XmppConnectionManager.getInstance().getmMucMessageListener());
			}
			mXmppConnManager.clearChat();
			if(null != mXMPPConnection) {
				mXMPPConnection.removeConnectionListener(connectionListener);
				mXMPPConnection.getChatManager().removeChatListener(mXmppConnManager);
			}
            if (mXmppConnManager != null) {
                mXmppConnManager.doExistThread();
            }
		}
	}
	
	/**
	 * Removes the current MUC listener before adding it again, so repeated successes do not
	 * register it twice.
	 */
	private void initListener() {
		if (XmppConnectionManager.getInstance().getmMucMessageListener() != null) {
			mXmppConnManager.removePacketListener(XmppConnectionManager.getInstance().getmMucMessageListener());
		}
		registerPacketListener();
	}

	private void registerPacketListener() {
		try {
			mXmppConnManager.addPacketListener(XmppConnectionManager.getInstance().getmMucMessageListener(), mMSGFilter);
			// The connection is cached on the first call, and later calls keep using that object.
			if (mXMPPConnection == null) {
				mXMPPConnection = mXmppConnManager.getConnection();
			}
			if (mXMPPConnection != null){
			    // The connection listener is added only while connected.
			    if(mXMPPConnection.isConnected()) {
			        mXMPPConnection.addConnectionListener(connectionListener);
			    }
				// Removing and then adding keeps a single chat-listener registration across
				// repeated calls; the ping listener below is handled the same way.
				mXMPPConnection.getChatManager().removeChatListener(mXmppConnManager);
				mXMPPConnection.getChatManager().addChatListener(mXmppConnManager);
				//先注销在注册服务监听
				PingManager.getInstanceFor(mXMPPConnection).unregisterPingFailedListener(pingFailedListener);
				PingManager.getInstanceFor(mXMPPConnection).registerPingFailedListener(pingFailedListener);
			}
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	Logger.e("TAG",e.getMessage());
        }
		
	}
	
	/**
	 * Every connection event is routed through dispatchUserStatus; only connectionClosedOnError
	 * passes along its error message.
	 */
	ConnectionListener connectionListener = new ConnectionListener() {
		@Override
		public void reconnectionSuccessful() {
			Logger.i(TAG, "reconnectionSuccessful");
			dispatchUserStatus("");
		}
		@Override
		public void reconnectionFailed(Exception e) {
			Logger.e(TAG, "reconnectionFailed");
			dispatchUserStatus("");
		}
		@Override
		public void reconnectingIn(int arg0) {
			Logger.e(TAG, "reconnectingIn");
			dispatchUserStatus("");
		}
		@Override
		public void connectionClosedOnError(Exception arg0) {
			Logger.e(TAG, "connectionClosedOnError" + arg0.getMessage());
			dispatchUserStatus(arg0.getMessage());
		}
		@Override
		public void connectionClosed() {
			Logger.e(TAG, "connectionClosed");
			dispatchUserStatus("");
		}
	};

	PingFailedListener pingFailedListener = new PingFailedListener() {
		@Override
		public void pingFailed() {
			//做一些失败解析（如重连）
			Logger.d("XmppService", "pingFailed");
			// On a failed ping, drops the connection if it is still up, clears the manager's
			// connection config, and recomputes the status.
			if(null != mXMPPConnection && mXMPPConnection.isConnected()) {
				mXMPPConnection.disconnect();
			}
			XmppConnectionManager.getInstance().setXmppConnectionConfigNull();
			dispatchUserStatus("");
		}
	};
	
	/**
	 * Asks the manager to derive a status from the error text and reports it only when it changed.
	 * With network up and the new status 2 or 4, it schedules a retry: for example, counter 1
	 * becomes 2 and the delay is 20,000 ms.
	 */
	private void dispatchUserStatus(String errorMessage){
		if(this.mXmppConnManager != null){
			int status = this.mXmppConnManager.getUserCurrentStatus(errorMessage);
			Logger.v("XmppService", " dispatchUserStatus:status = " + status
					+ " ;mCurrentStats=" + mCurrentStats + " mLoginedTimes="
					+ mLoginedTimes);
			if(this.mCurrentStats != status){
				this.mCurrentStats = status;
				this.mXmppConnManager.doStatusChangedCallBack(this.mCurrentStats);
				if(CommonUtils.isNetWorkConnected(mContext)){
					switch (mCurrentStats) {
					case 2:
					case 4:
						if(mLoginedTimes < MAX_TIME){
							this.mLoginedTimes = this.mLoginedTimes + 1;
							this.mHandler.removeCallbacks(mDoInitRunnable);
							this.mHandler.postDelayed(mDoInitRunnable, 10 * 1000 * this.mLoginedTimes);
						}
						break;
					default:
						break;
					}
				}
			}
		}
	}
}
