package com.brilera.isp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.brilera.isp.R;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.entity.LoginInfoResponseEntity;
import com.brilera.isp.im.IMMessageBody;
import com.brilera.isp.im.XmppConnService;
import com.brilera.isp.manager.http.BaseNetworkLoadedListener;
import com.brilera.isp.manager.http.UserHttpManager;
import com.brilera.isp.utils.DesEncrypt;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.HttpStub;
import stubs.server.MqttBroker;
import stubs.server.StubSettings;
import stubs.server.XmppServer;

/**
 * The main tabs of a logged-in teacher against the server replacements: Messages lists the chat
 * waiting for him on the XMPP server, Contacts his groups and school, My his account details.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

    private HttpStub http;
    private XmppServer xmpp;
    private MqttBroker mqtt;

    @Before
    public void setUp() throws Exception {
        http = HttpStub.start();
        xmpp = new XmppServer(http.data().imDomain());
        xmpp.start();
        mqtt = new MqttBroker();
        mqtt.start();
        http.connect(xmpp, mqtt);
        StubSettings.apply(http);
    }

    @After
    public void tearDown() throws Exception {
        http.stop();
        xmpp.stop();
        mqtt.stop();
    }

    @Test
    public void tabsShowWhatTheServerHoldsForTheUser() throws Exception {
        // student1 wrote to teacher1 while he was offline
        xmpp.sendMessage("10002", "10001", chatBody("m-1", "10002@school.im", "Zhang Wei", "明天交作业"));
        login("teacher1", "teach123");

        final MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // the screen starts the IM service once logged in; run it as the system would
        Intent service = shadowOf(RRTApplication.getInstance()).getNextStartedService();
        assertEquals(XmppConnService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(XmppConnService.class, service).create().startCommand(0, 1);

        // Messages: the waiting chat becomes a row with its sender and text
        final ListView messages = (ListView) activity.findViewById(R.id.circle_list);
        waitFor(() -> messages.getAdapter() != null && messages.getAdapter().getCount() > 0);
        View row = messages.getAdapter().getView(0, null, messages);
        assertEquals("Zhang Wei", text(row, R.id.tv_nick));
        assertEquals("明天交作业", text(row, R.id.tv_content));

        // Contacts: the school and the group the server has for him
        activity.findViewById(R.id.tab_contacts).performClick();
        idle();
        final ListView groups = ((PullToRefreshListView) activity.findViewById(R.id.group_talk_list))
                .getRefreshableView();
        waitFor(() -> groups.getAdapter() != null && groups.getAdapter().getCount() > 1);
        ListAdapter groupAdapter = groups.getAdapter();
        assertEquals("River City First School",
                text(groupAdapter.getView(0, null, groups), R.id.school_name));
        assertEquals("Class One", text(groupAdapter.getView(1, null, groups), R.id.tv_group_talk_name));
        activity.findViewById(R.id.contact_member_btn).performClick();
        ExpandableListView contacts = (ExpandableListView) activity.findViewById(R.id.contact_list);
        assertEquals(View.VISIBLE, contacts.getVisibility());
        assertEquals(1, contacts.getExpandableListAdapter().getGroupCount());
        assertEquals("Class One", text(contacts.getExpandableListAdapter()
                .getGroupView(0, false, null, contacts), R.id.tv_classes_name));

        // My: his name and account from the user detail
        activity.findViewById(R.id.tab_my).performClick();
        final TextView account = (TextView) activity.findViewById(R.id.UserNameText);
        waitFor(() -> "账号：teacher1".equals(account.getText().toString()));
        assertEquals("Wang Li", ((TextView) activity.findViewById(R.id.IDTextView)).getText().toString());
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

    /** Logs in through the app's own call and keeps the session as LoginActivity does. */
    private static void login(String account, String password) throws Exception {
        final AtomicReference<LoginInfoResponseEntity> result = new AtomicReference<LoginInfoResponseEntity>();
        UserHttpManager.getInstance(RRTApplication.getInstance()).login(account, DesEncrypt.encrypt(password),
                new BaseNetworkLoadedListener<LoginInfoResponseEntity>() {
                    @Override
                    public void onSuccess(LoginInfoResponseEntity entity) {
                        result.set(entity);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                    }

                    @Override
                    public void onException(VolleyError e) {
                    }
                });
        waitFor(() -> result.get() != null);
        RRTApplication.getInstance().setLoginInfo(result.get().getModel());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
