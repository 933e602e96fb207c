/*
 * Tests the settings area against a local HTTP server, logged in as teacher1 before each test.
 * Feedback, the switches, the update check and the start image are each driven through real
 * activities. Outcomes are checked in three places: the toasts and started intents, the
 * preferences read through AccountInfo, and the records the server data holds. The start-image
 * test runs UpdateService through fetchStartPage and then inspects what SplashActivity shows,
 * before and after the server's date range changes.
 */
package com.brilera.isp.ui.activity.settings;

import static com.brilera.isp.ui.activity.ScreenDriver.lastToast;
import static com.brilera.isp.ui.activity.ScreenDriver.started;
import static com.brilera.isp.ui.activity.ScreenDriver.tap;
import static com.brilera.isp.ui.activity.ScreenDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilera.isp.R;
import com.brilera.isp.common.AccountInfo;
import com.brilera.isp.common.AppContants;
import com.brilera.isp.services.UpdateService;
import com.brilera.isp.ui.activity.ScreenDriver;
import com.brilera.isp.ui.activity.my.ScreenTestSupport;
import com.brilera.isp.ui.activity.splash.SplashActivity;
import com.brilera.isp.utils.StringUtil;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stubs.server.HttpStub;

/** Settings, message-reminder switches, feedback, update check and start image, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private HttpStub http;

    @Before
    public void setUp() throws Exception {
        http = ScreenDriver.startServer();
        // Every test starts logged in as teacher1, so the settings screens load for a signed-in
        // user.
        ScreenTestSupport.login(http, "teacher1", "teach123");
    }

    @After
    public void tearDown() {
        http.stop();
    }

    @Test
    public void feedbackSentOpensTheSuccessPage() throws Exception {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        type(root, R.id.et_feedback, "作业通知收不到声音");
        type(root, R.id.et_phonenum, "13800000000");
        // Sending the feedback must start the success page, finish this screen and leave exactly
        // one server record with the typed content.
        tap(activity, root, R.id.confirm);

        Intent success = started(activity);
        assertEquals(FeedbackSuccessActivity.class.getName(), success.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals(1, http.data().feedback().size());
        assertEquals("作业通知收不到声音", http.data().feedback().get(0).get("content").getAsString());
    }

    @Test
    public void emptyFeedbackIsRefused() throws Exception {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        type(root, R.id.et_phonenum, "13800000000");
        tap(activity, root, R.id.confirm);

        assertEquals("请输入反馈意见", lastToast());
        assertNull(started(activity));
        assertTrue(http.data().feedback().isEmpty());
    }

    @Test
    public void switchesAreStoredAndShownAgain() throws Exception {
        // Each switch change is written through to AccountInfo, so fresh activities built later
        // read the stored values back.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((SwitchButton) settings.findViewById(R.id.noWarnSet)).setChecked(true);
        NewMsgSetActivity msg = Robolectric.buildActivity(NewMsgSetActivity.class).setup().get();
        ((SwitchButton) msg.findViewById(R.id.chatSoundSet)).setChecked(false);
        ((SwitchButton) msg.findViewById(R.id.shockSet)).setChecked(false);

        // Do-not-disturb is on, and chat sound and vibration are off. The voice-talk sound, not
        // touched here, still reads true.
        assertTrue(AccountInfo.getDisturb(RuntimeEnvironment.getApplication()));
        assertFalse(AccountInfo.getMsgSound(RuntimeEnvironment.getApplication()));
        assertFalse(AccountInfo.getVibrate(RuntimeEnvironment.getApplication()));
        assertTrue(AccountInfo.getVtalkSound(RuntimeEnvironment.getApplication()));
        // New activity instances show the stored states, which proves the values came from storage
        // and not from the earlier views.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(((SwitchButton) settings.findViewById(R.id.noWarnSet)).isChecked());
        msg = Robolectric.buildActivity(NewMsgSetActivity.class).setup().get();
        assertFalse(((SwitchButton) msg.findViewById(R.id.shockSet)).isChecked());
    }

    @Test
    public void updateCheckShowsTheTipOnlyForANewerVersion() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View root = settings.getWindow().getDecorView();
        tap(settings, root, R.id.rel_update_check);
        assertEquals("当前版本已是最新版", lastToast());
        assertNull(started(settings));

        // After a newer version is published, the same tap starts UpdateTipActivity instead.
        http.data().publishVersion("3.4.0", 82, "修正了若干问题", "0");
        tap(settings, root, R.id.rel_update_check);
        Intent tip = started(settings);
        assertEquals(UpdateTipActivity.class.getName(), tip.getComponent().getClassName());
        // The "auto" extra is false for a check started from settings; the default passed is true,
        // so a missing extra would fail this check.
        assertFalse(tip.getBooleanExtra("auto", true));
        UpdateTipActivity dialog = Robolectric.buildActivity(UpdateTipActivity.class, tip).setup().get();
        // The tip screen shows the release message given to publishVersion.
        assertEquals("修正了若干问题", ((TextView) dialog.findViewById(R.id.update_msg)).getText().toString());
    }

    @Test
    public void startImageIsShownOnlyInsideItsDates() throws Exception {
        File image = fetchStartPage();
        ImageView shown = (ImageView) Robolectric.buildActivity(SplashActivity.class).setup().get()
                .findViewById(R.id.iv_splash);
        ScreenTestSupport.waitFor(() -> shown.getDrawable() instanceof GlideBitmapDrawable);

        http.data().setStartPageDates("2015-01-01", "2015-12-31");
        // The file name is the MD5 of the start-page URL, so an unchanged URL gives the same file,
        // which stays on disk even when it is no longer shown.
        assertEquals(image, fetchStartPage());
        assertTrue(image.exists());
        ImageView welcome = (ImageView) Robolectric.buildActivity(SplashActivity.class).setup().get()
                .findViewById(R.id.iv_splash);
        ScreenTestSupport.idle();
        // Robolectric's shadow records the resource id the drawable was created from.
        assertEquals(R.drawable.welcome, shadowOf(welcome.getDrawable()).getCreatedFromResId());
    }

    /** Runs the update service as the guide starts it; returns the start image file it keeps. */
    private File fetchStartPage() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        // On the first call nothing is stored yet, so an empty string is compared and any
        // non-empty end date ends the wait.
        final String end = AccountInfo.getBackground(context) == null ? ""
                : AccountInfo.getBackground(context).getEndDate();
        Robolectric.buildService(UpdateService.class, new Intent(context, UpdateService.class)).create()
                .startCommand(0, 1);
        // Waiting for a changed end date tells a fresh fetch from a stale record, so this only
        // returns once the server's end date has changed.
        ScreenTestSupport.waitFor(() -> AccountInfo.getBackground(context) != null
                && !AccountInfo.getBackground(context).getEndDate().equals(end));
        // The image lives under BASE_IMAGE_PATH, named by the MD5 of its URL.
        final File image = new File(AppContants.BASE_IMAGE_PATH,
                StringUtil.MD5Encode(AccountInfo.getBackground(context).getStartPageUrl()));
        ScreenTestSupport.waitFor(image::exists);
        return image;
    }
}
