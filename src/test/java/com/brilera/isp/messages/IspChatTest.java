/*
 * Drives chat screens, message storage and group views end to end under Robolectric against
 * in-process HTTP, XMPP and MQTT servers. setUp clears state kept in statics, starts the three
 * servers and wires them together, enrols one extra pupil, signs the app in as 10001, and then
 * logs a plain Smack client in as 10002. Each test therefore starts with the app connected and
 * Class One joined. Tests act through real activities and through packets the peer sends, then
 * check results by querying the app's content providers with count, intOf and stringOf. waitFor
 * polls while idling the main looper because server replies arrive on other threads.
 */
package com.brilera.isp.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilera.isp.ISPApplication;
import com.brilera.isp.R;
import com.brilera.isp.controller.control.ReloginController;
import com.brilera.isp.database.IspDatabaseProvider;
import com.brilera.isp.database.IspHelper;
import com.brilera.isp.im.extention.ReceivedExtension;
import com.brilera.isp.im.extention.RequestExtension;
import com.brilera.isp.messages.iminterface.IMConnectionImpl;
import com.brilera.isp.messages.messagebody.ISPMessageFormatManager;
import com.brilera.isp.services.UserStatusServices;
import com.brilera.isp.ui.activity.ContainerActivity;
import com.brilera.isp.ui.activity.ConversationActivity;
import com.brilera.isp.ui.activity.DetailActivity;
import com.brilera.isp.ui.activity.GroupConversationActivity;
import com.brilera.isp.ui.activity.login.FreshProcess;
import com.brilera.isp.ui.activity.my.ScreenTestSupport;
import com.brilera.isp.ui.fragment.AlumnusFragment;
import com.brilera.isp.ui.fragment.ClearHistoryFragment;
import com.brilera.isp.ui.fragment.GroupListFragment;
import com.brilera.isp.ui.fragment.HistoryFragment;
import com.brilera.isp.ui.fragment.SuggestionFragment;
import com.brilera.isp.ui.fragment.reg.IspRegisterTest;
import com.brilera.isp.ui.widget.FragmentTabHost;
import com.brilera.isp.ui.wrapper.GroupMemberWrapper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Scanner;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.HttpStub;
import stubs.server.MqttBroker;
import stubs.server.StubSettings;
import stubs.server.XmppServer;

/**
 * The older family's chat, contacts and groups over the server replacements: the app runs as teacher1
 * (10001); student1 (10002) is a plain Smack client on the same XMPP server. Both are in the department
 * "River City First School" and the group "Class One" (20001).
 */
@RunWith(RobolectricTestRunner.class)
public class IspChatTest {

    /**
     * These are full XMPP addresses: the app addresses the peer and the room by these strings, and
     * member rows store memid in the same form.
     */
    private static final String ME = "10001@school.im";
    private static final String PEER = "10002@school.im";
    private static final String ROOM = "20001@conference.school.im";

    private HttpStub http;
    private XmppServer xmpp;
    private MqttBroker mqtt;
    /**
     * A second XMPP client that stands in for student1; it is connected in setUp and disconnected
     * first in tearDown.
     */
    private XMPPConnection peer;

    @Before
    public void setUp() throws Exception {
        // closes the last test's database, which the providers keep open in static fields
        IspHelper.clearInstance();
        FreshProcess.dropHttpManagers();
        // the joined rooms are kept in a static map, which a new process starts without
        java.lang.reflect.Field rooms = IMConnectionImpl.class.getDeclaredField("mUserChats");
        rooms.setAccessible(true);
        rooms.set(null, null);
        // The HTTP stub starts first because its data supplies the IM domain the XMPP server is
        // created for, so both sides agree on the domain.
        http = HttpStub.start();
        xmpp = new XmppServer(http.data().imDomain());
        xmpp.start();
        mqtt = new MqttBroker();
        mqtt.start();
        // The HTTP stub is wired to the other two servers only after both are running.
        http.connect(xmpp, mqtt);
        StubSettings.apply(http);
        // a pupil the school's roll adds to the class room: an account the server makes, as registration does
        http.data().enrolPupil("lxh", "Li Xiaohong", 101, ROOM);
        signIn("10001", "im10001");
        // The peer uses the loopback port of the same XMPP server with security mode disabled, so
        // no TLS is negotiated.
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", xmpp.getPort(), "school.im");
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        peer = new XMPPConnection(config);
        peer.connect();
        // The peer logs in with resource android, the same resource signIn stores for the app.
        peer.login("10002", "im10002", "android");
    }

    @After
    public void tearDown() throws Exception {
        // peer is null only when setUp failed before creating it; the servers are still stopped in
        // that case.
        if (peer != null) {
            peer.disconnect();
        }
        xmpp.stop();
        mqtt.stop();
        http.stop();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Leaves the app as the older family's login does (LoginController, ReloginController.saveServers)
     * and starts its message manager, which loads departments and groups and joins the XMPP server.
     */
    private void signIn(String ispid, String impwd) throws Exception {
        // APPINTERFACE, FILE and GRPAPP all point at the one HTTP stub, while JABBER, port and
        // domain point at the local XMPP server.
        app().getSharedPreferences("servershare", 0).edit()
                .putString("APPINTERFACE", http.url()).putString("FILE", http.url())
                .putString("GRPAPP", http.url()).putString("JABBER", "127.0.0.1")
                .putInt("port", xmpp.getPort()).putString("domain", xmpp.getDomain())
                .putString("resource", "android").commit();
        app().getSharedPreferences("loginshare", 0).edit().putString("databasename", ispid).commit();
        app().getSharedPreferences("application", 0).edit().putString("schoolid", "1002").putInt("role", 1).commit();
        ISPApplication.getInstance().clearUrl();
        ISPApplication.getInstance().setPass(impwd);
        ISPApplication.getInstance().initMessageManager(ispid, impwd);
        // The wait covers the room as well as the connection state, so tests that use ROOM cannot
        // start before the app has joined it.
        waitFor(() -> ISPMessageManager.connectState == ISPMessageManager.ConnectState.CONECTED
                && ISPApplication.getInstance().getMessagesManager().isGroupReady(ROOM));
    }

    /** Idles the main looper until the condition holds (20 s at most). */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
        // The deadline is 20000 ms of wall-clock time. Each pass advances the shadow looper by 20
        // ms and also sleeps 20 ms of real time, so server threads can make progress.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // The condition is checked again after the loop, so a timeout becomes an assertion failure
        // while a condition that came true on the last pass still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static <T extends FragmentActivity> T open(Class<T> host, Class<?> fragment, Intent extras)
            throws Exception {
        // The fragment to host is named in the fragmentname extra. Caller extras are merged
        // afterwards, so a fragmentname among them would replace this one.
        Intent intent = new Intent(app(), host).putExtra("fragmentname", fragment.getName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        // setup runs the activity through create, start, resume and visible, and idle then lets
        // the work it posted run.
        T activity = Robolectric.buildActivity(host, intent).setup().get();
        ScreenTestSupport.idle();
        return activity;
    }

    /**
     * Each call takes the next recorded started activity in order and returns null when none is
     * left, so calls must follow the clicks one for one.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static int count(Uri uri, String where, String... args) {
        // where and args go straight into the selection, and a null where counts every row.
        Cursor c = app().getContentResolver().query(uri, null, where, args, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    private static int intOf(Uri uri, String column, String where, String... args) {
        Cursor c = app().getContentResolver().query(uri, new String[] {column}, where, args, null);
        // Only the first matching row is read, and Integer.MIN_VALUE marks that no row matched,
        // which differs from any id or status a test compares with.
        int v = c.moveToFirst() ? c.getInt(0) : Integer.MIN_VALUE;
        c.close();
        return v;
    }

    private static String stringOf(Uri uri, String column, String where, String... args) {
        Cursor c = app().getContentResolver().query(uri, new String[] {column}, where, args, null);
        // null means no row matched, which send turns into an assertion failure.
        String v = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return v;
    }

    /** What AlumnusFragment starts for a contact without a conversation yet. */
    private static Intent chatWithPeer() {
        // The contact's Friends row id goes in t_id, and 102 is the type the contacts test sees on
        // the intent that AlumnusFragment starts.
        int contactId = intOf(IspDatabaseProvider.Friends.CONTENT_URI, "_id", "ispid=?", "10002");
        return new Intent(app(), ConversationActivity.class).setAction("com.brilera.isp.action.VIEW")
                .putExtra("t_id", contactId).putExtra("type", 102)
                .putExtra("isp_id", PEER).putExtra("nickname", "Zhang Wei");
    }

    /** Types the text in the conversation screen and taps send; returns the stored message id. */
    private static String send(FragmentActivity chat, String text) throws Exception {
        ((TextView) chat.findViewById(R.id.send_text)).setText(text);
        chat.findViewById(R.id.btn_send).performClick();
        ScreenTestSupport.idle();
        // The row is found by body text among type 1 rows, the type sent messages are stored with;
        // text containing % or _ would widen the LIKE match.
        String id = stringOf(IspDatabaseProvider.Messages.CONTENT_URI, "message_id", "type=1 AND body LIKE ?",
                "%" + text + "%");
        assertNotNull("the sent message is stored", id);
        return id;
    }

    private void peerSays(String type, String item) throws Exception {
        Message m = new Message(ME, Message.Type.chat);
        m.setPacketID(UUID.randomUUID().toString());
        // The body wraps the item in an MSG envelope whose MESSAGEID repeats the packet id; for
        // example, type normal with <TEXT>see you</TEXT> becomes one received text message.
        m.setBody("<MSG MESSAGEID=\"" + m.getPacketID() + "\" TYPE=\"" + type + "\"><MSGBODY>" + item
                + "</MSGBODY></MSG>");
        m.addExtension(new RequestExtension("online", "1.0.0"));
        peer.sendPacket(m);
    }

    private static int peerThread() {
        // This takes two lookups, first the contact's Friends id and then the type 102 thread with
        // that t_id; if either is missing the result is Integer.MIN_VALUE.
        int contactId = intOf(IspDatabaseProvider.Friends.CONTENT_URI, "_id", "ispid=?", "10002");
        return intOf(IspDatabaseProvider.Threads.CONTENT_URI, "_id", "t_id=? AND type=102",
                String.valueOf(contactId));
    }

    @Test
    public void contactsShowDepartmentsAndPresenceAndOpenAChat() throws Exception {
        // the host binds the app's own status service
        UserStatusServices service = Robolectric.buildService(UserStatusServices.class).create().get();
        // The binder from a directly created service is registered with the shadow application, so
        // the activity's bindService receives this instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), UserStatusServices.class), service.onBind(new Intent()));
        ContainerActivity contacts = open(ContainerActivity.class, AlumnusFragment.class, null);
        final ExpandableListView list = (ExpandableListView) contacts.findViewById(android.R.id.list);
        // The adapter is set only after the departments load, so the test polls for it instead of
        // reading it at once.
        waitFor(() -> list.getExpandableListAdapter() != null);
        final ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(1, adapter.getGroupCount());
        View group = adapter.getGroupView(0, false, null, list);
        assertEquals("River City First School", ((TextView) group.findViewById(R.id.grname)).getText().toString());
        // opening the department asks for presence: teacher1 itself and student1, who is on XMPP
        list.expandGroup(0);
        // The member count text reaches 2/2 once presence for both members has arrived after the
        // group is expanded.
        waitFor(() -> "2/2".equals(((TextView) adapter.getGroupView(0, true, null, list)
                .findViewById(R.id.membernum)).getText().toString()));
        assertEquals(1, intOf(IspDatabaseProvider.Friends.CONTENT_URI, "online", "ispid=?", "10002"));
        // child stays -1 when no row carries ispid 10002, which the assertion after the loop
        // catches.
        int child = -1;
        for (int i = 0; i < adapter.getChildrenCount(0); i++) {
            View row = adapter.getChildView(0, i, false, null, list);
            if ("10002".equals(((GroupMemberWrapper) row.getTag()).getIspid())) {
                child = i;
                assertEquals("Zhang Wei", ((GroupMemberWrapper) row.getTag()).from.getText().toString());
                // The flat position adds the header views, then one for the expanded group row,
                // then the child index i.
                list.performItemClick(row, list.getHeaderViewsCount() + 1 + i, adapter.getChildId(0, i));
            }
        }
        assertTrue(child >= 0);
        // The click only records an intent, so its component and extras are checked without
        // launching the screen.
        Intent chat = nextStarted();
        assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(PEER, chat.getStringExtra("isp_id"));
        assertEquals(102, chat.getIntExtra("type", 0));
    }

    @Test
    public void sentMessageIsStoredDeliveredAndReceipted() throws Exception {
        // The collector is created before anything is sent, so the message cannot arrive before
        // the test is listening.
        PacketCollector inbox = peer.createPacketCollector(new PacketTypeFilter(Message.class));
        FragmentActivity chat = Robolectric.buildActivity(ConversationActivity.class, chatWithPeer()).setup().get();
        final String id = send(chat, "hello from Wang");
        Message got = (Message) inbox.nextResult(10000);
        assertTrue(got.getBody().contains("hello from Wang"));
        // The XMPP packet id equals the stored message_id, which is the id the receipt below
        // names.
        assertEquals(id, got.getPacketID());
        // A message_count of 1 on the contact's thread shows that the send stored exactly one
        // message.
        assertEquals(1, intOf(IspDatabaseProvider.Threads.CONTENT_URI, "message_count", "_id=?",
                String.valueOf(peerThread())));

        // the server's receipt marks it sent, the contact's own receipt delivered
        waitFor(() -> intOf(IspDatabaseProvider.Messages.CONTENT_URI, "status", "message_id=?", id) == 1);
        // After status 1 from the server's receipt, the peer sends its own receipt naming the
        // stored id in a ReceivedExtension, and that receipt moves the status to 2.
        Message receipt = new Message(ME, Message.Type.chat);
        receipt.setBody("1.0.0");
        receipt.addExtension(new ReceivedExtension(id, "online", "1.0.0"));
        peer.sendPacket(receipt);
        waitFor(() -> intOf(IspDatabaseProvider.Messages.CONTENT_URI, "status", "message_id=?", id) == 2);
    }

    @Test
    public void groupConversationReachesItsMembers() throws Exception {
        // The peer joins the room before the app sends, so the MultiUserChat collects the group
        // message.
        MultiUserChat room = new MultiUserChat(peer, ROOM);
        room.join("10002");
        ContainerActivity groups = open(ContainerActivity.class, GroupListFragment.class, null);
        final ListView list = (ListView) groups.findViewById(android.R.id.list);
        // Class One and the school's contact group (grtype 2)
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Row order is checked as well: Class One comes first and the school's contact group
        // second.
        assertEquals("River City First School", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.from)).getText().toString());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Class One", ((TextView) row.findViewById(R.id.from)).getText().toString());
        // The click records the GroupConversationActivity intent, whose grid extra is the room
        // JID, and that same intent then builds the screen.
        list.performItemClick(row, 0, list.getAdapter().getItemId(0));
        Intent open = nextStarted();
        assertEquals(GroupConversationActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(ROOM, open.getStringExtra("grid"));

        FragmentActivity chat = Robolectric.buildActivity(GroupConversationActivity.class, open).setup().get();
        ScreenTestSupport.idle();
        send(chat, "homework is due Friday");
        // nextMessage waits up to 10000 ms and returns null on timeout, which assertNotNull
        // reports.
        Message got = room.nextMessage(10000);
        assertNotNull(got);
        assertTrue(got.getBody().contains("homework is due Friday"));
        // The sender must be an occupant of ROOM, so the from address starts with the room JID
        // followed by a slash.
        assertEquals(ROOM + "/", got.getFrom().substring(0, ROOM.length() + 1));
    }

    /** The group chat screen of Class One, as the group list opens it. */
    private static GroupConversationActivity openGroup() {
        // This rebuilds the intent the group list sends: the Groups row id as t_id, type 100, and
        // the room's grid and name.
        int groupId = intOf(IspDatabaseProvider.Groups.CONTENT_URI, "_id", "grid=?", ROOM);
        return Robolectric.buildActivity(GroupConversationActivity.class,
                new Intent(app(), GroupConversationActivity.class).setAction("com.brilera.isp.action.GROUPVIEW")
                        .putExtra("t_id", groupId).putExtra("type", 100).putExtra("grid", ROOM)
                        .putExtra("grname", "Class One")).setup().get();
    }

    @Test
    public void groupInfoOpensItsMemberList() throws Exception {
        FragmentActivity chat = openGroup();
        // Clicking btn_cancel on this screen records an intent that carries the room's grid.
        chat.findViewById(R.id.btn_cancel).performClick();
        Intent info = nextStarted();
        assertEquals(ROOM, info.getStringExtra("grid"));
        FragmentActivity infoScreen = Robolectric.buildActivity(ContainerActivity.class, info).setup().get();
        final View root = infoScreen.getWindow().getDecorView();
        // The group name arrives asynchronously, so it is polled for, and the notice Welcome is
        // read once the name is there.
        waitFor(() -> "Class One".equals(((TextView) root.findViewById(R.id.groupname)).getText().toString()));
        assertEquals("Welcome", ((TextView) root.findViewById(R.id.groupgonggao)).getText().toString());

        root.findViewById(R.id.groupinfo_mem).performClick();
        Intent members = nextStarted();
        // The member screen's class comes from the recorded intent, so the test does not name the
        // activity that shows the list.
        FragmentActivity memberScreen = Robolectric.buildActivity(
                Class.forName(members.getComponent().getClassName()).asSubclass(FragmentActivity.class), members)
                .setup().get();
        final ListView list = (ListView) memberScreen.findViewById(android.R.id.list);
        // The four members are Wang Li, Zhang Wei, Zhang Min and the pupil enrolled in setUp.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        // Comparing the names as a set makes the check independent of row order.
        java.util.Set<String> names = new java.util.HashSet<String>();
        for (int i = 0; i < 4; i++) {
            names.add(((GroupMemberWrapper) list.getAdapter().getView(i, null, list).getTag()).from.getText().toString());
        }
        assertEquals(new java.util.HashSet<String>(java.util.Arrays.asList("Wang Li", "Zhang Wei", "Zhang Min", "Li Xiaohong")), names);
    }

    @Test
    public void groupRefreshKeepsEachGroupsOwnMembers() throws Exception {
        // the stored member keeps the student number the server lists
        assertEquals("31010200100002", stringOf(IspDatabaseProvider.Members.CONTENT_URI, "studentno", "memid=?", PEER));
        // Zhang Min leaves Class One and stays in the school's contact group; the relogin refreshes the groups
        http.data().leaveGroup(ROOM, 10003);
        final boolean[] refreshed = new boolean[1];
        // getGroupList runs on its own thread so the main thread stays free to idle the looper in
        // waitFor, and the one-element array carries its result out of the lambda.
        new Thread(() -> refreshed[0] = ReloginController.getInstance(app()).getGroupList(ME)).start();
        waitFor(() -> refreshed[0]);
        // Group row ids are looked up after the refresh, so the counts below are checked against
        // the current Groups rows.
        String classOne = String.valueOf(intOf(IspDatabaseProvider.Groups.CONTENT_URI, "_id", "grid=?", ROOM));
        String school = String.valueOf(intOf(IspDatabaseProvider.Groups.CONTENT_URI, "_id", "grid=?",
                "30001@conference.school.im"));
        // 10003 must be gone from Class One yet still listed in the school group, which shows
        // members are replaced group by group.
        assertEquals(0, count(IspDatabaseProvider.Members.CONTENT_URI, "memid=? AND group_id=?", "10003@school.im", classOne));
        assertEquals(1, count(IspDatabaseProvider.Members.CONTENT_URI, "memid=? AND group_id=?", "10003@school.im", school));
    }

    @Test
    public void groupPostFromThePanelShowsInTheGroupTabs() throws Exception {
        GroupConversationActivity chat = openGroup();
        ScreenTestSupport.idle();
        // panel → 发布讨论 opens the group-app page; its form is sent as the web view would
        GridView panel = (GridView) chat.findViewById(R.id.msg_gridview);
        // Item 2 of the panel grid is the post action, and the click records an intent whose url
        // extra is the group-app page.
        panel.getAdapter().getView(2, null, panel).findViewById(R.id.item_image).performClick();
        String page = nextStarted().getStringExtra("url");
        // The form is built by hand: the content field first, then every name and value pair found
        // in the page's HTML, each URL-encoded.
        StringBuilder form = new StringBuilder("content=" + URLEncoder.encode("Notes are on the board", "UTF-8"));
        // The pattern only matches inputs written as name then value, in that attribute order.
        Matcher field = Pattern.compile("name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(get(page));
        while (field.find()) {
            form.append('&').append(field.group(1)).append('=').append(URLEncoder.encode(field.group(2), "UTF-8"));
        }
        HttpURLConnection post = (HttpURLConnection) new URL(page).openConnection();
        post.setDoOutput(true);
        // With doOutput set, writing the body sends a POST, and getResponseCode completes the
        // request.
        post.getOutputStream().write(form.toString().getBytes("UTF-8"));
        assertEquals(200, post.getResponseCode());

        // 群消息: the new post above the earlier one; 群应用: the group's apps, which open their page
        ((FragmentTabHost) chat.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // Tab 1 lists posts: the new one first with the app's user Wang Li as author, then the
        // earlier one by Zhang Wei.
        ListView posts = groupTab(chat, R.string.groupmesage, 2);
        assertEquals("Notes are on the board", ((TextView) row(posts, 0).findViewById(R.id.name)).getText().toString());
        assertEquals("Wang Li", ((TextView) row(posts, 0).findViewById(R.id.description)).getText().toString());
        assertEquals("Zhang Wei", ((TextView) row(posts, 1).findViewById(R.id.description)).getText().toString());
        ((FragmentTabHost) chat.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        ListView apps = groupTab(chat, R.string.groupapp, 2);
        assertEquals("Class trip: the park or the museum?", ((TextView) row(apps, 0).findViewById(R.id.name)).getText().toString());
        // Position 2 is passed alongside row 1 on the assumption of one header view before the
        // rows; the recorded url page must contain the app's text.
        apps.performItemClick(row(apps, 1), 2, 0);
        assertTrue(get(nextStarted().getStringExtra("url")).contains("Sports day on Friday"));
    }

    private static ListView groupTab(FragmentActivity chat, int tab, int rows) throws Exception {
        // The test waits for both the tab's fragment and its view, which exist only after the tab
        // switch has been processed.
        waitFor(() -> chat.getSupportFragmentManager().findFragmentByTag(chat.getString(tab)) != null
                && chat.getSupportFragmentManager().findFragmentByTag(chat.getString(tab)).getView() != null);
        ListView list = ((PullToRefreshListView) chat.getSupportFragmentManager()
                .findFragmentByTag(chat.getString(tab)).getView().findViewById(R.id.frag_ptr_list)).getRefreshableView();
        // The adapter count includes header and footer views, so they are subtracted before the
        // comparison with rows.
        waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == rows);
        return list;
    }

    private static View row(ListView list, int i) {
        // i counts data rows, and the header count is added to reach the adapter position.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    private static String get(String url) throws Exception {
        // The \A delimiter makes next return the whole response as one token.
        return new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
    }

    @Test
    public void clearHistoryRemovesConversations() throws Exception {
        peerSays("normal", "<TEXT>see you</TEXT>");
        // type=0 counts received messages; waiting for exactly one makes sure the peer's message
        // is stored before the history is cleared.
        waitFor(() -> count(IspDatabaseProvider.Messages.CONTENT_URI, "type=0") == 1);
        DetailActivity clear = open(DetailActivity.class, ClearHistoryFragment.class, null);
        clear.findViewById(R.id.btn_clear_messages).performClick();
        ScreenTestSupport.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ScreenTestSupport.idle();
        // Threads with a type above 99, which covers the 100 and 102 used in these tests, must be
        // gone, and no message row may remain.
        assertEquals(0, count(IspDatabaseProvider.Threads.CONTENT_URI, "type>99"));
        assertEquals(0, count(IspDatabaseProvider.Messages.CONTENT_URI, null));
    }

    @Test
    public void suggestionReachesTheServer() throws Exception {
        DetailActivity screen = open(DetailActivity.class, SuggestionFragment.class, null);
        ((TextView) screen.findViewById(R.id.new_message_edit)).setText("Please add a timetable");
        screen.findViewById(R.id.btn_cancel).performClick();
        // feedback lists what the HTTP stub received; the first entry's JSON carries the typed
        // content and the app's ispid.
        waitFor(() -> !http.data().feedback().isEmpty());
        assertEquals("Please add a timetable", http.data().feedback().get(0).get("content").getAsString());
        assertEquals("10001", http.data().feedback().get(0).get("ispid").getAsString());
    }

    // ---- rules ----

    @Test
    public void messageWithoutServerReceiptStaysUnsent() throws Exception {
        // With server receipts off, the sent message stays at status 0 until the send timeout.
        xmpp.setReceipts(false);
        FragmentActivity chat = Robolectric.buildActivity(ConversationActivity.class, chatWithPeer()).setup().get();
        String id = send(chat, "are you there");
        assertEquals(0, intOf(IspDatabaseProvider.Messages.CONTENT_URI, "status", "message_id=?", id));
        // Advancing the shadow looper by SENDTIMEOUT plus 1000 ms lets the timeout run, and it
        // marks the message STATUS_ERROR.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ISPMessageManager.SENDTIMEOUT + 1000));
        assertEquals(IspDatabaseProvider.Messages.STATUS_ERROR,
                intOf(IspDatabaseProvider.Messages.CONTENT_URI, "status", "message_id=?", id));
    }

    @Test
    public void threadCountsUnreadUntilOpened() throws Exception {
        peerSays("normal", "<TEXT>first</TEXT>");
        peerSays("normal", "<TEXT>second</TEXT>");
        waitFor(() -> count(IspDatabaseProvider.Messages.CONTENT_URI, "type=0 AND read=0") == 2);
        final String thread = String.valueOf(peerThread());
        // The thread's read flag is 0 while it holds unread messages.
        assertEquals(0, intOf(IspDatabaseProvider.Threads.CONTENT_URI, "read", "_id=?", thread));

        // the messages list shows the contact's thread with two unread; opening it reads them
        ContainerActivity history = open(ContainerActivity.class, HistoryFragment.class, null);
        ListView list = (ListView) history.findViewById(android.R.id.list);
        // There is one row because both messages share the contact's thread; its subject is the
        // latest body and its count is the number of unread messages.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Zhang Wei", ((TextView) row.findViewById(R.id.from)).getText().toString());
        assertEquals("second", ((TextView) row.findViewById(R.id.subject)).getText().toString());
        assertEquals("2", ((TextView) row.findViewById(R.id.historyitems_count)).getText().toString());
        list.performItemClick(row, 0, list.getAdapter().getItemId(0));
        Intent open = nextStarted();
        assertEquals(ConversationActivity.class.getName(), open.getComponent().getClassName());
        // Building the screen from the recorded intent is what marks the thread and its messages
        // as read.
        Robolectric.buildActivity(ConversationActivity.class, open).setup();
        ScreenTestSupport.idle();
        assertEquals(0, count(IspDatabaseProvider.Messages.CONTENT_URI, "thread_id=? AND read=0", thread));
        assertEquals(1, intOf(IspDatabaseProvider.Threads.CONTENT_URI, "read", "_id=?", thread));
        // A fresh row view hides the unread count once the thread has been read.
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.historyitems_count)
                .getVisibility());

        // opened by its thread and the contact's name alone, the screen still opens that contact's card
        FragmentActivity byName = Robolectric.buildActivity(ConversationActivity.class, new Intent(app(),
                ConversationActivity.class).setAction("com.brilera.isp.action.VIEW").putExtra("thread_id", peerThread())
                .putExtra("nickname", "Zhang Wei")).setup().get();
        // btn_cancel opens the contact's card, whose intent must carry the peer's JID even though
        // only thread_id and nickname were given.
        byName.findViewById(R.id.btn_cancel).performClick();
        assertEquals(PEER, nextStarted().getStringExtra("isp_id"));
    }

    @Test
    public void fileMessageKeepsItsDownloadLink() throws Exception {
        String url = http.url() + "/download/plan.doc";
        // A file item carries URL, FILENAME and SIZE attributes on a self-closing FILE element.
        peerSays("file", "<FILE URL=\"" + url + "\" FILENAME=\"plan.doc\" SIZE=\"2048\"/>");
        waitFor(() -> count(IspDatabaseProvider.Messages.CONTENT_URI, "type=0") == 1);
        // has_extras 1 and EXTRA_STATUS_NEED_DOWNLOAD mark the file as not yet fetched, while the
        // stored body still parses back to the URL as its first item's value.
        assertEquals(1, intOf(IspDatabaseProvider.Messages.CONTENT_URI, "has_extras", "type=0"));
        assertEquals(IspDatabaseProvider.Messages.EXTRA_STATUS_NEED_DOWNLOAD,
                intOf(IspDatabaseProvider.Messages.CONTENT_URI, "extra_status", "type=0"));
        String body = stringOf(IspDatabaseProvider.Messages.CONTENT_URI, "body", "type=0");
        assertEquals(url, ISPMessageFormatManager.getInstance().createMessageBody(body).getBodyItem().get(0).value);
    }

    /** What the host broadcasts when the network goes or comes back; the device's own state follows it. */
    /** Sets the device's network and tells the app, as the system's connectivity broadcast does. */
    public static void network(NetworkInfo.State state) {
        // CONNECTED maps to the detailed state CONNECTED and every other state to DISCONNECTED;
        // the network type is WiFi, the subtype is 0 and it is marked available.
        NetworkInfo info = ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, state);
        // The active network is set before the broadcast, so receivers that query
        // ConnectivityManager see the same state as the extra carries.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        // The same info is also put under the networkInfo extra key for receivers that read it
        // from the intent.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("networkInfo", info));
    }

    @Test
    public void sessionComesBackWithTheNetwork() throws Exception {
        // the relogin starts again from the fixed entry address, with the account the login stored
        IspRegisterTest.listenOnFixedPort(http);
        http.data().setService("teacher1", 0, 0);
        // The username stored here is the account set on the stub, teacher1, and the relogin reads
        // it together with the stored password.
        app().getSharedPreferences("loginshare", 0).edit().putString("username", "teacher1")
                .putString("password", "teach123").commit();
        network(NetworkInfo.State.DISCONNECTED);
        // Offline requires both the connect state and the manager's login flag to have dropped
        // before the network returns.
        waitFor(() -> ISPMessageManager.connectState == ISPMessageManager.ConnectState.OFFLINE
                && !ISPApplication.getInstance().getMessagesManager().isLogin());
        network(NetworkInfo.State.CONNECTED);
        // The session counts as restored only once the room has been joined again as well as
        // connected.
        waitFor(() -> ISPMessageManager.connectState == ISPMessageManager.ConnectState.CONECTED
                && ISPApplication.getInstance().getMessagesManager().isGroupReady(ROOM));
        // A message sent after the reconnect must be stored, which shows the new session receives
        // messages.
        peerSays("normal", "<TEXT>back again</TEXT>");
        waitFor(() -> count(IspDatabaseProvider.Messages.CONTENT_URI, "type=0 AND body LIKE ?", "%back again%") == 1);
    }
}
