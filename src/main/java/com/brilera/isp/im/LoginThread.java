/*
 * Connects and logs in an XMPP connection as a Runnable, reporting progress to a Handler through
 * arg1 codes. It posts LOGIN_START, then LOGIN_SUCCESS or LOGIN_FAIL, or LOGIN_TIMEOUT when
 * connecting fails or no connection is up. Before login it registers the chat listener and
 * re-registers the group message listener. After authentication it sends an available presence
 * with status online.
 */
package com.brilera.isp.im;

import android.os.Handler;
import android.os.Message;

import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Presence;

public class LoginThread implements Runnable {
	public static final int LOGIN_START = 1;
	public static final int LOGIN_FAIL = 2;
	public static final int LOGIN_SUCCESS = 3;
	public static final int LOGIN_TIMEOUT = 4;
	
	public static final int USER_STATUS_ONLOGIN = 1; // 正在登录
	public static final int USER_STATUS_OFFLINE = 2; // 离线
	public static final int USER_STATUS_ONLINE = 3;
	public static final int USER_STATUS_NETOFF = 4;
	public static final int USER_STATUS_LOGINED_OTHER = 9;

	private static int i = 1;

	private String mUserAccount;
	private String mPassword;
	private String mResource;

	private Handler mHandler;
	private XMPPConnection mConnection;

	public LoginThread(String userAcount, String passWord, String resource,
			Handler mHandler, XMPPConnection mConnection) {
		mUserAccount = userAcount;
		mPassword = passWord;
		mResource = resource;

		this.mHandler = mHandler;
		this.mConnection = mConnection;
 
	}

	/**
	 * Posts a message carrying only arg1. Result codes use a 1000 ms delay; the start code uses
	 * none.
	 */
	private void sendHandlerMessage(int did, long delaymillis) {
		Message msg = mHandler.obtainMessage();
		msg.arg1 = did;
		mHandler.sendMessageDelayed(msg, delaymillis);
	}

	/**
	 * Set when this run opened the connection, so LOGIN_START is not posted a second time below.
	 */
	private boolean isStarting = false;// 本次是否发起了连接

	@Override
	public void run() {
		try {
			if (mConnection != null && !mConnection.isConnected()) {
				isStarting = true;
				sendHandlerMessage(1, 0);
				mConnection.connect();
			}
		} catch (Exception e) {
			// A failed connect posts LOGIN_TIMEOUT and returns before login. This try has no
			// finally, so no LOGIN_FAIL follows.
			sendHandlerMessage(4, 1000);
			e.printStackTrace();
			return;
		}

		try {
			if (mConnection != null && mConnection.isConnected()) {
				if(!isStarting) {
					sendHandlerMessage(1, 0);
				}
				SASLAuthentication.supportSASLMechanism("PLAIN");
				// Listeners go in before the login: its presence makes the server hand over the offline
				// messages at once.
				mConnection.getChatManager().addChatListener(
						XmppConnectionManager.getInstance());
				if(XmppConnectionManager.getInstance().getmMucMessageListener() != null) {
				// Removing before adding keeps the group listener registered once across repeated
				// logins on the same connection.
				mConnection.removePacketListener(XmppConnectionManager.getInstance().getmMucMessageListener());
				PacketTypeFilter mMSGFilter = new PacketTypeFilter(org.jivesoftware.smack.packet.Message.class);
				mConnection.addPacketListener(XmppConnectionManager.getInstance().getmMucMessageListener(), mMSGFilter);// 重新注册群消息监听
				}
				// An already authenticated connection skips login and goes straight to the
				// presence in finally.
				if (!mConnection.isAuthenticated()) {
					mConnection.login(mUserAccount, mPassword, mResource);
				}
			} else {
				sendHandlerMessage(4, 1000);
				// The finally block still runs after this return, so a null or disconnected
				// connection posts LOGIN_TIMEOUT and then LOGIN_FAIL.
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally

		{
			// Runs whether login succeeded, threw or was skipped; success is judged only by
			// isAuthenticated.
			if (mConnection != null && mConnection.isAuthenticated()) {
				Presence presence = new Presence(Presence.Type.available);
				presence.setStatus("online");
				mConnection.sendPacket(presence);
				sendHandlerMessage(3, 1000);
			} else {
				sendHandlerMessage(2, 1000);
			}
		}

	}

	public String getmPassword() {
		return mPassword;
	}

	public void setmPassword(String mPassword) {
		this.mPassword = mPassword;
	}

	public String getmUserAccount() {
		return mUserAccount;
	}

	public void setmUserAccount(String mUserAccount) {
		this.mUserAccount = mUserAccount;
	}

	public String getmResource() {
		return mResource;
	}

	public void setmResource(String mResource) {
		this.mResource = mResource;
	}
}
