package com.brilera.isp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.brilera.isp.controller.dao.AuthInfo;
import com.brilera.isp.controller.dao.LoginResInfo;
import com.brilera.isp.entity.LoginInfoResponseEntity;
import com.brilera.isp.manager.http.BaseNetworkLoadedListener;
import com.brilera.isp.manager.http.UserHttpManager;
import com.brilera.isp.network.NetworkConnector;
import com.brilera.isp.network.loginmanager.LoginAuthRequest;
import com.brilera.isp.network.loginmanager.LoginInfoReponse;
import com.brilera.isp.network.loginmanager.LoginInfoRequest;
import com.brilera.isp.network.loginmanager.QueryLoginRequest;
import com.brilera.isp.utils.DesEncrypt;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.HttpStub;
import stubs.server.StubSettings;

/**
 * Login rules, run through the app's own request classes against the HTTP server replacement:
 * the RRT login call and the ISP getloginip -> logininfo -> auth chain, with their refusals.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {

    private HttpStub http;

    @Before
    public void setUp() throws Exception {
        http = HttpStub.start();
        http.setXmppPort(45222);
        StubSettings.apply(http);
    }

    @After
    public void tearDown() {
        http.stop();
    }

    @Test
    public void rrtLoginGivesSessionAndImServerAndRefusesWrongPasswordOrAccount() throws Exception {
        Context context = RuntimeEnvironment.getApplication();

        Object ok = login(context, "teacher1", DesEncrypt.encrypt("teach123"));
        assertTrue(String.valueOf(ok), ok instanceof LoginInfoResponseEntity);
        LoginInfoResponseEntity.ModelEntity model = ((LoginInfoResponseEntity) ok).getModel();
        assertEquals(10001L, model.getIspid());
        assertEquals("teacher1", model.getAccount());
        assertEquals(3, model.getRoleCode());
        assertEquals("im10001", model.getImpwd());
        assertFalse(model.getToken().isEmpty());
        assertEquals("127.0.0.1", model.getIm().getIp());
        assertEquals("45222", model.getIm().getPort());

        assertEquals("-5", login(context, "teacher1", DesEncrypt.encrypt("teach124")));
        assertEquals("-4", login(context, "nobody", DesEncrypt.encrypt("teach123")));
    }

    @Test
    public void ispChainFindsLoginServerThenServerListThenAuthRefusesWrongPassword() throws Exception {
        CountDownLatch latch = new CountDownLatch(1);
        QueryLoginRequest query = new QueryLoginRequest(http.url(), latch);
        new NetworkConnector().makeRequest(query.getUrl(), query.toString(), query);
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        assertEquals(0, query.getCode());
        assertEquals(http.url(), query.getResult());

        http.data().setService("teacher1", 0, 0);
        latch = new CountDownLatch(1);
        LoginInfoRequest info = new LoginInfoRequest(query.getResult(), query.getIptype(), "teacher1",
                UUID.randomUUID().toString(), 0, 1, 0, 0);
        LoginInfoReponse servers = new LoginInfoReponse(latch);
        new NetworkConnector().makeRequest(info.getUrl(), info.toString(), servers);
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        assertEquals(0, servers.getCode());
        assertNull(servers.getupdaVersionInfo());
        assertEquals(0, servers.getBss());
        String appInterface = null;
        for (LoginResInfo.ServerInfo s : servers.getServers().getServers()) {
            assertEquals("127.0.0.1", s.getIp());
            if ("APPINTERFACE".equals(s.gettype())) {
                appInterface = "http://" + s.getIp() + ":" + s.getPort();
            }
            if ("JABBER".equals(s.gettype())) {
                assertEquals("45222", s.getPort());
            }
        }
        assertEquals(http.url(), appInterface);

        // what the login screens store from the list before the auth request
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("servershare", Context.MODE_PRIVATE).edit()
                .putString("APPINTERFACE", appInterface).commit();
        ISPApplication.getInstance().clearUrl();

        AuthInfo auth = auth("teacher1", "teach123");
        assertNotNull(auth);
        assertEquals("10001", auth.getIspid());
        assertEquals("im10001", auth.getImpwd());
        assertEquals(-2, auth.getAuditstatus());
        assertNull(auth("teacher1", "teach124"));
    }

    private AuthInfo auth(String account, String pwd) throws Exception {
        CountDownLatch latch = new CountDownLatch(1);
        LoginAuthRequest request = new LoginAuthRequest(account, pwd, latch);
        new NetworkConnector().makeRequest(request.getUrl(), request.toString(), request);
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        if (request.getResult() == null) {
            assertEquals(-5, request.getCode());
        }
        return request.getResult();
    }

    /** The entity on success, the error code as a string on refusal. */
    private static Object login(Context context, String account, String passwd) throws Exception {
        final AtomicReference<Object> result = new AtomicReference<Object>();
        UserHttpManager.getInstance(context).login(account, passwd,
                new BaseNetworkLoadedListener<LoginInfoResponseEntity>() {
                    @Override
                    public void onSuccess(LoginInfoResponseEntity entity) {
                        result.set(entity);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        result.set(String.valueOf(errorCode));
                    }

                    @Override
                    public void onException(VolleyError e) {
                        result.set(e);
                    }
                });
        long end = System.currentTimeMillis() + 10000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result.get();
    }
}
