/*
 * Tests GsonRequest against a local HttpServer that takes the place of the app's backend. setUp
 * starts the server on a free port, points BuildConfiguration.HOST_URL at it under "/soarrt" and
 * builds a Volley queue; tearDown undoes all three. The handler records the path, Content-Type and
 * body of the latest request and picks its reply by path suffix. send enqueues one GsonRequest and
 * pumps the main looper until either listener stores an answer, which the tests then check against
 * what the server saw.
 */
package com.brilera.isp.manager.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.brilera.isp.entity.CommonResponseEntity;
import com.brilera.isp.entity.GetStartPageInfoResponseEntity;
import com.brilera.isp.utils.BuildConfiguration;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * GsonRequest, the transport of every *HttpManager call: a relative path goes to BuildConfiguration.HOST_URL,
 * the parameters travel as a JSON body, the reply is parsed with Gson into the entity; HTTP errors and
 * unparseable replies go to the error listener.
 */
@RunWith(RobolectricTestRunner.class)
public class GsonRequestTest {

    /**
     * Each field is set up again in every setUp, so no server, queue or host value carries over
     * between tests.
     */
    private HttpServer server;
    private RequestQueue queue;
    private String savedHost;
    /**
     * The handler runs on the server's own thread while the test reads on its own, so these are
     * AtomicReferences. Each request overwrites them, so they only ever hold the latest request.
     */
    private final AtomicReference<String> seenPath = new AtomicReference<String>();
    private final AtomicReference<String> seenType = new AtomicReference<String>();
    private final AtomicReference<String> seenBody = new AtomicReference<String>();

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system choose a free port, which is read back through getAddress()
        // below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                seenPath.set(path);
                seenType.set(exchange.getRequestHeaders().getFirst("Content-Type"));
                seenBody.set(read(exchange.getRequestBody()));
                int status = 200;
                String reply;
                // Matching on the suffix means the "/soarrt" prefix added from HOST_URL does not
                // matter. Any path not listed here, such as "/missing.action", falls through to
                // status 500.
                if (path.endsWith("/pub/getStartPageInfo.action")) {
                    reply = "{\"success\":true,\"errorCode\":200,\"errorMsg\":\"\",\"model\":{\"version\":3,"
                            + "\"startPageUrl\":\"http://127.0.0.1/start.png\",\"startDate\":\"2016-01-01\","
                            + "\"endDate\":\"2016-02-01\"}}";
                } else if (path.endsWith("/api/user/updatePasswd.action")) {
                    reply = "{\"success\":false,\"errorCode\":-5,\"errorMsg\":\"账号和密码不匹配\"}";
                } else if (path.endsWith("/broken.action")) {
                    // An HTML body sent under a JSON Content-Type, used to drive the parse-failure
                    // case.
                    reply = "<html>busy</html>";
                } else {
                    status = 500;
                    reply = "{\"success\":false}";
                }
                // The length sent must be the count of UTF-8 bytes, not characters, because the
                // refusal message is in multi-byte characters.
                byte[] bytes = reply.getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
                exchange.sendResponseHeaders(status, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                // Closing the body stream ends the exchange, which lets Volley see the complete
                // reply.
                out.close();
            }
        });
        server.start();
        // HOST_URL is a mutable static, so the old value is kept here and put back in tearDown for
        // the tests that run later.
        savedHost = BuildConfiguration.HOST_URL;
        BuildConfiguration.HOST_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/soarrt";
        queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Stopping the queue ends Volley's worker threads. stop(0) closes the server without
        // waiting for open exchanges.
        queue.stop();
        server.stop(0);
        BuildConfiguration.HOST_URL = savedHost;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        // read returns -1 at the end of the stream, which ends the loop.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** Sends one request and waits on the main looper for its answer: the entity, or the Volley error. */
    private <T> Object send(String url, Class<T> clazz, Map<String, Object> params) throws InterruptedException {
        // Whichever listener fires stores its value here; null means no answer has arrived yet.
        final AtomicReference<Object> result = new AtomicReference<Object>();
        queue.add(new GsonRequest<T>("test", Request.Method.POST, url, clazz, null, params,
                new Response.Listener<T>() {
                    @Override
                    public void onResponse(T response) {
                        result.set(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        result.set(error);
                    }
                }));
        // After 10 seconds without an answer the method returns null, so the caller's cast or
        // instanceof check fails the test.
        long deadline = System.currentTimeMillis() + 10000;
        while (result.get() == null && System.currentTimeMillis() < deadline) {
            // Volley hands its answers to the main thread, which Robolectric holds until its
            // looper is idled. The sleep gives the network thread time to run.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result.get();
    }

    @Test
    public void successReplyIsParsedIntoTheEntity() throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("versionCode", 0);
        params.put("deviceType", "android");
        params.put("token", "tk-1");

        // A relative path, so GsonRequest prefixes it with HOST_URL.
        Object answer = send("/pub/getStartPageInfo.action", GetStartPageInfoResponseEntity.class, params);

        assertEquals("/soarrt/pub/getStartPageInfo.action", seenPath.get());
        // Checked with startsWith so that a charset suffix after "application/json" still passes.
        assertTrue(seenType.get(), seenType.get().startsWith("application/json"));
        // The parameters arrive as one JSON object: each map key becomes a field, and the integer
        // stays a number.
        JSONObject body = new JSONObject(seenBody.get());
        assertEquals(0, body.getInt("versionCode"));
        assertEquals("android", body.getString("deviceType"));
        assertEquals("tk-1", body.getString("token"));

        // If a VolleyError came back instead, this cast throws and the test fails.
        GetStartPageInfoResponseEntity entity = (GetStartPageInfoResponseEntity) answer;
        assertTrue(entity.isSuccess());
        assertEquals(200, entity.getErrorCode());
        assertEquals(3, entity.getModel().getVersion());
        assertEquals("http://127.0.0.1/start.png", entity.getModel().getStartPageUrl());
        assertEquals("2016-02-01", entity.getModel().getEndDate());
    }

    @Test
    public void errorsReachTheCallerAsCodeOrVolleyError() throws Exception {
        // the server refuses: an entity with success false, its code and message
        Object refused = send("/api/user/updatePasswd.action", CommonResponseEntity.class,
                new HashMap<String, Object>());
        // A refusal still comes with HTTP 200, so it reaches the success listener as an entity
        // that carries the server's code and message.
        CommonResponseEntity entity = (CommonResponseEntity) refused;
        assertFalse(entity.getSuccess());
        assertEquals(-5, entity.getErrorCode());
        assertEquals("账号和密码不匹配", entity.getErrorMsg());

        // an absolute URL is used as given; a bad status is a ServerError
        String absolute = "http://127.0.0.1:" + server.getAddress().getPort() + "/missing.action";
        // An absolute URL gets no HOST_URL prefix. Its path matches no branch of the handler, so
        // the reply is 500.
        Object failed = send(absolute, CommonResponseEntity.class, new HashMap<String, Object>());
        assertEquals("/missing.action", seenPath.get());
        assertTrue(String.valueOf(failed), failed instanceof ServerError);

        // a reply that is not JSON is a ParseError, never a half-filled entity
        Object broken = send("/broken.action", CommonResponseEntity.class, new HashMap<String, Object>());
        // The HTML body cannot be parsed into the entity, so the error listener receives a
        // ParseError.
        assertTrue(String.valueOf(broken), broken instanceof ParseError);
    }
}
