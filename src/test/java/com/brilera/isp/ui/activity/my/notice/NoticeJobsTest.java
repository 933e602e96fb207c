/*
 * Drives the school-notice add and list screens under Robolectric against local HTTP, XMPP and
 * MQTT servers that each test starts and stops, logged in as teacher1. Screens are built through
 * startAdd and startList, driven through their views, and then checked on screen and in the
 * notices held by http.data(), which is the state the tests and the app share. Asynchronous work
 * is awaited with ScreenTestSupport.waitFor or idle before each assertion. The first test then
 * logs in as a pupil and starts the XMPP service to see the published notice reach the campus
 * bulletin.
 */
package com.brilera.isp.ui.activity.my.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilera.isp.R;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.im.XmppConnService;
import com.brilera.isp.im.XmppConnectionManager;
import com.brilera.isp.manager.chat.ChatManager;
import com.brilera.isp.ui.activity.ScreenDriver;
import com.brilera.isp.ui.activity.commonInfo.CampusBulletinActivity;
import com.brilera.isp.ui.activity.my.ScreenTestSupport;
import com.brilera.isp.entity.NoticeListResponseEntity;
import com.brilera.isp.ui.widget.photopick.ImageInfo;
import com.brilera.isp.ui.widget.photopick.PhotoPickActivity;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.HttpStub;
import stubs.server.MqttBroker;
import stubs.server.XmppServer;

/**
 * School notices as the teacher teacher1 on the HTTP server replacement: publish with an image to two
 * classes, find it in the list and in a pupil's campus bulletin, delete it; then the publishing and
 * paging rules.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeJobsTest {

    /**
     * Created fresh in setUp for every test; the XMPP server below takes its domain from this
     * server's data, so this one has to exist first.
     */
    private HttpStub http;
    private XmppServer xmpp;
    private MqttBroker mqtt;

    @Before
    public void setUp() throws Exception {
        http = ScreenDriver.startServer();
        // The IM domain comes from the HTTP server's data, so the chat addresses the app is given
        // at login match the XMPP server's domain.
        xmpp = new XmppServer(http.data().imDomain());
        xmpp.start();
        mqtt = new MqttBroker();
        mqtt.start();
        // Both message servers are started and linked to the HTTP server before the login, which
        // is the last step of setup.
        http.connect(xmpp, mqtt);
        ScreenTestSupport.login(http, "teacher1", "teach123");
    }

    @After
    public void tearDown() throws Exception {
        // Called on the app's XMPP connection manager before its server is stopped; the HTTP
        // server, started first, is stopped last.
        XmppConnectionManager.getInstance().doExistThread();
        xmpp.stop();
        mqtt.stop();
        http.stop();
    }

    @Test
    public void publishNoticeWithImageToTwoClassesFindItInListAndDeleteIt() throws Exception {
        NoticeAddActivity add = startAdd();
        text(add, R.id.noticeTitle, "Sports day");
        text(add, R.id.noticeContent, "Sports day is on Friday.");
        pickImage(add);
        // Ticks classes at child positions 0 and 1 under the first grade group.
        pickStudentsOfClasses(add, 0, 1);
        // The sender line shows the first picked class's grade and class name followed by a count
        // of two classes.
        assertEquals("Grade OneClass One等2个班", ((TextView) add.findViewById(R.id.noticeSenderContent)).getText().toString());

        // The add screen finishes only after a successful publish, and the server then holds the
        // sent notice as its first entry.
        ScreenDriver.next(add); // 发布
        assertTrue(add.isFinishing());
        JsonObject sent = http.data().notices.get(0);
        assertEquals("Sports day", sent.get("subject").getAsString());
        // The ids of the two picked classes are sent as a JSON array of strings, in the order they
        // were ticked.
        assertEquals("[\"101\",\"102\"]", sent.get("clasParam").toString());
        assertEquals("[\"2\"]", sent.get("targetParam").toString());
        assertEquals(1, sent.getAsJsonArray("imgsParam").size());
        // The image is sent as a server path, not as the file URI the picker returned.
        assertTrue(sent.getAsJsonArray("imgsParam").get(0).getAsString().startsWith("download/"));

        NoticeListActivity list = startList();
        ListView rows = ((PullToRefreshSwipeListView) list.findViewById(R.id.notice_list)).getRefreshableView();
        // A count of 2 is one leading non-notice row plus the one notice, which is why the notice
        // is read at position 1.
        ScreenTestSupport.waitFor(() -> rows.getAdapter().getCount() == 2);
        assertEquals("Sports day", ((NoticeListResponseEntity.ModelEntity.NoticesEntity) rows.getAdapter().getItem(1)).getSubject());

        // swipe menu "删除" of the first row, then confirm
        ViewGroup row = (ViewGroup) rows.getAdapter().getView(1, null, rows);
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
        // The swipe menu's first button on row 1 opens a confirmation dialog; the positive button
        // confirms the delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ScreenTestSupport.waitFor(() -> rows.getAdapter().getCount() == 1);
        assertEquals("删除公告成功", ShadowToast.getTextOfLatestToast());
        // The delete reached the server as well as the list: its notice list is now empty.
        assertTrue(http.data().notices.isEmpty());

        // student1 of class 101 found it in the campus bulletin on logging in
        ScreenTestSupport.login(http, "student1", "study123");
        // Starting the XMPP service signs the new user in to the chat server so pending messages
        // can arrive.
        Robolectric.buildService(XmppConnService.class).create().startCommand(0, 1);
        // School notices land in a conversation whose id is the user id followed by
        // "schoolNotice".
        String session = RRTApplication.getInstance().getUserId_2() + "schoolNotice";
        ChatManager chats = ChatManager.getInstance(RRTApplication.getInstance());
        // Waits for exactly one message in that conversation, which is the published notice.
        ScreenTestSupport.waitFor(() -> chats.getConversation(session) != null && chats.getConversation(session).getMsgCount() == 1);
        CampusBulletinActivity bulletin = Robolectric.buildActivity(CampusBulletinActivity.class).setup().get();
        ListView board = ((PullToRefreshListView) bulletin.findViewById(R.id.list)).getRefreshableView();
        // The first row after the list's header views is read. The server's notice list is empty
        // by now, yet this row still carries the subject.
        View shown = board.getAdapter().getView(board.getHeaderViewsCount(), null, board);
        assertTrue(((TextView) shown.findViewById(R.id.noticeDetail)).getText().toString().contains("Sports day"));
    }

    @Test
    public void emptyNoticeIsRefusedAndATargetMustBePicked() throws Exception {
        NoticeAddActivity add = startAdd();
        // HeadRightBtn is the publish button on this screen.
        add.findViewById(R.id.HeadRightBtn).performClick();
        assertEquals("您还没有编辑作业内容或是添加照片！！", ShadowToast.getTextOfLatestToast());

        text(add, R.id.noticeContent, "No one to send to");
        add.findViewById(R.id.HeadRightBtn).performClick();
        assertEquals("您还未选中发送对象", ShadowToast.getTextOfLatestToast());
        // Lets queued work run so a late finish or request would be caught by the two checks
        // below.
        ScreenTestSupport.idle();
        assertFalse(add.isFinishing());
        assertTrue(http.data().notices.isEmpty());
    }

    @Test
    public void pagingStopsAtTheLastPage() throws Exception {
        // Sixteen notices are one full page of 15, as the wait below expects, plus one left for
        // the second page.
        for (int i = 0; i < 16; i++) {
            JsonObject n = new JsonObject();
            n.addProperty("nId", 900 + i);
            n.addProperty("subject", "Notice " + i);
            n.addProperty("creator", 10001);
            n.addProperty("ctName", "Wang Li");
            n.addProperty("ctDate", "2015-10-01 08:00");
            n.addProperty("school", "1002");
            n.addProperty("groupjid", "");
            http.data().notices.add(n);
        }
        NoticeListActivity list = startList();
        ListView rows = ((PullToRefreshSwipeListView) list.findViewById(R.id.notice_list)).getRefreshableView();
        // The first load shows the leading row plus 15 notices.
        ScreenTestSupport.waitFor(() -> rows.getAdapter().getCount() == 1 + 15);

        // A pull-up asks for the next page, which holds only the sixteenth notice.
        list.onRefreshListener2.onPullUpToRefresh(null);
        ScreenTestSupport.waitFor(() -> rows.getAdapter().getCount() == 1 + 16);

        int before = http.data().notices.size();
        // A third pull-up after the short last page shows the last-page toast and adds no rows.
        list.onRefreshListener2.onPullUpToRefresh(null);
        ScreenTestSupport.idle();
        assertEquals("已加载到最后一页", ShadowToast.getTextOfLatestToast());
        assertEquals(1 + 16, rows.getAdapter().getCount());
        assertEquals(before, http.data().notices.size());
    }

    @Test
    public void deleteConfirmedAfterAReloadDeletesTheTappedNotice() throws Exception {
        http.data().notices.add(notice(900, "Notice A"));
        http.data().notices.add(notice(901, "Notice B"));
        NoticeListActivity list = startList();
        ListView rows = ((PullToRefreshSwipeListView) list.findViewById(R.id.notice_list)).getRefreshableView();
        // One leading row plus two notices. Notice A is at position 1.
        ScreenTestSupport.waitFor(() -> rows.getAdapter().getCount() == 1 + 2);
        assertEquals("Notice A", ((NoticeListResponseEntity.ModelEntity.NoticesEntity) rows.getAdapter().getItem(1)).getSubject());

        // swipe menu "删除" of "Notice A"; a newer notice arrives with a reload before confirming
        ViewGroup row = (ViewGroup) rows.getAdapter().getView(1, null, rows);
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
        // Inserting at index 0 puts Notice C first after the reload, which pushes the tapped
        // Notice A from position 1 to position 2.
        http.data().notices.add(0, notice(902, "Notice C"));
        list.onRefreshListener2.onPullDownToRefresh(null);
        ScreenTestSupport.waitFor(() -> rows.getAdapter().getCount() == 1 + 3);
        // Confirming the dialog opened before the reload must remove Notice A, not Notice C, which
        // now sits at position 1.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ScreenTestSupport.waitFor(() -> rows.getAdapter().getCount() == 1 + 2);

        // Only Notice A is gone: C and B remain on the server and in the list, in that order.
        assertEquals(2, http.data().notices.size());
        assertEquals("Notice C", http.data().notices.get(0).get("subject").getAsString());
        assertEquals("Notice B", http.data().notices.get(1).get("subject").getAsString());
        assertEquals("Notice C", ((NoticeListResponseEntity.ModelEntity.NoticesEntity) rows.getAdapter().getItem(1)).getSubject());
        assertEquals("Notice B", ((NoticeListResponseEntity.ModelEntity.NoticesEntity) rows.getAdapter().getItem(2)).getSubject());
    }

    /**
     * Builds a server-side notice record with the same fields the paging test fills in its loop.
     */
    private static JsonObject notice(int id, String subject) {
        JsonObject n = new JsonObject();
        n.addProperty("nId", id);
        n.addProperty("subject", subject);
        n.addProperty("creator", 10001);
        n.addProperty("ctName", "Wang Li");
        n.addProperty("ctDate", "2015-10-01 08:00");
        n.addProperty("school", "1002");
        n.addProperty("groupjid", "");
        return n;
    }

    /**
     * Opens the add screen in add mode for school notices and returns it once pending work has
     * run.
     */
    private static NoticeAddActivity startAdd() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeAddActivity.class);
        // The notice type is passed here as the constant itself. The list screen gets it as a
        // String.
        intent.putExtra("noticeType", NoticeListActivity.SCHOOL_NOTICE);
        intent.putExtra("model", NoticeListActivity.NOTICE_MODEL_ADD);
        NoticeAddActivity a = Robolectric.buildActivity(NoticeAddActivity.class, intent).setup().get();
        // Idling lets the screen's start-up loads finish before the test touches its views.
        ScreenTestSupport.idle();
        return a;
    }

    /**
     * Opens the notice list for school notices with the add/admin flag set, and returns it after
     * pending work has run.
     */
    private static NoticeListActivity startList() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeListActivity.class);
        intent.putExtra("noticeType", String.valueOf(NoticeListActivity.SCHOOL_NOTICE));
        // The flag is passed as the string "true", not as a boolean extra.
        intent.putExtra("isAddAdmin", "true");
        NoticeListActivity a = Robolectric.buildActivity(NoticeListActivity.class, intent).setup().get();
        ScreenTestSupport.idle();
        return a;
    }

    /**
     * Sets the text of the EditText with the given id on the activity.
     */
    private static void text(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** Add tile → 从相册选择 → the picker returns one local image. */
    private static void pickImage(NoticeAddActivity add) throws Exception {
        // The grid starts with only the add tile at position 0; clicking it opens the
        // source-choice dialog.
        GridView grid = (GridView) add.findViewById(R.id.noticeImages);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        ScreenTestSupport.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_gallery).performClick();
        // The gallery button must start PhotoPickActivity for a result, with at most 4 images
        // allowed.
        Intent started = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(PhotoPickActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(4, started.getIntExtra("EXTRA_MAX", 0));

        // Writes a real 8x8 PNG into the app cache so the file URI returned below points at an
        // image that can be decoded.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notice.png");
        FileOutputStream out = new FileOutputStream(png);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ArrayList<ImageInfo> picked = new ArrayList<ImageInfo>();
        picked.add(new ImageInfo("file://" + png.getAbsolutePath()));
        // The picker result is sent back under the "data" extra as a list of ImageInfo holding one
        // file URI.
        shadowOf(add).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("data", picked));
        ScreenTestSupport.idle();
        assertEquals(2, grid.getAdapter().getCount()); // the image and the add tile
    }

    /** 发送对象 → 指定学生 → tick the given classes of the first grade → 确认. */
    private static void pickStudentsOfClasses(NoticeAddActivity add, int... classes) throws Exception {
        // Opens the target chooser, then its student option, which loads the grade and class tree.
        add.findViewById(R.id.noticeSenderLayout).performClick();
        ScreenTestSupport.idle();
        add.findViewById(R.id.studentLayout).performClick();
        ExpandableListView tree = ((PullToRefreshExpandableListView)
                add.findViewById(R.id.notice_classes_list)).getRefreshableView();
        // Waits until the tree has loaded its single grade group before any class is ticked.
        ScreenTestSupport.waitFor(() -> tree.getExpandableListAdapter().getGroupCount() == 1);
        for (int c : classes) {
            // performItemClick needs the flat list position, so the packed position of child c in
            // group 0 is converted. For example, child 1 sits at flat position 2 when the group is
            // expanded.
            int flat = tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, c));
            View child = tree.getExpandableListAdapter().getChildView(0, c, false, null, tree);
            tree.performItemClick(child, flat, tree.getExpandableListAdapter().getChildId(0, c));
        }
        // On the chooser, HeadRightBtn is the confirm button; on the add screen it publishes.
        add.findViewById(R.id.HeadRightBtn).performClick(); // 确认
        ScreenTestSupport.idle();
    }
}
