package com.brilera.isp.ui.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.brilera.isp.R;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.db.entity.MessageInfo;
import com.brilera.isp.im.XmppConnService;
import com.brilera.isp.im.XmppConnectionManager;
import com.brilera.isp.im.extention.RequestExtension;
import com.brilera.isp.manager.chat.ChatManager;
import com.brilera.isp.manager.chat.Conversation;
import com.brilera.isp.ui.activity.commonInfo.CampusBulletinActivity;
import com.brilera.isp.ui.activity.my.ScreenTestSupport;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;
import java.util.UUID;

import stubs.server.HttpStub;
import stubs.server.MqttBroker;
import stubs.server.StubSettings;
import stubs.server.XmppServer;

/**
 * Chat over the XMPP replacement: the app runs as teacher1 (10001); the other user, student1 (10002),
 * is a plain Smack client on the same server.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ChatTest {

    private static final String PEER = "10002@school.im";

    private HttpStub http;
    private XmppServer xmpp;
    private MqttBroker mqtt;
    private XMPPConnection peer;

    @Before
    public void setUp() throws Exception {
        http = HttpStub.start();
        xmpp = new XmppServer(http.data().imDomain());
        xmpp.start();
        mqtt = new MqttBroker();
        mqtt.start();
        http.connect(xmpp, mqtt);
        StubSettings.apply(http);
        ScreenTestSupport.login(http, "teacher1", "teach123");
        Robolectric.buildService(XmppConnService.class).create().startCommand(0, 1);
        ScreenTestSupport.waitFor(() -> XmppConnectionManager.getInstance().isAuthenticated());
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", xmpp.getPort(), "school.im");
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        peer = new XMPPConnection(config);
        peer.connect();
        peer.login("10002", "im10002", "android");
    }

    @After
    public void tearDown() throws Exception {
        if (peer != null) {
            peer.disconnect();
        }
        XmppConnectionManager.getInstance().doExistThread();
        xmpp.stop();
        mqtt.stop();
        http.stop();
    }

    private ActivityController<ChattingActivity> openChat() {
        Intent intent = new Intent(RRTApplication.getInstance(), ChattingActivity.class);
        intent.putExtra("chatType", "1");
        intent.putExtra("chatJid", PEER);
        intent.putExtra("chatId", "10002");
        intent.putExtra("chatTitle", "Zhang Wei");
        return Robolectric.buildActivity(ChattingActivity.class, intent).setup();
    }

    private static ListView list(ChattingActivity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.list)).getRefreshableView();
    }

    private Conversation conversationWithPeer() {
        String session = RRTApplication.getInstance().getJid() + PEER;
        return ChatManager.getInstance(RRTApplication.getInstance()).getConversation("Zhang Wei", session, false);
    }

    private void peerSays(String text) throws Exception {
        Message m = new Message(RRTApplication.getInstance().getJid(), Message.Type.chat);
        m.setPacketID(UUID.randomUUID().toString());
        m.setBody("<msg TYPE=\"normal\" multiType=\"\" MESSAGEID=\"" + m.getPacketID() + "\"><SENDER ID=\"" + PEER
                + "\" NAME=\"Zhang Wei\" MOBILE=\"\" HEADIMG=\"\"/><TEXT>" + text + "</TEXT></msg>");
        m.addExtension(new RequestExtension("online", "1.0.0"));
        peer.sendPacket(m);
    }

    private MessageInfo sendFromScreen(ChattingActivity activity, String text) throws Exception {
        ((android.widget.EditText) activity.findViewById(R.id.et_sendmessage)).setText(text);
        activity.findViewById(R.id.send_btn).performClick();
        ScreenTestSupport.idle();
        return conversationWithPeer().getLastMessage();
    }

    @Test
    public void textReachesTheContactAndTheReplyCountsUnread() throws Exception {
        PacketCollector inbox = peer.createPacketCollector(new PacketTypeFilter(Message.class));
        ActivityController<ChattingActivity> chat = openChat();
        sendFromScreen(chat.get(), "你好 hello");
        Packet got = inbox.nextResult(10000);
        assertTrue(((Message) got).getBody().contains("你好 hello"));

        // the reply shows in the open conversation, read
        peerSays("reply one");
        ScreenTestSupport.waitFor(() -> "reply one".equals(conversationWithPeer().getLastMessage().getMsgContent()));
        ScreenTestSupport.idle();
        assertEquals(2, list(chat.get()).getAdapter().getCount() - list(chat.get()).getHeaderViewsCount()
                - list(chat.get()).getFooterViewsCount());
        assertEquals(0, conversationWithPeer().getUnreadMsgCount());

        // with the conversation closed a new message counts unread
        chat.pause().stop().destroy();
        peerSays("reply two");
        ScreenTestSupport.waitFor(() -> "reply two".equals(conversationWithPeer().getLastMessage().getMsgContent()));
        assertEquals(1, conversationWithPeer().getUnreadMsgCount());
    }

    @Test
    public void receiptMarksSentAndMissingReceiptEndsFailed() throws Exception {
        ActivityController<ChattingActivity> chat = openChat();
        final MessageInfo sent = sendFromScreen(chat.get(), "with receipt");
        ScreenTestSupport.waitFor(() -> sent.getSendState() != null && sent.getSendState() == 0);

        xmpp.setReceipts(false);
        final MessageInfo lost = sendFromScreen(chat.get(), "no receipt");
        ScreenTestSupport.idle();
        assertEquals(1, (int) lost.getSendState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        ScreenTestSupport.waitFor(() -> lost.getSendState() == 2);
    }

    @Test
    public void schoolNoticeAppearsInCampusBulletin() throws Exception {
        String me = RRTApplication.getInstance().getJid();
        xmpp.sendMessage("admin", me, "<msg TYPE=\"schoolNotice\" multiType=\"\" MESSAGEID=\"N1\">"
                + "<SENDER ID=\"admin@school.im\" NAME=\"School\" MOBILE=\"\" HEADIMG=\"\"/>"
                + "<TEXT>[{\"id\":7,\"title\":\"Sports day\",\"content\":\"Friday on the field\"}]</TEXT></msg>");
        final String session = RRTApplication.getInstance().getUserId_2() + "schoolNotice";
        ScreenTestSupport.waitFor(() -> ChatManager.getInstance(RRTApplication.getInstance())
                .getConversation(session) != null
                && ChatManager.getInstance(RRTApplication.getInstance()).getConversation(session).getMsgCount() == 1);
        CampusBulletinActivity bulletin = Robolectric.buildActivity(CampusBulletinActivity.class).setup().get();
        ScreenTestSupport.idle();
        ListView lv = ((PullToRefreshListView) bulletin.findViewById(R.id.list)).getRefreshableView();
        assertTrue(lv.getAdapter().getCount() > lv.getHeaderViewsCount() + lv.getFooterViewsCount());
    }
}
