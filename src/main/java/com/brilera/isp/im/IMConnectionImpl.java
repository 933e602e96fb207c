/*
 * Runs one XMPP (Smack) client session: it connects to a server, logs in, joins group chat rooms,
 * sends one-to-one and room text messages that carry request extensions, and sends receipts back
 * for incoming requests. init, connect, login, leave and disconnect only post work to a single
 * "IM" HandlerThread, so that work runs one step at a time in posting order; init has to come
 * first because doInit creates the listeners and the callback map that later steps use. Each send
 * stores its callback in a map keyed by message id and arms a 30-second timeout. If the session is
 * down, a send rebuilds the room list from GroupManager, reconnects and then sends again. A
 * dropped connection or a failed ping tears the session down and schedules a reconnect task that
 * repeats on the IM thread, unless the error reason contains "conflict". An ordered broadcast is
 * sent in every case.
 */
package com.brilera.isp.im;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;

import com.brilera.isp.utils.StringUtil;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.db.entity.GroupInfo;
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
import com.brilera.isp.manager.data.EMCallback;
import com.brilera.isp.manager.data.GroupManager;
import com.brilera.isp.utils.CommonUtils;
import com.brilera.isp.utils.DateFormatUtils;
import com.brilera.isp.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.ParticipantStatusListener;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.ping.provider.PingProvider;

/**
 * 该类用户连接服务器、登陆、发送消息
 *
 */
@Deprecated
public class IMConnectionImpl implements ChatManagerListener, ConnectionListener {
    public static final String TAG = IMConnectionImpl.class.getSimpleName();

    /**
     * The live Smack connection. It is null before the first doConnect and after doDisconnect or
     * an error teardown. Every send path checks it before use.
     */
    private XMPPConnection mConnection = null;

    /**
     * Taken from the connection in doLogin. While it is null, createChat returns null, so
     * one-to-one sends fail until a login has run.
     */
    private ChatManager mChatManager = null;

    /**
     * Shared listener for every chat opened through createChat and for chats the remote side opens
     * (see chatCreated). A new one is created on each doInit.
     */
    private IMMessageListener mMessageListener;

    /**
     * Caches one-to-one chats by the recipient id given to createChat. The map is created lazily
     * and set back to null on disconnect or on an error teardown.
     */
    private HashMap<String, Chat> mChats = null;

    /**
     * Static, so every instance of this class shares the same cache of rooms, keyed by room id.
     * getGroupChat fills it and clearMucChat drops it.
     */
    private static HashMap<String, MultiUserChat> mUserChats = null;


    /**
     * Pending send callbacks keyed by message id. Only initListener creates this map, and
     * doDisconnect sets it to null. While it is null, setMessageCallback stores nothing and
     * lookups return null, so callbacks are tracked only between init and disconnect.
     */
    private HashMap<String, IMCallBack> messageCallback = null;


    private MucUserListener userListener;

    /**
     * Handler bound to the "IM" looper thread. Everything posted to it runs on that one thread, in
     * order.
     */
    private Handler mHander;

    /**
     * Kept in a field so that doDisconnect, or a later connection error, can remove a pending run
     * before it reconnects or is replaced.
     */
    private Runnable mReconnectTask;

    /**
     * Server and credential settings. init stores them on the caller's thread; doConnect and login
     * read them later on the IM thread.
     */
    private String ip;
    private int port;
    private String domain;
    private String username;
    private String password;
    private String resource;

    /**
     * 消息检测超时时间
     */
    private final int MESSAGE_TIMEOUT = 30 * 1000;


    /* 在线状态 */
    public final String ONLINE = "online";
    /* 离线状态 */
    public final String OFFLINE = "offline";

    /**
     * 协议版本
     */
    public final String VERSION = "1.0.0";


    /**
     * Starts a dedicated looper thread per instance. Nothing in this class ever quits it.
     */
    public IMConnectionImpl() {
        HandlerThread t = new HandlerThread("IM");
        t.start();
        mHander = new Handler(t.getLooper());
    }

    /**
     * Values are stored right away, but provider and listener setup is queued. Calling this before
     * connect and login makes doInit run ahead of them on the IM thread.
     */
    public void init(final String ip, final int port, final String domain, final String username, final String password,
                     final String resource) {
        Logger.i(TAG, "Enter init : " + "\nip = " + ip + "\nport = " + port + "\ndomain = " + domain + "\nusername = " + username + "\npassword = ***" +
                "\nresource = " + resource);
        this.ip = ip;
        this.port = port;
        this.domain = domain;
        this.username = username;
        this.password = password;
        this.resource = resource;
        // Provider registration and listener creation run on the IM thread, ahead of any connect
        // or login posted afterwards.
        mHander.post(new Runnable() {
            @Override
            public void run() {
                doInit();
            }
        });
    }

    /**
     * 判断是否已经连接上服务器
     */
    public boolean isConnected() {
        // All three checks must pass. An open socket whose login has not finished counts as
        // disconnected, so sends take the reconnect path.
        return (mConnection != null) && mConnection.isConnected() && mConnection.isAuthenticated();
    }

    /**
     * 连接服务端
     */
    public void connect() {
        Logger.i(TAG, "Enter connect");
        // Queued behind any pending init. A connect failure schedules its own retries from
        // doConnect.
        mHander.post(new Runnable() {
            @Override
            public void run() {
                doConnect();
            }
        });
    }

    /**
     * 登录
     */
    public void login(final ArrayList<String> rooms, final EMCallback cb) {
        Logger.i(TAG, "Enter login");
        // The room list and callback are passed as given. The callback runs on the IM thread after
        // doLogin finishes.
        mHander.post(new Runnable() {

            @Override
            public void run() {
                doLogin(rooms, cb);
            }
        });
    }

    public void leave(final ArrayList<String> rooms) {
        Logger.i(TAG, "Enter leave");
        // The leave is queued. doLeave skips rooms that are not cached or no longer joined.
        mHander.post(new Runnable() {
            @Override
            public void run() {
                doLeave(rooms);
            }

        });
    }

    public void disconnect() {
        Logger.i(TAG, "Enter disconnect");
        // Queued, so it runs after any connect or login posted earlier.
        mHander.post(new Runnable() {
            @Override
            public void run() {
                doDisconnect();
            }
        });
    }

    /**
     * 重新连接xmpp.
     */

    public void reconnect(final ArrayList<String> rooms, final EMCallback callback) {
        // Unlike the methods above, this runs on the caller's thread. With no network it fails at
        // once through callback.onError, so callback must not be null here.
        boolean isNetWorkConnected = CommonUtils.isNetWorkConnected(RRTApplication.getInstance().getApplicationContext());
        if (!isNetWorkConnected) {//如果网络未连接则退出
            callback.onError();
            return;
        }

        Logger.i(TAG, "Enter reconnect");
        // With an existing connection object, doReconnect runs synchronously on this thread.
        // Otherwise connect and login are queued in that order, so login sees the connection
        // doConnect made.
        if (mConnection != null) {
            doReconnect(rooms, callback);
        } else {
            connect();
            login(rooms, callback);
        }
    }

    /**
     * 发送文本信息
     *
     * @param msgId
     * @param to
     * @param body
     */
    public void sendTextMessage(final String msgId, final String to, final String body, final IMCallBack cb) {
        // The callback is stored before the connection check, so the timeout can still report on
        // it whichever path follows.
        setMessageCallback(msgId, cb);
        // Every send arms a 30,000 ms timer. When it fires, the callback is reported as "timeout"
        // unless something has removed it from the map by then.
        RegisterTimeoutCallback(msgId);
        if (isConnected()) {
            // Reuses the cached chat for this recipient. It is null when no chat manager exists
            // yet, which sends the error branch below.
            Chat chat = createChat(to);
            if (chat != null) {
                Message m = new Message();
                m.setBody(body);
                // The caller's message id becomes the packet id, so the outgoing packet id equals
                // the key of the stored callback.
                m.setPacketID(msgId);

                // Marks the request as online with protocol version 1.0.0. The delay extension
                // that follows carries the local send time in "yyyy-MM-dd HH:mm:ss" format.
                m.addExtension(new RequestExtension(ONLINE, VERSION));
                m.setType(Message.Type.chat);
                String time = DateFormatUtils.dateLongToString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
                m.addExtension(new DelayExtension(time));

                try {
                    chat.sendMessage(m);
                } catch (XMPPException e) {
                    // The error is reported once, and the callback is removed so the timeout does
                    // not report it again.
                    e.printStackTrace();
                    if (cb != null) {
                        cb.onError(msgId, "");
                        removeMessageCallback(msgId);
                    }
                }
            } else {
                if (cb != null) {
                    cb.onError(msgId, "");
                    removeMessageCallback(msgId);
                }
            }
        } else {
            // Offline path: the room list is rebuilt from every known group's jid, so that
            // reconnecting also rejoins those rooms.
            Context context = RRTApplication.getInstance().getApplicationContext();
            List<GroupInfo> groups = GroupManager.getInstance(context).getGroupList();
            ArrayList<String> rooms = new ArrayList<String>();
            for (GroupInfo groupInfo : groups) {
                String groupJid = groupInfo.getGroupJid();
                rooms.add(groupJid);
            }
            // On success this method runs again. That stores the callback again and arms a second
            // 30 s timer for the same id, while the first timer still runs.
            reconnect(rooms, new EMCallback() {

                @Override
                public void onSuccess() {
                    sendTextMessage(msgId, to, body, cb);
                }

                @Override
                public void onError() {
                    if (cb != null) {
                        cb.onError(msgId, "");
                        removeMessageCallback(msgId);
                    }
                }

            });
        }
    }

    /**
     * 发送讨论组消息
     *
     * @param msgId
     * @param room
     * @param body
     */
    public void sendGroupTextMessage(final String msgId, final String room, final String body, final IMCallBack cb) {
        setMessageCallback(msgId, cb);
        RegisterTimeoutCallback(msgId);
        // The same three-part test as isConnected, written inline.
        if (mConnection == null || !mConnection.isConnected() || !mConnection.isAuthenticated()) {
            Context context = RRTApplication.getInstance().getApplicationContext();
            List<GroupInfo> groups = GroupManager.getInstance(context).getGroupList();
            ArrayList<String> rooms = new ArrayList<String>();
            for (GroupInfo groupInfo : groups) {
                String groupJid = groupInfo.getGroupJid();
                rooms.add(groupJid);
            }
            reconnect(rooms, new EMCallback() {

                @Override
                public void onSuccess() {
                    sendGroupTextMessage(msgId, room, body, cb);
                }

                @Override
                public void onError() {
                    if (cb != null) {
                        cb.onError(msgId, "");
                        removeMessageCallback(msgId);
                    }
                }
            });
        } else {
            try {
                // getGroupChat may join the room, or rejoin it if it was left, and that can throw.
                // Any exception is reported with e.toString() as the error text.
                MultiUserChat chat = getGroupChat(room);
                if (chat != null && chat.isJoined()) {
                    Message m = chat.createMessage();
                    m.setBody(body);
                    // The sender is set to the bare login username, not a full address with
                    // resource.
                    m.setFrom(username);
                    m.setPacketID(msgId);
                    chat.sendMessage(m);
                } else {
                    if (cb != null) {
                        cb.onError(msgId, "");
                        removeMessageCallback(msgId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (cb != null) {
                    cb.onError(msgId, e.toString());
                    removeMessageCallback(msgId);
                }
            }
        }
    }

    /**
     * @param requestExtension
     * @param from
     * @param to
     */
    public void sendBack(PacketExtension requestExtension, String from, String to, String id) {
        // Runs directly on the caller's thread, not on the IM handler.
        doSendBack(requestExtension, from, to, id);
    }

    public void sendGroupBack(PacketExtension requestExtension, String from, String to, String id) {
        doSendGroupBack(requestExtension, from, to, id);
    }


    /**
     * Has to run before doLogin, because doLogin and createChat use mMessageListener.
     */
    private void doInit() {
        initProvider();
        initListener();
    }

    private void doConnect() {
        // Security is disabled, SASL is enabled, and Smack's own automatic reconnection is off, so
        // only this class reconnects. The roster is not loaded at login, but presence is sent.
        ConnectionConfiguration config = new ConnectionConfiguration(ip, port);

        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        config.setKeystoreType("bks");
        config.setSASLAuthenticationEnabled(true);
        config.setReconnectionAllowed(false);
        config.setNotMatchingDomainCheckEnabled(true);
        config.setRosterLoadedAtLogin(false);
        config.setSendPresence(true);
        config.setDebuggerEnabled(false);
        config.setServiceName(domain);

        // Both settings are global Smack defaults: a 240 s ping interval for PingManager, and a
        // packet reply timeout of MESSAGE_TIMEOUT (30 s).
        PingManager.setDefaultPingInterval(240);
        SmackConfiguration.setPacketReplyTimeout(MESSAGE_TIMEOUT);

        // The new connection replaces the field without disconnecting any earlier connection
        // object.
        this.mConnection = new XMPPConnection(config);
        try {
            mConnection.connect();
            Logger.i(TAG, "connectioned");
        } catch (XMPPException e) {
            e.printStackTrace();
            Logger.i(TAG, "connection failed");
            // Retry guard: the failed connection is captured, and the retry 3 s later runs only if
            // mConnection still refers to it. A newer doConnect, or a teardown that sets the field
            // to null, therefore ends this retry chain.
            final XMPPConnection failedConnection = mConnection;
            // A Handler built without a looper binds to the current thread. doConnect runs on the
            // IM thread, so the retry runs there too.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mConnection != failedConnection) {
                        return;
                    }
                    Logger.e(TAG, "do reconnect");
                    doConnect();
                }
            }, 3000);
        }
    }

    /**
     * Acts only if the connection is connected. Otherwise neither callback method is called. A
     * null connection throws inside the try and is reported through cb.onError.
     */
    private void doLogin(ArrayList<String> rooms, EMCallback cb) {
        try {
            if (mConnection.isConnected()) {
                // The connection and chat listeners are added each time this path runs.
                mConnection.addConnectionListener(this);
                mChatManager = mConnection.getChatManager();
                mChatManager.addChatListener(this);
                autoGetUserPassWordAndLogin(rooms);
                if (cb != null) {
                    cb.onSuccess();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.i(TAG, "login failed");
            if (cb != null) {
                cb.onError();
            }
        }
    }


    /**
     * Only joined rooms are left and removed from the cache. A cached room that is no longer
     * joined stays in the map.
     */
    private void doLeave(ArrayList<String> rooms) {
        if ((mConnection != null) && mConnection.isConnected() && rooms != null) {
            if (mUserChats != null) {
                for (String room : rooms) {
                    if (mUserChats.containsKey(room)) {
                        MultiUserChat chat = mUserChats.get(room);
                        if (chat.isJoined()) {
                            chat.leave();
                            mUserChats.remove(room);
                        }
                    }
                }
            }
        }
    }


    private void doDisconnect() {
        Logger.i(TAG, "disconnect");
        // Removing the reconnect task first keeps a pending run from opening a new session after
        // logout.
        mHander.removeCallbacks(mReconnectTask);
        try {
            if (mConnection != null) {
                mConnection.removeConnectionListener(this);
                mConnection.disconnect();
                // The room cache is dropped after disconnecting, without leaving each room.
                clearMucChat();
                mConnection = null;
            }

            if (mChats != null) {
                mChats.clear();
                mChats = null;
            }

            if (messageCallback != null) {
                messageCallback.clear();
                // With the map null, callbacks are no longer stored until a later doInit creates a
                // new map. Timers still pending then find no callback.
                messageCallback = null;
            }
            Logger.i(TAG, "logout");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs on the caller's thread. reconnect has already made sure mConnection is not null. If
     * connect returns without a connection, neither callback method is called.
     */
    private void doReconnect(ArrayList<String> rooms, EMCallback callback) {
        if (!mConnection.isConnected()) {
            try {
                mConnection.connect();
                Logger.i("CONNECTION", "connectioned");
                if (mConnection.isConnected()) {
                    autoGetUserPassWordAndLogin(rooms);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onError();
                }
            }
        } else if (mConnection.isConnected()) {
            try {
                autoGetUserPassWordAndLogin(rooms);
                if (callback != null) {
                    callback.onSuccess();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onError();
                }
            }
        }
    }


    /**
     * Receipt for a one-to-one request. From and to are swapped so it goes back to the sender, the
     * body carries the protocol version, and the packet gets a fresh UUID. The original message id
     * is carried in the ReceivedExtension. Nothing is sent unless the session is authenticated.
     */
    private void doSendBack(PacketExtension requestExtension, String from, String to, String id) {
        if (mConnection != null && mConnection.isConnected() && mConnection.isAuthenticated()) {
            Message feedback = new Message();
            feedback.setFrom(to);
            feedback.setTo(from);
            feedback.setBody(VERSION);
            String uuid = UUID.randomUUID().toString();

            feedback.setPacketID(uuid);
            feedback.setType(Message.Type.chat);
            // Defaults to OFFLINE when the extension is none of the three request types checked
            // below.
            String type = OFFLINE;
            if (requestExtension instanceof RequestNBExtension) {
                type = ((RequestNBExtension) requestExtension).getType();
            } else if (requestExtension instanceof RequestExtension) {
                type = ((RequestExtension) requestExtension).getType();
            } else if (requestExtension instanceof RequestInviteExtension) {
                type = ((RequestInviteExtension) requestExtension).getType();
            }
            feedback.addExtension(new ReceivedExtension(id, type, VERSION));
            mConnection.sendPacket(feedback);
        }
    }


    private void doSendGroupBack(PacketExtension requestExtension, String from, String to, String id) {
        if (mConnection != null && mConnection.isConnected() && mConnection.isAuthenticated()) {
            Message feedback = new Message();
            // Removes the resource part of the sender address. For example, "room@host/nick"
            // becomes "room@host", so the receipt goes to the bare room address.
            if(from.indexOf("/")>-1){
                int index = from.indexOf("/");
                from = from.substring(0,index);
            }
            feedback.setFrom(to);
            feedback.setTo(from);
            feedback.setBody(null);
            String uuid = UUID.randomUUID().toString();

            feedback.setPacketID(uuid);
            feedback.setType(Message.Type.groupchat);
            // Defaults to "group". Type, seg and online are copied only from a RequestExtension;
            // other extension types keep the default type and null seg and online.
            String type = "group";
            String seg = null;
            String online = null;
            if (requestExtension instanceof RequestExtension) {
                type = ((RequestExtension) requestExtension).getType();
                seg = ((RequestExtension) requestExtension).getSeg();
                online = ((RequestExtension) requestExtension).getOnline();
            }

            feedback.addExtension(new ReceivedExtension(id, type, VERSION, seg, online));
            mConnection.sendPacket(feedback);
        }
    }


    /**
     * 添加消息回执Provider
     */
    private void initProvider() {
        // Registers parsers by element name and namespace. The same "request" element maps to
        // three different providers depending on its namespace, and "group" to two.
        // ProviderManager is global, so each doInit registers these pairs again.
        ProviderManager.getInstance().addExtensionProvider("request", "urn:xmpp:receiptshide",
                new RequestInviteExtensionProvider());
        ProviderManager.getInstance().addExtensionProvider("request", "urn:xmpp:receipts",
                new RequestExtensionProvider());
        ProviderManager.getInstance().addExtensionProvider("request", "urn:xmpp:clientreceipts",
                new RequestNBExtensionProvider());
        ProviderManager.getInstance().addExtensionProvider("received", "urn:xmpp:receipts",
                new ReceivedExtensionProvider());
        ProviderManager.getInstance().addExtensionProvider("delay", "urn:xmpp:delay",
                new DelayExtensionProvider());
        // Parses ping IQs, which PingManager uses for the keep-alive that ends in pingFailed.
        ProviderManager.getInstance().addIQProvider("ping", "urn:xmpp:ping",
                new PingProvider());
        ProviderManager.getInstance().addExtensionProvider("group","urn:xmpp:kickgroupm",new GroupKickExtensionProvider());
        ProviderManager.getInstance().addExtensionProvider("group","urn:xmpp:addgroupm",new GroupAddExtensionProvider());
    }

    private void initListener() {
        // New listeners are made on each doInit. The callback map is kept if it already exists, so
        // pending callbacks survive the doInit that a reconnect runs.
        userListener = new MucUserListener();
        mMessageListener = new IMMessageListener();
        if (messageCallback == null) {
            messageCallback = new HashMap<String, IMCallBack>();
        }
    }


    /**
     * If the shared room map is null, getGroupChat is called to create it, joining the room as a
     * side effect. It returns false if that throws, and otherwise whether the room is cached.
     */
    private boolean isMucActive(String room) {
        boolean enter = false;
        if (mUserChats == null) {

            try {
                MultiUserChat multiUserChat = getGroupChat(room);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

        }

        enter = mUserChats.containsKey(room);
        return enter;
    }

    /**
     * Returns the cached room and rejoins it under the username if it was left. Otherwise it
     * creates, joins and then caches the room. Because join comes before put, a failed join throws
     * and leaves the room uncached. Listeners are attached only when the room is first created.
     */
    private MultiUserChat getGroupChat(String room) throws Exception {
        Logger.i(TAG, room);

        if (mUserChats == null) {
            mUserChats = new HashMap<String, MultiUserChat>();
        }
        MultiUserChat multiUserChat;
        if (mUserChats.containsKey(room)) {
            Logger.i(TAG, "contains " + room);
            multiUserChat = mUserChats.get(room);
            if (!multiUserChat.isJoined()) {
                multiUserChat.join(username);
            }
        } else {
            Logger.i(TAG, "not contains " + room);
            multiUserChat = new MultiUserChat(mConnection, room);
            multiUserChat.join(username);
            multiUserChat.addParticipantStatusListener(new MucUserListener());
            mUserChats.put(room, multiUserChat);
            multiUserChat.addMessageListener(new IMMucMessageListener());
        }
        return multiUserChat;
    }


    /**
     * Does nothing unless connected and both username and password are non-empty. Login is skipped
     * when already authenticated, so the reconnect paths can call this again safely. Rooms are
     * then joined and "available" presence is sent.
     */
    private void autoGetUserPassWordAndLogin(ArrayList<String> rooms) throws Exception {
        if ((mConnection != null) && mConnection.isConnected()) {
            if (username != null && !username.equals("") &&
                    password != null && !password.equals("")) {
                if (!mConnection.isAuthenticated()) {

                    mConnection.login(username, password, resource);
                }
                Logger.i(TAG, "login");

                if (rooms != null && rooms.size() != 0) {
                    initGroupchat(rooms);

                }

                Presence presence = new Presence(Presence.Type.available);
                presence.setMode(Presence.Mode.available);
                mConnection.sendPacket(presence);
                PingManager pingManager = PingManager.getInstanceFor(mConnection);

                // A failed ping is handled like a connection dropped on error, which starts the
                // teardown and reconnect path. Each call registers another such listener.
                pingManager.registerPingFailedListener(new PingFailedListener() {
                    @Override
                    public void pingFailed() {
                        connectionClosedOnError(new XMPPException());
                    }
                });
            }
        }


    }


    /**
     * Rooms are joined in order. The first failure throws out of the loop, so later rooms stay
     * unjoined.
     */
    private void initGroupchat(ArrayList<String> rooms) throws Exception {
        if (rooms != null && mConnection != null) {
            for (String room : rooms) {
                getGroupChat(room);
            }
        }
    }

    private void clearMucChat() {
        try {
            if (mUserChats != null) {
                mUserChats.clear();
                mUserChats = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The id is the recipient. When there is no chat manager, null is returned and nothing is
     * cached, so a later call can try again.
     */
    private Chat createChat(String id) {
        if (mChats == null) {
            mChats = new HashMap<String, Chat>();
        }

        Chat chat = null;
        if (mChats.containsKey(id)) {
            chat = mChats.get(id);
        } else {
            if (mChatManager != null) {
                chat = mChatManager.createChat(id, mMessageListener);
                mChats.put(id, chat);
            }
        }
        return chat;
    }


    /**
     * 注册消息超时回调
     *
     * @param msgId
     */
    private void RegisterTimeoutCallback(final String msgId) {
        // Runs on the IM thread after MESSAGE_TIMEOUT. The callback is read when the timer fires,
        // so one removed earlier is not reported. The removal that follows is done through
        // IMService's static method, not through this instance's map.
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
    public void connectionClosed() {
        Logger.i(TAG, "connectionClosed");
        clearMucChat();
    }

    @Override
    public void connectionClosedOnError(final Exception e) {
        String reason = e.getMessage();
        Logger.i(TAG, "connectionClosedOnError: " + reason);

        // a "conflict" error means another login took over; no reconnect then
        if (e == null || StringUtil.empty(reason) || !reason.contains("conflict")) {
            clearMucChat();
            boolean isNetWorkConnected = CommonUtils.isNetWorkConnected(RRTApplication.getInstance().getApplicationContext());
            if (isNetWorkConnected) {
                clearMucChat();
                // Full teardown before reconnecting: the chat cache, the connection and this
                // listener are all dropped, so the task starts from a fresh connection.
                if (mChats != null) {
                    mChats.clear();
                    mChats = null;
                }
                if (mConnection != null) {
                    mConnection.removeConnectionListener(this);
                    mConnection.disconnect();
                    mConnection = null;
                }

                // Any earlier reconnect task is removed first, so two retry loops never run
                // together.
                mHander.removeCallbacks(mReconnectTask);
                // Each run repeats the whole setup on the IM thread: it calls doInit, then
                // doConnect, rebuilds the room list from the stored groups, then calls doLogin
                // without a callback. Example: with the server down, doConnect fails, doLogin sees
                // no connection, and the task reposts itself after 3000 ms.
                mReconnectTask = new Runnable() {
                    @Override
                    public void run() {
                        Logger.i(TAG, "try to reconnect");
                        doInit();
                        doConnect();
                        Context context = RRTApplication.getInstance().getApplicationContext();
                        List<GroupInfo> groups = GroupManager.getInstance(context).getGroupList();
                        ArrayList<String> rooms = new ArrayList<String>();
                        for (GroupInfo groupInfo : groups) {
                            String room = groupInfo.getGroupJid();
                            rooms.add(room);
                        }

                        try {
                            doLogin(rooms, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Repeats every 3 s until a connection exists and is authenticated.
                        if (mConnection == null || !mConnection.isAuthenticated()) {
                            mHander.postDelayed(this, 3000);
                        }
                    }
                };
                mHander.post(mReconnectTask);
            }
        }


        // Sent in every case, including a "conflict", with code 1 and the error text as "reason".
        Intent intent = new Intent("com.brilera.isp.action.IM");
        intent.putExtra("code", 1);
        intent.putExtra("reason", reason);
        Context context = RRTApplication.getInstance().getApplicationContext();
        context.sendOrderedBroadcast(intent, null);
    }

    @Override
    public void reconnectingIn(int seconds) {
        Logger.i(TAG, "reconnectingIn");
    }

    @Override
    public void reconnectionSuccessful() {
        Logger.i(TAG, "reconnectionSuccessful");
    }

    @Override
    public void reconnectionFailed(Exception e) {
        Logger.i(TAG, "reconnectionFailed");
    }

    @Override
    public void chatCreated(Chat chat, boolean createdLocally) {
        if (!createdLocally) {
            chat.addMessageListener(mMessageListener);
        }
    }


    /**
     * Returns null when the map does not exist, for example after disconnect.
     */
    public IMCallBack getMessageCallback(String key) {
        if (messageCallback != null) {
            return messageCallback.get(key);
        } else {
            return null;
        }
    }

    /**
     * Does nothing while the map is null, that is before init or after disconnect.
     */
    public void setMessageCallback(String key, IMCallBack cb) {
        if (messageCallback != null) {
            messageCallback.put(key, cb);
        }
    }

    public void removeMessageCallback(String key) {
        if (messageCallback != null) {
            messageCallback.remove(key);
        }
    }

    /**
     * Logs joins, leaves and kicks. All other participant events are ignored.
     */
    class MucUserListener implements ParticipantStatusListener {

        @Override
        public void joined(String participant) {
            Logger.d("nick", "joined:" + participant);
        }

        @Override
        public void left(String participant) {
            Logger.d("nick", "left:" + participant);
        }

        @Override
        public void kicked(String participant, String actor, String reason) {
            Logger.d("nick", "kicked:" + participant);
        }

        @Override
        public void voiceGranted(String participant) {

        }

        @Override
        public void voiceRevoked(String participant) {

        }

        @Override
        public void banned(String participant, String actor, String reason) {

        }

        @Override
        public void membershipGranted(String participant) {

        }

        @Override
        public void membershipRevoked(String participant) {

        }

        @Override
        public void moderatorGranted(String participant) {

        }

        @Override
        public void moderatorRevoked(String participant) {

        }

        @Override
        public void ownershipGranted(String participant) {

        }

        @Override
        public void ownershipRevoked(String participant) {

        }

        @Override
        public void adminGranted(String participant) {

        }

        @Override
        public void adminRevoked(String participant) {

        }

        @Override
        public void nicknameChanged(String participant, String newNickname) {

        }

    }


}
