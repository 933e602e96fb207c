package com.brilera.isp.ui.activity.my;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.VolleyError;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.entity.LoginInfoResponseEntity;
import com.brilera.isp.manager.http.BaseNetworkLoadedListener;
import com.brilera.isp.manager.http.UserHttpManager;
import com.brilera.isp.utils.DesEncrypt;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubs.server.HttpStub;

/** Log-in and main-looper waiting shared by the notice and homework screen tests. */
public final class ScreenTestSupport {

    private ScreenTestSupport() {
    }

    /** Logs in through the app's own call and keeps the session as LoginActivity does. */
    public static void login(HttpStub http, String account, String password) throws Exception {
        final AtomicReference<LoginInfoResponseEntity> result = new AtomicReference<LoginInfoResponseEntity>();
        // The password is DES-encrypted as the app sends it; the server expects that form.
        UserHttpManager.getInstance(RRTApplication.getInstance()).login(account, DesEncrypt.encrypt(password),
                new BaseNetworkLoadedListener<LoginInfoResponseEntity>() {
                    @Override
                    public void onSuccess(LoginInfoResponseEntity entity) {
                        result.set(entity);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                    }

                    @Override
                    public void onException(VolleyError e) {
                    }
                });
        waitFor(() -> result.get() != null);
        // Screens read the session from the application, not from this call.
        RRTApplication.getInstance().setLoginInfo(result.get().getModel());
    }

    /** Idles the main looper (where Volley and the upload thread post) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Ten seconds at most; the sleep gives background threads time to post their answers.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checked once more after the deadline, so a condition that became true on the last round
        // still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Lets posted work and answers already on their way run. */
    public static void idle() throws InterruptedException {
        // A fixed round of about 30 idles, for work that has no condition to wait on.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
