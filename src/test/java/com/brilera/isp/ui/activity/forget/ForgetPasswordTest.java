/*
 * Takes the forgotten-password flow from the login screen to a login with the new password,
 * against an HTTP stub started for each test. The forget link starts Forget1Activity, which shows
 * each step as a fragment; page finds a step's view by its fragment class, and ScreenDriver's
 * type, tap and next enter text, press buttons and move to the next step. The SMS code is read
 * back from the stub by phone number rather than typed from a message. The last step finishes the
 * activity and starts LoginActivity, where the new password must reach MainTabActivity as user
 * 10002.
 */
package com.brilera.isp.ui.activity.forget;

import static com.brilera.isp.ui.activity.ScreenDriver.next;
import static com.brilera.isp.ui.activity.ScreenDriver.settle;
import static com.brilera.isp.ui.activity.ScreenDriver.started;
import static com.brilera.isp.ui.activity.ScreenDriver.tap;
import static com.brilera.isp.ui.activity.ScreenDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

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

/** Forgotten password from the login screen: account, SMS code to its phone, new password, log in. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {

    private HttpStub http;

    @Before
    public void setUp() throws Exception {
        http = ScreenDriver.startServer();
    }

    @After
    public void tearDown() {
        http.stop();
    }

    /**
     * Returns the view of the first fragment of the given class among those the activity's
     * fragment manager holds; if none is present it fails the test by name instead of returning
     * null.
     */
    private static View page(Forget1Activity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void resetForgottenPasswordThenLogInWithTheNewOne() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forget).performClick();
        Intent intent = started(login);
        assertEquals(Forget1Activity.class.getName(), intent.getComponent().getClassName());
        Forget1Activity activity = Robolectric.buildActivity(Forget1Activity.class, intent).setup().get();
        // Lets the first step's fragment come up before its view is looked up.
        settle(activity);

        type(page(activity, ForgetFragment.class), R.id.edituserid, "student1");
        next(activity);
        View step2 = page(activity, Forget2Fragment.class);
        // Step two shows the account's phone masked; the stub sends the code to the full number
        // read below.
        assertEquals("138****0002", ((TextView) step2.findViewById(R.id.cid)).getText().toString());
        tap(activity, step2, R.id.getcode);
        // The stub records the last code it sent to this number; null means no code was sent.
        String code = http.lastSmsCode("13800000002");
        assertNotNull(code);
        type(step2, R.id.editcodeid, code);
        next(activity);

        View step3 = page(activity, Forget3Fragment.class);
        // The third step is visible only once the code was accepted.
        assertTrue(step3.isShown());
        type(step3, R.id.edituserpass, "fresh2016");
        type(step3, R.id.editpassagain, "fresh2016");
        tap(activity, step3, R.id.next_button);
        // The fourth step's button ends the flow, so the activity must be finishing after it.
        tap(activity, page(activity, Forget4Fragment.class), R.id.next_button);
        assertTrue(activity.isFinishing());

        intent = started(activity);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        type(login.getWindow().getDecorView(), R.id.user, "student1");
        type(login.getWindow().getDecorView(), R.id.password, "fresh2016");
        tap(login, login.getWindow().getDecorView(), R.id.Loginok);
        assertEquals(MainTabActivity.class.getName(), started(login).getComponent().getClassName());
        // The login that follows is account 10002, student1, logged in with the new password.
        assertEquals(10002L, RRTApplication.getInstance().getLoginInfo().getIspid());
    }
}
