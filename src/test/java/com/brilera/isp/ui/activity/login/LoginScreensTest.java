/*
 * Drives the login screens in Robolectric against a freshly started HTTP server replacement, one
 * screen flow per test. Each test types into fields of the activity's decor view, taps a button
 * through ScreenDriver, then checks the intent the screen started and the account the application
 * kept. Before each test the previous application's singletons are dropped and then the server is
 * started. Flows that start another screen build that activity from the started intent to follow
 * it, as with the role choice and the not-found page.
 */
package com.brilera.isp.ui.activity.login;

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
import android.widget.ListView;
import android.widget.TextView;

import com.brilera.isp.R;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.ui.activity.MainTabActivity;
import com.brilera.isp.ui.activity.ScreenDriver;
import com.brilera.isp.ui.activity.retake.RetakeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.server.HttpStub;

/**
 * The login screens against the HTTP server replacement's seed: teacher1 (13800000001) alone on
 * its phone, student1 and parent1 sharing 13800000002, and no account on 13900000009.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

    private HttpStub http;

    @Before
    public void setUp() throws Exception {
        // Runs before the server starts, so every manager is created again for this test's
        // application and does not reuse the previous test's queue or files.
        FreshProcess.dropHttpManagers();
        http = ScreenDriver.startServer();
    }

    @After
    public void tearDown() {
        // Stops the server each test started, so the next test's setUp can start its own.
        http.stop();
    }

    @Test
    public void accountAndPasswordReachMainTabsAndAWrongPasswordIsRefused() throws Exception {
        // setup() runs create, start and resume, so the views exist and the buttons can be tapped.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View root = login.getWindow().getDecorView();
        type(root, R.id.user, "teacher1");
        type(root, R.id.password, "teach124");
        tap(login, root, R.id.Loginok);
        // A refused login stays on this screen and shows the error tips area with the mismatch
        // text read below.
        assertTrue(root.findViewById(R.id.error_tips_layout).isShown());
        assertEquals("账号与密码不匹配，请重新输入！",
                ((TextView) root.findViewById(R.id.error_tips_text)).getText().toString());
        // The wrong password must not start any other screen.
        assertNull(started(login));

        // Only the password is typed again; the account field still holds teacher1 from the first
        // attempt.
        type(root, R.id.password, "teach123");
        tap(login, root, R.id.Loginok);
        // The accepted login opens the main tabs and stores the logged-in account in the
        // application.
        assertEquals(MainTabActivity.class.getName(), started(login).getComponent().getClassName());
        assertEquals("teacher1", RRTApplication.getInstance().getLoginInfo().getAccount());
    }

    @Test
    public void phoneNumberAndSmsCodeReachMainTabs() throws Exception {
        // The controller is kept so the activity can be taken through pause, stop and destroy at
        // the end.
        ActivityController<PhoneNumberLoginActivity> controller =
                Robolectric.buildActivity(PhoneNumberLoginActivity.class).setup();
        PhoneNumberLoginActivity login = controller.get();
        View root = login.getWindow().getDecorView();
        type(root, R.id.phone_num_edit, "13800000001");
        tap(login, root, R.id.get_ver_code);
        // The stub records the SMS code it issued per phone; a non-null code shows the get-code
        // tap reached the server.
        String code = http.lastSmsCode("13800000001");
        assertNotNull(code);
        type(root, R.id.phone_ver_code, code);
        // Lets the work queued by typing the code run before the login button's enabled state is
        // read.
        settle(login);
        assertTrue(root.findViewById(R.id.phone_loginok).isEnabled());
        tap(login, root, R.id.phone_loginok);
        assertEquals(MainTabActivity.class.getName(), started(login).getComponent().getClassName());
        assertEquals("teacher1", RRTApplication.getInstance().getLoginInfo().getAccount());
        controller.pause().stop().destroy();
    }

    @Test
    public void phoneNumberWithSeveralAccountsChoosesTheRoleToLogIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View root = login.getWindow().getDecorView();
        // This number is shared by student1 and parent1, so a login with it must ask which account
        // to use.
        type(root, R.id.user, "13800000002");
        type(root, R.id.password, "home1234");
        tap(login, root, R.id.Loginok);
        Intent intent = started(login);
        assertEquals(ChooseRoleLoginActivity.class.getName(), intent.getComponent().getClassName());

        // The role screen is built from the exact intent the login screen started, so it gets the
        // login screen's extras.
        ChooseRoleLoginActivity choose = Robolectric.buildActivity(ChooseRoleLoginActivity.class, intent).setup().get();
        ListView roles = (ListView) choose.findViewById(R.id.role_list);
        // Two rows, one for each account on the shared phone.
        assertEquals(2, roles.getAdapter().getCount());
        // A ListView creates no child views until it is measured and laid out, and getChildAt(i)
        // would return null without this.
        roles.measure(0, 0);
        roles.layout(0, 0, 480, 800);
        int parent = -1;
        // Finds the row whose nick is Zhang Min without assuming the order the two accounts come
        // back in.
        for (int i = 0; i < 2; i++) {
            TextView nick = (TextView) roles.getChildAt(i).findViewById(R.id.tv_role_nick);
            if ("Zhang Min".equals(nick.getText().toString())) {
                parent = i;
            }
        }
        assertTrue(parent >= 0);
        // The row's index serves as both position and id for the click.
        roles.performItemClick(roles.getChildAt(parent), parent, parent);
        settle(choose);
        assertEquals(MainTabActivity.class.getName(), started(choose).getComponent().getClassName());
        // Picking the Zhang Min row logs in as parent1, not student1.
        assertEquals("parent1", RRTApplication.getInstance().getLoginInfo().getAccount());
    }

    @Test
    public void phoneNumberWithoutAccountShowsTheNotFoundPage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View root = login.getWindow().getDecorView();
        // No account is seeded on this number, so the login screen opens the not-found page
        // instead of an error.
        type(root, R.id.user, "13900000009");
        type(root, R.id.password, "whatever1");
        tap(login, root, R.id.Loginok);
        Intent intent = started(login);
        assertEquals(NotFindAccountActivity.class.getName(), intent.getComponent().getClassName());

        NotFindAccountActivity notFound = Robolectric.buildActivity(NotFindAccountActivity.class, intent).setup().get();
        // The find-account link on the not-found page leads to RetakeActivity.
        notFound.findViewById(R.id.account_find_textView).performClick();
        assertEquals(RetakeActivity.class.getName(), started(notFound).getComponent().getClassName());
    }
}
