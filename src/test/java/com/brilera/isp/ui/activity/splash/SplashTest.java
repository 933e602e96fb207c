/*
 * Drives the launcher screen under Robolectric against a local HTTP stub, once with no stored
 * account and once with one. Before each test, setUp calls FreshProcess.dropHttpManagers and then
 * starts a new stub through ScreenDriver; tearDown stops it again. Both tests advance the main
 * looper by 2.6 seconds so the launcher's next step has run, and then read the intent it started.
 */
package com.brilera.isp.ui.activity.splash;

import static com.brilera.isp.ui.activity.ScreenDriver.settle;
import static com.brilera.isp.ui.activity.ScreenDriver.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.brilera.isp.R;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.ui.activity.MainTabActivity;
import com.brilera.isp.ui.activity.ScreenDriver;
import com.brilera.isp.ui.activity.login.FreshProcess;
import com.brilera.isp.ui.activity.login.PhoneNumberLoginActivity;
import com.brilera.isp.utils.DesEncrypt;
import com.brilera.isp.utils.ShareUtils;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.HttpStub;

/** The launcher: the guide on a first run, a log-in of its own with a stored account. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private HttpStub http;

    @Before
    public void setUp() throws Exception {
        FreshProcess.dropHttpManagers();
        http = ScreenDriver.startServer();
    }

    @After
    public void tearDown() {
        http.stop();
    }

    @Test
    public void firstRunGoesThroughTheGuideToTheLogin() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances 2600 ms of virtual main-looper time so the launcher's delayed move to the next
        // screen has fired before started() reads the intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        Intent intent = started(splash);
        assertEquals(GuideActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The guide is built from the launcher's own intent, so it sees whatever extras the
        // launcher put there.
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.parallax_pager);
        View start = guide.findViewById(R.id.guide_start);
        assertEquals(View.GONE, start.getVisibility());
        // Jumps to the last page: the start button must stay hidden on earlier pages and show only
        // here.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        assertEquals(PhoneNumberLoginActivity.class.getName(), started(guide).getComponent().getClassName());
    }

    @Test
    public void storedLoginLogsInAgainByItself() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Seeds the preferences of a returning user, namely the first-login flag and a stored
        // account whose password is encrypted with DesEncrypt, which the launcher reads in order
        // to log in without input.
        ShareUtils.getInstance().saveIsFirstLogin(context, true);
        ShareUtils.getInstance().saveUserInfo(context, "teacher1", DesEncrypt.encrypt("teach123"));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        // The stored login goes to the stub over HTTP, so settle lets its answer reach the main
        // thread before the started activity is read.
        settle(splash);
        assertEquals(MainTabActivity.class.getName(), started(splash).getComponent().getClassName());
        // 10001 is teacher1's ispid in the stub, so this proves the login answer was stored in the
        // application.
        assertEquals(10001L, RRTApplication.getInstance().getLoginInfo().getIspid());
    }
}
