/*
 * Runs the e-record screens under Robolectric against an HTTP stub started for each test. setUp
 * points the app's server preference at the stub and stores the collection id, public id and role
 * the screens read. Each test then sets the stub's review state or ports, builds an activity, and
 * uses settle so that answers from the stub reach the main looper before views are checked. tap
 * and text find views through the window's decor view, so they also reach views inside fragments.
 */
package com.brilera.isp.ui.fragment.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.brilera.isp.R;
import com.brilera.isp.controller.control.QueryIdentityController;
import com.brilera.isp.ui.activity.ContainerActivity;
import com.brilera.isp.ui.activity.DetailActivity;
import com.brilera.isp.ui.activity.app.ERecordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.server.HttpStub;
import stubs.server.StubSettings;

/** The e-record screens against the HTTP server replacement (account teacher1, ispid 10001). */
@RunWith(RobolectricTestRunner.class)
public class ERecordJobsTest {

    private HttpStub http;

    @Before
    public void setUp() throws Exception {
        http = HttpStub.start();
        StubSettings.apply(http);
        Context c = RuntimeEnvironment.getApplication();
        // APPINTERFACE in servershare holds the server URL, and it must be written before any
        // screen is built so that requests go to this stub.
        c.getSharedPreferences("servershare", 0).edit().putString("APPINTERFACE", http.url()).commit();
        c.getSharedPreferences("application", 0).edit().putString("collectionid", "10001").putString("publicid", "10001")
                .putInt("role", 0).commit();
    }

    @After
    public void tearDown() {
        http.stop();
    }

    static void settle() throws Exception {
        // Alternates 50 ms of virtual looper time with 25 ms of real sleep, 60 times: 3 s of
        // looper time and about 1.5 s of real time. This gives replies on background threads time
        // to arrive and then runs the callbacks they post.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
    }

    static void tap(Activity a, int id) throws Exception {
        // Settles after the click, so the network call it starts has been answered before the
        // caller checks anything.
        a.getWindow().getDecorView().findViewById(id).performClick();
        settle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.getWindow().getDecorView().findViewById(id)).getText().toString();
    }

    @Test
    public void showsStoredRecordAndItsRejectReason() throws Exception {
        // an accepted record opens the stored user info
        http.data().review("teacher1", 20, "");
        ERecordActivity a = Robolectric.buildActivity(ERecordActivity.class).setup().get();
        settle();
        tap(a, R.id.euserinfo);
        // The tap started an activity, and it is built from that very intent so the user info
        // fragment gets the same extras.
        ContainerActivity user = Robolectric.buildActivity(ContainerActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        settle();
        assertEquals("Wang Li", text(user, R.id.editusername));

        // a rejected one shows the reason given back
        http.data().review("teacher1", 10, "照片不清楚");
        // A new screen is built so that it loads the record again after the stub's review state
        // changed to 10 with a reason.
        a = Robolectric.buildActivity(ERecordActivity.class).setup().get();
        settle();
        tap(a, R.id.ebackreason);
        Intent reason = shadowOf(a).getNextStartedActivity();
        assertEquals(ERecordReasonFragment.class.getName(), reason.getStringExtra("fragmentname"));
        DetailActivity shown = Robolectric.buildActivity(DetailActivity.class, reason).setup().get();
        settle();
        assertEquals("照片不清楚", text(shown, R.id.text));
    }

    @Test
    public void recordAnswerAfterLeavingOrTurningTheScreenIsShown() throws Exception {
        http.data().review("teacher1", 20, "");
        ActivityController<ERecordActivity> c;
        // the server answers only once the screen is left
        synchronized (http.data()) {
            // Holding the stub's data lock keeps the server's reply waiting while the activity is
            // paused, saved and stopped; the reply goes out once the block ends.
            c = Robolectric.buildActivity(ERecordActivity.class).setup();
            c.pause().saveInstanceState(new Bundle()).stop();
        }
        settle();
        // The record fragment must still be in the frame after the late answer, even though the
        // instance state was already saved.
        assertNotNull(c.get().getSupportFragmentManager().findFragmentById(R.id.frame));

        synchronized (http.data()) {
            c = Robolectric.buildActivity(ERecordActivity.class).setup();
            // The activity is recreated while the lock is still held, so the reply is released
            // only after the recreation.
            c.recreate();
        }
        settle();
        assertNotNull(c.get().getSupportFragmentManager().findFragmentById(R.id.frame));
    }

    @Test
    public void reportsCardLostWithSmsCode() throws Exception {
        // the SMS code calls go to a fixed host name on the fixed port (hosts file from StubSettings)
        http.listen(HttpStub.FIXED_PORT);
        QueryIdentityController.getInstance().doQuery("10001", "0");
        Intent it = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("fragmentname", ERecordLossFragment.class.getName()).putExtra("number", "13800000001");
        DetailActivity a = Robolectric.buildActivity(DetailActivity.class, it).setup().get();
        settle();
        tap(a, R.id.getcode);
        assertEquals("获取成功", ShadowToast.getTextOfLatestToast());
        ((TextView) a.getWindow().getDecorView().findViewById(R.id.editcodeid)).setText(http.lastSmsCode("13800000001"));
        tap(a, R.id.next_button);
        // Querying again now reads card status 3 from the stub, which means the loss report with
        // the right code went through.
        assertEquals(3, QueryIdentityController.getInstance().doQuery("10001", "0").getCardstatus());
    }
}
