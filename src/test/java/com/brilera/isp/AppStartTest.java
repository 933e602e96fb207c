package com.brilera.isp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.brilera.isp.ui.activity.my.ScreenTestSupport;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void manifestApplicationStartsWithTheAppResources() {
        Application app = RuntimeEnvironment.getApplication();
        assertNotNull(app);
        // the manifest's application is RRTApplication, and its onCreate ran whole
        assertTrue(app instanceof RRTApplication);
        assertSame(app, RRTApplication.getInstance());
        assertTrue(RRTApplication.sWidthPix > 0);
        assertNotNull(((RRTApplication) app).getNotifier());
        assertEquals("com.brilera.isp", app.getPackageName());
        assertEquals(app.getString(R.string.app_name),
                app.getPackageManager().getApplicationLabel(app.getApplicationInfo()).toString());
        String[] names = app.getResources().getStringArray(R.array.cardTypeName);
        assertEquals(names.length, app.getResources().getIntArray(R.array.cardTypeNo).length);
    }

    @Test
    public void pushedNotificationIsShownThroughTheAppsNotifier() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        XGPushManager.deliverNotification(app, 7, "校园公告", "明天放假", null);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ScreenTestSupport.waitFor(() -> shadowOf(manager).getNotification(7) != null);
        Notification shown = shadowOf(manager).getNotification(7);
        assertEquals("校园公告", shadowOf(shown).getContentTitle().toString());
        assertEquals("明天放假", shadowOf(shown).getContentText().toString());
    }
}
