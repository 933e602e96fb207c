/*
 * Tests changing the password on PasswordChangeActivity against the HTTP server replacement,
 * logging in through the real login screen. logIn reports whether the main tabs were reached, and
 * change fills the three password fields and submits. A match ends in a toast, a cleared session
 * and a fresh-task login screen. Logins afterwards show which password the server now accepts. A
 * mismatch is refused on the screen itself and leaves the old password working.
 */
package com.brilera.isp.ui.activity.my;

import static com.brilera.isp.ui.activity.ScreenDriver.lastToast;
import static com.brilera.isp.ui.activity.ScreenDriver.next;
import static com.brilera.isp.ui.activity.ScreenDriver.settle;
import static com.brilera.isp.ui.activity.ScreenDriver.started;
import static com.brilera.isp.ui.activity.ScreenDriver.tap;
import static com.brilera.isp.ui.activity.ScreenDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.brilera.isp.R;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.ui.activity.MainTabActivity;
import com.brilera.isp.ui.activity.ScreenDriver;
import com.brilera.isp.ui.activity.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.HttpStub;

/** Password change while logged in: old, new and confirmed password, then logged out to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class PasswordChangeTest {

    private HttpStub http;

    @Before
    public void setUp() throws Exception {
        http = ScreenDriver.startServer();
    }

    @After
    public void tearDown() {
        http.stop();
    }

    /** Logs in through the login screen; true when it reached the main screen. */
    private static boolean logIn(String account, String password) throws Exception {
        // Each call builds a new login screen, so it can be used again after a logout or a refused
        // attempt.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View root = login.getWindow().getDecorView();
        type(root, R.id.user, account);
        type(root, R.id.password, password);
        tap(login, root, R.id.Loginok);
        Intent next = started(login);
        // A refused login starts nothing, so null must count as failure before the component is
        // read.
        return next != null && MainTabActivity.class.getName().equals(next.getComponent().getClassName());
    }

    /**
     * Old, new and confirmed password are typed in that order, then the form is submitted through
     * ScreenDriver.next.
     */
    private static PasswordChangeActivity change(String old, String fresh, String again) throws Exception {
        PasswordChangeActivity activity = Robolectric.buildActivity(PasswordChangeActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        type(root, R.id.oldEditText, old);
        type(root, R.id.newEditText, fresh);
        type(root, R.id.newAgainEditText, again);
        next(activity);
        return activity;
    }

    @Test
    public void changePasswordWhileLoggedInThenLogInWithTheNewOne() throws Exception {
        // The change screen needs a logged-in session, so teacher1 logs in first.
        assertTrue(logIn("teacher1", "teach123"));
        PasswordChangeActivity activity = change("teach123", "teach456", "teach456");

        assertEquals("密码修改成功", lastToast());
        Intent login = started(activity);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());
        // A successful change also logs out: the application holds no login info.
        assertNull(RRTApplication.getInstance().getLoginInfo());

        // The old password is refused and the new one accepted, so the server stored the change.
        assertTrue(!logIn("teacher1", "teach123"));
        assertTrue(logIn("teacher1", "teach456"));
    }

    @Test
    public void mismatchedPasswordsAreCaughtBeforeAnyCall() throws Exception {
        assertTrue(logIn("teacher1", "teach123"));
        PasswordChangeActivity activity = change("teach123", "teach456", "teach457");

        assertEquals("新密码两次输入不一致", lastToast());
        // A mismatch starts no screen and keeps the form open for correction.
        assertNull(started(activity));
        assertTrue(!activity.isFinishing());
        // the server still has the old password
        assertTrue(logIn("teacher1", "teach123"));
    }
}
