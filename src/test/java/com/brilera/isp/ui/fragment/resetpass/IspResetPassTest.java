/*
 * Runs the reset-password wizard for teacher1 and then logs in with the new password, and runs the
 * forgotten-password wizard that finds the account by user name and ID number. Both run against an
 * HTTP stub that also listens on the fixed entry port. Wizard steps are driven with
 * IspRegisterTest's root and tapUntil, so each tap waits for the next fragment or a new toast, and
 * SMS codes are read back from the stub by phone number.
 */
package com.brilera.isp.ui.fragment.resetpass;

import static com.brilera.isp.ui.fragment.reg.IspRegisterTest.root;
import static com.brilera.isp.ui.fragment.reg.IspRegisterTest.tapUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.brilera.isp.R;
import com.brilera.isp.ui.activity.GetPassActivity;
import com.brilera.isp.ui.activity.LoginActivity;
import com.brilera.isp.ui.activity.ResetPassActivity;
import com.brilera.isp.ui.activity.ScreenDriver;
import com.brilera.isp.ui.fragment.getpass.NewPass2Fragment;
import com.brilera.isp.ui.fragment.getpass.NewPass3Fragment;
import com.brilera.isp.ui.fragment.identity.AuthResultFragment;
import com.brilera.isp.ui.fragment.reg.IspRegisterTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.server.HttpStub;

/**
 * The older family's password reset by phone (teacher1, phone 13800000001), then a login with it; the
 * forgotten-password screen that finds the account by its ID number.
 */
@RunWith(RobolectricTestRunner.class)
public class IspResetPassTest {

    private HttpStub http;

    @Before
    public void setUp() throws Exception {
        http = ScreenDriver.startServer();
        IspRegisterTest.listenOnFixedPort(http);
    }

    @After
    public void tearDown() {
        http.stop();
    }

    @Test
    public void resetsPasswordBySmsCodeAndLogsInWithIt() throws Exception {
        ResetPassActivity a = Robolectric.buildActivity(ResetPassActivity.class).setup().get();
        ScreenDriver.type(root(a), R.id.edituserid, "teacher1");
        tapUntil(a, R.id.btn_cancel, ResetPass2Fragment.class);
        // Void.class waits only for the toast after asking for the code; the stub then holds a
        // code for teacher1's phone 13800000001.
        tapUntil(a, R.id.getcode, Void.class);
        ScreenDriver.type(root(a), R.id.editcodeid, http.lastSmsCode("13800000001"));
        tapUntil(a, R.id.btn_cancel, ResetPass3Fragment.class);
        ScreenDriver.type(root(a), R.id.edituserpass, "renew123");
        ScreenDriver.type(root(a), R.id.editpassagain, "renew123");
        tapUntil(a, R.id.next_button, ResetPass4Fragment.class);

        // Sets teacher1's service values in the stub to 0 and 0 before logging in.
        http.data().setService("teacher1", 0, 0);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ScreenDriver.type(login.getWindow().getDecorView(), R.id.editname, "teacher1");
        ScreenDriver.type(login.getWindow().getDecorView(), R.id.editpass, "renew123");
        // Toasts are counted before the click, so only a toast from this login ends the loop.
        int toasts = ShadowToast.shownToastCount();
        login.findViewById(R.id.loginbutton).performClick();
        // next stays null if the login fails, and the assertion then prints the latest toast text
        // as its message.
        Intent next = null;
        // Polls at most 400 times, each with 50 ms of looper time and 20 ms of real sleep, until
        // an activity is started or a new toast appears.
        for (int i = 0; i < 400 && next == null && ShadowToast.shownToastCount() == toasts; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Thread.sleep(20);
        }
        // logged in: the verified teacher's pass is shown once on this device
        assertEquals(ShadowToast.getTextOfLatestToast(), AuthResultFragment.class.getName(),
                next == null ? null : next.getStringExtra("fragmentname"));
    }

    @Test
    public void getPassFindsTheUserByIdNumberAndChecksTheSmsCode() throws Exception {
        GetPassActivity a = Robolectric.buildActivity(GetPassActivity.class).setup().get();
        ScreenDriver.type(root(a), R.id.edituserid, "teacher1");
        // The user name and the ID number must both match teacher1 in the stub for the wizard to
        // reach step 2.
        ScreenDriver.type(root(a), R.id.editcardid, "110101198001010010");
        tapUntil(a, R.id.next_button, NewPass2Fragment.class);
        tapUntil(a, R.id.getcode, Void.class);
        assertEquals("获取验证码成功！", ShadowToast.getTextOfLatestToast());
        ScreenDriver.type(root(a), R.id.editcodeid, http.lastSmsCode("13800000001"));
        tapUntil(a, R.id.next_button, NewPass3Fragment.class);
    }
}
