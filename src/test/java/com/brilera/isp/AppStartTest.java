package com.brilera.isp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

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
}
