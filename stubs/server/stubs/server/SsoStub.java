/*
 * Stands in for the UAM single sign-on server that the com.ralsarex.uam.jslt.api library calls through the
 * addresses its caller puts in Config: /ws/temp (temporary session ids), /ws/auth (log in an account),
 * /ws/bsso (the login URL: a ticket for the destination application, handed on by a redirect to its SSO URL),
 * /ws/ticket (a ticket by the user's token), /ws/assert (who a ticket stands for), /ws/author (the user's
 * applications) and /ws/logout (ends the calling application's logins). Every call is a GET with
 * appId=<application id><VERSION> and param=3DES(key of that application, "<transaction id>&&<time>[##a&&b..]"),
 * some with id=<session id>; every reply is 3DES(key, UAP XML) with Head/RespCode ("0000" = done), as the
 * library's protocol classes read it. State: applications and their keys, accounts, the applications granted
 * to each user (with the user's id in them), session ids, tokens and tickets it issued.
 */
package stubs.server;

import com.ralsarex.uam.jslt.api.auth.AuthImpl;
import com.ralsarex.uam.jslt.api.author.AuthorImpl;
import com.ralsarex.uam.jslt.api.obj.AppInfo;
import com.ralsarex.uam.jslt.api.obj.Assert;
import com.ralsarex.uam.jslt.api.obj.Config;
import com.ralsarex.uam.jslt.api.sso.SSOImpl;
import com.ralsarex.uam.jslt.api.ticketer.TicketerImpl;
import com.ralsarex.uam.jslt.api.util.CommUtil;
import com.ralsarex.uam.jslt.api.util.HttpUtil;
import com.ralsarex.uam.jslt.api.util.MD5;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class SsoStub implements HttpHandler {

    /** The protocol version the library sends after its application id. */
    public static final String VERSION = "20111232";

    private final Map<String, String[]> apps = new LinkedHashMap<String, String[]>(); // id -> key, name, SSO URL, type, index
    private final Map<String, String[]> accounts = new HashMap<String, String[]>(); // accessid/type -> MD5, ispId, others
    private final Map<String, Map<String, String>> grants = new HashMap<String, Map<String, String>>(); // ispId -> app -> uid
    private final Map<String, String> sessions = new HashMap<String, String>(); // session id -> app
    private final Map<String, String[]> tokens = new HashMap<String, String[]>(); // token -> ispId, app logged in through
    private final Map<String, String[]> tickets = new HashMap<String, String[]>(); // ticket -> ispId, destination app
    private HttpServer server;

    /** Listens on 127.0.0.1 on a free port and returns that port. */
    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 50);
        server.createContext("/ws/", this);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void addApp(String id, String key, String name, String ssoUrl, String type, String index) {
        apps.put(id, new String[] {key, name, ssoUrl, type, index});
    }

    public synchronized void addAccount(String accessid, String accesstype, String password, String ispId, String others) {
        accounts.put(accessid + "/" + accesstype, new String[] {MD5.encrypt(password), ispId, others});
        grants.put(ispId, new LinkedHashMap<String, String>());
    }

    /** Gives the user the application, where the user's id is appUid. */
    public synchronized void grant(String ispId, String appId, String appUid) {
        grants.get(ispId).put(appId, appUid);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        for (String kv : String.valueOf(ex.getRequestURI().getRawQuery()).split("&")) {
            q.put(kv.substring(0, Math.max(kv.indexOf('='), 0)), URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), "UTF-8"));
        }
        String appParam = String.valueOf(q.get("appId"));
        String appId = appParam.substring(0, Math.max(appParam.length() - VERSION.length(), 0));
        String key = null;
        String plain = "";
        synchronized (this) {
            if (appParam.endsWith(VERSION) && apps.containsKey(appId)) {
                key = apps.get(appId)[0];
            }
        }
        try {
            plain = CommUtil.decrypt(key, q.get("param"));
        } catch (Exception e) {
            key = null;
        }
        if (key == null || !plain.startsWith(appId)) {
            send(ex, 403, "unknown application or key: " + appParam);
            return;
        }
        String[] in = plain.contains("##") ? plain.substring(plain.indexOf("##") + 2).split("&&", -1) : new String[0];
        String cookie = String.valueOf(ex.getRequestHeaders().getFirst("Cookie"));
        String reply;
        synchronized (this) {
            reply = answer(ex, ex.getRequestURI().getPath().substring(4), appId, in, q.get("id"),
                    cookie.startsWith("uam=") ? cookie.substring(4) : null);
        }
        if (reply != null) {
            send(ex, 200, CommUtil.encrypt(key, reply));
        }
    }

    private String answer(HttpExchange ex, String call, String appId, String[] in, String session, String cookie)
            throws IOException {
        if (call.equals("temp")) {
            String id = newId();
            sessions.put(id, appId);
            return id;
        }
        if (call.equals("logout")) {
            sessions.values().removeIf(appId::equals);
            tokens.values().removeIf(t -> t[1].equals(appId));
            return uap("0000", "logged out", "");
        }
        if (call.equals("assert")) {
            String[] t = tickets.get(in[0]);
            if (t == null || !t[1].equals(appId)) {
                return uap("3001", "bad ticket", "");
            }
            tickets.remove(in[0]);
            String[] acc = account(t[0]);
            return uap("0000", "ok", el("AppUid", grants.get(t[0]).get(appId)) + el("IspId", t[0]) + el("Others", esc(acc[2])));
        }
        if (call.equals("author")) {
            if (!grants.containsKey(in[0])) {
                return uap("2001", "no such user", "");
            }
            StringBuilder b = new StringBuilder();
            for (String id : grants.get(in[0]).keySet()) {
                String[] a = apps.get(id);
                b.append(el("SystemInfo", el("AppId", id) + el("AppName", esc(a[1])) + el("SsoURL", esc(a[2])) + el("AppType", a[3])
                        + el("AppIndex", a[4])));
            }
            return uap("0000", "ok", el("AppInfo", b.toString()));
        }
        if (!appId.equals(sessions.remove(String.valueOf(session)))) {
            return uap("1002", "no such session", "");
        }
        if (call.equals("auth")) {
            String[] acc = accounts.get(in[0] + "/" + in[1]);
            if (acc == null || !acc[0].equals(in[2])) {
                return uap("1001", "wrong account or password", "");
            }
            String token = newId();
            tokens.put(token, new String[] {acc[1], appId});
            ex.getResponseHeaders().set("Set-Cookie", "uam=" + token);
            return uap("0000", "ok", el("Token", token) + el("IspId", acc[1]));
        }
        if (call.equals("bsso") || call.equals("ticket")) {
            String[] t = tokens.get(call.equals("bsso") ? String.valueOf(cookie) : in[0]);
            String dest = call.equals("bsso") ? in[0] : in[1];
            if (t == null || call.equals("ticket") && !t[0].equals(in[2])) {
                return uap("1003", "not logged in", "");
            }
            if (!grants.get(t[0]).containsKey(dest)) {
                return uap("2002", "application not granted", "");
            }
            String ticket = newId();
            tickets.put(ticket, new String[] {t[0], dest});
            if (call.equals("ticket")) {
                return uap("0000", "ok", el("TicketID", ticket));
            }
            ex.getResponseHeaders().set("Location", CommUtil.makeURL(apps.get(dest)[2], "ticket=" + ticket));
            send(ex, 302, "");
            return null;
        }
        send(ex, 404, "no such call " + call);
        return null;
    }

    private String[] account(String ispId) {
        for (String[] a : accounts.values()) {
            if (a[1].equals(ispId)) {
                return a;
            }
        }
        return null;
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }

    private static String el(String tag, String text) {
        return "<" + tag + ">" + text + "</" + tag + ">";
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;");
    }

    private static String uap(String code, String desc, String body) {
        return "<UAPRoot><Head>" + el("RespCode", code) + el("RespDesc", desc) + "</Head>" + el("Body", body) + "</UAPRoot>";
    }

    private static void send(HttpExchange ex, int status, String text) throws IOException {
        byte[] body = text.getBytes("UTF-8");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** The README's example: the library's calls, as an application PORTAL, against this server. */
    public static void main(String[] args) throws Exception {
        SsoStub uam = new SsoStub();
        String ws = "http://127.0.0.1:" + uam.start() + "/ws/";
        uam.addApp("PORTAL", "portal-key-0123456789abcd", "Portal", "http://127.0.0.1/portal/sso", "1", "1");
        uam.addApp("ERECORD", "erecord-key-0123456789abc", "E-record", "http://127.0.0.1/erecord/sso", "2", "2");
        uam.addAccount("13800000001", "03", "pass123", "isp1", "name=Teacher One,role=teacher");
        uam.grant("isp1", "PORTAL", "p-17");
        uam.grant("isp1", "ERECORD", "e-42");
        try {
            // example begin
            Config.setAppId("PORTAL"); Config.setEncryptKey("portal-key-0123456789abcd"); Config.setVersion(SsoStub.VERSION);
            Config.setSessionURL(ws + "temp"); Config.setAuthenticationURL(ws + "auth"); Config.setSsoURL(ws + "bsso");
            Config.setITicketURL(ws + "ticket"); Config.setAssertURL(ws + "assert"); Config.setAuthorizationURL(ws + "author");
            Config.setLogoutURL(ws + "logout");
            String authUrl = new AuthImpl().makeRedirectURL("13800000001", "03", "pass123", "00", "1");
            String token = CommUtil.decrypt(Config.getEncryptKey(), HttpUtil.getMethod(authUrl)).replaceAll(".*<Token>(.*)</Token>.*", "$1");
            String loginUrl = new SSOImpl().makeloginURL("PORTAL", "ERECORD");
            String ticket = new TicketerImpl().getTicketIdByToken(token, "PORTAL", "isp1", "1");
            Assert a = new SSOImpl().queryAssert(ticket);
            AppInfo[] apps = new AuthorImpl().authorization("isp1");
            new SSOImpl().logout();
            // example end
            System.out.println("token: " + token + "\nlogin URL: " + loginUrl + "\nticket: " + ticket + "\nassert: "
                    + a.getRespCode() + " " + a.getAppUid() + " " + a.getIspId() + " " + a.getOther());
            for (AppInfo app : apps) {
                System.out.println("app: " + app.getAppId() + " " + app.getAppName() + " " + app.getAppSSOURL());
            }
        } finally {
            uam.stop();
        }
    }
}
