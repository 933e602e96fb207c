/*
 * Tests sharing a web page to a contact and the contact picker's ordering, against the HTTP server
 * replacement. Each test logs in through the app's HTTP call and loads the contact list into
 * ContactManager, waiting on an EMCallback flag before any screen opens. open() starts the share
 * dialog from a web page's share button and follows its contact button to the picker. The first
 * test picks a class member, confirms, and finds the shared page in the chat that opens. The
 * second enrols extra pupils in the server's data before logging in, then reads the picker's pupil
 * group and drags down the side bar to collect the letters it shows.
 */
package com.brilera.isp.ui.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilera.isp.R;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.common.UIHelper;
import com.brilera.isp.db.entity.MessageInfo;
import com.brilera.isp.db.entity.UserInfo;
import com.brilera.isp.manager.data.ContactManager;
import com.brilera.isp.manager.data.EMCallback;
import com.brilera.isp.ui.activity.ScreenDriver;
import com.brilera.isp.ui.activity.chat.ChattingActivity;
import com.brilera.isp.ui.activity.settings.AboutActivity;
import com.brilera.isp.ui.widget.views.SideBar;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.HttpStub;

/**
 * Sharing a web page to a contact (the share dialog, then the picker it opens), on the HTTP server
 * replacement; then the pupil's contact list in pinyin order with its side-bar letters.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareSelectTest {

    /**
     * Group id of Class One on the server replacement, used to enrol extra pupils into that class.
     */
    private static final String CLASS_ONE = "20001@conference.school.im";

    private HttpStub http;

    @Before
    public void setUp() throws Exception {
        http = ScreenDriver.startServer();
    }

    @After
    public void tearDown() {
        http.stop();
    }

    @Test
    public void shareWebPageToContactAndFindItInThatChat() throws Exception {
        ScreenTestSupport.login(http, "teacher1", "teach123");
        final AtomicBoolean loaded = new AtomicBoolean();
        // The picker reads contacts already held by ContactManager, so the teacher's list is
        // fetched and awaited before opening it.
        ContactManager.getInstance(RRTApplication.getInstance()).getTeaContactList(true, done(loaded));
        ScreenTestSupport.waitFor(loaded::get);

        // About invites through the outside channels only (65539, 65541): no group or contact
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.rel_share).performClick();
        // The share dialog is built from the intent About started, so it sees About's own share
        // extras.
        ShareDialogActivity invite = Robolectric.buildActivity(ShareDialogActivity.class,
                shadowOf(about).getNextStartedActivity()).setup().get();
        assertEquals(View.GONE, invite.findViewById(R.id.shareContactBtn).getVisibility());
        assertEquals(View.GONE, invite.findViewById(R.id.shareGroupBtn).getVisibility());
        assertEquals(View.VISIBLE, invite.findViewById(R.id.shareOkBtn).getVisibility());

        // Unlike the About invite, a web page's share offers the contacts channel, which leads to
        // the picker.
        ShareSelectLayoutActivity picker = open();
        final ExpandableListView contacts = (ExpandableListView) picker.findViewById(R.id.contact_list);
        assertEquals(View.VISIBLE, contacts.getVisibility());
        ExpandableListAdapter adapter = contacts.getExpandableListAdapter();
        // Group 0's header view is built straight from the adapter to read the class name without
        // laying out the list.
        assertEquals("Class One", text(adapter.getGroupView(0, false, null, contacts), R.id.tv_classes_name));
        // Flat position 0 is the first group header, so this click expands Class One.
        contacts.performItemClick(null, 0, 0);
        ScreenTestSupport.waitFor(() -> contacts.isGroupExpanded(0));
        int zhangWei = -1;
        // Searches the children for Zhang Wei by nick name instead of assuming an order.
        for (int i = 0; i < adapter.getChildrenCount(0); i++) {
            if ("Zhang Wei".equals(((UserInfo) adapter.getChild(0, i)).getNickName())) {
                zhangWei = i;
            }
        }
        assertTrue(zhangWei >= 0);
        // A child is clicked by its flat position, converted from group 0 and the child index
        // through a packed position.
        contacts.performItemClick(null,
                contacts.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, zhangWei)), 0);

        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm dialog names the chosen contact and the shared page's title.
        assertEquals("发送给:Zhang Wei", text(confirm.getWindow().getDecorView(), R.id.dialogTitle));
        assertEquals("Reading every day", text(confirm.getWindow().getDecorView(), R.id.shareDialogTitle));
        confirm.findViewById(R.id.shareOkBtn).performClick();
        // The chat is started through the application context, so its intent is read from the
        // application's shadow, not the picker's.
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
        // The chat intent must carry chat type "1" and chat id "10002".
        assertEquals("1", chat.getStringExtra("chatType"));
        assertEquals("10002", chat.getStringExtra("chatId"));
        // Sending closes the picker.
        assertTrue(picker.isFinishing());

        ChattingActivity conversation = Robolectric.buildActivity(ChattingActivity.class, chat).setup().get();
        // Lets the chat screen's queued loading run before its message list is read.
        ScreenTestSupport.idle();
        ListView messages = ((PullToRefreshListView) conversation.findViewById(R.id.list)).getRefreshableView();
        List<String> titles = new ArrayList<String>();
        Adapter items = messages.getAdapter();
        // Only MessageInfo items are collected; any other item the adapter returns is skipped.
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItem(i) instanceof MessageInfo) {
                titles.add(((MessageInfo) items.getItem(i)).getMsgNoticeTitle());
            }
        }
        // The collected titles serve as the failure message, so a miss shows what the chat held.
        assertTrue(titles.toString(), titles.contains("Reading every day"));
    }

    @Test
    public void pupilsContactsAreInPinyinOrderWithTheirSideBarLetters() throws Exception {
        // Three pupils are added to class 101 before student1 logs in, so the fetched contact list
        // includes them.
        http.data().enrolPupil("zxm", "张小明", 101, CLASS_ONE);
        http.data().enrolPupil("wxg", "王小刚", 101, CLASS_ONE);
        http.data().enrolPupil("lxh", "李小红", 101, CLASS_ONE);
        ScreenTestSupport.login(http, "student1", "study123");
        final AtomicBoolean loaded = new AtomicBoolean();
        // The pupil's contact list comes from getStuContactList, unlike the teacher's list in the
        // first test.
        ContactManager.getInstance(RRTApplication.getInstance()).getStuContactList(true, done(loaded));
        ScreenTestSupport.waitFor(loaded::get);

        ShareSelectLayoutActivity picker = open();
        ExpandableListView contacts = (ExpandableListView) picker.findViewById(R.id.contact_list);
        ScreenTestSupport.idle();
        // teachers first, then the other pupils and parents sorted by the pinyin of their names
        assertEquals(2, contacts.getExpandableListAdapter().getGroupCount());
        List<String> pupils = new ArrayList<String>();
        for (int i = 0; i < contacts.getExpandableListAdapter().getChildrenCount(1); i++) {
            pupils.add(((UserInfo) contacts.getExpandableListAdapter().getChild(1, i)).getNickName());
        }
        // Four children: the three enrolled pupils and Zhang Min; student1 is not counted. Their
        // pinyin begins li, wang, zhang, zhang, so only the last two may come in either order.
        assertEquals(4, pupils.size());
        assertEquals("李小红", pupils.get(0));
        assertEquals("王小刚", pupils.get(1));
        assertTrue(pupils.subList(2, 4).contains("张小明") && pupils.subList(2, 4).contains("Zhang Min"));

        // sliding down the side bar shows each first letter once, in order
        SideBar sideBar = (SideBar) picker.findViewById(R.id.contact_sidebar);
        // The TextView that shows the letter currently under the finger on the side bar.
        TextView letter = (TextView) picker.findViewById(R.id.dialog);
        assertEquals(View.VISIBLE, sideBar.getVisibility());
        List<String> letters = new ArrayList<String>();
        long now = SystemClock.uptimeMillis();
        // Moves down the bar in 4-pixel steps from the top, recording a letter only when it
        // differs from the last one recorded, so each band counts once.
        for (int y = 0; y < sideBar.getHeight(); y += 4) {
            sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, y, 0));
            String shown = letter.getText().toString();
            if (letters.isEmpty() || !letters.get(letters.size() - 1).equals(shown)) {
                letters.add(shown);
            }
        }
        // L, W and Z are the first letters of the pinyin of the pupils' names, in order.
        assertEquals("[L, W, Z]", letters.toString());
    }

    /** A web page's share button (page 51, no channels named: all offered), then the contacts channel. */
    private ShareSelectLayoutActivity open() {
        // The page's title, content, image and H5Url keys are passed to switchPage; the URL points
        // at the stub server's article.
        HashMap<String, Object> page = new HashMap<String, Object>();
        page.put("title", "Reading every day");
        page.put("content", "Ten minutes of reading a day");
        page.put("imageUrl", "");
        page.put("H5Url", http.url() + "/article/1.html");
        // About serves only as a running activity to start the share dialog from.
        AboutActivity from = Robolectric.buildActivity(AboutActivity.class).setup().get();
        UIHelper.switchPage(from, 51, page);
        ShareDialogActivity dialog = Robolectric.buildActivity(ShareDialogActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        // Group and outside sharing are offered for a web page, unlike the About invite.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.shareGroupBtn).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.shareOkBtn).getVisibility());
        dialog.findViewById(R.id.shareContactBtn).performClick();
        // The dialog finishes itself when the contacts channel is picked; the picker is built from
        // the intent it started.
        assertTrue(dialog.isFinishing());
        return Robolectric.buildActivity(ShareSelectLayoutActivity.class,
                shadowOf(dialog).getNextStartedActivity()).setup().get();
    }

    /**
     * Both outcomes set the flag, so waitFor stops on a failed fetch too and the later assertions
     * report it.
     */
    private static EMCallback done(final AtomicBoolean flag) {
        return new EMCallback() {
            @Override
            public void onSuccess() {
                flag.set(true);
            }

            @Override
            public void onError() {
                flag.set(true);
            }
        };
    }

    /**
     * Reads the text of a TextView found by id under the given view.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
