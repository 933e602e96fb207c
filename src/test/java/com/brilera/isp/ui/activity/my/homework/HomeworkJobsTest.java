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
import com.brilera.isp.entity.HomeWorkListResponseEntity;
import com.brilera.isp.ui.activity.ScreenDriver;
import com.brilera.isp.ui.activity.my.ScreenTestSupport;
import com.google.gson.JsonObject;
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

/**
 * Homework as the teacher teacher1 on the HTTP server replacement: set it for a subject and a class,
 * find it in the class group's list filtered by that subject, delete it.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeworkJobsTest {

    private static final String GROUP = "20001@conference.school.im";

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
    public void publishHomeworkForSubjectAndClassFilterBySubjectAndDeleteIt() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeworkAddActivity.class);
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
        ScreenTestSupport.idle();
        ListView subjects = (ListView) add.findViewById(R.id.subjectListView);
        subjects.performItemClick(subjects.getAdapter().getView(0, null, subjects), 0, 0);
        add.findViewById(R.id.HeadRightBtn).performClick();
        ScreenTestSupport.idle();
        assertEquals("Chinese", subject.getText().toString());

        ((EditText) add.findViewById(R.id.homeworkContent)).setText("Read chapter three.");
        ScreenDriver.next(add); // 发布
        assertTrue(add.isFinishing());
        JsonObject sent = http.data().homework.get(0);
        assertEquals("1", sent.get("subjectId").getAsString());
        assertEquals("[\"101\"]", sent.get("classes").toString());

        // the class group's homework, filtered by subject from the title menu
        Intent listIntent = new Intent(RuntimeEnvironment.getApplication(), HomeworkListActivity.class);
        listIntent.putExtra("homeworkType", String.valueOf(HomeworkListActivity.GROUP_HOMEWORK));
        listIntent.putExtra("groupID", GROUP);
        listIntent.putExtra("groupName", "Class One");
        listIntent.putExtra("isAddAdmin", "true");
        HomeworkListActivity list = Robolectric.buildActivity(HomeworkListActivity.class, listIntent).setup().get();
        final ListView rows = ((PullToRefreshSwipeListView) list.findViewById(R.id.homework_swipe_list)).getRefreshableView();
        ScreenTestSupport.waitFor(() -> rows.getAdapter().getCount() == 2);

        list.onDownDropMenuSelect(null, null, 2, 2); // Maths
        ScreenTestSupport.waitFor(() -> rows.getAdapter().getCount() == 1);
        list.onDownDropMenuSelect(null, null, 1, 1); // Chinese
        ScreenTestSupport.waitFor(() -> rows.getAdapter().getCount() == 2);
        HomeWorkListResponseEntity.ModelEntity.HomeWorkListEntity row =
                (HomeWorkListResponseEntity.ModelEntity.HomeWorkListEntity) rows.getAdapter().getItem(1);
        assertEquals("Read chapter three.", row.getContent());
        assertEquals("Chinese", row.getSubjectName());

        // swipe menu "删除", confirmed
        ViewGroup menuRow = (ViewGroup) rows.getAdapter().getView(1, null, rows);
        ((ViewGroup) menuRow.getChildAt(1)).getChildAt(0).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ScreenTestSupport.waitFor(() -> rows.getAdapter().getCount() == 1);
        assertEquals("删除作业成功", ShadowToast.getTextOfLatestToast());
        assertTrue(http.data().homework.isEmpty());
    }
}
