/*
 * Runs the registration flow against a local HTTP server, started and stopped around each test.
 * open() goes from the phone-login screen to Register1Activity and passes the role step, and
 * askCode requests an SMS code and reads it back from the server's record. Each test then moves
 * through the code and account steps in the same activity. The results are checked through toasts,
 * the next started intent, the stored login info and the fragment that remains shown.
 */
package com.brilera.isp.ui.activity.register;

import static com.brilera.isp.ui.activity.ScreenDriver.lastToast;
import static com.brilera.isp.ui.activity.ScreenDriver.next;
import static com.brilera.isp.ui.activity.ScreenDriver.settle;
import static com.brilera.isp.ui.activity.ScreenDriver.started;
import static com.brilera.isp.ui.activity.ScreenDriver.tap;
import static com.brilera.isp.ui.activity.ScreenDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.brilera.isp.R;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.ui.activity.MainTabActivity;
import com.brilera.isp.ui.activity.ScreenDriver;
import com.brilera.isp.ui.activity.login.PhoneNumberLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.HttpStub;

/** Registration from the phone-login screen: role, phone and SMS code, account and password. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * The same number is used for the code request and for looking up the code on the server, so
     * the two must match.
     */
    private static final String PHONE = "13900000009";

    private HttpStub http;

    @Before
    public void setUp() throws Exception {
        http = ScreenDriver.startServer();
    }

    @After
    public void tearDown() {
        http.stop();
    }

    /** Opens the register screen from the phone-login screen and passes step 1 with the given role. */
    private Register1Activity open(int role) throws Exception {
        PhoneNumberLoginActivity login = Robolectric.buildActivity(PhoneNumberLoginActivity.class).setup().get();
        login.findViewById(R.id.register_link).performClick();
        // The register link must start Register1Activity; that intent is reused to build the
        // activity.
        Intent intent = started(login);
        assertEquals(Register1Activity.class.getName(), intent.getComponent().getClassName());
        Register1Activity activity = Robolectric.buildActivity(Register1Activity.class, intent).setup().get();
        settle(activity);
        activity.findViewById(role).performClick();
        next(activity);
        return activity;
    }

    /** Step 2: asks for a code for the phone; returns the code the server sent. */
    private String askCode(Register1Activity activity) throws Exception {
        // Lookups go through the decor view because the steps are fragments swapped in the
        // activity's fragment container.
        View root = activity.getWindow().getDecorView();
        type(root, R.id.editphone, PHONE);
        tap(activity, root, R.id.getcode);
        // The code is taken from the server's record of sent codes, not from the screen.
        String code = http.lastSmsCode(PHONE);
        assertNotNull(code);
        return code;
    }

    @Test
    public void registerNewAccountAndLandLoggedIn() throws Exception {
        Register1Activity activity = open(R.id.teacher);
        View root = activity.getWindow().getDecorView();
        type(root, R.id.editcodeid, askCode(activity));
        next(activity);

        type(root, R.id.editusername, "newteacher");
        // Moving focus from the account field to the password field triggers the account-name
        // check, as the taken-name test shows by its toast after the same focus moves.
        root.findViewById(R.id.editusername).requestFocus();
        root.findViewById(R.id.edituserpass).requestFocus();
        settle(activity);
        type(root, R.id.edituserpass, "abc12345");
        type(root, R.id.editpassagain, "abc12345");
        // The agreement box must be ticked before the final button is tapped.
        root.findViewById(R.id.ProtocolCheckBox).performClick();
        tap(activity, root, R.id.next_button);

        Intent main = started(activity);
        assertEquals(MainTabActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("newteacher", RRTApplication.getInstance().getLoginInfo().getAccount());
        // The role code stored at login must match the teacher role picked in open.
        assertEquals(3, RRTApplication.getInstance().getLoginInfo().getRoleCode());
    }

    @Test
    public void wrongSmsCodeIsRefusedWithTheServersMessage() throws Exception {
        Register1Activity activity = open(R.id.student);
        View root = activity.getWindow().getDecorView();
        String code = askCode(activity);
        // Picks a code that cannot be the one sent: if the server sent 111111, then 222222 is
        // typed, otherwise 111111.
        type(root, R.id.editcodeid, code.equals("111111") ? "222222" : "111111");
        next(activity);

        // The toast shows the server's own error text.
        assertEquals("wrong code", lastToast());
        // still on the phone step: its code field is shown, the account step is not
        assertNotNull(root.findViewById(R.id.editcodeid));
        // The account field is absent, so the account step was never shown.
        assertNull(root.findViewById(R.id.editusername));
    }

    @Test
    public void takenAccountNameIsRefused() throws Exception {
        Register1Activity activity = open(R.id.student);
        View root = activity.getWindow().getDecorView();
        type(root, R.id.editcodeid, askCode(activity));
        next(activity);

        // teacher1 already exists on the server; it is the account other tests log in with.
        type(root, R.id.editusername, "teacher1");
        root.findViewById(R.id.editusername).requestFocus();
        root.findViewById(R.id.edituserpass).requestFocus();
        settle(activity);
        // The name is refused as soon as focus leaves the field, before the form is submitted.
        assertEquals("account already used", lastToast());
        type(root, R.id.edituserpass, "abc12345");
        type(root, R.id.editpassagain, "abc12345");
        root.findViewById(R.id.ProtocolCheckBox).performClick();
        tap(activity, root, R.id.next_button);

        assertEquals("用户名已存在", lastToast());
        // Submitting anyway is refused too: nothing is started, and the account fragment stays in
        // the container.
        assertNull(started(activity));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof Register3Fragment);
    }
}
