/*
 * Wraps one Smack XMPP connection for one account and carries one-to-one and group chat messages
 * over it. init must run first: it builds the configuration and opens the socket, and login then
 * registers this object as connection and chat listener and authenticates through
 * autoGetUserPassWordAndLogin. That method joins the given rooms, announces available presence and
 * hooks ping failures. One-to-one sends go through Chat objects cached by createChat, and group
 * sends go through MultiUserChat objects cached by getGroupChat in a static map. That map is
 * shared by every instance and read by the MucMessageListener tasks polling each room. Outcomes
 * are reported to the IMStatusListener, which init and login call on failure, so it must be set
 * before either runs.
 */
package com.brilera.isp.messages.iminterface;

import com.brilera.isp.messages.GroupInfo;
import com.brilera.isp.messages.ISPMucMessageListenerManager;
import com.brilera.isp.im.extention.DelayExtension;
import com.brilera.isp.im.extention.DelayExtensionProvider;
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
import com.brilera.isp.util.concurrent.AbstractRunnableTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.MessageListener;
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
 * XMPP 连接  消息传递
 */
public class IMConnectionImpl implements ChatManagerListener, ConnectionListener, IMConnectionInterface, IMMessageManagerInterface {

    public static final String TAG = IMConnectionImpl.class.getSimpleName();
    /**
     * Kept so that reconnect can rebuild the connection through init with the same debugger
     * setting after logout has dropped it.
     */
    private boolean isdebug;
    private XMPPConnection mConnection = null;
    private ChatManager mChatManager = null;
    /**
     * One-to-one chats keyed by the peer id passed to the send methods; null until the first send
     * and reset to null by logout.
     */
    private HashMap<String, Chat> mChats = null;
    /**
     * Static, so every instance and every MucMessageListener task sees the same room map; null
     * until getGroupChat first runs and set back to null by clearMucChat, which makes the polling
     * tasks stop.
     */
    private static HashMap<String, MultiUserChat> mUserChats = null;
    /**
     * Given to each Chat when createChat builds it and to each chat opened by a peer in
     * chatCreated, so it must be set before the first chat exists to take effect on that chat.
     */
    private MessageListener mMessageListener;
    private IMStatusListener myIMStatusListener;
    private IMGroupMemStatusListener groupMemStatusListener;
    public final String ONLINE = "online";
    public final String OFFLINE = "offline";
    public final String VERSION = "1.0.0";
    private String username = "";
    private String password = "";
    /**
     * Milliseconds each MucMessageListener waits in nextMessage, set to 60,000 in the constructor,
     * so a task rechecks its room at least once a minute.
     */
    private int timeout;
    /**
     * A single instance is added to every newly joined room, so membership events from all rooms
     * reach the same group-member listener.
     */
    private final MucUserListener userListener;
    private ISPMucMessageListenerManager mucMessageListenerManager;
    private String mImIp;
    private String mImdomain;
    private int port;
    private String mresource;

    /**
     * 设置消息监听器
     */
    public void setMessageListener(
            MessageListener mMessageListener) {
        this.mMessageListener = mMessageListener;
    }

    /**
     * 设置自己当前的状态
     */
    public void setMyIMStatusListener(IMStatusListener myIMStatusListener) {
        this.myIMStatusListener = myIMStatusListener;
    }

    /**
     * 设置其他账号当前状态
     */
    public void setGroupMemStatusListener(IMGroupMemStatusListener groupMemStatusListener) {
        this.groupMemStatusListener = groupMemStatusListener;
    }

    /***
     * 设置多人聊天室 消息监听器管理器  包括监听器和报告 发送 已读 等报告
     */
    public void setMucMessageListenerManager(ISPMucMessageListenerManager mucMessageListenerManager) {
        this.mucMessageListenerManager = mucMessageListenerManager;
    }


    /**
     * Builds no connection; it only stores the settings and registers the packet extension
     * providers in Smack's global ProviderManager, so this registration runs again for each new
     * instance.
     */
    public IMConnectionImpl(String ip, int port, String username, String password, String res, String serviceName) {
        this.username = username;
        this.password = password;
        timeout = 1000 * 60;
        initProvider();
        userListener = new MucUserListener();
        this.mImIp = ip;
        this.mImdomain = serviceName;
        this.port = port;
        this.mresource = res;
    }

    @Override
    public boolean isLogin() {
        // All three checks are needed: a connected socket that has not yet authenticated must not
        // count as logged in for the send methods.
        return mConnection != null && mConnection.isConnected() && mConnection.isAuthenticated();
    }

    @Override
    public boolean isJoin(String ispid) {
        // True only when the room id is a key of the shared map; when the map is still null, the
        // check first tries to join the room through isMucActive.
        return isMucActive(ispid);
    }


    @Override
    public void login(ArrayList<GroupInfo> groupInfos) {
        // Needs init to have run, because mConnection is used without a null check. Listeners are
        // registered before authentication so that events from the login itself reach this object.
        // Old room listener tasks are freed so that the rooms joined next each start one new task.
        // When the socket is not connected nothing happens and no status is reported.
        try {
            if (mConnection.isConnected()) {
                mConnection.addConnectionListener(this);
                mChatManager = mConnection.getChatManager();
                mChatManager.addChatListener(this);
                mucMessageListenerManager.freeListener();
                autoGetUserPassWordAndLogin(groupInfos);
            }
        } catch (Exception e) {
            e.printStackTrace();
            myIMStatusListener.Iamoffline(IMStatusListener.LOGINERROR);
        }
    }

    /***
     * 获取我所加入的群
     */
    public void initGroupchat(ArrayList<GroupInfo> groupInfos) {
        // Returns without a callback when either is null, so no room is joined.
        if (groupInfos == null || mConnection == null) return;
        Iterator<GroupInfo> iterator = groupInfos.iterator();
        // The worker pool is sized by the group count before any room is joined.
        mucMessageListenerManager.initWorker(groupInfos.size());

        while (iterator.hasNext()) {
            GroupInfo room = iterator.next();
            // The returned room is not used here; each failure has already been reported as
            // GROUPERROR inside getGroupChat.
            getGroupChat(room.getGrid());
        }
    }

    /***
     * 根据群id获取一个群
     */
    private MultiUserChat getGroupChat(String roomID) {
        MultiUserChat userChat = null;
        if (mUserChats == null) {
            mUserChats = new HashMap<String, MultiUserChat>();
        }
        // A cached room that is no longer joined is joined again; if that fails it is reported as
        // a group error and returned as null.
        if (mUserChats.containsKey(roomID)) {
            userChat = mUserChats.get(roomID);
            if (!userChat.isJoined()) {
                try {
                    userChat.join(username);
                } catch (Exception e) {
                    e.printStackTrace();
                    myIMStatusListener.Iamoffline(IMStatusListener.GROUPERROR);
                    userChat = null;
                }
            }
        } else {
            try {
                userChat = new MultiUserChat(mConnection, roomID);
                userChat.join(username);
                // The room enters the map only after join succeeds, so a failed first join leaves
                // no entry and the next call tries again from scratch. The participant listener
                // and the polling task are attached only on this first path, never on a rejoin.
                mUserChats.put(roomID, userChat);
                userChat.addParticipantStatusListener(userListener);

                mucMessageListenerManager.listenerMuc(new MucMessageListener(roomID));
            } catch (XMPPException e) {
                e.printStackTrace();
                myIMStatusListener.Iamoffline(IMStatusListener.GROUPERROR);
                userChat = null;
            } catch (Exception e) {
                e.printStackTrace();
                myIMStatusListener.Iamoffline(IMStatusListener.GROUPERROR);
                userChat = null;
            }
        }
        return userChat;
    }

    /***
     * 监听多人聊天消息
     */
    public class MucMessageListener extends AbstractRunnableTask {
        private String room;

        MucMessageListener(String room) {
            this.room = room;
        }

        @Override
        public void execute() throws Exception {
            // The loop ends through interruption, or when the room is no longer in the map. An
            // exception is printed and the loop continues.
            while (!isInterrupted()) {
                try {
                    // A local copy lets the null check and the lookup see the same map even if
                    // clearMucChat nulls the static field in between.
                    HashMap<String, MultiUserChat> chats = mUserChats;
                    MultiUserChat chat = chats == null ? null : chats.get(room);
                    if (chat == null) {
                        return;
                    }
                    // Blocks up to timeout milliseconds and yields null when nothing arrived, so
                    // an idle room just loops back to the checks.
                    Message message = chat.nextMessage(timeout);
                    if (message != null) {
                        mucMessageListenerManager.processMessage(message);
                    }
                    if (!isMucActive(room)) {
                        interrupt();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /***
     * 检查群是否激活，如果不激活直接退出消息监听
     */
    private boolean isMucActive(String room) {
        // With no map yet, getGroupChat builds it and attempts a join, so this check can itself
        // join the room; the answer is whether the room ended up in the map.
        if (mUserChats == null) {
            getGroupChat(room);
        }
        return mUserChats.containsKey(room);
    }


    /***
     * 登陆
     */
    private void autoGetUserPassWordAndLogin(ArrayList<GroupInfo> groupInfos) {
        // Both early returns leave the listener without any online or offline callback.
        if (mConnection == null || !mConnection.isConnected()) {
            return;
        }
        if (username == null || username.equals("")
                || password == null || password.equals("")) {
            return;
        }
        try {
            // The order matters: rooms can be joined only after authentication, and Iamonline is
            // reported only after presence is sent and the ping hook is in place. Any failure
            // along the way is reported as LOGINERROR instead.
            mConnection.login(username, password, mresource);
            Logger.logI("CONNECTION", "login");
            if (groupInfos != null) {
                initGroupchat(groupInfos);
            }
            Presence presence = new Presence(Presence.Type.available);
            presence.setMode(Presence.Mode.available);
            mConnection.sendPacket(presence);
            PingManager.getInstanceFor(mConnection).registerPingFailedListener(new PingFailedListener() {
                @Override
                public void pingFailed() {
                    // The plain XMPPException carries no "conflict" text, so a ping failure is
                    // always reported as CONNECTIONERROR and never as a forced logout.
                    connectionClosedOnError(new XMPPException());
                }
            });
            myIMStatusListener.Iamonline();
        } catch (XMPPException e) {
            myIMStatusListener.Iamoffline(IMStatusListener.LOGINERROR);
            e.printStackTrace();
        } catch (Exception e) {
            myIMStatusListener.Iamoffline(IMStatusListener.LOGINERROR);
            e.printStackTrace();
        }
    }


    /***
     * 清理多人聊天
     */
    void clearMucChat(boolean clearmessageListenerManager) {
        // Nulling the map rather than only clearing it makes each MucMessageListener return the
        // next time it reads the map, and makes the next getGroupChat rebuild the map and rejoin
        // rooms.
        try {
            if (mUserChats != null) {
                if (clearmessageListenerManager && mucMessageListenerManager != null) {
                    mucMessageListenerManager.freeListener();
                }
                mUserChats.clear();
                mUserChats = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logout(boolean clearmessageListenerManager) {
        try {
            if (mConnection != null) {
                // The listener is removed before disconnecting so that closing the socket does not
                // reach connectionClosedOnError and report an offline status. Nulling mConnection
                // sends the next reconnect down the full init and login path.
                mConnection.removeConnectionListener(this);
                mConnection.disconnect();
                mConnection = null;
            }
            clearMucChat(clearmessageListenerManager);
            if (mChats != null) {
                mChats.clear();
                mChats = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reconnect(ArrayList<GroupInfo> groupInfos) {
        // With a connection that still exists but is down, only the socket is reopened and the
        // account logged in again, since the listeners from the earlier login are still
        // registered. Failures on this path are printed with no status callback.
        if (mConnection != null) {
            if (!mConnection.isConnected()) {
                try {
                    mConnection.connect();
                    Logger.logI("CONNECTION", "connectioned");
                    if (mConnection.isConnected()) {
                        autoGetUserPassWordAndLogin(groupInfos);
                    }
                } catch (XMPPException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // After logout mConnection is null, so the connection is rebuilt with the saved debug
            // flag and login registers the listeners again.
            init(isdebug);
            login(groupInfos);
        }
    }

    /***
     * 加载协议
     */
    private void initProvider() {
        //请求带隐藏其他成员的回执
        ProviderManager.getInstance().addExtensionProvider("request", "urn:xmpp:receiptshide", new RequestInviteExtensionProvider());
        //请求带其他成员的回执
        ProviderManager.getInstance().addExtensionProvider("request", "urn:xmpp:receipts", new RequestExtensionProvider());
        //客户端回执请求
        ProviderManager.getInstance().addExtensionProvider("request", "urn:xmpp:clientreceipts", new RequestNBExtensionProvider());
        //收到
        ProviderManager.getInstance().addExtensionProvider("received", "urn:xmpp:receipts", new ReceivedExtensionProvider());
        //延迟消息
        ProviderManager.getInstance().addExtensionProvider("delay", "urn:xmpp:delay", new DelayExtensionProvider());

        // Lets Smack parse ping IQs, which the PingManager used in init and at login relies on.
        ProviderManager.getInstance().addIQProvider("ping", "urn:xmpp:ping", new PingProvider());
    }


    @Override
    public void init(boolean isdebug) {
        // Reconnection is disabled in the configuration, so recovery after a dropped connection
        // goes through reconnect rather than through Smack itself.
        this.isdebug = isdebug;
        ConnectionConfiguration config = new ConnectionConfiguration(mImIp, port);
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
        config.setKeystoreType("bks");
        config.setSASLAuthenticationEnabled(true);
        config.setReconnectionAllowed(false);
        config.setNotMatchingDomainCheckEnabled(true);
        config.setRosterLoadedAtLogin(false);
        config.setSendPresence(true);
        config.setDebuggerEnabled(isdebug);
        config.setServiceName(mImdomain);
        // A static default, set before the connection and its PingManager are created.
        PingManager.setDefaultPingInterval(240);

        // If connect fails, mConnection stays non-null but unconnected: login then does nothing,
        // and reconnect takes its plain connect path.
        mConnection = new XMPPConnection(config);
        try {
            mConnection.connect();

            Logger.logI("CONNECTION", "connectioned");

        } catch (XMPPException e) {
            myIMStatusListener.Iamoffline(IMStatusListener.CONNECTIONERROR);

            e.printStackTrace();
        } catch (Exception e) {
            myIMStatusListener.Iamoffline(IMStatusListener.CONNECTIONERROR);
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error) {

    }

    @Override
    public boolean sendTextMessage(String ispmessageid, String ispid, String jsonstring) {
        Chat chat;
        try {
            if (!isLogin()) {
                return false;
            }
            chat = createChat(ispid);
            if (chat != null) {
                Message m = new Message();
                m.setBody(jsonstring);
                m.setPacketID(ispmessageid);
                m.addExtension(new RequestExtension(ONLINE, VERSION));
                m.setType(Message.Type.chat);
                String ts = DateFormatUtils.dateLongToString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
                DelayExtension delayextension = new DelayExtension(ts);
                m.addExtension(delayextension);
                chat.sendMessage(m);
                return true;
            }
        } catch (XMPPException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean resendTextMessage(String ispid, String jsonstring, String ispmessageid) {
        Chat chat;
        try {
            if (isLogin()) {
                chat = createChat(ispid);
                if (chat != null) {
                    Message m = new Message();
                    m.setBody(jsonstring);
                    m.setPacketID(ispmessageid);
                    m.addExtension(new RequestExtension(ONLINE, VERSION));
                    m.setType(Message.Type.chat);
                    String ts = DateFormatUtils.dateLongToString(System.currentTimeMillis(),
                            "yyyy-MM-dd HH:mm:ss");
                    DelayExtension delayextension = new DelayExtension(ts);
                    m.addExtension(delayextension);
                    chat.sendMessage(m);
                    return true;
                }
            }
        } catch (XMPPException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean resendGroupTextMessage(String ispmessageid, String ispid, String jsonstring) {
        MultiUserChat userChat;
        if (isLogin()) {
            userChat = getGroupChat(ispid);
            if (userChat != null) {
                if (userChat.isJoined()) {
                    try {
                        Message m = userChat.createMessage();
                        m.setBody(jsonstring);
                        m.setFrom(username);
                        m.setPacketID(ispmessageid);
                        userChat.sendMessage(m);
                        return true;
                    } catch (XMPPException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean sendGroupTextMessage(String ispmessageid, String ispid, String jsonstring) {
        MultiUserChat userChat;
        try {
            // Returns true once the message is sent to a joined room.
            if (mConnection != null && mConnection.isConnected() && mConnection.isAuthenticated()) {
                userChat = getGroupChat(ispid);
                if (userChat != null) {
                    if (userChat.isJoined()) {
                        Message m = userChat.createMessage();
                        m.setBody(jsonstring);
                        m.setFrom(username);
                        m.setPacketID(ispmessageid);
                        userChat.sendMessage(m);
                        return true;
                    }
                }
            }
        } catch (XMPPException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean resendFileMessage(String ispid, String jsonstring, String ispmessageid) {
        Chat chat;
        try {
            if (isLogin()) {
                chat = createChat(ispid);
                if (chat != null) {
                    Message m = new Message();
                    m.setBody(jsonstring);
                    m.setPacketID(ispmessageid);
                    m.addExtension(new RequestExtension(ONLINE, VERSION));
                    m.setType(Message.Type.chat);
                    String ts = DateFormatUtils.dateLongToString(System.currentTimeMillis(),
                            "yyyy-MM-dd HH:mm:ss");
                    DelayExtension delayextension = new DelayExtension(ts);
                    m.addExtension(delayextension);
                    chat.sendMessage(m);
                    return true;
                }
            }
        } catch (XMPPException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean resendGroupFileMessage(String ispmessageid, String ispid, String jsonstring) {
        MultiUserChat userChat;
        if (isLogin()) {
            userChat = getGroupChat(ispid);
            if (userChat != null) {
                if (userChat.isJoined()) {
                    try {
                        Message m = userChat.createMessage();
                        m.setBody(jsonstring);
                        m.setFrom(username);
                        m.setPacketID(ispmessageid);
                        userChat.sendMessage(m);
                        return true;
                    } catch (XMPPException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean sendFileMessage(String ispmessageid, String ispid, String jsonstring) {
        Chat chat;
        try {
            if (isLogin()) {
                chat = createChat(ispid);
                if (chat != null) {
                    Message m = new Message();
                    m.setBody(jsonstring);
                    m.setPacketID(ispmessageid);
                    m.addExtension(new RequestExtension(ONLINE, VERSION));
                    m.setType(Message.Type.chat);
                    String ts = DateFormatUtils.dateLongToString(System.currentTimeMillis(),
                            "yyyy-MM-dd HH:mm:ss");
                    DelayExtension delayextension = new DelayExtension(ts);
                    m.addExtension(delayextension);
                    chat.sendMessage(m);
                    return true;
                }
            }
        } catch (XMPPException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean sendGroupFileMessage(String ispmessageid, String ispid, String jsonstring) {
        MultiUserChat userChat;
        try {
            // As with sendGroupTextMessage, true is returned once the message is sent.
            if (mConnection != null && mConnection.isConnected() && mConnection.isAuthenticated()) {
                userChat = getGroupChat(ispid);
                if (userChat != null) {
                    if (userChat.isJoined()) {
                        Message m = userChat.createMessage();
                        m.setBody(jsonstring);
                        m.setFrom(username);
                        m.setPacketID(ispmessageid);
                        userChat.sendMessage(m);
                        return true;
                    }
                }

            }

        } catch (XMPPException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 创建消息会话
     */
    private Chat createChat(String ispid) {
        // The listener is bound when the chat is first created, so a later setMessageListener does
        // not change cached chats. While mChatManager is null nothing is cached, so a call after
        // login creates the chat normally.
        Chat chat = null;
        if (mChats == null) mChats = new HashMap<String, Chat>();

        if (mChats.containsKey(ispid)) {
            chat = mChats.get(ispid);
        } else {
            if (mChatManager != null) {
                chat = mChatManager.createChat(ispid, mMessageListener);
                mChats.put(ispid, chat);
            }
        }
        return chat;
    }

    @Override
    public void sendBack(PacketExtension pe, String userid, String currentisqID, String ispmessageid) {
        if (mConnection != null && mConnection.isConnected() && mConnection.isAuthenticated()) {
            Message feedback = new Message();
            feedback.setFrom(currentisqID);
            feedback.setTo(userid);
            feedback.setBody(VERSION);
            String randompacketid = UUID.randomUUID().toString();
            feedback.setPacketID(randompacketid);
            feedback.setType(Message.Type.chat);
            String type = OFFLINE;
            if (pe instanceof RequestNBExtension) {
                type = ((RequestNBExtension) pe).getType();
            } else if (pe instanceof RequestExtension) {
                type = ((RequestExtension) pe).getType();
            } else if (pe instanceof RequestInviteExtension) {
                type = ((RequestInviteExtension) pe).getType();
            }
            feedback.addExtension(new ReceivedExtension(ispmessageid, type, VERSION));
            mConnection.sendPacket(feedback);

        }
    }

    @Override
    public void sendGroupBack(PacketExtension pe, String userid, String currentisqID, String ispmessageid) {
        if (mConnection != null && mConnection.isConnected() && mConnection.isAuthenticated()) {

            Message feedback = new Message();
            // Drops the resource so the receipt goes to the bare address, e.g. "x@y/z" becomes
            // "x@y".
            if (userid.indexOf("/") > -1) {
                int index = userid.indexOf("/");
                userid = userid.substring(0, index);
            }
            feedback.setFrom(currentisqID);
            feedback.setTo(userid);
            feedback.setBody(null);
            String randompacketid = UUID.randomUUID().toString();
            feedback.setPacketID(randompacketid);
            feedback.setType(Message.Type.groupchat);
            // Defaults are "group" with null seg and online; only a RequestExtension replaces all
            // three.
            String type = "group";
            String seg = null;
            String online = null;
            if (pe instanceof RequestExtension) {
                type = ((RequestExtension) pe).getType();
                seg = ((RequestExtension) pe).getSeg();
                online = ((RequestExtension) pe).getOnline();
            }
            feedback.addExtension(new ReceivedExtension(ispmessageid, type, VERSION, seg, online));
            mConnection.sendPacket(feedback);
        }
    }

    @Override
    public void connectionClosed() {
        Logger.logI(TAG, "connectionClosed");
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        Logger.logI(TAG, "connectionClosedOnError");
        // The choice rests on the exception text: any error whose string contains "conflict" is
        // reported as a forced logout through onForcereferral, and everything else as
        // CONNECTIONERROR.
        if (e.toString().indexOf("conflict") > -1) {
            myIMStatusListener.onForcereferral();
        } else {
            myIMStatusListener.Iamoffline(IMStatusListener.CONNECTIONERROR);
        }
    }

    @Override
    public void reconnectingIn(int seconds) {
        Logger.logI(TAG, "reconnectingIn");
    }

    @Override
    public void reconnectionSuccessful() {
        Logger.logI(TAG, "reconnectionSuccessful");
        try {
            myIMStatusListener.Iamonline();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reconnectionFailed(Exception e) {
        Logger.logI(TAG, "reconnectionFailed");
    }

    @Override
    public void chatCreated(Chat chat, boolean createdLocally) {
        // Chats created here by createChat already got the listener at creation, so only chats
        // opened by the peer need it added. Those chats are not put into mChats.
        if (!createdLocally) {
            chat.addMessageListener(mMessageListener);
        }
    }

    /**
     * 监听群人员
     */
    class MucUserListener implements ParticipantStatusListener {

        @Override
        public void adminGranted(String participant) {
        }

        @Override
        public void adminRevoked(String participant) {
        }

        @Override
        public void banned(String participant, String actor, String reason) {
            // Banned and kicked events are only logged; neither reaches groupMemStatusListener.
            Logger.logI(TAG, "banned" + participant);
        }

        @Override
        public void joined(String participant) {
            // The text after the first "/" of the occupant address is passed on, e.g.
            // "room@svc/nick" yields "nick"; an address without "/" is ignored.
            int index = participant.indexOf("/");
            if (index > -1) {
                String userString = participant.substring(index + 1);
                groupMemStatusListener.onUserjoined(userString);
            }
        }

        @Override
        public void kicked(String participant, String actor, String reason) {
            Logger.logI(TAG, "kick" + participant);

        }

        @Override
        public void left(String participant) {
            // Same extraction as joined; the departure goes to onUserlived.
            int index = participant.indexOf("/");
            if (index > -1) {
                String userString = participant.substring(index + 1);
                groupMemStatusListener.onUserlived(userString);
            }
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
        public void nicknameChanged(String participant, String newNickname) {
        }

        @Override
        public void ownershipGranted(String participant) {
        }

        @Override
        public void ownershipRevoked(String participant) {
        }

        @Override
        public void voiceGranted(String participant) {
        }

        @Override
        public void voiceRevoked(String participant) {
        }

    }

}
