/*
 * Holds one shared XMPP connection for the app and sends one-to-one and group text messages over
 * it. init builds the configuration and connection, the login threads receive that connection, and
 * the send methods then reuse a Chat cached per JID or a MultiUserChat cached per room. Each send
 * first stores the caller's callback under the message id and posts a 30-second timeout, and every
 * immediate failure removes that entry before reporting an error. On some failures the
 * configuration is cleared and XmppConnService is stopped and started again. doSendBack and
 * doSendGroupBack build receipt messages that carry the id of the message being acknowledged.
 */
package com.brilera.isp.im;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.brilera.isp.RRTApplication;
import com.brilera.isp.im.extention.DelayExtension;
import com.brilera.isp.im.extention.DelayExtensionProvider;
import com.brilera.isp.im.extention.GroupAddExtensionProvider;
import com.brilera.isp.im.extention.GroupKickExtensionProvider;
import com.brilera.isp.im.extention.ReceivedExtension;
import com.brilera.isp.im.extention.ReceivedExtensionProvider;
import com.brilera.isp.im.extention.RequestExtension;
import com.brilera.isp.im.extention.RequestExtensionProvider;
import com.brilera.isp.im.extention.RequestInviteExtension;
import com.brilera.isp.im.extention.RequestInviteExtensionProvider;
import com.brilera.isp.im.extention.RequestNBExtension;
import com.brilera.isp.im.extention.RequestNBExtensionProvider;
import com.brilera.isp.utils.DateFormatUtils;
import com.brilera.isp.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.UUID;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.ping.provider.PingProvider;

/**
 * Implementing ChatManagerListener lets chats opened by the remote side get the same message
 * listener that createChat attaches to chats opened here.
 */
public class XmppConnectionManager implements ChatManagerListener {
	public final String TAG = XmppConnectionManager.class.getSimpleName();
	/**
	 * Thirty seconds, used both as Smack's packet reply timeout and as the delay before a pending
	 * message callback is failed with "timeout".
	 */
	private final int MESSAGE_TIMEOUT = 1000 * 30;
	public final String ONLINE = "online";
	public final String OFFLINE = "offline";
	public final String VERSION = "1.0.0";

	/**
	 * Created once, on the first getInstance call.
	 */
	private static XmppConnectionManager xmppConnectionManager;// 被static修饰的变量改变会连带其他相关类产生变化
	private ConnectionConfiguration mConnectionConfig;
	private XMPPConnection mConnection;
	private ProviderManager mProviderManager;

	/**
	 * Set only when init builds a new configuration and connection, and cleared by
	 * setXmppConnectionConfigNull so the next init builds them again.
	 */
	private boolean mIsInit; // 标志是否初始化
	/**
	 * Written by setStatus and getUserCurrentStatus; the send methods only test whether it differs
	 * from 1.
	 */
	private int status;

	/**
	 * Only the last callback added is notified by doStatusChangedCallBack.
	 */
	private LinkedList<StatusChangedCallBack> mStatusCallBackSet = new LinkedList<StatusChangedCallBack>();
	/**
	 * Keyed by room name and created lazily by getGroupChat; clearChat sets it back to null.
	 */
	private HashMap<String, MultiUserChat> mUserChats = null;// 群聊房间
	/**
	 * Keyed by JID and created lazily by createChat; clearChat sets it back to null.
	 */
	private HashMap<String, Chat> mChats = null;
	/**
	 * Pending sends: an entry is added before each send and removed on immediate failure, so the
	 * timeout runnable later finds no callback and does not report a second error.
	 */
	private HashMap<String, IMCallBack> messageCallback = new HashMap<String, IMCallBack>();// 此对象存储msgid和回调
	private IMMessageListener mMessageListener = new IMMessageListener();
	private PacketListener mMucMessageListener = new IMMucMessageListener();
	/**
	 * Created with no arguments when the singleton is built, so timeout runnables run on the
	 * looper of that thread.
	 */
	private Handler mHander = new Handler();

	public ConnectionConfiguration getmConnectionConfig() {
		return mConnectionConfig;
	}

	public void setmConnectionConfig(ConnectionConfiguration mConnectionConfig) {
		this.mConnectionConfig = mConnectionConfig;
	}

	/**
	 * The second null check inside the lock stops two threads that both saw null from each
	 * creating an instance.
	 */
	public static XmppConnectionManager getInstance() {
		if (xmppConnectionManager == null) {
			synchronized (XmppConnectionManager.class) {
				// 确保xmppConnectionManager不为空,而且只初始化一次
				if (xmppConnectionManager == null) {
					xmppConnectionManager = new XmppConnectionManager();
				}

			}
		}
		return xmppConnectionManager;
	}

	private XmppConnectionManager() {

	}

	/**
	 * After this call getConnection returns null and isInit returns false until init runs again.
	 */
	public void setXmppConnectionConfigNull() {// 清楚xmpp配置信息
		mConnectionConfig = null;
		mIsInit = false;
		mConnection = null;
	}

	/**
	 * A rebuild happens only with no configuration or a different host; for example init("a",
	 * 5222, "s") followed by init("a", 5223, "t") keeps the first connection because port and
	 * service are not compared. The connection is created here but not connected.
	 */
	public void init(String HOST, int PORT, String SERVICE) {
		Logger.d("nick", "host:" + HOST + "port:" + PORT + "servicename:" + SERVICE);
		synchronized (this) {
			if (mConnectionConfig == null) {
				mIsInit = false;
			} else if (!HOST.equals(mConnectionConfig.getHost())) {// 域名发生改变
				mIsInit = false;
			}

			if (!mIsInit) {
				// Providers are registered in the global ProviderManager before the connection
				// exists, so incoming extension elements can be parsed from the first packet.
				configureProviders();
				mConnectionConfig = new ConnectionConfiguration(HOST, PORT, SERVICE);
				mConnectionConfig.setReconnectionAllowed(true);
				mConnectionConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
				mConnectionConfig.setKeystoreType("bks");
				mConnectionConfig.setSASLAuthenticationEnabled(true);
				mConnectionConfig.setReconnectionAllowed(false);
				mConnectionConfig.setNotMatchingDomainCheckEnabled(true);
				mConnectionConfig.setRosterLoadedAtLogin(false);
				mConnectionConfig.setSendPresence(true);
				mConnectionConfig.setDebuggerEnabled(false);
				mConnectionConfig.setServiceName(SERVICE);
				// Both settings are static and apply to every connection, not only to the one
				// built here.
				PingManager.setDefaultPingInterval(180);
				SmackConfiguration.setPacketReplyTimeout(MESSAGE_TIMEOUT);
				mConnectionConfig.setSendPresence(true);
				mConnection = new XMPPConnection(mConnectionConfig);
				mIsInit = true;
			}

		}
	}

	public XMPPConnection getConnection() {
		return mConnection;
	}

	/**
	 * 配置回执机制
	 */
	private void configureProviders() {
		// 回执机制
		ProviderManager.getInstance().addExtensionProvider("request", "urn:xmpp:receiptshide",
				new RequestInviteExtensionProvider());
		// The same "request" element name maps to a different provider for each namespace, so the
		// namespace alone decides which request extension class a packet yields.
		ProviderManager.getInstance().addExtensionProvider("request",
				"urn:xmpp:receipts", new RequestExtensionProvider());
		ProviderManager.getInstance().addExtensionProvider("request",
				"urn:xmpp:clientreceipts", new RequestNBExtensionProvider());
		ProviderManager.getInstance().addExtensionProvider("received",
				"urn:xmpp:receipts", new ReceivedExtensionProvider());
		ProviderManager.getInstance().addExtensionProvider("delay",
				"urn:xmpp:delay", new DelayExtensionProvider());
		ProviderManager.getInstance()
				.addIQProvider("ping", "urn:xmpp:ping", new PingProvider());
		// Both group notices use the element name "group" and differ only by namespace.
		ProviderManager.getInstance().addExtensionProvider("group", "urn:xmpp:kickgroupm", new GroupKickExtensionProvider());
		ProviderManager.getInstance().addExtensionProvider("group", "urn:xmpp:addgroupm", new GroupAddExtensionProvider());
	
	}

	/**
	 * 发送消息回调响应
	 * 
	 * @param msgId
	 * @param to
	 * @param body
	 * @param cb
	 */
	public synchronized void sendTextMessage(String msgId, String to,
			String body, final IMCallBack cb) {
		// The callback and timeout are registered before any connection check, so even a send that
		// fails at once has a timeout posted.
		setMessageCallback(msgId, cb);
		RegisterTimeoutCallback(msgId);
		if (isAuthenticated()) {
			// Reuses the cached Chat for this JID and returns null only when there is no
			// connection and nothing is cached.
			Chat chat = createChat(to);
			if (chat != null) {
				Message m = new Message();
				m.setBody(body);
				// The packet id is the caller's message id, which is the same key the callback is
				// stored under.
				m.setPacketID(msgId);
				// 设置请求扩展——在线消息
				m.addExtension(new RequestExtension(ONLINE, VERSION));
				m.setType(Message.Type.chat);
				String time = DateFormatUtils.dateLongToString(
						System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
				// Carries the local send time, formatted as "yyyy-MM-dd HH:mm:ss".
				m.addExtension(new DelayExtension(time));
				try {
					chat.sendMessage(m);
				} catch (Exception e) {
					e.printStackTrace();
					// When the status is anything other than 1, the configuration is cleared and
					// the service is restarted, so the next init builds a fresh connection.
					if (XmppConnectionManager.getInstance().getStatus() != 1) {
						XmppConnectionManager.getInstance()
								.setXmppConnectionConfigNull();
						Context context = RRTApplication.getInstance()
								.getApplicationContext();
						Intent oldService = new Intent(context,
								XmppConnService.class);
						context.stopService(oldService);
						context.startService(oldService);
					}
					if (cb != null) {
						removeMessageCallback(msgId);
						cb.onError(msgId, "");
					}
				}
			} else {
				if (cb != null) {
					removeMessageCallback(msgId);
					cb.onError(msgId, "");
				}
			}
		} else {
			// Not being authenticated takes the same restart path as a failed send.
			if (XmppConnectionManager.getInstance().getStatus() != 1) {
				XmppConnectionManager.getInstance().setXmppConnectionConfigNull();
				Context context = RRTApplication.getInstance()
						.getApplicationContext();
				Intent oldService = new Intent(context, XmppConnService.class);
				context.stopService(oldService);
				context.startService(oldService);
			}
			if (cb != null) {
				removeMessageCallback(msgId);
				cb.onError(msgId, "");
			}
		}
	}

	public synchronized void sendGroupTextMessage(String msgId,
			String room, String body, IMCallBack cb) {
		setMessageCallback(msgId, cb);
		RegisterTimeoutCallback(msgId);
		if (isAuthenticated()) {
			try {
				// getGroupChat joins the room when it is not cached or no longer joined, and may
				// throw; that exception is handled below.
				MultiUserChat chat = getGroupChat(room);
				if (chat != null && chat.isJoined()) {
					Message m = chat.createMessage();

					m.setBody(body);
					// The sender is set to the user's JID plus the IM resource from the login
					// info.
					m.setFrom(RRTApplication.getInstance().getJid()
							+ "/"
							+ RRTApplication.getInstance().getLoginInfo()
									.getIm().getResource());
					m.setPacketID(msgId);
					chat.sendMessage(m);
				} else {
					if (cb != null) {
						removeMessageCallback(msgId);
						cb.onError(msgId, "");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (XmppConnectionManager.getInstance().getStatus() != 1) {
					XmppConnectionManager.getInstance().setXmppConnectionConfigNull();
					Context context = RRTApplication.getInstance()
							.getApplicationContext();
					Intent oldService = new Intent(context,
							XmppConnService.class);
					context.stopService(oldService);
					context.startService(oldService);
				}
				if (cb != null) {
					removeMessageCallback(msgId);
					// Group failures pass the exception text to the callback, while one-to-one
					// failures pass an empty string.
					cb.onError(msgId, e.toString());
				}
			}
		} else {
			if (XmppConnectionManager.getInstance().getStatus() != 1) {
				XmppConnectionManager.getInstance().setXmppConnectionConfigNull();
				Context context = RRTApplication.getInstance()
						.getApplicationContext();
				Intent oldService = new Intent(context, XmppConnService.class);
				context.stopService(oldService);
				context.startService(oldService);
			}
			if (cb != null) {
				removeMessageCallback(msgId);
				cb.onError(msgId, "");
			}
		}
	}

	public void sendBack(PacketExtension requestExtension, String from,
			String to, String id) {
		doSendBack(requestExtension, from, to, id);
	}

	public void sendGroupBack(PacketExtension requestExtension, String from,
			String to, String id) {
		doSendGroupBack(requestExtension, from, to, id);
	}

	/**
	 * Fails with IOException, without sending, when there is no connection or it is not connected.
	 */
	public void sendPacket(Packet packet) throws IOException {
		if (mConnection == null || !mConnection.isConnected()) {
			throw new IOException();
		}
		mConnection.sendPacket(packet);
	}

	public void addPacketListener(PacketListener listener, PacketFilter filter) {
		if (mConnection != null) {
			mConnection.addPacketListener(listener, filter);
		}
	}

	public void removePacketListener(PacketListener listener) {
		if (mConnection != null) {
			mConnection.removePacketListener(listener);
		}
	}

	/**
	 * The connection must be connected before it is asked whether it is authenticated.
	 */
	public synchronized boolean isAuthenticated() {
		if (mConnection != null && mConnection.isConnected()) {
			return mConnection.isAuthenticated();
		}
		return false;
	}

	public boolean isConnected() {
		return mConnection != null ? mConnection.isConnected() : false;
	}

	public String getServiceName() {
		// Returns null when not connected, whereas getUser returns an empty string when there is
		// no connection.
		return mConnection != null && mConnection.isConnected() ? mConnection
				.getServiceName() : null;
	}

	public String getUser() {
		return mConnection != null ? mConnection.getUser() : "";
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return this.status;
	}

	/**
	 * The text is checked before the connection state: a packet containing "conflict" gives 9 even
	 * when connected; otherwise connected and authenticated gives 3, connected only gives 2, and
	 * anything else gives 4. The result is also stored in status.
	 */
	public int getUserCurrentStatus(String packet) {
		if (mConnection != null) {
			if (packet.contains("conflict")) {
				status = 9;
				return status;
			}

			if (mConnection.isConnected()) {
				if (mConnection.isAuthenticated()) {
					status = 3;
					return status;
				} else {
					status = 2;
					return status;
				}
			} else {
				status = 4;
				return status;
			}
		} else {
			status = 4;
			return status;
		}
	}

	/**
	 * LoginThread gets the current connection reference, so init must run first or it receives
	 * null; doReLoginThread does the same thing.
	 */
	public void doLoginThread(String username, String password, String mes,
			Handler mHandler) {
		LoginThread rt = new LoginThread(username, password, mes, mHandler,
				mConnection);
		new Thread(rt).start();
	}

	public void doReLoginThread(String username, String password, String mes,
			Handler mHandler) {
		LoginThread rt = new LoginThread(username, password, mes, mHandler,
				mConnection);
		new Thread(rt).start();
	}

	/**
	 * The finally block clears the configuration even if disconnect throws.
	 */
	public void doExistThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (mConnection != null) {
						if (mConnection.isConnected()) {// 当前连接
							mConnection.disconnect();
						}
					}
				} finally {
					getInstance().setXmppConnectionConfigNull();
				}
			}
		}).start();
	}

	public boolean isInit() {
		return mIsInit;
	}

	private void doSendBack(PacketExtension requestExtension, String from,
			String to, String id) {
		// Receipts are sent only on an authenticated connection; otherwise the method returns
		// without doing anything.
		if (mConnection != null && mConnection.isConnected()
				&& mConnection.isAuthenticated()) {
			Message msg = new Message();
			// From and to are swapped so the receipt goes back to the sender. The body is the
			// version string and the packet id is a fresh uppercase UUID.
			msg.setFrom(to);
			msg.setTo(from);
			msg.setBody(VERSION);
			String packetId = UUID.randomUUID().toString().toUpperCase();
			msg.setPacketID(packetId);
			msg.setType(Message.Type.chat);
			// Defaults to OFFLINE and takes the type from whichever of the three request extension
			// classes the incoming extension is.
			String type = OFFLINE;
			if (requestExtension instanceof RequestNBExtension) {
				RequestNBExtension ext = (RequestNBExtension) requestExtension;
				type = ext.getType();
			} else if (requestExtension instanceof RequestExtension) {
				RequestExtension ext = (RequestExtension) requestExtension;
				type = ext.getType();
			} else if (requestExtension instanceof RequestInviteExtension) {
				RequestInviteExtension ext = (RequestInviteExtension) requestExtension;
				type = ext.getType();
			}
			msg.addExtension(new ReceivedExtension(id, type, VERSION));
			mConnection.sendPacket(msg);
		}
	}

	private void doSendGroupBack(PacketExtension requestExtension,
			String groupJid, String user, String id) {
		if (mConnection == null || !mConnection.isConnected()
				|| !mConnection.isAuthenticated()) {
			return;
		}
		Message msg = new Message();
		// Strips the resource, for example "room@host/nick" becomes "room@host", so the receipt
		// goes to the room itself.
		if (groupJid.indexOf("/") > -1) {
			int index = groupJid.indexOf("/");
			groupJid = groupJid.substring(0, index);
		}
		msg.setFrom(user);
		msg.setTo(groupJid);
		msg.setBody(null);
		String packetId = UUID.randomUUID().toString().toUpperCase();
		msg.setPacketID(packetId);
		msg.setType(Message.Type.groupchat);
		// Without a RequestExtension, the type stays "group" and seg and online are passed as
		// null.
		String type = "group";
		String seg = null;
		String online = null;
		if (requestExtension instanceof RequestExtension) {
			RequestExtension ext = (RequestExtension) requestExtension;
			type = ext.getType();
			seg = ext.getSeg();
			online = ext.getOnline();
		}
		msg.addExtension(new ReceivedExtension(id, type, VERSION, seg, online));
		mConnection.sendPacket(msg);
	}

	/**
	 * If the room map was never created, this tries to join the room first; a join failure returns
	 * false, and otherwise it returns whether the room is cached.
	 */
	private boolean isMucActive(String group) {
		if (mUserChats == null)
			try {
				getGroupChat(group);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		return mUserChats.containsKey(group);
	}

	/**
	 * The room nickname is the user id as a string. A failed join throws before the put, so a room
	 * that could not be joined is not cached.
	 */
	private MultiUserChat getGroupChat(String group) throws Exception {
		Logger.i(TAG, group);
		MultiUserChat muc;
		if (mUserChats == null) {
			mUserChats = new HashMap<>();
		}
		if (mUserChats.containsKey(group)) {
			Logger.i(TAG, "contains " + group);
			muc = mUserChats.get(group);
			if (!muc.isJoined()) {
				muc.join(String.valueOf(RRTApplication.getInstance()
						.getUserId_2()));
			}
		} else {
			Logger.i(TAG, "not contains " + group);
			muc = new MultiUserChat(mConnection, group);
			muc.join(String.valueOf(RRTApplication.getInstance().getUserId_2()));
			mUserChats.put(group, muc);
		}
		return muc;
	}

	/**
	 * The cache is cleared first so every listed room is joined again; an exception on one room
	 * stops the loop and the rooms after it are not joined.
	 */
	public void loginRooms(ArrayList<String> groups) throws Exception {
		if (groups == null || mConnection == null) {
			return;
		}
		if (mUserChats != null) {
			mUserChats.clear();
		}
		for (String group : groups) {
			getGroupChat(group);
		}
	}

	/**
	 * Only drops the cached objects; the next createChat or getGroupChat rebuilds the maps.
	 */
	public void clearChat() {
		try {
			if (mUserChats != null) {
				mUserChats.clear();
				mUserChats = null;
			}
			if (mChats != null) {
				mChats.clear();
				mChats = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private Chat createChat(String jid) {
		if (mChats == null)
			mChats = new HashMap<>();
		Chat chat;
		if (mChats.containsKey(jid)) {
			chat = mChats.get(jid);
		} else {
			if (mConnection != null) {
				chat = mConnection.getChatManager().createChat(jid,
						mMessageListener);
				mChats.put(jid, chat);
			} else {
				chat = null;
			}
		}
		return chat;
	}

	public void addStatusChangedCallBack(StatusChangedCallBack callback) {
		mStatusCallBackSet.add(callback);
	}

	public void removeStatusChangedCallBack(StatusChangedCallBack callback) {
		mStatusCallBackSet.remove(callback);
	}

	/**
	 * Nothing happens when no callback is registered.
	 */
	public void doStatusChangedCallBack(int status) {
		if (!mStatusCallBackSet.isEmpty()) {
			StatusChangedCallBack last = mStatusCallBackSet.getLast();
			if (last != null)
				last.onStatusChanged(status);
		}
	}

	public IMCallBack getMessageCallback(String msgId) {
		return messageCallback != null ? messageCallback.get(msgId) : null;
	}

	public void setMessageCallback(String msgId, IMCallBack cb) {
		if (messageCallback != null) {
			messageCallback.put(msgId, cb);
		}
	}

	public void removeMessageCallback(String msgId) {
		if (messageCallback != null) {
			messageCallback.remove(msgId);
		}
	}

	/**
	 * After MESSAGE_TIMEOUT, a callback still stored for msgId gets onError "timeout"; the entry
	 * is then removed through IMService.removeMessageCallback.
	 */
	private void RegisterTimeoutCallback(final String msgId) {
		mHander.postDelayed(new Runnable() {
			@Override
			public void run() {
				IMCallBack cb = getMessageCallback(msgId);
				Logger.i(TAG, "Enter RegisterTimeoutCallback");
				if (cb != null) {
					Logger.i(TAG, "message timeout " + msgId);
					cb.onError(msgId, "timeout");
				}
				IMService.removeMessageCallback(msgId);
			}
		}, MESSAGE_TIMEOUT);
	}

	@Override
	public void chatCreated(Chat chat, boolean createdLocally) {
		// Chats created locally already got the listener in createChat, so it is added here only
		// for chats the remote side opened.
		if (!createdLocally) {
			chat.addMessageListener(mMessageListener);
		}
	}

	/**
	 * The group message listener is not attached anywhere in this class; callers get it here to
	 * register it themselves.
	 */
	public PacketListener getmMucMessageListener() {
		return mMucMessageListener;
	}

}
