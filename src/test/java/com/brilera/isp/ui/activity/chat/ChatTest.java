/*
 * Runs the chat screens end to end against an HTTP stub, an XMPP server and an MQTT broker started
 * fresh for each test. setUp wires the servers together, logs the app in as teacher1, starts
 * XmppConnService and waits until it is authenticated, then logs in a second Smack connection as
 * 10002 that the tests use as the other party. Tests open ChattingActivity through openChat, send
 * through sendFromScreen and check results on the Conversation that ChatManager keeps under the
 * app's own JID joined to the peer or room JID. The main looper is paused, so tests advance it
 * with idle or idleFor and poll with waitFor for work done on other threads.
 */
package com.brilera.isp.ui.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brilera.isp.R;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.common.UIHelper;
import com.brilera.isp.db.entity.MessageInfo;
import com.brilera.isp.im.XmppConnService;
import com.brilera.isp.im.XmppConnectionManager;
import com.brilera.isp.im.extention.RequestExtension;
import com.brilera.isp.manager.chat.ChatManager;
import com.brilera.isp.manager.chat.Conversation;
import com.brilera.isp.manager.data.EMCallback;
import com.brilera.isp.manager.data.GroupManager;
import com.brilera.isp.ui.activity.commonInfo.ServiceNumberActivity;
import com.brilera.isp.ui.activity.login.FreshProcess;
import com.brilera.isp.ui.activity.my.ScreenTestSupport;
import com.brilera.isp.ui.widget.photopick.ImageInfo;
import com.brilera.isp.ui.widget.photopick.PhotoPickActivity;
import com.brilera.isp.utils.BuildConfiguration;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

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

    /**
     * PEER is the JID of the account 10002 that the peer connection logs in as; ROOM is the
     * conference JID of group 20001, which the tests open with the title Class One.
     */
    private static final String PEER = "10002@school.im";
    private static final String ROOM = "20001@conference.school.im";

    private HttpStub http;
    private XmppServer xmpp;
    private MqttBroker mqtt;
    /**
     * Logged in by connect in setUp and disconnected in tearDown; each test sends and receives as
     * the other user through it.
     */
    private XMPPConnection peer;
    /**
     * Kept so tearDown destroys the same service instance that setUp started.
     */
    private ServiceController<XmppConnService> service;

    @Before
    public void setUp() throws Exception {
        FreshProcess.dropHttpManagers();
        http = HttpStub.start();
        // The XMPP server takes its domain from the stub's data, so the HTTP stub has to start
        // first.
        xmpp = new XmppServer(http.data().imDomain());
        xmpp.start();
        mqtt = new MqttBroker();
        mqtt.start();
        // The stub is linked to both servers before the settings are applied and before the login
        // that uses them.
        http.connect(xmpp, mqtt);
        StubSettings.apply(http);
        ScreenTestSupport.login(http, "teacher1", "teach123");
        // startCommand(0, 1) delivers one start command with flags 0 and start id 1, which is what
        // sets the service connecting.
        service = Robolectric.buildService(XmppConnService.class).create().startCommand(0, 1);
        // Tests may only send once the app's own session is authenticated, otherwise the first
        // message could go out before the login.
        ScreenTestSupport.waitFor(() -> XmppConnectionManager.getInstance().isAuthenticated());
        // Resource "android" names this session; lostConnectionReconnects drops only 10001, so
        // this connection stays up.
        peer = connect("10002", "im10002", "android");
    }

    @After
    public void tearDown() throws Exception {
        // peer stays null if setUp failed before connect returned.
        if (peer != null) {
            peer.disconnect();
        }
        service.destroy(); // disconnects on a thread of its own: wait for it before the next test's manager
        ScreenTestSupport.waitFor(() -> !XmppConnectionManager.getInstance().isInit());
        xmpp.stop();
        mqtt.stop();
        http.stop();
    }

    private ActivityController<ChattingActivity> openChat() {
        // Chat type "1" opens a one-to-one chat; the group test opens ROOM with type "2".
        return openChat("1", PEER, "10002", "Zhang Wei");
    }

    private ActivityController<ChattingActivity> openChat(String type, String jid, String id, String title) {
        Intent intent = new Intent(RRTApplication.getInstance(), ChattingActivity.class);
        intent.putExtra("chatType", type);
        intent.putExtra("chatJid", jid);
        intent.putExtra("chatId", id);
        intent.putExtra("chatTitle", title);
        // setup() takes the activity through create, start and resume, so its views are ready to
        // be found.
        return Robolectric.buildActivity(ChattingActivity.class, intent).setup();
    }

    private static ListView list(ChattingActivity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.list)).getRefreshableView();
    }

    private static int rows(ListView lv) {
        // The adapter count includes the list's header and footer views, so they are subtracted: a
        // count of 4 with one header and one footer gives 2 message rows.
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    private static Conversation conversation(String jid) {
        // The session key is the app's own JID with the other party's JID appended directly, with
        // no separator; the same rule serves one-to-one and room chats.
        String session = RRTApplication.getInstance().getJid() + jid;
        return ChatManager.getInstance(RRTApplication.getInstance()).getConversation(null, session, false);
    }

    private Conversation conversationWithPeer() {
        return conversation(PEER);
    }

    /** An IM body as the app writes it; group is null for a one-to-one message. */
    private static String body(String id, String sender, String name, String group, String text) {
        // With group null the GROUP element is left out; otherwise it sits between SENDER and TEXT
        // and always carries the name Class One and type FIX. The id argument is written into
        // MESSAGEID, and callers pass the packet id so the two match.
        return "<msg TYPE=\"normal\" multiType=\"\" MESSAGEID=\"" + id + "\"><SENDER ID=\"" + sender + "\" NAME=\""
                + name + "\" MOBILE=\"\" HEADIMG=\"\"/>" + (group == null ? "" : "<GROUP ID=\"" + group
                + "\" NAME=\"Class One\" DESCRIPTION=\"\" TYPE=\"FIX\"/>") + "<TEXT>" + text + "</TEXT></msg>";
    }

    private void peerSays(String text) throws Exception {
        Message m = new Message(RRTApplication.getInstance().getJid(), Message.Type.chat);
        // A random packet id keeps each reply distinct; the same id goes into the body's
        // MESSAGEID.
        m.setPacketID(UUID.randomUUID().toString());
        m.setBody(body(m.getPacketID(), PEER, "Zhang Wei", null, text));
        // textWithoutReceiptRequestArrives sends the same packet without this extension, so the
        // two tests cover both forms.
        m.addExtension(new RequestExtension("online", "1.0.0"));
        peer.sendPacket(m);
    }

    private static void saysInRoom(MultiUserChat room, String sender, String text) throws Exception {
        // createMessage addresses the packet to the room and gives it a packet id, which the body
        // then reuses as MESSAGEID.
        Message m = room.createMessage();
        m.setBody(body(m.getPacketID(), sender, sender, ROOM, text));
        room.sendMessage(m);
    }

    private MessageInfo sendFromScreen(ChattingActivity activity, String text) throws Exception {
        ((android.widget.EditText) activity.findViewById(R.id.et_sendmessage)).setText(text);
        activity.findViewById(R.id.send_btn).performClick();
        // Runs the work the click posted to the paused main looper, so the message is stored
        // before it is read back.
        ScreenTestSupport.idle();
        // Reads the last message of the conversation named by the activity's chatJid extra;
        // callers treat this as the message just sent and poll its send state afterwards.
        return conversation(activity.getIntent().getStringExtra("chatJid")).getLastMessage();
    }

    private XMPPConnection connect(String user, String password, String resource) throws Exception {
        // Connects to the local server at its port with service name school.im and TLS disabled;
        // the resource passed to login tells apart two sessions of one account.
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", xmpp.getPort(), "school.im");
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPConnection c = new XMPPConnection(config);
        c.connect();
        c.login(user, password, resource);
        return c;
    }

    @Test
    public void textReachesTheContactAndTheReplyCountsUnread() throws Exception {
        // The collector is made before the app sends, so the message cannot arrive before anyone
        // is listening.
        PacketCollector inbox = peer.createPacketCollector(new PacketTypeFilter(Message.class));
        ActivityController<ChattingActivity> chat = openChat();
        sendFromScreen(chat.get(), "你好 hello");
        // nextResult waits up to 10000 ms and returns null on timeout, which makes the cast and
        // assertion fail.
        Packet got = inbox.nextResult(10000);
        assertTrue(((Message) got).getBody().contains("你好 hello"));

        // the reply shows in the open conversation, read
        peerSays("reply one");
        ScreenTestSupport.waitFor(() -> "reply one".equals(conversationWithPeer().getLastMessage().getMsgContent()));
        ScreenTestSupport.idle();
        // Two rows: the message sent from the screen and the reply.
        assertEquals(2, rows(list(chat.get())));
        // A reply that arrives while the conversation is open is counted as read.
        assertEquals(0, conversationWithPeer().getUnreadMsgCount());

        // with the conversation closed a new message counts unread
        chat.pause().stop().destroy();
        peerSays("reply two");
        ScreenTestSupport.waitFor(() -> "reply two".equals(conversationWithPeer().getLastMessage().getMsgContent()));
        // Exactly one unread: only reply two arrived after the screen closed.
        assertEquals(1, conversationWithPeer().getUnreadMsgCount());
    }

    @Test
    public void receiptMarksSentAndMissingReceiptEndsFailed() throws Exception {
        ActivityController<ChattingActivity> chat = openChat();
        final MessageInfo sent = sendFromScreen(chat.get(), "with receipt");
        // The send state is null until it is first set; the test treats 0 as sent once the
        // server's receipt comes back.
        ScreenTestSupport.waitFor(() -> sent.getSendState() != null && sent.getSendState() == 0);

        // From here the server returns no receipts, so the next message stays waiting.
        xmpp.setReceipts(false);
        final MessageInfo lost = sendFromScreen(chat.get(), "no receipt");
        ScreenTestSupport.idle();
        // Right after sending, with no receipt yet, the state is 1.
        assertEquals(1, (int) lost.getSendState());
        // Moves the paused main looper 31 seconds ahead in simulated time so that delayed work on
        // it runs; the message is then expected in state 2, failed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        ScreenTestSupport.waitFor(() -> lost.getSendState() == 2);
    }

    @Test
    public void textWithoutReceiptRequestArrives() throws Exception {
        // Same as peerSays but without the RequestExtension, so the message must be taken in
        // without it.
        Message m = new Message(RRTApplication.getInstance().getJid(), Message.Type.chat);
        m.setPacketID(UUID.randomUUID().toString());
        m.setBody(body(m.getPacketID(), PEER, "Zhang Wei", null, "no request"));
        peer.sendPacket(m);
        ScreenTestSupport.waitFor(() -> conversationWithPeer().getLastMessage() != null
                && "no request".equals(conversationWithPeer().getLastMessage().getMsgContent()));
    }

    @Test
    public void groupMessageReachesMembersAndOwnIsNotUnread() throws Exception {
        final AtomicBoolean groupsLoaded = new AtomicBoolean();
        // Groups are fetched first so the app knows ROOM before it sends to it; onError is left
        // empty, so a failed fetch leaves waitFor to time out.
        GroupManager.getInstance(RRTApplication.getInstance()).getGroupFromServer(new EMCallback() {
            @Override
            public void onSuccess() {
                groupsLoaded.set(true);
            }

            @Override
            public void onError() {
            }
        });
        ScreenTestSupport.waitFor(groupsLoaded::get);
        MultiUserChat room = new MultiUserChat(peer, ROOM);
        // The peer joins with nickname 10002 before the app sends, so it receives the message
        // through nextMessage.
        room.join("10002");
        // Type "2" opens a group chat on ROOM.
        ActivityController<ChattingActivity> chat = openChat("2", ROOM, "20001", "Class One");
        final MessageInfo sent = sendFromScreen(chat.get(), "hello class");
        // nextMessage waits up to 10000 ms for the room to pass the app's message on to the peer.
        assertTrue(room.nextMessage(10000).getBody().contains("hello class"));
        // the room's echo marks it sent and is not shown twice
        ScreenTestSupport.waitFor(() -> sent.getSendState() != null && sent.getSendState() == 0);
        ScreenTestSupport.idle();
        // One row only: the room's echo of the app's own message marks it sent rather than adding
        // a second row.
        assertEquals(1, rows(list(chat.get())));

        // closed: the user's own message from another device is not unread, a member's is
        chat.pause().stop().destroy();
        // A second session of the same account 10001, with resource "web" and a room nickname of
        // its own, takes the part of another device.
        MultiUserChat web = new MultiUserChat(connect("10001", "im10001", "web"), ROOM);
        web.join("10001web");
        // The sender inside the body is the app user's own JID, which is why this message must not
        // count as unread.
        saysInRoom(web, "10001@school.im", "from my computer");
        ScreenTestSupport.waitFor(() -> "from my computer".equals(conversation(ROOM).getLastMessage().getMsgContent()));
        saysInRoom(room, PEER, "from a member");
        ScreenTestSupport.waitFor(() -> "from a member".equals(conversation(ROOM).getLastMessage().getMsgContent()));
        // One unread: the member's message; the own message from the web session adds nothing.
        assertEquals(1, conversation(ROOM).getUnreadMsgCount());
    }

    @Test
    public void failedGroupRefreshKeepsTheKnownGroups() throws Exception {
        final GroupManager groups = GroupManager.getInstance(RRTApplication.getInstance());
        final AtomicBoolean loaded = new AtomicBoolean();
        final AtomicBoolean failed = new AtomicBoolean();
        EMCallback callback = new EMCallback() {
            @Override
            public void onSuccess() {
                loaded.set(true);
            }

            @Override
            public void onError() {
                failed.set(true);
            }
        };
        groups.getGroupFromServer(callback);
        ScreenTestSupport.waitFor(loaded::get);
        // After the first refresh succeeds, the group is known under its room JID.
        assertEquals("Class One", groups.getGroupInfo(ROOM).getGroupName());

        // With the HTTP stub stopped the second refresh has to fail; the same callback is reused,
        // so onError sets failed.
        http.stop();
        groups.getGroupFromServer(callback);
        ScreenTestSupport.waitFor(failed::get);
        // The group loaded earlier must survive the failed refresh.
        assertEquals("Class One", groups.getGroupInfo(ROOM).getGroupName());
    }

    @Test
    public void pictureUploadsAndShows() throws Exception {
        // An 8 by 8 PNG written to the app's cache directory serves as the picture to send.
        File picture = new File(RRTApplication.getInstance().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PacketCollector inbox = peer.createPacketCollector(new PacketTypeFilter(Message.class));
        ActivityController<ChattingActivity> chat = openChat();
        chat.get().findViewById(R.id.btn_picture).performClick();
        // The picture button starts PhotoPickActivity; its intent is reused below to deliver the
        // result.
        Intent pick = shadowOf(chat.get()).getNextStartedActivity();
        assertEquals(PhotoPickActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<ImageInfo> chosen = new ArrayList<ImageInfo>();
        chosen.add(new ImageInfo("file://" + picture.getAbsolutePath()));
        shadowOf(chat.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", chosen));
        ScreenTestSupport.idle();

        final MessageInfo sent = conversationWithPeer().getLastMessage();
        ScreenTestSupport.waitFor(() -> sent.getSendState() != null && sent.getSendState() == 0);
        // The stored picture URL is relative; the message body sent to the peer contains it, and
        // HOST_IMG_URL is put in front of it to fetch the file.
        String url = sent.getMsgPictureUrl();
        assertTrue(((Message) inbox.nextResult(10000)).getBody().contains(url));
        // stored on the server, under the image host
        assertEquals(200, ((HttpURLConnection) new URL(BuildConfiguration.HOST_IMG_URL + url).openConnection()).getResponseCode());
        // The first row after the header views is the picture just sent.
        View row = list(chat.get()).getChildAt(list(chat.get()).getHeaderViewsCount());
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_sendPicture).getVisibility());
    }

    @Test
    public void lostConnectionReconnects() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the service takes the login
        // The server ends the app's session for 10001; the peer's connection is untouched.
        xmpp.drop("10001");
        ScreenTestSupport.waitFor(() -> !XmppConnectionManager.getInstance().isConnected());
        // turning the screen on restarts the service
        RRTApplication.getInstance().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ScreenTestSupport.idle();
        // The screen-on broadcast must have started XmppConnService again.
        assertEquals(XmppConnService.class.getName(),
                shadowOf(RRTApplication.getInstance()).getNextStartedService().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21)); // the running service's own retry
        ScreenTestSupport.waitFor(() -> XmppConnectionManager.getInstance().isAuthenticated());
        // A message from the peer that arrives after this shows the new session receives again.
        peerSays("after the break");
        ScreenTestSupport.waitFor(() -> conversationWithPeer().getLastMessage() != null
                && "after the break".equals(conversationWithPeer().getLastMessage().getMsgContent()));
    }

    /** A batch of two items of the given kind pushed as the IM server sends it. */
    private void push(String type) throws Exception {
        // Pushed items are kept under a session named by getUserId_2() followed by the type, not
        // under a JID pair.
        final String session = RRTApplication.getInstance().getUserId_2() + type;
        String items = "";
        for (int id = 7; id <= 8; id++) {
            items += (id == 7 ? "" : ",") + "{\"id\":" + id + ",\"title\":\"" + type + " " + id + "\",\"content\":\"about "
                    + id + "\",\"url\":\"http://127.0.0.1/news/" + id + "\"}";
        }
        xmpp.sendMessage("admin", RRTApplication.getInstance().getJid(), "<msg TYPE=\"" + type + "\" multiType=\"\" MESSAGEID=\""
                + type + "\"><SENDER ID=\"admin@school.im\" NAME=\"School\" MOBILE=\"\" HEADIMG=\"\"/><TEXT>[" + items + "]</TEXT></msg>");
        // The whole batch is stored as one message; the screens later expand it into one row per
        // item.
        ScreenTestSupport.waitFor(() -> ChatManager.getInstance(RRTApplication.getInstance())
                .getConversation(session) != null
                && ChatManager.getInstance(RRTApplication.getInstance()).getConversation(session).getMsgCount() == 1);
    }

    @Test
    public void pushedBatchesShowItemByItemInBulletinHomeworkAndNewsScreens() throws Exception {
        String[] types = {"schoolNotice", "homework", "eduInfo"};
        String[] pages = {"/zz/notice/", "/zz/homework/", "/news/"};
        // page, title view, content view (a news row shows its title over the picture, no content)
        int[][] screens = {{25, R.id.noticeTitle, R.id.noticeDetail}, {26, R.id.hworkTitle, R.id.hworkDetail}, {38, R.id.body, 0}};
        // A plain activity started only to give switchPage a context whose started intents can be
        // read back.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        for (int s = 0; s < 3; s++) {
            push(types[s]);
            // screens[s][0] is the page code passed to switchPage; the next started intent names
            // the screen that opens.
            UIHelper.switchPage(from, screens[s][0], null);
            Intent intent = shadowOf(from).getNextStartedActivity();
            // Builds whatever activity class the intent names, so the loop need not know the three
            // screen classes.
            Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            ScreenTestSupport.idle();
            ListView lv = ((PullToRefreshListView) screen.findViewById(R.id.list)).getRefreshableView();
            assertEquals(2, rows(lv));
            for (int id = 7; id <= 8; id++) {
                // Item 7 is at the first position after the headers and item 8 right after it.
                View row = lv.getAdapter().getView(lv.getHeaderViewsCount() + id - 7, null, lv);
                assertEquals(types[s] + " " + id, ((TextView) row.findViewById(screens[s][1])).getText().toString());
                // A content id of 0 means the row has no content view, so only the title is
                // checked.
                assertTrue(screens[s][2] == 0 || ("about " + id).equals(((TextView) row.findViewById(screens[s][2])).getText().toString()));
                row.performClick();
                // Clicking a row starts a page whose baseUrl contains the type's path and the item
                // id, for example "/zz/homework/8".
                assertTrue(shadowOf(screen).getNextStartedActivity().getStringExtra("baseUrl").contains(pages[s] + id));
            }
        }
    }

    @Test
    public void schoolNoticeShowsInServiceNumberPage() throws Exception {
        String me = RRTApplication.getInstance().getJid();
        // One notice, id 7, without a url field; the page it opens is checked below.
        xmpp.sendMessage("admin", me, "<msg TYPE=\"schoolNotice\" multiType=\"\" MESSAGEID=\"N1\">"
                + "<SENDER ID=\"admin@school.im\" NAME=\"School\" MOBILE=\"\" HEADIMG=\"\"/>"
                + "<TEXT>[{\"id\":7,\"title\":\"Sports day\",\"content\":\"Friday on the field\"}]</TEXT></msg>");
        final String session = RRTApplication.getInstance().getUserId_2() + "schoolNotice";
        // The notice is stored as one message in the session named by getUserId_2() with
        // "schoolNotice" appended.
        ScreenTestSupport.waitFor(() -> ChatManager.getInstance(RRTApplication.getInstance())
                .getConversation(session) != null
                && ChatManager.getInstance(RRTApplication.getInstance()).getConversation(session).getMsgCount() == 1);

        // the service number page of school notices lists it and opens its page
        Intent page = new Intent(RRTApplication.getInstance(), ServiceNumberActivity.class);
        // The page is opened with a title, the service number type 4 and the session type, which
        // names the notice session filled above.
        page.putExtra("SMTitle", "校园公告");
        page.putExtra("SMType", 4);
        page.putExtra("sessionType", "schoolNotice");
        ServiceNumberActivity numbers = Robolectric.buildActivity(ServiceNumberActivity.class, page).setup().get();
        ScreenTestSupport.idle();
        ListView items = ((PullToRefreshListView) numbers.findViewById(R.id.publicNoList)).getRefreshableView();
        assertEquals(1, rows(items));
        // The click goes to the row's singleView, the part of the row that opens the notice page.
        items.getAdapter().getView(items.getHeaderViewsCount(), null, items).findViewById(R.id.singleView).performClick();
        // The page address ends with the notice path, the id 7 and ".html".
        assertTrue(shadowOf(numbers).getNextStartedActivity().getStringExtra("baseUrl").endsWith("/zz/notice/7.html"));
    }
}
