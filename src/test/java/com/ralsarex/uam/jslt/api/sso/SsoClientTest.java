package com.ralsarex.uam.jslt.api.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralsarex.uam.jslt.api.obj.Assert;
import com.ralsarex.uam.jslt.api.obj.Config;
import com.ralsarex.uam.jslt.api.util.CommUtil;
import com.ralsarex.uam.jslt.api.util.MD5;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import org.junit.Test;

/** The 3DES/MD5 forms the SSO client sends (and the app puts in WebView URLs), and the assert query against a server. */
public class SsoClientTest {

    private static final String KEY = "ENCRYPTION_KEY_PLACEHOLDER";

    @Test
    public void cipherAndDigestForms() throws Exception {
        // MD5 of the password: 32 upper-case hex digits
        assertEquals("900150983CD24FB0D6963F7D28E17F72", MD5.encrypt("abc"));

        // 3DES ECB, PKCS5, key = first 24 UTF-8 bytes of the key text, cipher text as upper-case hex
        String plain = "user01@isp.example/端";
        String hex = CommUtil.encrypt(KEY, plain);
        assertTrue(hex.matches("([0-9A-F]{16})+"));
        Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DESede")
                .generateSecret(new DESedeKeySpec(Arrays.copyOf(KEY.getBytes("UTF-8"), 24))));
        byte[] raw = new byte[hex.length() / 2];
        for (int i = 0; i < raw.length; i++) {
            raw[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        assertEquals(plain, new String(c.doFinal(raw), "UTF-8"));
        assertEquals(plain, CommUtil.decrypt(KEY, hex));
    }

    @Test
    public void queryAssertReadsTheServersReply() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ws/assert", new HttpHandler() {
            public void handle(HttpExchange ex) {
                try {
                    String query = ex.getRequestURI().getRawQuery();
                    String param = CommUtil.decrypt(KEY, query.substring(query.indexOf("param=") + 6));
                    String ticket = param.substring(param.indexOf("##") + 2);
                    String xml = "TICKET1".equals(ticket)
                            ? "<UAPRoot><Head><RespCode>0000</RespCode><RespDesc>ok</RespDesc></Head>"
                                    + "<Body><AppUid>u7</AppUid><IspId>isp9</IspId><Others>school=12, role=t</Others></Body></UAPRoot>"
                            : "<UAPRoot><Head><RespCode>3001</RespCode><RespDesc>bad ticket</RespDesc></Head></UAPRoot>";
                    byte[] body = CommUtil.encrypt(KEY, xml).getBytes("UTF-8");
                    ex.sendResponseHeaders(200, body.length);
                    OutputStream out = ex.getResponseBody();
                    out.write(body);
                    out.close();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        server.start();
        try {
            Config.setAppId("APP1");
            Config.setVersion("20111232");
            Config.setEncryptKey(KEY);
            Config.setAssertURL("http://127.0.0.1:" + server.getAddress().getPort() + "/ws/assert");

            Assert ok = new SSOImpl().queryAssert("TICKET1");
            assertEquals("0000", ok.getRespCode());
            assertEquals("u7", ok.getAppUid());
            assertEquals("isp9", ok.getIspId());
            assertEquals("12", ok.getOther().get("school"));
            assertEquals("t", ok.getOther().get("role"));

            Assert bad = new SSOImpl().queryAssert("OTHER");
            assertEquals("3001", bad.getRespCode());
            assertEquals("bad ticket", bad.getRespMsg());
            assertNull(bad.getAppUid());
        } finally {
            server.stop(0);
        }
    }
}
