/*
 * Tests the login, start-up and logout screens by building each activity from the intent the host
 * would send. Requests go to a stub HTTP server that also listens on the fixed entry port. setUp
 * opens the service for three accounts, and the tests then log in through the real login form.
 * waitForNext drives the main looper until the screen reacts by starting an activity, showing a
 * toast, or showing a new non-progress dialog. The tests then check the started intent, the dialog
 * text, the latest toast, or the "loginshare" and "authpass" preferences. The expected auth result
 * is 0 for an approved account and 1 for one still under review.
 */
package com.brilera.isp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.brilera.core.BaseDialog;
import com.brilera.isp.R;
import com.brilera.isp.SplashActivity;
import com.brilera.isp.messages.ISPMessageManager;
import com.brilera.isp.ui.dialog.ReloginDialog;
import com.brilera.isp.ui.fragment.HelpFragment;
import com.brilera.isp.ui.activity.my.ScreenTestSupport;
import com.brilera.isp.ui.fragment.identity.AuthResultFragment;
import com.brilera.isp.ui.fragment.resetpass.ChangePassFragment;
import com.brilera.isp.update.UpdateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.BindException;
import java.time.Duration;

import stubs.server.HttpStub;

/**
 * The older family's start, login and logout, started as the host starts them, against the HTTP
 * server replacement (also on the fixed entry port): teacher1 is approved, newcomer1 has no
 * identity yet, pending1 waits for review; the service of these three is opened, student1's not.
 */
@RunWith(RobolectricTestRunner.class)
public class IspLoginTest {

    private HttpStub http;

    @Before
    public void setUp() throws Exception {
        // Starts the stub server on its own address first; the fixed port is added below.
        http = ScreenDriver.startServer();
        // the fixed entry port may still be held by another test run on this machine
        for (int i = 0; ; i++) {
            try {
                // The fixed entry port is bound on top of the server started above, and a
                // BindException means another run still holds it.
                http.listen(HttpStub.FIXED_PORT);
                break;
            } catch (BindException e) {
                // Gives up after 241 tries with 500 ms between them, which is two minutes of
                // waiting, and rethrows the last BindException.
                if (i == 240) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
        for (String account : new String[] {"teacher1", "newcomer1", "pending1"}) {
            // Opens the service for the three accounts whose login routing is tested; student1 is
            // left as the stub holds it, so its test can set the service state itself.
            http.data().setService(account, 0, 0);
        }
    }

    @After
    public void tearDown() {
        http.stop();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The activity the host starts for this intent, built from the manifest. */
    private static <T extends Activity> T start(Intent intent) throws Exception {
        // Resolves the intent against the manifest the way the system would, so an action-only
        // intent such as the login action finds its activity class; an intent that resolves to
        // nothing fails here.
        String name = app().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) Class.forName(name);
        // setup() takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until the screen starts another one or shows a toast or a new dialog (20 s at most). */
    private static Intent waitForNext() throws Exception {
        // The dialog showing now is remembered so that only a newer dialog ends the wait.
        Dialog shown = ShadowDialog.getLatestDialog();
        // Runs at most 400 rounds, each with 50 ms of looper time and 50 ms of real sleep; the
        // sleep lets background threads answer.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Dialog latest = ShadowDialog.getLatestDialog();
            // Progress dialogs are skipped so that a spinner does not end the wait. Any toast
            // counted since the last reset also ends it, which is why tests reset toasts before a
            // later login. The result is null when only a toast or dialog appeared, and also when
            // the limit runs out.
            if (next != null || ShadowToast.shownToastCount() > 0 || latest != shown && !(latest instanceof ProgressDialog)) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static Intent logIn(String account, String password) throws Exception {
        // The login screen is reached through its action, as the host starts it.
        LoginActivity login = start(new Intent("com.brilera.isp.action.LOGIN"));
        View root = login.getWindow().getDecorView();
        ScreenDriver.type(root, R.id.editname, account);
        ScreenDriver.type(root, R.id.editpass, password);
        root.findViewById(R.id.loginbutton).performClick();
        // The result is the next activity the login starts, or null if the login answered with a
        // toast or a dialog.
        return waitForNext();
    }

    @Test
    public void loginIsRoutedByAuditStatus() throws Exception {
        // verified (-2): the pass is shown once on this device, then the main tabs
        Intent next = logIn("teacher1", "teach123");
        // The first login of an approved account opens the container with the auth result page,
        // and a result of 0 marks approval.
        assertEquals(AuthResultFragment.class.getName(), next.getStringExtra("fragmentname"));
        assertEquals(0, next.getIntExtra(AuthResultFragment.AUTHRESULT, -1));
        // Marks the pass of user 10001 as already shown on this device, so the next login skips
        // it.
        app().getSharedPreferences("authpass", 0).edit().putBoolean("10001", true).commit();
        next = logIn("teacher1", "teach123");
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences login = app().getSharedPreferences("loginshare", 0);
        assertTrue(login.getBoolean("autologin", false));
        // The logged-in user's id is kept as "databasename".
        assertEquals("10001", login.getString("databasename", null));

        next = logIn("newcomer1", "fresh123");
        assertEquals(IdentityAuthStuActivity.class.getName(), next.getComponent().getClassName());

        next = logIn("pending1", "wait1234");
        // An account still under review is sent to the same result page, but with a result of 1.
        assertEquals(ContainerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(AuthResultFragment.class.getName(), next.getStringExtra("fragmentname"));
        assertEquals(1, next.getIntExtra(AuthResultFragment.AUTHRESULT, -1));

        // once the school approves, the first login shows the pass with the user's name
        http.data().review("pending1", -2, "");
        next = logIn("pending1", "wait1234");
        assertEquals(0, next.getIntExtra(AuthResultFragment.AUTHRESULT, -1));
        // Building the container from the started intent shows the result page, where the user's
        // name is checked.
        Activity result = Robolectric.buildActivity(ContainerActivity.class, next).setup().get();
        assertEquals("Chen Jing，您的认证已通过", ((TextView) result.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void serviceNotOpenedRefusesUntilOpenedAndExpiringShowsTheDaysLeft() throws Exception {
        // A refusal shows an alert dialog instead of starting a screen, so logIn returns null, and
        // auto-login stays off.
        assertNull(logIn("student1", "study123"));
        assertEquals("您的账号尚未开通业务，暂时不能登录。", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        assertFalse(app().getSharedPreferences("loginshare", 0).getBoolean("autologin", false));

        // The expired case; the second argument is given as 1 here and in the warning case below,
        // with no days left.
        http.data().setService("student1", 1, 0);
        assertNull(logIn("student1", "study123"));
        assertEquals("您的账号已到期，暂时不能登录。", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());

        // With five days left the login stops at a warning dialog whose message carries that
        // number.
        http.data().setService("student1", 1, 5);
        assertNull(logIn("student1", "study123"));
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您的账号即将到期，还可使用5天。", shadowOf(warning).getMessage());
        // Confirming the warning goes on with the login, which for this account leads to the auth
        // result page.
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(AuthResultFragment.class.getName(), waitForNext().getStringExtra("fragmentname"));
    }

    @Test
    public void changePasswordRefusesAWrongOldPasswordThenTakesTheNewOne() throws Exception {
        // Skips the pass so that this login goes straight to the main tabs.
        app().getSharedPreferences("authpass", 0).edit().putBoolean("10001", true).commit();
        assertEquals(MainTabActivity.class.getName(), logIn("teacher1", "teach123").getComponent().getClassName());
        // what MoreFragment starts for 修改密码
        final FragmentActivity change = start(new Intent(app(), ContainerActivity.class)
                .putExtra("fragmentname", ChangePassFragment.class.getName()));
        View root = change.getWindow().getDecorView();
        ScreenDriver.type(root, R.id.edituserpassold, "teach124");
        ScreenDriver.type(root, R.id.edituserpass, "renew123");
        ScreenDriver.type(root, R.id.editpassagain, "renew123");
        // On this form the button with id btn_cancel submits the change.
        root.findViewById(R.id.btn_cancel).performClick();
        // The first old password is wrong, so the change must be refused with a toast.
        ScreenTestSupport.waitFor(() -> "老密码不正确！".equals(ShadowToast.getTextOfLatestToast()));
        ScreenDriver.type(root, R.id.edituserpassold, "teach123");
        root.findViewById(R.id.btn_cancel).performClick();
        // The screen finishing means the change was accepted.
        ScreenTestSupport.waitFor(change::isFinishing);
        // Clears the earlier toasts, since waitForNext stops as soon as any toast has been
        // counted.
        ShadowToast.reset();
        assertEquals(MainTabActivity.class.getName(), logIn("teacher1", "renew123").getComponent().getClassName());
    }

    @Test
    public void offeredUpdateIsDownloadedIntoTheAppsOwnStorage() throws Exception {
        // Mounted external storage lets the download run, but the file is still expected in the
        // app's cache directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LoginActivity login = start(new Intent("com.brilera.isp.action.LOGIN"));
        UpdateUtils.getInstance(login).showDownloadDialog(http.url() + "/download/app-3.3.8.apk");
        // The download ends by starting the install, whose data URI must point at ISPClient.apk in
        // the cache directory.
        Intent install = waitForNext();
        assertEquals(new File(app().getCacheDir(), "ISPClient.apk").getPath(), install.getData().getPath());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        // A wrong password gives a toast, so no screen is started.
        assertNull(logIn("teacher1", "teach124"));
        assertEquals("密码错误！", ShadowToast.getTextOfLatestToast());
        assertFalse(app().getSharedPreferences("loginshare", 0).getBoolean("autologin", false));
    }

    @Test
    public void firstRunHelpPagerLeadsToLogin() throws Exception {
        // On the first run the splash starts the help pager and clears the "first" flag, which is
        // read with a default of true so that a missing key would fail.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent help = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HelpFragment.class.getName(), help.getStringExtra("fragmentname"));
        assertFalse(app().getSharedPreferences("application", 0).getBoolean("first", true));

        FragmentActivity pager = start(help);
        ViewPager pages = (ViewPager) pager.findViewById(R.id.help_pager);
        // The pager has four pages, and the start button is used on the last one, index 3.
        assertEquals(4, pages.getAdapter().getCount());
        pages.setCurrentItem(3);
        // Lets the page change run before the button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        pager.findViewById(R.id.btn_start).performClick();
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The intent is resolved against the manifest, so the check holds whether it names the
        // login class or only its action.
        assertEquals(LoginActivity.class.getName(),
                app().getPackageManager().resolveActivity(login, 0).activityInfo.name);
        assertTrue(pager.isFinishing());
    }

    @Test
    public void forcedLogoutClearsAutoLoginAndRestartsTheLauncher() throws Exception {
        // what a login leaves, and what the message manager's onForcereferral leaves when the account
        // logs in elsewhere; the screen shown then asks to log in again
        app().getSharedPreferences("loginshare", 0).edit().putString("username", "teacher1")
                .putString("password", "teach123").putBoolean("autologin", true).commit();
        // Sets the connection state that the relogin dialog finds after a forced logout.
        ISPMessageManager.connectState = ISPMessageManager.ConnectState.OFFLINE_FORCE;
        FragmentActivity host = start(new Intent(app(), ContainerActivity.class)
                .putExtra("fragmentname", HelpFragment.class.getName()));
        // Any FragmentActivity can host the dialog; here it is the container with the help page.
        BaseDialog.show(host.getSupportFragmentManager(), ReloginDialog.newInstance());
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent launcher = waitForNext();
        // The restart goes to the splash in the splash package, not to the SplashActivity imported
        // above.
        assertEquals(com.brilera.isp.ui.activity.splash.SplashActivity.class.getName(),
                launcher.getComponent().getClassName());
        // Read with a default of true, so the check fails unless autologin was written as false.
        assertFalse(app().getSharedPreferences("loginshare", 0).getBoolean("autologin", true));
    }
}
