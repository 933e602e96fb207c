package com.brilera.isp.ui.activity.login;

import com.brilera.isp.manager.http.CaptchaHttpManager;
import com.brilera.isp.manager.http.UserHttpManager;

import java.lang.reflect.Field;

/**
 * Robolectric keeps static fields between tests but ends each test's application (onTerminate stops its
 * Volley queue): dropping the HTTP managers' single instances lets the next test start as a new process does.
 */
public final class FreshProcess {

    private FreshProcess() {
    }

    public static void dropHttpManagers() throws Exception {
        for (Class<?> type : new Class<?>[] {UserHttpManager.class, CaptchaHttpManager.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }
}
