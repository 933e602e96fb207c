/*
 * Runs CocoTask subclasses through CocoQuery.task under Robolectric, and records each step in a
 * shared list. It checks that backgroundWork runs off the main looper. It also checks that
 * callback or failcallback, then end, run on the main looper in that order. The test thread drains
 * the main looper itself in waitFor, so that the results posted there get run.
 */
package com.brilera.knowyou.uiquery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** q.task(...): the ISP screens' background requests, their result or failure on the UI thread, behind a progress dialog. */
@RunWith(RobolectricTestRunner.class)
public class CocoTaskTest {

    /**
     * Both the worker thread and the main thread add entries, hence the copy-on-write list.
     */
    private final List<String> seen = new CopyOnWriteArrayList<String>();

    /**
     * Drains queued main-looper work every 10 ms until n entries exist or 5 seconds pass. A
     * timeout returns quietly and leaves the failure to the assertion that follows.
     */
    private void waitFor(int n) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (seen.size() < n && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Compares the calling thread's looper with the main one, so each recorded step notes where it
     * ran.
     */
    private static boolean onMain() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    @Test
    public void workRunsOffTheUiThreadAndItsOutcomeComesBackOnIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CocoQuery q = new CocoQuery(activity);
        CocoTask<String> ok = new CocoTask<String>() {
            @Override
            public String backgroundWork() throws Exception {
                seen.add("work main=" + onMain());
                return "r";
            }

            @Override
            public void callback(String s) {
                super.callback(s);
                seen.add("callback " + s + " main=" + onMain());
            }

            @Override
            public void end() {
                seen.add("end");
            }
        };
        // dialog(...) returns the task itself. The dialog is already showing before the work
        // finishes, and it is hidden once end has run.
        q.task(ok.dialog(android.R.string.untitled));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        waitFor(3);
        assertEquals(Arrays.asList("work main=false", "callback r main=true", "end"), seen);
        assertFalse(dialog.isShowing());

        // the same task may be run again (retry)
        q.task(ok);
        // A second run of the same instance adds another work, callback and end, six entries in
        // all.
        waitFor(6);
        assertEquals(6, seen.size());

        seen.clear();
        // Here backgroundWork throws, so callback is skipped. failcallback receives a null result
        // and the exception on the main thread, and end still runs.
        q.task(new CocoTask<Integer>() {
            @Override
            public Integer backgroundWork() throws Exception {
                throw new IOException("down");
            }

            @Override
            public void callback(Integer result) {
                seen.add("callback");
            }

            @Override
            public void failcallback(Integer result, Exception e) {
                seen.add("fail " + result + " " + e.getMessage() + " main=" + onMain());
            }

            @Override
            public void end() {
                seen.add("end");
            }
        });
        waitFor(2);
        assertEquals(Arrays.asList("fail null down main=true", "end"), seen);
    }
}
