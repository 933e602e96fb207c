package com.brilera.isp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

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
        assertEquals("com.brilera.isp", app.getPackageName());
        assertEquals(app.getString(R.string.app_name),
                app.getPackageManager().getApplicationLabel(app.getApplicationInfo()).toString());
        String[] names = app.getResources().getStringArray(R.array.cardTypeName);
        assertEquals(names.length, app.getResources().getIntArray(R.array.cardTypeNo).length);
    }
}
