/*
 * Exercises the SSO client library against SsoStub, a local HTTP server that startServer seeds
 * with two applications, two accounts and three grants. Every Config URL points at that server.
 * Config is static and shared: each test begins as PORTAL and switches with as(). This matters
 * because browse decrypts bodies with Config's current key. login drives the authentication URL
 * and returns the cookie; from the fifth character on, that cookie is the token the ticket calls
 * take.
 */
package com.ralsarex.uam.jslt.api.sso;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralsarex.uam.jslt.api.auth.AuthImpl;
import com.ralsarex.uam.jslt.api.auth.SsoException;
import com.ralsarex.uam.jslt.api.author.AuthorException;
import com.ralsarex.uam.jslt.api.author.AuthorImpl;
import com.ralsarex.uam.jslt.api.obj.AppInfo;
import com.ralsarex.uam.jslt.api.obj.Assert;
import com.ralsarex.uam.jslt.api.obj.Config;
import com.ralsarex.uam.jslt.api.ticketer.TicketerImpl;
import com.ralsarex.uam.jslt.api.util.CommUtil;
import com.ralsarex.uam.jslt.api.util.MD5;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.server.SsoStub;

/** The 3DES/MD5 forms the SSO client sends (and the app puts in WebView URLs), and each of its calls against the server replacement. */
public class SsoClientTest {

    /**
     * Used only in the local encrypt and decrypt round trip; the server never sees it.
     */
    private static final String KEY = "ENCRYPTION_KEY_PLACEHOLDER";
    /**
     * Each application's key has to match what the server was given in addApp, since replies to
     * that application are checked with it.
     */
    private static final String PORTAL_KEY = "portal-key-0123456789abcd";
    private static final String ERECORD_KEY = "erecord-key-0123456789abc";
    /**
     * One server serves the whole class. It starts before the first test and stops after the last.
     */
    private static final SsoStub UAM = new SsoStub();

    @BeforeClass
    public static void startServer() throws Exception {
        // start returns the port, and every service URL shares this /ws/ base.
        String ws = "http://127.0.0.1:" + UAM.start() + "/ws/";
        UAM.addApp("PORTAL", PORTAL_KEY, "Portal", "http://127.0.0.1/portal/sso", "1", "1");
        // This destination URL already carries a query, so the ticket has to be appended with &,
        // as the login URL test expects.
        UAM.addApp("ERECORD", ERECORD_KEY, "E-record", "http://127.0.0.1/erecord/sso?from=uam&at=1", "2", "2");
        // The last argument becomes the Other map of an assertion, holding name and role. The
        // second account has none.
        UAM.addAccount("13800000001", "03", "pass123", "isp1", "name=Teacher One, role=teacher");
        UAM.addAccount("13800000002", "03", "pass456", "isp2", "");
        // Only isp1 gets grants, with application user ids p-17 and e-42. isp2 has none, which
        // authorization reports as 2007.
        UAM.grant("isp1", "PORTAL", "p-17");
        UAM.grant("isp1", "ERECORD", "e-42");
        Config.setVersion(SsoStub.VERSION);
        Config.setSessionURL(ws + "temp");
        Config.setAuthenticationURL(ws + "auth");
        Config.setSsoURL(ws + "bsso");
        Config.setITicketURL(ws + "ticket");
        Config.setAssertURL(ws + "assert");
        Config.setAuthorizationURL(ws + "author");
        Config.setLogoutURL(ws + "logout");
    }

    @AfterClass
    public static void stopServer() {
        UAM.stop();
    }

    /**
     * Restores the PORTAL identity before each test, because some tests switch Config to ERECORD
     * and a failing one would leave it switched.
     */
    @Before
    public void asPortal() {
        as("PORTAL", PORTAL_KEY);
    }

    private static void as(String appId, String key) {
        Config.setAppId(appId);
        Config.setEncryptKey(key);
    }

    /** A browser's GET: status, Location, Set-Cookie, decrypted body. */
    private static String[] browse(String url, String cookie) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the 302 status and its Location header can be asserted.
        c.setInstanceFollowRedirects(false);
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        // Error statuses have no input stream, so the error stream is read instead. The \A
        // delimiter reads the whole body as one token.
        Scanner body = new Scanner(c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream(), "UTF-8").useDelimiter("\\A");
        String text = body.hasNext() ? body.next() : "";
        // Only 200 bodies are decrypted, with whatever key Config holds at that moment.
        return new String[] {String.valueOf(c.getResponseCode()), c.getHeaderField("Location"), c.getHeaderField("Set-Cookie"),
                c.getResponseCode() == 200 ? CommUtil.decrypt(Config.getEncryptKey(), text) : text};
    }

    /** Logs the seeded teacher in through the authentication URL; returns the cookie the server set. */
    private static String login() throws Exception {
        return browse(new AuthImpl().makeRedirectURL("13800000001", "03", "pass123", "00", "1"), null)[2];
    }

    @Test
    public void cipherAndDigestForms() throws Exception {
        // MD5 of the password: 32 upper-case hex digits
        assertEquals("900150983CD24FB0D6963F7D28E17F72", MD5.encrypt("abc"));

        // 3DES ECB, PKCS5, key = first 24 UTF-8 bytes of the key text, cipher text as upper-case hex
        String plain = "user01@isp.example/端";
        String hex = CommUtil.encrypt(KEY, plain);
        // Padded 3DES gives whole 8-byte blocks, hence groups of 16 hex digits. The multi-byte
        // character checks that UTF-8 bytes are what get encrypted.
        assertTrue(hex.matches("([0-9A-F]{16})+"));
        Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DESede")
                .generateSecret(new DESedeKeySpec(Arrays.copyOf(KEY.getBytes("UTF-8"), 24))));
        byte[] raw = new byte[hex.length() / 2];
        for (int i = 0; i < raw.length; i++) {
            // Two hex digits per byte, read in base 16.
            raw[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        assertEquals(plain, new String(c.doFinal(raw), "UTF-8"));
        assertEquals(plain, CommUtil.decrypt(KEY, hex));
    }

    @Test
    public void authenticationUrlLogsTheAccountInOnce() throws Exception {
        String url = new AuthImpl().makeRedirectURL("13800000001", "03", "pass123", "00", "1");
        String[] ok = browse(url, null);
        assertTrue(ok[3], ok[3].contains("<RespCode>0000</RespCode>") && ok[3].contains("<IspId>isp1</IspId>"));
        // The token in the reply equals the Set-Cookie value minus its first four characters,
        // which login's callers rely on.
        assertTrue(ok[3].contains("<Token>" + ok[2].substring(4) + "</Token>"));
        // Reusing the same authentication URL is refused with 1002.
        assertTrue(browse(url, null)[3].contains("<RespCode>1002</RespCode>"));
        String[] wrong = browse(new AuthImpl().makeRedirectURL("13800000001", "03", "pass124", "00", "1"), null);
        assertTrue(wrong[3].contains("<RespCode>1001</RespCode>"));
        // A wrong password sets no cookie.
        assertNull(wrong[2]);
    }

    @Test
    public void loginUrlTakesTheLoggedInBrowserToTheDestinationWithItsTicket() throws Exception {
        // The cookie from login makes the server treat this browser as logged in.
        String[] r = browse(new SSOImpl().makeloginURL("PORTAL", "ERECORD"), login());
        assertEquals("302", r[0]);
        assertTrue(r[1], r[1].startsWith("http://127.0.0.1/erecord/sso?from=uam&at=1&ticket="));
        // The ticket is queried as ERECORD, the application it was issued for.
        as("ERECORD", ERECORD_KEY);
        Assert a = new SSOImpl().queryAssert(r[1].substring(r[1].indexOf("ticket=") + 7));
        assertEquals("e-42", a.getAppUid());
        assertEquals("isp1", a.getIspId());
        as("PORTAL", PORTAL_KEY);
        // Without the cookie the server answers 1003 in the body instead of redirecting.
        assertTrue(browse(new SSOImpl().makeloginURL("PORTAL", "ERECORD"), null)[3].contains("<RespCode>1003</RespCode>"));
    }

    @Test
    public void ticketByTokenIsForTheTokensUser() throws Exception {
        String token = login().substring(4);
        String ticket = new TicketerImpl().getTicketIdByToken(token, "ERECORD", "isp1", "1");
        as("ERECORD", ERECORD_KEY);
        assertEquals("e-42", new SSOImpl().queryAssert(ticket).getAppUid());
        as("PORTAL", PORTAL_KEY);
        try {
            // isp2 is not the user behind this token, so the server refuses the ticket.
            new TicketerImpl().getTicketIdByToken(token, "ERECORD", "isp2", "1");
            fail();
        } catch (SsoException e) {
            // the library wraps the server's TicketerException in its SsoException 1000
            assertEquals("1000", e.getCode());
            // The server's code and message appear inside the wrapper's message, so the check uses
            // contains.
            assertTrue(e.getMessage(), e.getMessage().contains("1003:not logged in"));
        }
    }

    @Test
    public void assertTellsWhomATicketStandsForOnceAndToItsApplicationOnly() throws Exception {
        String token = login().substring(4);
        String ticket = new TicketerImpl().getTicketIdByToken(token, "PORTAL", "isp1", "1");
        // Two tickets come from one login, one for PORTAL (the application acting now) and one for
        // ERECORD.
        String other = new TicketerImpl().getTicketIdByToken(token, "ERECORD", "isp1", "1");
        Assert a = new SSOImpl().queryAssert(ticket);
        assertEquals("0000", a.getRespCode());
        assertEquals("PORTAL", a.getAppId());
        assertEquals("p-17", a.getAppUid());
        assertEquals("isp1", a.getIspId());
        assertEquals("Teacher One", a.getOther().get("name"));
        assertEquals("teacher", a.getOther().get("role"));
        // Three bad tickets: the PORTAL one has just been used, the ERECORD one belongs to another
        // application, and the last does not exist. Each gives 3001 in the reply rather than an
        // exception.
        for (String bad : new String[] {ticket, other, "NO-SUCH-TICKET"}) {
            Assert b = new SSOImpl().queryAssert(bad);
            assertEquals("3001", b.getRespCode());
            assertEquals("bad ticket", b.getRespMsg());
            assertNull(b.getAppUid());
        }
        // PORTAL's id paired with ERECORD's key makes the call throw SsoException 1000 instead of
        // returning a response code.
        as("PORTAL", ERECORD_KEY);
        try {
            new SSOImpl().queryAssert(other);
            fail();
        } catch (SsoException e) {
            assertEquals("1000", e.getCode());
        }
    }

    @Test
    public void authorizationListsTheUsersApplications() throws Exception {
        AppInfo[] apps = new AuthorImpl().authorization("isp1");
        assertEquals(2, apps.length);
        // apps[1] is ERECORD, matching the order in which startServer made the grants.
        assertArrayEquals(new String[] {"ERECORD", "E-record", "http://127.0.0.1/erecord/sso?from=uam&at=1", "2", "2"},
                new String[] {apps[1].getAppId(), apps[1].getAppName(), apps[1].getAppSSOURL(), apps[1].getAppType(), apps[1].getAppIndex()});
        // isp2 exists but has no applications and gives 2007; an unknown user gives 2001.
        for (String[] user : new String[][] {{"isp2", "2007"}, {"nobody", "2001"}}) {
            try {
                new AuthorImpl().authorization(user[0]);
                fail();
            } catch (AuthorException e) {
                assertEquals(user[1], e.getCode());
            }
        }
    }

    @Test
    public void logoutEndsTheApplicationsLogins() throws Exception {
        String token = login().substring(4);
        // logout takes no token. After it, the token from login no longer yields tickets.
        new SSOImpl().logout();
        try {
            new TicketerImpl().getTicketIdByToken(token, "ERECORD", "isp1", "1");
            fail();
        } catch (SsoException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("1003:not logged in"));
        }
    }
}
