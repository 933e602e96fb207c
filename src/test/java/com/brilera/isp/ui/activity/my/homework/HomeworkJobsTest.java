/*
 * Tests school homework as teacher1: set for a subject and a class, listed and filtered in the
 * class group, deleted, and received by a pupil. setUp starts the HTTP server replacement plus an
 * XMPP server on the server's IM domain and an MQTT broker, and links them to the HTTP server.
 * Screens are built with hand-made intents, and most checks wait on the main looper through
 * ScreenTestSupport. The stub's stored homework is read directly to check the request sent and the
 * deletion. At the end student1 logs in, the XMPP service is started, and the test waits for the
 * homework conversation before opening the homework service-number page.
 */
package com.brilera.isp.ui.activity.my.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brilera.isp.R;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.im.XmppConnService;
import com.brilera.isp.im.XmppConnectionManager;
import com.brilera.isp.manager.chat.ChatManager;
import com.brilera.isp.ui.activity.commonInfo.ServiceNumberActivity;
import com.brilera.isp.entity.HomeWorkListResponseEntity;
import com.brilera.isp.ui.activity.ScreenDriver;
import com.brilera.isp.ui.activity.my.ScreenTestSupport;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.HttpStub;
import stubs.server.MqttBroker;
import stubs.server.XmppServer;

/**
 * Homework as the teacher teacher1 on the HTTP server replacement: set it for a subject and a class,
 * find it in the class group's list filtered by that subject, delete it; a pupil of the class got it pushed.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeworkJobsTest {

    /**
     * Id of the Class One group, passed to the homework list to show that group's homework.
     */
    private static final String GROUP = "20001@conference.school.im";

    private HttpStub http;
    private XmppServer xmpp;
    private MqttBroker mqtt;

    @Before
    public void setUp() throws Exception {
        http = ScreenDriver.startServer();
        xmpp = new XmppServer(http.data().imDomain());
        xmpp.start();
        mqtt = new MqttBroker();
        mqtt.start();
        // Links the HTTP server to the XMPP and MQTT servers; the pupil's copy of the homework
        // arrives over XMPP at the end.
        http.connect(xmpp, mqtt);
        ScreenTestSupport.login(http, "teacher1", "teach123");
    }

    @After
    public void tearDown() throws Exception {
        // The app's XMPP threads are stopped before the servers they talk to.
        XmppConnectionManager.getInstance().doExistThread();
        xmpp.stop();
        mqtt.stop();
        http.stop();
    }

    @Test
    public void publishHomeworkForSubjectAndClassFilterBySubjectAndDeleteIt() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeworkAddActivity.class);
        // Opens the add screen for school homework in add mode, not editing.
        intent.putExtra("homeworkType", HomeworkListActivity.SCHOOL_HOMEWORK);
        intent.putExtra("model", HomeworkAddActivity.HOMEWORK_MODEL_ADD);
        final HomeworkAddActivity add = Robolectric.buildActivity(HomeworkAddActivity.class, intent).setup().get();
        final TextView subject = (TextView) add.findViewById(R.id.subjectcontent);
        final TextView classes = (TextView) add.findViewById(R.id.HomeworkSenderContent);
        // the teacher's own subject and first class come preset
        ScreenTestSupport.waitFor(() -> "Maths".equals(subject.getText().toString()));
        ScreenTestSupport.waitFor(() -> "已选择Class One".equals(classes.getText().toString()));

        // 学科 → Chinese → 确认
        add.findViewById(R.id.subjectLayout).performClick();
        // Lets the subject list fill before its first row is clicked.
        ScreenTestSupport.idle();
        ListView subjects = (ListView) add.findViewById(R.id.subjectListView);
        // Row 0 is Chinese; HeadRightBtn then confirms the choice and closes the list.
        subjects.performItemClick(subjects.getAdapter().getView(0, null, subjects), 0, 0);
        add.findViewById(R.id.HeadRightBtn).performClick();
        ScreenTestSupport.idle();
        assertEquals("Chinese", subject.getText().toString());

        ((EditText) add.findViewById(R.id.homeworkContent)).setText("Read chapter three.");
        // Submitting finishes the add screen once the server has accepted the homework.
        ScreenDriver.next(add); // 发布
        assertTrue(add.isFinishing());
        JsonObject sent = http.data().homework.get(0);
        // The stored request carries subject id "1" and the class list ["101"].
        assertEquals("1", sent.get("subjectId").getAsString());
        assertEquals("[\"101\"]", sent.get("classes").toString());

        // the class group's homework, filtered by subject from the title menu
        Intent listIntent = new Intent(RuntimeEnvironment.getApplication(), HomeworkListActivity.class);
        // The list screen reads homeworkType as a string here, unlike the add screen's extra.
        listIntent.putExtra("homeworkType", String.valueOf(HomeworkListActivity.GROUP_HOMEWORK));
        listIntent.putExtra("groupID", GROUP);
        listIntent.putExtra("groupName", "Class One");
        listIntent.putExtra("isAddAdmin", "true");
        HomeworkListActivity list = Robolectric.buildActivity(HomeworkListActivity.class, listIntent).setup().get();
        final ListView rows = ((PullToRefreshSwipeListView) list.findViewById(R.id.homework_swipe_list)).getRefreshableView();
        // Two rows for the group before any filter.
        ScreenTestSupport.waitFor(() -> rows.getAdapter().getCount() == 2);

        // The menu selection is called directly with null views; position and id 2 choose Maths,
        // which leaves one row.
        list.onDownDropMenuSelect(null, null, 2, 2); // Maths
        ScreenTestSupport.waitFor(() -> rows.getAdapter().getCount() == 1);
        list.onDownDropMenuSelect(null, null, 1, 1); // Chinese
        ScreenTestSupport.waitFor(() -> rows.getAdapter().getCount() == 2);
        // After choosing Chinese, row 1 is the homework just set.
        HomeWorkListResponseEntity.ModelEntity.HomeWorkListEntity row =
                (HomeWorkListResponseEntity.ModelEntity.HomeWorkListEntity) rows.getAdapter().getItem(1);
        assertEquals("Read chapter three.", row.getContent());
        assertEquals("Chinese", row.getSubjectName());

        // swipe menu "删除", confirmed
        ViewGroup menuRow = (ViewGroup) rows.getAdapter().getView(1, null, rows);
        ((ViewGroup) menuRow.getChildAt(1)).getChildAt(0).performClick();
        // Confirms the delete dialog with its positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ScreenTestSupport.waitFor(() -> rows.getAdapter().getCount() == 1);
        assertEquals("删除作业成功", ShadowToast.getTextOfLatestToast());
        // Deleting removes the homework from the stub's store as well as from the list.
        assertTrue(http.data().homework.isEmpty());

        // student1 of class 101 finds it in the homework service number on logging in
        ScreenTestSupport.login(http, "student1", "study123");
        // Starting the XMPP service for student1 connects it, so the pushed homework can arrive.
        Robolectric.buildService(XmppConnService.class).create().startCommand(0, 1);
        // The homework conversation is keyed by the user's id followed by "homework".
        String session = RRTApplication.getInstance().getUserId_2() + "homework";
        ChatManager chats = ChatManager.getInstance(RRTApplication.getInstance());
        // Waits until that conversation exists and holds exactly one message.
        ScreenTestSupport.waitFor(() -> chats.getConversation(session) != null && chats.getConversation(session).getMsgCount() == 1);
        Intent page = new Intent(RuntimeEnvironment.getApplication(), ServiceNumberActivity.class);
        page.putExtra("SMTitle", "作业通知");
        page.putExtra("SMType", 5);
        page.putExtra("sessionType", "homework");
        ServiceNumberActivity numbers = Robolectric.buildActivity(ServiceNumberActivity.class, page).setup().get();
        ListView items = ((PullToRefreshListView) numbers.findViewById(R.id.publicNoList)).getRefreshableView();
        // Index getHeaderViewsCount() skips the pull-to-refresh header, giving the first homework
        // row.
        ViewGroup shown = (ViewGroup) items.getAdapter().getView(items.getHeaderViewsCount(), null, items);
        assertEquals("Chinese", ((TextView) shown.findViewById(R.id.sm_title)).getText().toString());
        assertEquals("Read chapter three.", ((TextView) shown.findViewById(R.id.sm_content)).getText().toString());
    }
}
