/*
 * Tests SearchActivity in both modes against the HTTP stub. setUp enrols three pupils in CLASS_ONE
 * and adds two school notices to the stub's data. It then logs in as student1 and loads contacts,
 * groups and group members through the data managers before any search screen opens. Contact
 * search filters these loaded lists as the user types, so results are read right after typing.
 * Notice search goes to the server when the keyboard's search key is pressed, so it is awaited
 * with waitFor.
 */
package com.brilera.isp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.brilera.isp.R;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.db.entity.GroupInfo;
import com.brilera.isp.entity.NoticeListResponseEntity;
import com.brilera.isp.manager.data.ContactManager;
import com.brilera.isp.manager.data.EMCallback;
import com.brilera.isp.manager.data.GroupManager;
import com.brilera.isp.ui.activity.chat.UserDetailActivity;
import com.brilera.isp.ui.activity.my.ScreenTestSupport;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.HttpStub;

/**
 * Search as the pupil student1 of Class One: classmates found locally by their account or name,
 * school notices found on the HTTP server replacement by a keyword; then pinyin order and empty
 * results.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * The group JID all three enrolled pupils join, which makes them the members of "Class One" in
     * these tests.
     */
    private static final String CLASS_ONE = "20001@conference.school.im";

    private HttpStub http;
    /**
     * The user id enrolPupil returns for the third pupil. The first test compares it, as a string,
     * with the userId extra of the detail screen.
     */
    private long xiaoHong;

    @Before
    public void setUp() throws Exception {
        http = ScreenDriver.startServer();
        http.data().enrolPupil("zxm", "张小明", 101, CLASS_ONE);
        http.data().enrolPupil("wxg", "王小刚", 101, CLASS_ONE);
        xiaoHong = http.data().enrolPupil("lxh", "李小红", 101, CLASS_ONE);
        // These ids come back later as the "noticeId" extra, as in "40001" below.
        notice(40001, "运动会通知");
        notice(40002, "家长会通知");
        // Logging in must come first, because loadContactsAndGroups chooses the contact list by
        // the logged-in user's role.
        ScreenTestSupport.login(http, "student1", "study123");
        loadContactsAndGroups();
    }

    @After
    public void tearDown() {
        http.stop();
    }

    @Test
    public void searchContactByPinyinInitialsAndNoticeByKeyword() throws Exception {
        SearchActivity contacts = open(SearchActivity.SEARCH_CONTACTS);
        ListView rows = results(contacts);
        // The count is read straight after typing with no wait, so this test relies on the contact
        // filter running on the main thread as the text changes.
        ScreenDriver.type(contacts.getWindow().getDecorView(), R.id.search_box, "lxh");
        // the classmate, then the group that has her
        assertEquals(2, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        // The first data row sits at the index equal to the header count, since headers come first
        // in the adapter.
        View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        assertEquals("李小红", text(row, R.id.tv_nick_name));
        assertEquals("lxh", text(row, R.id.tv_user_name));
        assertEquals("包含:lxh", text(rows.getAdapter().getView(rows.getHeaderViewsCount() + 1, null, rows), R.id.tvAuthInfo));
        // Positions given to performItemClick include the headers, just as adapter positions do.
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        Intent detail = nextStarted();
        assertEquals(UserDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(String.valueOf(xiaoHong), detail.getStringExtra("userId"));

        SearchActivity notices = open(SearchActivity.SEARCH_SCHOOL_NOTICE);
        final ListView found = results(notices);
        search(notices, "运动");
        // The notice search answers asynchronously, so the test polls until exactly one data row
        // is shown.
        ScreenTestSupport.waitFor(() -> found.getAdapter().getCount() - found.getHeaderViewsCount() - found.getFooterViewsCount() == 1);
        NoticeListResponseEntity.ModelEntity.NoticesEntity hit = (NoticeListResponseEntity.ModelEntity.NoticesEntity)
                found.getAdapter().getItem(found.getHeaderViewsCount());
        assertEquals("运动会通知", hit.getSubject());
        found.performItemClick(null, found.getHeaderViewsCount(), 0);
        Intent page = nextStarted();
        // Both extras are strings, so the notice id is compared as "40001" and not as a number.
        assertEquals("40001", page.getStringExtra("noticeId"));
        assertEquals("100011", page.getStringExtra("noticeType"));
    }

    @Test
    public void teacherAndParentFindPeopleOfTheSchoolsContactGroup() throws Exception {
        // Each account logs in and loads its own contacts, because the contact list loaded depends
        // on the role.
        for (String[] account : new String[][] {{"teacher1", "teach123"}, {"parent1", "home1234"}}) {
            ScreenTestSupport.login(http, account[0], account[1]);
            loadContactsAndGroups();
            SearchActivity contacts = open(SearchActivity.SEARCH_CONTACTS);
            ListView rows = results(contacts);
            ScreenDriver.type(contacts.getWindow().getDecorView(), R.id.search_box, "Zhang");
            int person = -1;
            // Every data row is scanned, because "Zhang" may match more than one row and their
            // order is not fixed here.
            for (int i = rows.getHeaderViewsCount(); i < rows.getAdapter().getCount() - rows.getFooterViewsCount(); i++) {
                if ("Zhang Wei".equals(text(rows.getAdapter().getView(i, null, rows), R.id.tv_nick_name))) {
                    person = i;
                }
            }
            assertTrue("no person row for Zhang Wei", person >= 0);
            assertEquals("student1", text(rows.getAdapter().getView(person, null, rows), R.id.tv_user_name));
            rows.performItemClick(null, person, 0);
            Intent detail = nextStarted();
            assertEquals(UserDetailActivity.class.getName(), detail.getComponent().getClassName());
            // Both roles must reach the same person: account "student1", user id "10002".
            assertEquals("10002", detail.getStringExtra("userId"));
        }
    }

    @Test
    public void contactsComeInPinyinOrderBeforeTheirGroups() throws Exception {
        SearchActivity contacts = open(SearchActivity.SEARCH_CONTACTS);
        ListView rows = results(contacts);
        ScreenDriver.type(contacts.getWindow().getDecorView(), R.id.search_box, "小");
        int first = rows.getHeaderViewsCount();
        // Four rows: the three enrolled pupils, whose names all contain the typed character, and
        // then the group that holds them.
        assertEquals(4, rows.getAdapter().getCount() - first - rows.getFooterViewsCount());
        // People come in pinyin order of their names, as their accounts lxh, wxg and zxm show: L
        // before W before Z.
        assertEquals("李小红", text(rows.getAdapter().getView(first, null, rows), R.id.tv_nick_name));
        assertEquals("王小刚", text(rows.getAdapter().getView(first + 1, null, rows), R.id.tv_nick_name));
        assertEquals("张小明", text(rows.getAdapter().getView(first + 2, null, rows), R.id.tv_nick_name));
        View group = rows.getAdapter().getView(first + 3, null, rows);
        assertEquals("群组", text(group, R.id.tv_label));
        assertEquals("Class One", text(group, R.id.tv_nick_name));
        // The group row lists its members in the order they were enrolled in setUp, not in pinyin
        // order.
        assertEquals("包含:张小明,王小刚,李小红", text(group, R.id.tvAuthInfo));
    }

    @Test
    public void searchesWithoutResultSayNothingWasFound() throws Exception {
        SearchActivity contacts = open(SearchActivity.SEARCH_CONTACTS);
        ListView rows = results(contacts);
        ScreenDriver.type(contacts.getWindow().getDecorView(), R.id.search_box, "赵");
        assertEquals(0, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        // A query that matches no contact leaves zero data rows and shows the no-result tip.
        assertEquals(View.VISIBLE, contacts.findViewById(R.id.no_find_tip).getVisibility());

        SearchActivity notices = open(SearchActivity.SEARCH_SCHOOL_NOTICE);
        final TextView tip = (TextView) notices.findViewById(R.id.no_find_tip);
        // The keyword appears in neither notice subject, so the server returns no notice.
        search(notices, "考试");
        ScreenTestSupport.waitFor(() -> tip.getVisibility() == View.VISIBLE);
        assertEquals("没有搜索到相关的公告", tip.getText().toString());
    }

    private SearchActivity open(String tag) {
        // The "SearchTag" extra chooses the screen's mode: contacts or school notices.
        return Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("SearchTag", tag)).setup().get();
    }

    private static ListView results(SearchActivity activity) {
        // The result widget is a PullToRefreshListView; getRefreshableView gives the ListView that
        // holds the rows and header views.
        return ((PullToRefreshListView) activity.findViewById(R.id.search_result_list)).getRefreshableView();
    }

    /** Types the keyword and presses the keyboard's search key. */
    private static void search(SearchActivity activity, String keyword) {
        TextView box = (TextView) activity.findViewById(R.id.search_box);
        box.setText(keyword);
        // Fires the text view's editor-action listener with the search action, as pressing the
        // keyboard's search key would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** A school notice the school has published. */
    private void notice(long nId, String subject) {
        // The notice fields the stub serves back. The subject is used as the content too, and the
        // school and creator are given as fixed values.
        JsonObject n = new JsonObject();
        n.addProperty("nId", nId);
        n.addProperty("subject", subject);
        n.addProperty("content", subject);
        n.addProperty("school", "1002");
        n.addProperty("creator", 10001);
        n.addProperty("ctName", "Wang Li");
        n.addProperty("ctDate", "2016-05-01 08:00:00");
        n.addProperty("groupjid", "");
        http.data().notices.add(n);
    }

    /** The role's contacts, the groups and each group's members, as the main screen loads them after log-in. */
    private static void loadContactsAndGroups() throws Exception {
        // Both callbacks increment the counter, so a failed load also counts as finished. The
        // waits below check how many loads have ended, not whether they succeeded.
        final AtomicInteger done = new AtomicInteger();
        final EMCallback callback = new EMCallback() {
            @Override
            public void onSuccess() {
                done.incrementAndGet();
            }

            @Override
            public void onError() {
                done.incrementAndGet();
            }
        };
        // Role 1 loads the list through getStuContactList; every other role uses
        // getTeaContactList.
        if (RRTApplication.getInstance().getUserRole() == 1) {
            ContactManager.getInstance(RRTApplication.getInstance()).getStuContactList(true, callback);
        } else {
            ContactManager.getInstance(RRTApplication.getInstance()).getTeaContactList(true, callback);
        }
        GroupManager groups = GroupManager.getInstance(RRTApplication.getInstance());
        groups.getGroupFromServer(callback);
        // Waits for two calls: the contact list and the group list. The member loads below need
        // the group list to be filled first.
        ScreenTestSupport.waitFor(() -> done.get() == 2);
        for (GroupInfo g : groups.getGroupList()) {
            groups.getMemberListFromServer(g.getGroupJid(), callback);
        }
        // Two plus one per group; for example, two groups give 4. It is held in a local so the
        // lambda can capture it.
        int loaded = 2 + groups.getGroupList().size();
        ScreenTestSupport.waitFor(() -> done.get() == loaded);
    }

    private static Intent nextStarted() {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call returns
        // the next screen started, or null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
