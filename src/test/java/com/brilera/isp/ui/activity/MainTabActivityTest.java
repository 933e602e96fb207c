package com.brilera.isp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brilera.isp.R;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.im.IMMessageBody;
import com.brilera.isp.im.XmppConnService;
import com.brilera.isp.im.XmppConnectionManager;
import com.brilera.isp.ui.activity.my.EduCardActivity;
import com.brilera.isp.ui.activity.my.ScreenTestSupport;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubs.server.HttpStub;
import stubs.server.MqttBroker;
import stubs.server.XmppServer;

/**
 * The main tabs of a logged-in teacher against the server replacements: Messages lists the chat
 * the XMPP server brings him, Contacts his school and groups, My his account details and edu card.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

    private HttpStub http;
    private XmppServer xmpp;
    private MqttBroker mqtt;

    @Before
    public void setUp() throws Exception {
        http = ScreenDriver.startServer();
        // The XMPP server takes the domain from the stub's data, so the JIDs the app builds
        // resolve on it.
        xmpp = new XmppServer(http.data().imDomain());
        xmpp.start();
        mqtt = new MqttBroker();
        mqtt.start();
        http.connect(xmpp, mqtt);
    }

    @After
    public void tearDown() throws Exception {
        // The client's IM thread is ended before the servers it talks to go away.
        XmppConnectionManager.getInstance().doExistThread();
        http.stop();
        xmpp.stop();
        mqtt.stop();
    }

    @Test
    public void tabsShowWhatTheServerHoldsForTheUser() throws Exception {
        ScreenTestSupport.login(http, "teacher1", "teach123");
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // the screen starts the IM service once logged in; run it as the system would
        Intent service = shadowOf(RRTApplication.getInstance()).getNextStartedService();
        assertEquals(XmppConnService.class.getName(), service.getComponent().getClassName());
        // Flags 0 and start id 1, as the first start of the service.
        Robolectric.buildService(XmppConnService.class, service).create().startCommand(0, 1);
        // the service reports the login (status 3) a second after the IM session has its listeners
        ScreenTestSupport.waitFor(() -> {
            // Each check advances the main looper by 100 ms, so work posted there with a delay
            // runs while the test waits.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return XmppConnectionManager.getInstance().getStatus() == 3;
        });

        // Messages: a chat from student1 becomes a row with its sender and text
        xmpp.sendMessage("10002", "10001", chatBody("m-1", "10002@school.im", "Zhang Wei", "明天交作业"));
        final ListView messages = (ListView) activity.findViewById(R.id.circle_list);
        ScreenTestSupport.waitFor(() -> messages.getAdapter().getCount() > 0);
        View row = messages.getAdapter().getView(0, null, messages);
        assertEquals("Zhang Wei", text(row, R.id.tv_nick));
        assertEquals("明天交作业", text(row, R.id.tv_content));

        // Contacts: below the pull-to-refresh header (row 0) the school (row 1), then his class group and the school's
        // contact group
        activity.findViewById(R.id.tab_contacts).performClick();
        ScreenTestSupport.idle();
        // loads that end while the tab shows refresh it as the screen's loads do
        activity.refresh();
        ScreenTestSupport.idle();
        ListView groups = ((PullToRefreshListView) activity.findViewById(R.id.group_talk_list)).getRefreshableView();
        // The wrapped adapter holds only the two groups. The school row at position 1 is a header
        // view too, which puts the groups at 2 and 3.
        assertEquals(2, ((HeaderViewListAdapter) groups.getAdapter()).getWrappedAdapter().getCount());
        assertEquals("River City First School", text(groups.getAdapter().getView(1, null, groups), R.id.school_name));
        assertEquals("Class One", text(groups.getAdapter().getView(2, null, groups), R.id.tv_group_talk_name));
        assertEquals("River City First School", text(groups.getAdapter().getView(3, null, groups), R.id.tv_group_talk_name));
        // Switching to members shows the expandable contact list, grouped by class.
        activity.findViewById(R.id.contact_member_btn).performClick();
        ExpandableListView contacts = (ExpandableListView) activity.findViewById(R.id.contact_list);
        assertEquals(View.VISIBLE, contacts.getVisibility());
        assertEquals(2, contacts.getExpandableListAdapter().getGroupCount());
        assertEquals("Class One", text(contacts.getExpandableListAdapter()
                .getGroupView(0, false, null, contacts), R.id.tv_classes_name));

        // My: his account and name from the user detail
        activity.findViewById(R.id.tab_my).performClick();
        ScreenTestSupport.idle();
        final TextView account = (TextView) activity.findViewById(R.id.UserNameText);
        ScreenTestSupport.waitFor(() -> "账号：teacher1".equals(account.getText().toString()));
        assertEquals("Wang Li", text(account.getRootView(), R.id.IDTextView));

        // a verified teacher opens his edu card, its number grouped as the card prints it
        activity.findViewById(R.id.eduCarLayout).performClick();
        Intent card = null;
        // Drains every screen started so far and keeps the last one. If none was started, card
        // stays null and the next line throws.
        for (Intent next; (next = ScreenDriver.started(activity)) != null; card = next) {
        }
        assertEquals(EduCardActivity.class.getName(), card.getComponent().getClassName());
        EduCardActivity shown = Robolectric.buildActivity(EduCardActivity.class, card).setup().get();
        // Name and grouped number are on separate lines of one view.
        assertEquals("Wang Li\n310 102 0010 0001", text(shown.getWindow().getDecorView(), R.id.card));
    }

    /** A one-to-one text body as the client writes it (IMUtil.toIMMessage). */
    private static String chatBody(String msgId, String senderJid, String senderName, String text) {
        IMMessageBody body = new IMMessageBody();
        IMMessageBody.MsgNode msg = new IMMessageBody.MsgNode();
        msg.setMessageid(msgId);
        msg.setType("normal");
        msg.setMultiType("");
        IMMessageBody.SenderElem sender = new IMMessageBody.SenderElem();
        sender.setId(senderJid);
        sender.setName(senderName);
        sender.setHeadimg("");
        sender.setMobile("");
        body.setMsgNode(msg);
        body.setSenderElem(sender);
        body.setText(text);
        return body.toXML();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
