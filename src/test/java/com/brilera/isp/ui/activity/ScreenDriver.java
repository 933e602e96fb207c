package com.brilera.isp.ui.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.brilera.isp.R;
import com.brilera.isp.ui.activity.login.FreshProcess;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.server.HttpStub;
import stubs.server.StubSettings;

/**
 * Drives the RRT screens as a person would: types, taps, and waits for the server's replies
 * (a call is running while its loading dialog, tagged "", is up).
 */
public final class ScreenDriver {

    private ScreenDriver() {
    }

    /** The HTTP server replacement from its seed, with the app pointed at it. */
    public static HttpStub startServer() throws Exception {
        FreshProcess.dropHttpManagers();
        HttpStub http = HttpStub.start();
        http.setXmppPort(45222);
        StubSettings.apply(http);
        return http;
    }

    /** Runs the main looper until no call is in flight (10 s at most). */
    public static void settle(FragmentActivity activity) throws Exception {
        // The 10 s limit is wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 10000;
        int quiet = 0;
        // Three quiet checks in a row are needed, at least about 210 ms, so a call that starts
        // right after another ends is still waited for. Any busy check starts the count over.
        while (quiet < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The loading dialog is the only fragment tagged "".
            boolean busy = activity.getSupportFragmentManager().findFragmentByTag("") != null;
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(20);
        }
        // This fails when the deadline passes while a call is still in flight.
        assertTrue("a call did not finish", quiet >= 3);
    }

    public static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    public static void tap(FragmentActivity activity, View root, int id) throws Exception {
        root.findViewById(id).performClick();
        // Each tap waits for the calls it started.
        settle(activity);
    }

    /** The action bar's right button ("下一步", "确认"). */
    public static void next(FragmentActivity activity) throws Exception {
        tap(activity, activity.getWindow().getDecorView(), R.id.HeadRightBtn);
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The next screen this one started, or null. */
    public static Intent started(Activity activity) {
        // Reads the application-wide queue, so it returns a screen started by any activity. Each
        // intent is returned once.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
