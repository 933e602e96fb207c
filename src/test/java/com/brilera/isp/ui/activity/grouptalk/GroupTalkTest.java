/*
 * Checks the group chat screens of teacher1, who is logged in against an HTTP stub before each
 * test. loadGroups fetches the group list through GroupManager and waits for its callback,
 * succeeding or not, before GroupTalkListActivity is built to show the groups it holds. The first
 * test goes from the list to a group chat intent, then from the group's info page to a member's
 * detail page and on to a one-to-one chat intent, checking each intent through nextStarted. The
 * second removes teacher1 from the class group in the stub's data before loading, so only the
 * school group is left.
 */
package com.brilera.isp.ui.activity.grouptalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilera.isp.R;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.manager.data.EMCallback;
import com.brilera.isp.manager.data.GroupManager;
import com.brilera.isp.ui.activity.ScreenDriver;
import com.brilera.isp.ui.activity.chat.ChattingActivity;
import com.brilera.isp.ui.activity.chat.UserDetailActivity;
import com.brilera.isp.ui.activity.my.ScreenTestSupport;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.HttpStub;

/**
 * Group chats of the teacher teacher1 on the HTTP server replacement: open his class group from
 * the list, see its members, open one member and start a chat; then a group he has left.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupTalkTest {

    /**
     * The conference JID of the class group; its first part, 20001, is the id the info page is
     * opened with.
     */
    private static final String CLASS_ONE = "20001@conference.school.im";

    private HttpStub http;

    @Before
    public void setUp() throws Exception {
        http = ScreenDriver.startServer();
        ScreenTestSupport.login(http, "teacher1", "teach123");
    }

    @After
    public void tearDown() {
        http.stop();
    }

    @Test
    public void openGroupSeeMembersOpenOneAndStartChat() throws Exception {
        loadGroups();
        GroupTalkListActivity list = Robolectric.buildActivity(GroupTalkListActivity.class).setup().get();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.group_talk_list)).getRefreshableView();
        // the class group and the school's contact group
        assertEquals(2, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        int first = rows.getHeaderViewsCount();
        assertEquals("Class One", text(rows.getAdapter().getView(first, null, rows), R.id.tv_group_talk_name));
        assertEquals("River City First School", text(rows.getAdapter().getView(first + 1, null, rows), R.id.tv_group_talk_name));
        // The position passed is the adapter position, header offset included.
        rows.performItemClick(null, first, 0);
        Intent chat = nextStarted();
        assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
        // Type "2" is a group chat, and its chatJid is the conference JID.
        assertEquals("2", chat.getStringExtra("chatType"));
        assertEquals("Class One", chat.getStringExtra("chatTitle"));
        assertEquals(CLASS_ONE, chat.getStringExtra("chatJid"));

        // the group's page, as the chat's title button opens it
        final VGroupTalkInfoActivity info = Robolectric.buildActivity(VGroupTalkInfoActivity.class,
                new Intent().putExtra("grid", "20001")).setup().get();
        final TextView count = (TextView) info.findViewById(R.id.tv_class_mate_count);
        // The member count is loaded after setup, so the test polls until it reads "3人".
        ScreenTestSupport.waitFor(() -> "3人".equals(count.getText().toString()));
        assertEquals("Class One", text(info.getWindow().getDecorView(), R.id.tv_group_talk_name));
        assertEquals("Wang Li", text(info.getWindow().getDecorView(), R.id.tv_head_teacher));
        GridView members = (GridView) info.findViewById(R.id.class_mate_list);
        int zhangWei = -1;
        // Scans every cell and keeps the last one named Zhang Wei; -1 means no match was found.
        for (int i = 0; i < members.getAdapter().getCount(); i++) {
            if ("Zhang Wei".equals(text(members.getAdapter().getView(i, null, members), R.id.tv_name))) {
                zhangWei = i;
            }
        }
        assertTrue(zhangWei >= 0);
        members.performItemClick(null, zhangWei, 0);
        Intent detail = nextStarted();
        assertEquals(UserDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail page receives the member's user id, 10002.
        assertEquals("10002", detail.getStringExtra("userId"));

        final UserDetailActivity user = Robolectric.buildActivity(UserDetailActivity.class, detail).setup().get();
        final View page = user.getWindow().getDecorView();
        // The user's details load after setup; the username field changes to "用户名:student1" once
        // they arrive.
        ScreenTestSupport.waitFor(() -> "用户名:student1".equals(text(page, R.id.text_username)));
        assertEquals("Zhang Wei", text(page, R.id.text_name));
        page.findViewById(R.id.btn_send_msg).performClick();
        Intent single = nextStarted();
        assertEquals(ChattingActivity.class.getName(), single.getComponent().getClassName());
        assertEquals("1", single.getStringExtra("chatType"));
        assertEquals("10002", single.getStringExtra("chatId"));
        assertEquals("10002@school.im", single.getStringExtra("chatJid"));
        // Starting the chat also finishes the detail page.
        assertTrue(user.isFinishing());
    }

    @Test
    public void aGroupTheUserHasLeftIsNoLongerListed() throws Exception {
        // Removes user 10001, teacher1, from the class group in the stub's data before the app
        // fetches groups.
        http.data().leaveGroup(CLASS_ONE, 10001);
        loadGroups();
        GroupTalkListActivity list = Robolectric.buildActivity(GroupTalkListActivity.class).setup().get();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.group_talk_list)).getRefreshableView();
        // One row: only the school's contact group remains.
        assertEquals(1, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        assertEquals("River City First School", text(rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows), R.id.tv_group_talk_name));
    }

    /** The group list as the main screen loads it after log-in. */
    static void loadGroups() throws Exception {
        // onError also sets done, so a failed fetch still ends the wait and the screen shows
        // whatever GroupManager already holds.
        final AtomicBoolean done = new AtomicBoolean();
        GroupManager.getInstance(RRTApplication.getInstance()).getGroupFromServer(new EMCallback() {
            @Override
            public void onSuccess() {
                done.set(true);
            }

            @Override
            public void onError() {
                done.set(true);
            }
        });
        ScreenTestSupport.waitFor(done::get);
    }

    private static Intent nextStarted() {
        // Each call takes one intent off the application's queue of started activities, so calls
        // must come in the order the screens started them.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String text(View parent, int id) {
        // Fails with an exception if the parent has no view with that id.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
