/*
 * Tests the app-store fragment for teacher1 against the HTTP stub. setUp writes the stub's URL
 * into the "servershare" preferences under "APPINTERFACE" and "LOGO" and starts the message
 * manager for user "10001". The test hosts IspAppFragment in a ContainerActivity, waits until the
 * grid shows the stub's two apps, and taps two of them by name. It checks the intent each tap
 * starts, then builds that screen to check what it shows.
 */
package com.brilera.isp.ui.activity.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brilera.isp.ISPApplication;
import com.brilera.isp.R;
import com.brilera.isp.ui.activity.ContainerActivity;
import com.brilera.isp.ui.activity.ScreenDriver;
import com.brilera.isp.ui.fragment.IspAppFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.HttpStub;

/** The older family's app store (teacher1, ispid 10001) against the HTTP server replacement. */
@RunWith(RobolectricTestRunner.class)
public class IspAppsTest {

    private HttpStub http;

    @Before
    public void setUp() throws Exception {
        http = ScreenDriver.startServer();
        Context c = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the values are in place before the fragment reads them.
        c.getSharedPreferences("servershare", 0).edit().putString("APPINTERFACE", http.url())
                .putString("LOGO", http.url()).commit();
        ((ISPApplication) c).initMessageManager("10001", "im10001");
    }

    @After
    public void tearDown() {
        http.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        // At most 300 rounds, each running 50 ms of looper time and sleeping 20 ms, so the wait
        // lasts at least 6 seconds of real time before it gives up. The condition is checked once
        // more afterwards so that a timeout fails with a message.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Taps the grid's app with this name and returns the screen it starts. */
    private static Intent open(GridView grid, String name) {
        for (int i = 0; i < grid.getCount(); i++) {
            // Each cell is built through the adapter so its label can be read, because the grid
            // lays out no children here.
            View item = grid.getAdapter().getView(i, null, grid);
            if (name.equals(((TextView) item.findViewById(R.id.item_text)).getText().toString())) {
                // Clicking the item fires the grid's listener, which starts the app's screen.
                // Robolectric records that start instead of running it.
                grid.performItemClick(item, i, grid.getItemIdAtPosition(i));
                return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
        }
        // Reached only when no cell carries that name.
        throw new AssertionError("no app " + name);
    }

    @Test
    public void listsServerAppsAndOpensWebAppAndTimetable() throws Exception {
        FragmentActivity store = Robolectric.buildActivity(ContainerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class)
                        .putExtra("fragmentname", IspAppFragment.class.getName())).setup().get();
        final GridView grid = (GridView) store.findViewById(R.id.app_gridview);
        // The adapter is set only when the app list arrives, so the null check comes before the
        // count.
        waitFor(() -> grid.getAdapter() != null && grid.getCount() == 2);

        Intent web = open(grid, "校园新闻");
        assertEquals(WebAppContentActivity.class.getName(), web.getComponent().getClassName());
        // Only the URL prefix is checked; the "param" value after it is not.
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url").startsWith(http.url() + "/webapp/news?from=isp&param="));
        WebAppContentActivity page = Robolectric.buildActivity(WebAppContentActivity.class, web).setup().get();
        assertEquals("校园新闻", ((TextView) page.findViewById(R.id.header)).getText().toString());

        Intent timetable = open(grid, "课程表");
        assertEquals(AppScheduleActivity.class.getName(), timetable.getComponent().getClassName());
        AppScheduleActivity schedule = Robolectric.buildActivity(AppScheduleActivity.class, timetable).setup().get();
        final LinearLayout morning = (LinearLayout) schedule.findViewById(R.id.morclass);
        RadioGroup days = (RadioGroup) schedule.findViewById(R.id.check);
        // The timetable loads asynchronously into the activity's classes field, which is null
        // until it arrives.
        waitFor(() -> schedule.classes != null);
        // Switching to another day and back changes the selection twice, since clicking a radio
        // button that is already checked changes nothing. This redraws the first day's lessons
        // after the classes have loaded.
        days.getChildAt(1).performClick();
        days.getChildAt(0).performClick();
        // The morning list is filled on the main thread, so it is polled until its one lesson
        // appears.
        waitFor(() -> morning.getChildCount() == 1);
        assertEquals("Maths 101", ((TextView) morning.getChildAt(0).findViewById(R.id.name)).getText().toString());
        LinearLayout afternoon = (LinearLayout) schedule.findViewById(R.id.aftclass);
        // The afternoon list is read without a wait, just after the morning list is found filled.
        assertEquals("Maths 102", ((TextView) afternoon.getChildAt(0).findViewById(R.id.name)).getText().toString());
    }
}
