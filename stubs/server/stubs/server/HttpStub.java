/*
 * Stands in for the app's HTTP server: the RRT family's JSON API (manager/http/*HttpManager and the
 * deprecated managers), the ISP family's XML API (network/*, envelope IspHttpParams/XmlNode, the
 * getloginip -> logininfo -> auth sequence and its server list), uploads (stored, their path returned)
 * and downloads (uploaded files, the start-page image, the app versions). State lives in StubData.
 * Start it with HttpStub.start() (tests) or the main method (prints its URL).
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class HttpStub implements HttpHandler {

    /** The port of the ISP family's fixed entry host names (http://...:9196). */
    public static final int FIXED_PORT = 9196;

    private final StubData data;
    private final List<HttpServer> servers = new ArrayList<HttpServer>();
    private int port;
    private int xmppPort = 5222;
    private int mqttPort = 1883;
    private XmppServer xmpp;

    public HttpStub(StubData data) {
        this.data = data;
    }

    /** Starts on 127.0.0.1 on a free port, seeded from stubs/server/stubs/server/http-data.json. */
    public static HttpStub start() throws IOException {
        HttpStub stub = new HttpStub(new StubData(dataFile()));
        stub.listen(0);
        return stub;
    }

    static File dataFile() {
        String path = System.getProperty("stubs.http.data", "stubs/server/stubs/server/http-data.json");
        return new File(path);
    }

    /** Listens on 127.0.0.1:port (0 = a free one); the first call sets url(). */
    public synchronized int listen(int wanted) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), wanted), 50);
        server.createContext("/", this);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        servers.add(server);
        if (port == 0) {
            port = server.getAddress().getPort();
        }
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        for (HttpServer s : servers) {
            s.stop(0);
        }
        servers.clear();
    }

    public String url() {
        return "http://127.0.0.1:" + port;
    }

    public int port() {
        return port;
    }

    public StubData data() {
        return data;
    }

    public String lastSmsCode(String phone) {
        return data.lastSmsCode(phone);
    }

    /** Ports the logininfo server list names for JABBER and ANDROIDPUSH. */
    public void setXmppPort(int xmppPort) {
        this.xmppPort = xmppPort;
    }

    public void setMqttPort(int mqttPort) {
        this.mqttPort = mqttPort;
    }

    /**
     * Names these servers in the login replies and gives the XMPP server every account (ispid, impwd)
     * and group room with its members; accounts registered later are added as they are made.
     */
    public void connect(XmppServer xmpp, MqttBroker mqtt) {
        setXmppPort(xmpp.getPort());
        setMqttPort(mqtt.getPort());
        synchronized (data) {
            this.xmpp = xmpp;
            for (JsonObject u : data.users) {
                xmpp.addAccount(StubData.str(u, "ispid"), StubData.str(u, "impwd"));
            }
            for (String jid : data.groupJids()) {
                List<String> members = new ArrayList<String>();
                for (long id : data.groupMembers(jid)) {
                    members.add(String.valueOf(id));
                }
                xmpp.addRoom(jid, members);
            }
        }
    }

    private JsonObject addUser(String account, String passwd, String phone, int roleCode) {
        JsonObject u = data.addUser(account, passwd, phone, roleCode);
        if (xmpp != null) {
            xmpp.addAccount(StubData.str(u, "ispid"), StubData.str(u, "impwd"));
        }
        return u;
    }

    /** Starts this server (also on FIXED_PORT), the XMPP and the MQTT replacements; prints where. */
    public static void main(String[] args) throws Exception {
        HttpStub stub = start();
        try {
            stub.listen(FIXED_PORT);
        } catch (IOException e) {
            System.out.println("port " + FIXED_PORT + " busy: " + e.getMessage());
        }
        XmppServer xmpp = new XmppServer(stub.data().imDomain());
        xmpp.start();
        MqttBroker mqtt = new MqttBroker();
        mqtt.start();
        stub.connect(xmpp, mqtt);
        System.out.println("HTTP server replacement at " + stub.url());
        System.out.println("XMPP server replacement at 127.0.0.1:" + xmpp.getPort() + " domain " + xmpp.getDomain());
        System.out.println("MQTT broker replacement at tcp://127.0.0.1:" + mqtt.getPort());
    }

    // ---- transport ----

    /** One request: path, parameters (query, form, JSON object or multipart fields), files, XML. */
    static class Req {
        String path;
        String method;
        Map<String, String> p = new HashMap<String, String>();
        Map<String, byte[]> files = new HashMap<String, byte[]>();
        Map<String, String> fileNames = new HashMap<String, String>();
        Element xml;
        Element message;

        String get(String key) {
            String v = p.get(key);
            return v == null ? "" : v;
        }

        String msg(String key) {
            return text(message, key);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            Req r = read(ex);
            if ("GET".equals(r.method) && (r.path.startsWith("/download/") || r.path.startsWith("/FileUpload/"))) {
                download(ex, r.path.substring(r.path.indexOf('/', 1) + 1));
                return;
            }
            if (groupApp(ex, r)) {
                return;
            }
            String xml = r.xml != null ? xml(r) : null;
            if (xml != null) {
                send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (r.path.endsWith("/plugins/datacollection/uploadidpic") && r.files.containsKey("body")) {
                String fileid;
                synchronized (data) {
                    fileid = "idpic" + (data.nextId++) + "." + r.get("filetype");
                    data.files.put(fileid, r.files.get("body"));
                }
                send(ex, 200, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?><response><code>0</code><desc>ok</desc>"
                        + "<message>" + el("fileid", fileid) + "</message></response>").getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (r.path.equals("/FileUpload/PostFile")) {
                byte[] file = r.files.get("file");
                if (file == null) {
                    send(ex, 400, "text/plain", "no file".getBytes(StandardCharsets.UTF_8));
                } else {
                    synchronized (data) {
                        data.files.put(r.fileNames.get("file"), file);
                    }
                    send(ex, 200, "text/plain", r.fileNames.get("file").getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            JsonObject reply = json(r);
            if (reply == null) {
                send(ex, 404, "text/plain", ("no such call " + r.path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(ex, 200, "application/json; charset=utf-8", new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private Req read(HttpExchange ex) throws Exception {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath().replaceAll("/+", "/");
        parseForm(ex.getRequestURI().getRawQuery(), r.p);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        if (type.startsWith("multipart/")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), r);
            return r;
        }
        if (type.startsWith("application/octet-stream")) {
            // a file sent as the whole body (the ID-card photo upload)
            r.files.put("body", body);
            return r;
        }
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            JsonObject o = JsonParser.parseString(text).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                JsonElement v = e.getValue();
                r.p.put(e.getKey().trim(), v.isJsonPrimitive() ? v.getAsString() : v.isJsonNull() ? "" : v.toString());
            }
        } else if (text.startsWith("<")) {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            Document doc = f.newDocumentBuilder().parse(new InputSource(new StringReader(text)));
            r.xml = doc.getDocumentElement();
            r.message = child(r.xml, "message");
        } else {
            parseForm(text, r.p);
        }
        return r;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> p) throws Exception {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8").trim(), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Req r) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String sep = "--" + boundary;
        int pos = all.indexOf(sep);
        while (pos >= 0) {
            int start = pos + sep.length();
            if (all.startsWith("--", start)) {
                break;
            }
            int headEnd = all.indexOf("\r\n\r\n", start);
            int next = all.indexOf("\r\n" + sep, headEnd);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = all.substring(start, headEnd);
            String name = attr(head, "name");
            String fileName = attr(head, "filename");
            byte[] value = all.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            if (name != null) {
                if (fileName != null) {
                    r.files.put(name, value);
                    r.fileNames.put(name, fileName);
                } else {
                    r.p.put(name, new String(value, StandardCharsets.UTF_8));
                }
            }
            pos = next + 2;
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = head.indexOf(";" + key + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int s = i + key.length() + 3;
        return head.substring(s, head.indexOf('"', s));
    }

    private void download(HttpExchange ex, String name) throws IOException {
        byte[] file;
        synchronized (data) {
            file = data.files.get(name);
        }
        // When no start.png was uploaded, a plain 360x640 picture is drawn here instead, anew on
        // every request.
        if (file == null && name.equals("start.png")) {
            file = startImage();
        }
        // An .apk that was never uploaded comes back as the short text "APK <name>", which cannot
        // be installed, where a real version download gives the package itself.
        if (file == null && name.endsWith(".apk")) {
            file = ("APK " + name).getBytes(StandardCharsets.UTF_8);
        }
        if (file == null) {
            send(ex, 404, "text/plain", ("no file " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, name.endsWith(".png") ? "image/png" : "application/octet-stream", file);
    }

    /** The start-page picture: drawn once, a banner in the app's blue. */
    private static byte[] startImage() throws IOException {
        BufferedImage img = new BufferedImage(360, 640, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x1e, 0x88, 0xe5));
        g.fillRect(0, 0, 360, 640);
        g.setColor(Color.WHITE);
        g.fillRect(40, 280, 280, 80);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private String abs(String path) {
        return path == null || path.isEmpty() || path.startsWith("http") ? path : url() + (path.startsWith("/") ? "" : "/") + path;
    }

    // ---- RRT family: JSON ----

    private static JsonObject ok(JsonElement model) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("errorCode", 0);
        o.addProperty("errorMsg", "");
        if (model != null) {
            o.add("model", model);
        }
        return o;
    }

    private static JsonObject fail(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("errorCode", code);
        o.addProperty("errorMsg", msg);
        return o;
    }

    private static final JsonObject NO_TOKEN = fail(-2, "token invalid, please log in again");

    private boolean passwordMatches(JsonObject user, String desForm) {
        String plain = StubData.desDecode(desForm);
        return plain != null && plain.equals(StubData.str(user, "passwd"));
    }

    /** The RRT login model of a user, with a fresh session token. */
    private JsonObject loginModel(JsonObject u) {
        JsonObject m = new JsonObject();
        JsonObject school = data.school(StubData.str(u, "schoolId"));
        m.addProperty("schoolid", StubData.str(u, "schoolId"));
        m.addProperty("schoolName", school == null ? "" : StubData.str(school, "schoolName"));
        m.addProperty("imgSign", StubData.str(u, "imgSign"));
        JsonObject im = new JsonObject();
        im.addProperty("domain", data.imDomain);
        im.addProperty("resource", data.imResource);
        im.addProperty("port", String.valueOf(xmppPort));
        im.addProperty("protocol", "xmpp");
        im.addProperty("serverType", "openfire");
        im.addProperty("ip", "127.0.0.1");
        m.add("im", im);
        m.addProperty("roleCode", u.get("roleCode").getAsInt());
        m.addProperty("stuServiceState", 1);
        m.addProperty("username", StubData.str(u, "userName"));
        m.addProperty("token", data.newToken(u));
        m.addProperty("firstPassTime", StubData.str(u, "firstPassTime"));
        m.addProperty("impwd", StubData.str(u, "impwd"));
        m.addProperty("authUrl", url() + "/auth");
        m.addProperty("relType", u.get("relType").getAsInt());
        m.addProperty("account", StubData.str(u, "loginAccount"));
        m.addProperty("auditstatus", u.get("auditstatus").getAsInt());
        m.addProperty("ispid", u.get("ispid").getAsLong());
        return m;
    }

    /** {userName, ispid, token, imgSign, loginAccount} rows with per-user tokens. */
    private JsonArray userTokenList(List<JsonObject> users) {
        JsonArray list = new JsonArray();
        for (JsonObject u : users) {
            JsonObject o = new JsonObject();
            o.addProperty("userName", StubData.str(u, "userName"));
            o.addProperty("ispid", u.get("ispid").getAsLong());
            o.addProperty("token", data.newToken(u));
            o.addProperty("imgSign", StubData.str(u, "imgSign"));
            o.addProperty("userImg", StubData.str(u, "imgSign"));
            o.addProperty("loginAccount", StubData.str(u, "loginAccount"));
            list.add(o);
        }
        return list;
    }

    private JsonObject member(JsonObject u) {
        JsonObject o = new JsonObject();
        o.addProperty("mjid", u.get("ispid").getAsLong() + "@" + data.imDomain);
        o.addProperty("himg", StubData.str(u, "imgSign"));
        o.addProperty("name", StubData.str(u, "userName"));
        o.addProperty("mrole", StubData.str(u, "roleCode"));
        o.addProperty("roleType", u.get("roleCode").getAsInt());
        o.addProperty("userName", StubData.str(u, "loginAccount"));
        o.addProperty("authInfo", verified(u) ? "1" : "0");
        return o;
    }

    /** Audit codes -2 (verified) and 39 (verified, applied again). */
    private static boolean verified(JsonObject u) {
        int status = u.get("auditstatus").getAsInt();
        return status == -2 || status == 39;
    }

    private static List<String> arrayParam(String s) {
        List<String> list = new ArrayList<String>();
        if (s == null || s.trim().isEmpty()) {
            return list;
        }
        s = s.trim();
        if (s.startsWith("[")) {
            for (JsonElement e : JsonParser.parseString(s).getAsJsonArray()) {
                list.add(e.getAsString());
            }
        } else {
            for (String part : s.split(",")) {
                if (!part.trim().isEmpty()) {
                    list.add(part.trim());
                }
            }
        }
        return list;
    }

    private static JsonArray toArray(List<String> list) {
        JsonArray a = new JsonArray();
        for (String s : list) {
            a.add(s);
        }
        return a;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A user or item id as sent: "10001", "10001.0" or "10001@domain"; -1 when none. */
    private static long id(String s) {
        s = s.contains("@") ? s.substring(0, s.indexOf('@')) : s;
        try {
            return (long) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static int intParam(Req r, String key, int dflt) {
        try {
            return Integer.parseInt(r.get(key).trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** One page of a list; page numbers start at 1 (0 is taken as 1). */
    private static JsonArray page(List<JsonObject> all, int page, int rows) {
        JsonArray a = new JsonArray();
        int from = (Math.max(page, 1) - 1) * rows;
        for (int i = from; i < all.size() && i < from + rows; i++) {
            a.add(all.get(i));
        }
        return a;
    }

    /**
     * The account-recovery screen's ID types (10 own ID card, 60 passport; RetakeActivity) as the
     * seed's identifyType (the ISP pspttype: 1 ID card, 2 passport); other values are kept.
     */
    private static String idType(String rrtType) {
        return "10".equals(rrtType) ? "1" : "60".equals(rrtType) ? "2" : rrtType;
    }

    private JsonObject json(Req r) {
        synchronized (data) {
            return jsonCall(r);
        }
    }

    private JsonObject jsonCall(Req r) {
        String path = r.path.endsWith(".action") ? r.path.substring(0, r.path.length() - 7) : r.path;
        JsonObject me = data.userByToken(r.p.get("token"));
        // ---- calls without a session ----
        if (path.equals("/pub/queryVersion")) {
            JsonObject latest = null;
            for (JsonElement e : data.seed.getAsJsonArray("versions")) {
                JsonObject v = e.getAsJsonObject();
                if (StubData.str(v, "deviceType").equals(r.get("deviceType"))
                        && (latest == null || v.get("seqNumb").getAsInt() > latest.get("seqNumb").getAsInt())) {
                    latest = v;
                }
            }
            if (latest == null) {
                return fail(-1, "no version");
            }
            JsonObject m = latest.deepCopy();
            m.addProperty("url", abs(StubData.str(m, "url")));
            JsonObject o = ok(m);
            if (compareVersions(StubData.str(latest, "verNumb"), r.get("verNumb")) > 0) {
                o.addProperty("errorCode", -100);
                o.addProperty("errorMsg", "new version");
            }
            return o;
        }
        if (path.equals("/pub/getStartPageInfo")) {
            JsonObject m = data.seed.getAsJsonObject("startPage").deepCopy();
            m.addProperty("startPageUrl", abs(StubData.str(m, "startPageUrl")));
            JsonObject o = ok(m);
            o.addProperty("errorCode", 200);
            return o;
        }
        if (path.equals("/api/rrt/baseInfo/v2/findAllEduOrgInfo") || path.equals("/api/rrt/baseInfo/findAllEduOrgInfo")) {
            JsonObject m = new JsonObject();
            m.addProperty("version", data.seed.get("orgVersion").getAsInt());
            m.add("province", data.seed.getAsJsonArray("orgs"));
            return ok(m);
        }
        if (path.equals("/user/checkAccount")) {
            return data.userByAccount(r.get("loginAccount")) == null ? ok(null) : fail(-1, "account already used");
        }
        if (path.equals("/user/register")) {
            String account = r.get("loginAccount");
            if (account.isEmpty() || data.userByAccount(account) != null) {
                return fail(-1, "account already used");
            }
            String plain = StubData.desDecode(r.get("passwd"));
            if (plain == null) {
                return fail(-1, "bad password form");
            }
            addUser(account, plain, r.get("contactPhone"), intParam(r, "roleCode", 1));
            return ok(null);
        }
        if (path.equals("/api/user/login")) {
            JsonObject u = data.userByAccount(r.get("account"));
            if (u == null) {
                return fail(-4, "account not found");
            }
            if (!passwordMatches(u, r.get("passwd"))) {
                return fail(-5, "account and password do not match");
            }
            return ok(loginModel(u));
        }
        if (path.equals("/api/user/getUserLoginInfo")) {
            return me == null ? NO_TOKEN : ok(loginModel(me));
        }
        if (path.equals("/captcha/sendCaptcha")) {
            String phone = r.get("phoneNumb");
            String type = r.get("type");
            if (!phone.matches("1\\d{10}")) {
                return fail(-1, "bad phone number");
            }
            // 1 register and 4 rebind (account recovery) go to a phone no account has yet
            if (!type.equals("1") && !type.equals("4") && data.usersByPhone(phone).isEmpty()) {
                return fail(-4, "no account with this phone");
            }
            data.sendSms(phone, type);
            return ok(null);
        }
        if (path.equals("/captcha/validCaptcha")) {
            return data.checkSms(r.get("phoneNumb"), r.get("type"), r.get("captcha")) ? ok(null) : fail(-1, "wrong code");
        }
        if (path.equals("/captcha/validPhoneCaptcha")) {
            if (!data.checkSms(r.get("phoneNumb"), r.get("type"), r.get("captcha"))) {
                return fail(-1, "wrong code");
            }
            data.spendSms(r.get("phoneNumb"), r.get("type"));
            return ok(userTokenList(data.usersByPhone(r.get("phoneNumb"))));
        }
        if (path.equals("/api/user/getUserListWithAccout")) {
            List<JsonObject> found = data.usersByPhone(r.get("account"));
            JsonObject byName = data.userByAccount(r.get("account"));
            if (byName != null && !found.contains(byName)) {
                found.add(byName);
            }
            if (found.isEmpty()) {
                return fail(-4, "account not found");
            }
            JsonArray list = new JsonArray();
            for (JsonObject u : found) {
                JsonObject o = new JsonObject();
                o.addProperty("contactPhone", StubData.str(u, "contactPhone"));
                o.addProperty("loginAccount", StubData.str(u, "loginAccount"));
                o.addProperty("userId", u.get("ispid").getAsLong());
                o.addProperty("userName", StubData.str(u, "userName"));
                list.add(o);
            }
            return ok(list);
        }
        if (path.equals("/api/user/updatePasswd")) {
            JsonObject u = data.userById(id(r.get("userId")));
            String phone = r.get("phoneNumb");
            if (u == null) {
                return fail(-4, "account not found");
            }
            if (!phone.equals(StubData.str(u, "contactPhone")) || !data.checkSms(phone, "2", r.get("captcha"))) {
                return fail(-1, "wrong code");
            }
            String plain = StubData.desDecode(r.get("passwd"));
            if (plain == null) {
                return fail(-1, "bad password form");
            }
            data.spendSms(phone, "2");
            u.addProperty("passwd", plain);
            return ok(null);
        }
        if (path.equals("/api/user/findMyUserByPhone")) {
            List<JsonObject> found = data.usersByPhone(r.get("phoneNum"));
            if (found.isEmpty()) {
                return fail(-4, "no account with this phone");
            }
            JsonObject m = new JsonObject();
            m.addProperty("total", found.size());
            m.add("users", page(listOf(userTokenList(found)), intParam(r, "pageNo", 0) + 1, intParam(r, "pageSize", 15)));
            return ok(m);
        }
        if (path.equals("/api/retakepwd/checknamepspt")) {
            for (JsonObject u : data.users) {
                if (StubData.str(u, "userName").equals(r.get("userName")) && StubData.str(u, "idno").equals(r.get("identifyNumber"))
                        && StubData.str(u, "identifyType").equals(idType(r.get("identifyType")))) {
                    JsonObject school = data.school(StubData.str(u, "schoolId"));
                    JsonObject m = new JsonObject();
                    m.addProperty("roleCode", StubData.str(u, "roleCode"));
                    m.addProperty("uuid", StubData.str(u, "ispid"));
                    m.addProperty("schoolId", StubData.str(u, "schoolId"));
                    m.addProperty("provinceId", school == null ? "" : StubData.str(school, "provinceId"));
                    m.addProperty("cityId", school == null ? "" : StubData.str(school, "cityId"));
                    m.addProperty("countyId", school == null ? "" : StubData.str(school, "countyId"));
                    m.addProperty("enterYears", StubData.str(u, "enterYears"));
                    return ok(m);
                }
            }
            return fail(-4, "no such person");
        }
        if (path.equals("/api/retakepwd/fetchReTackeSchool")) {
            JsonArray list = new JsonArray();
            for (JsonObject s : data.schools) {
                if (StubData.str(s, "orgId").equals(r.get("orgId")) || StubData.str(s, "id").equals(r.get("schoolId"))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", s.get("id").getAsLong());
                    o.addProperty("schoolName", StubData.str(s, "schoolName"));
                    o.addProperty("orgId", s.get("orgId").getAsLong());
                    list.add(o);
                }
            }
            return ok(list);
        }
        if (path.equals("/api/retakepwd/checkReTackeAcctCode")) {
            JsonObject u = data.userById(id(r.get("userId")));
            if (u == null) {
                return fail(-4, "account not found");
            }
            if (!data.checkSms(r.get("phone"), "4", r.get("validCode"))) {
                return fail(-1, "wrong code");
            }
            data.spendSms(r.get("phone"), "4");
            u.addProperty("contactPhone", r.get("phone"));
            return ok(null);
        }
        if (path.startsWith("/api/rrt/upload")) {
            byte[] file = r.files.get("file");
            if (file == null) {
                return fail(-1, "no file");
            }
            String stored = data.storeFile(r.fileNames.get("file"), file);
            JsonObject m = new JsonObject();
            // a path under the image host (BuildConfiguration.HOST_IMG_URL), which the client puts in front
            m.addProperty("path", "download/" + stored);
            if (path.equals("/api/rrt/uploadHeadPhoto") && me != null) {
                me.addProperty("imgSign", "download/" + stored);
            }
            return ok(m);
        }
        // ---- calls with a session ----
        if (me == null) {
            return known(path) ? NO_TOKEN : null;
        }
        long myId = me.get("ispid").getAsLong();
        if (path.equals("/pub/feedback")) {
            if (r.get("content").trim().isEmpty()) {
                return fail(-1, "empty feedback");
            }
            JsonObject f = new JsonObject();
            f.addProperty("ispid", myId);
            f.addProperty("content", r.get("content"));
            f.addProperty("phone", r.get("phone"));
            f.addProperty("time", now());
            data.feedback.add(f);
            return ok(null);
        }
        if (path.equals("/api/user/uploadDeviceInfo")) {
            me.addProperty("deviceId", r.get("deviceId"));
            return ok(null);
        }
        if (path.equals("/api/user/getUserDetail")) {
            JsonObject u = data.userById(id(r.get("queryUserId")));
            if (u == null) {
                return fail(-4, "user not found");
            }
            JsonObject m = new JsonObject();
            m.addProperty("imgSign", StubData.str(u, "imgSign"));
            m.addProperty("loginAccount", StubData.str(u, "loginAccount"));
            m.addProperty("userName", StubData.str(u, "userName"));
            m.addProperty("roleCode", StubData.str(u, "roleCode"));
            m.addProperty("eduCard", StubData.str(u, "eduCard"));
            m.addProperty("ispId", u.get("ispid").getAsLong());
            m.addProperty("firstPassTime", StubData.str(u, "firstPassTime"));
            m.addProperty("relType", StubData.str(u, "relType"));
            m.addProperty("needConfirm", "0");
            m.addProperty("verifyStatus", u.get("auditstatus").getAsInt());
            return ok(m);
        }
        if (path.equals("/user/updateImgSign")) {
            me.addProperty("imgSign", r.get("imgSign"));
            return ok(null);
        }
        if (path.equals("/api/user/loginUpdatePasswd")) {
            if (!passwordMatches(me, r.get("oldpwd"))) {
                return fail(-5, "old password wrong");
            }
            String plain = StubData.desDecode(r.get("newpwd"));
            if (plain == null || !plain.equals(StubData.desDecode(r.get("confirmpwd")))) {
                return fail(-1, "new passwords differ");
            }
            me.addProperty("passwd", plain);
            return ok(null);
        }
        if (path.equals("/api/user/findUserListByPhone")) {
            return ok(userTokenList(data.usersByPhone(StubData.str(me, "contactPhone"))));
        }
        if (path.equals("/api/rrt/getGradeAndClassTree")) {
            JsonObject s = data.school(StubData.str(me, "schoolId"));
            if (s == null) {
                return fail(-1, "no school");
            }
            JsonObject m = new JsonObject();
            m.addProperty("schoolId", StubData.str(s, "id"));
            m.add("gradeClassList", s.getAsJsonArray("grades"));
            return ok(m);
        }
        if (path.equals("/api/rrt/getClassNameTree")) {
            JsonArray list = new JsonArray();
            for (JsonObject c : data.classesOf(me)) {
                JsonObject o = new JsonObject();
                o.addProperty("classname", StubData.str(c, "classname"));
                o.addProperty("classcode", StubData.str(c, "classId"));
                list.add(o);
            }
            return ok(list);
        }
        if (path.equals("/api/zz/homework/getClassListForTeacher")) {
            JsonArray list = new JsonArray();
            for (JsonObject c : data.classesOf(me)) {
                JsonObject o = new JsonObject();
                o.addProperty("classname", StubData.str(c, "classname"));
                o.addProperty("classCode", c.get("classId").getAsLong());
                list.add(o);
            }
            return ok(list);
        }
        if (path.equals("/api/rrt/homeWork2Subject")) {
            JsonArray list = new JsonArray();
            for (JsonElement e : data.seed.getAsJsonArray("subjects")) {
                JsonObject s = e.getAsJsonObject();
                JsonObject o = new JsonObject();
                o.addProperty("subjectName", StubData.str(s, "subjectName"));
                o.addProperty("subjectCode", StubData.str(s, "subjectCode"));
                // the client takes the one entry with a teachSub as the teacher's own subject
                if (StubData.str(s, "subjectCode").equals(StubData.str(me, "subjectCode"))) {
                    o.addProperty("teachSub", StubData.str(s, "subjectName"));
                }
                list.add(o);
            }
            return ok(list);
        }
        // ---- contacts and groups ----
        if (path.equals("/im/getContactMenuList") || path.equals("/im/getUserGroupList")) {
            JsonArray list = new JsonArray();
            for (JsonObject g : data.groupsOf(myId)) {
                JsonObject o = new JsonObject();
                o.addProperty("grjid", StubData.str(g, "groupID"));
                o.addProperty("grname", StubData.str(g, "groupName"));
                list.add(o);
            }
            return ok(list);
        }
        if (path.equals("/api/zz/group/getMyContactInfo")) {
            JsonArray teachers = new JsonArray();
            JsonArray students = new JsonArray();
            for (JsonObject u : data.classmates(me)) {
                JsonObject o = new JsonObject();
                o.addProperty("userId", u.get("ispid").getAsLong() + "@" + data.imDomain);
                o.addProperty("userName", StubData.str(u, "userName"));
                o.addProperty("loginAccount", StubData.str(u, "loginAccount"));
                o.addProperty("userIcon", StubData.str(u, "imgSign"));
                o.addProperty("userRole", u.get("roleCode").getAsInt());
                o.addProperty("authInfo", verified(u) ? "1" : "0");
                if (u.get("roleCode").getAsInt() == 3) {
                    JsonObject sub = data.subject(StubData.str(u, "subjectCode"));
                    o.addProperty("userTeaSubject", sub == null ? "" : StubData.str(sub, "subjectName"));
                    teachers.add(o);
                } else {
                    students.add(o);
                }
            }
            JsonObject m = new JsonObject();
            m.add("teachers", teachers);
            m.add("students", students);
            return ok(m);
        }
        if (path.equals("/api/zz/group/getMyGroupList")) {
            JsonObject s = data.school(StubData.str(me, "schoolId"));
            JsonArray list = new JsonArray();
            for (JsonObject g : data.groupsOf(myId)) {
                JsonObject creator = data.userById(g.get("groupCreaterID").getAsLong());
                JsonObject o = new JsonObject();
                o.addProperty("orgType", StubData.str(g, "orgType"));
                o.addProperty("groupType", StubData.str(g, "groupType"));
                o.addProperty("groupName", StubData.str(g, "groupName"));
                o.addProperty("groupCreater", creator == null ? "" : StubData.str(creator, "userName"));
                o.addProperty("groupID", StubData.str(g, "groupID"));
                o.addProperty("groupIcon", "");
                o.addProperty("groupCreaterID", StubData.str(g, "groupCreaterID"));
                list.add(o);
            }
            JsonObject m = new JsonObject();
            m.addProperty("schoolName", s == null ? "" : StubData.str(s, "schoolName"));
            m.addProperty("schoolID", s == null ? 0 : s.get("id").getAsInt());
            m.add("groups", list);
            return ok(m);
        }
        if (path.equals("/im/getGroupUserList") || path.equals("/im/getMemberContactList")) {
            JsonObject g = data.group(r.get("grjid"));
            if (g == null) {
                return fail(-1, "no such group");
            }
            JsonArray list = new JsonArray();
            for (long id : data.groupMembers(r.get("grjid"))) {
                JsonObject u = data.userById(id);
                if (u != null && (path.equals("/im/getGroupUserList") || id != myId)) {
                    list.add(member(u));
                }
            }
            return ok(list);
        }
        if (path.equals("/im/getGroupInfo")) {
            JsonObject g = data.group(r.get("grjid"));
            if (g == null) {
                return fail(-1, "no such group");
            }
            JsonObject creator = data.userById(g.get("groupCreaterID").getAsLong());
            JsonObject s = data.school(StubData.str(g, "schoolId"));
            JsonObject m = new JsonObject();
            m.addProperty("groupAllName", StubData.str(g, "groupName"));
            m.addProperty("orgName", s == null ? "" : StubData.str(s, "schoolName"));
            m.addProperty("orgType", StubData.str(g, "orgType"));
            m.addProperty("adminId", g.get("groupCreaterID").getAsLong());
            m.addProperty("schoolName", s == null ? "" : StubData.str(s, "schoolName"));
            m.addProperty("adminName", creator == null ? "" : StubData.str(creator, "userName"));
            m.addProperty("masterId", g.get("groupCreaterID").getAsLong());
            m.addProperty("masterName", creator == null ? "" : StubData.str(creator, "userName"));
            JsonObject work = latest(data.homework, "gId", StubData.str(g, "groupID"));
            m.addProperty("workId", work == null ? 0 : work.get("hId").getAsLong());
            m.addProperty("workTitle", work == null ? "" : StubData.str(work, "content"));
            JsonObject notice = latest(data.notices, "groupjid", StubData.str(g, "groupID"));
            m.addProperty("noticeId", notice == null ? 0 : notice.get("nId").getAsLong());
            m.addProperty("noticeTitle", notice == null ? "" : StubData.str(notice, "subject"));
            return ok(m);
        }
        // ---- news favourites and followed topics ----
        if (path.equals("/api/zz/info/topic/addFaverite")) {
            String infoURL = r.get("infoURL");
            JsonObject topic = data.topic(infoURL);
            if (topic != null) {
                JsonObject o = new JsonObject();
                o.addProperty("themeId", topic.get("topicID").getAsInt());
                o.addProperty("status", 1);
                o.addProperty("themeImg", "");
                o.addProperty("themeName", StubData.str(topic, "topicName"));
                o.addProperty("infoURL", infoURL);
                data.followedOf(myId).put(infoURL, o);
            } else {
                JsonObject a = data.article(infoURL);
                JsonObject o = new JsonObject();
                o.addProperty("infoId", a == null ? (int) data.nextId++ : a.get("infoId").getAsInt());
                o.addProperty("status", 1);
                o.addProperty("infoImg", a == null ? "" : abs(StubData.str(a, "infoImg")));
                o.addProperty("infoTitle", a == null ? infoURL : StubData.str(a, "infoTitle"));
                o.addProperty("infoURL", infoURL);
                o.addProperty("infoSource", a == null ? "" : StubData.str(a, "infoSource"));
                data.favouritesOf(myId).put(infoURL, o);
            }
            return ok(null);
        }
        if (path.equals("/api/zz/info/topic/getTopicIsFaverite")) {
            String infoURL = r.get("infoURL");
            JsonObject a = data.article(infoURL);
            JsonObject topic = data.topic(infoURL);
            boolean fav = data.favouritesOf(myId).containsKey(infoURL) || data.followedOf(myId).containsKey(infoURL);
            List<Long> liked = data.likes.get(infoURL);
            int favCount = 0;
            for (Map<String, JsonObject> m : data.favourites.values()) {
                favCount += m.containsKey(infoURL) ? 1 : 0;
            }
            for (Map<String, JsonObject> m : data.followed.values()) {
                favCount += m.containsKey(infoURL) ? 1 : 0;
            }
            JsonObject m = new JsonObject();
            m.addProperty("faverite", fav);
            m.addProperty("status", fav ? 1 : 0);
            m.addProperty("like", liked != null && liked.contains(myId));
            m.addProperty("title", a != null ? StubData.str(a, "infoTitle") : topic != null ? StubData.str(topic, "topicName") : "");
            m.addProperty("content", "");
            m.addProperty("imgUrl", a == null ? "" : abs(StubData.str(a, "infoImg")));
            m.addProperty("faveriteCount", favCount);
            m.addProperty("likeCount", String.valueOf(liked == null ? 0 : liked.size()));
            return ok(m);
        }
        if (path.equals("/api/zz/info/topic/addLike")) {
            List<Long> liked = data.likes.get(r.get("infoURL"));
            if (liked == null) {
                liked = new ArrayList<Long>();
                data.likes.put(r.get("infoURL"), liked);
            }
            if (!liked.contains(myId)) {
                liked.add(myId);
            }
            return ok(null);
        }
        if (path.equals("/api/zz/info/topic/deleteFaveriteItem")) {
            return data.favouritesOf(myId).remove(r.get("infoURL")) != null ? ok(null) : fail(-1, "not a favourite");
        }
        if (path.equals("/api/zz/info/topic/deleteAttentionTopicItem")) {
            return data.followedOf(myId).remove(r.get("infoURL")) != null ? ok(null) : fail(-1, "not followed");
        }
        if (path.equals("/api/zz/info/topic/getMyFaveriteList") || path.equals("/api/zz/info/topic/getAttentionTopicList")) {
            Map<String, JsonObject> map = path.endsWith("getMyFaveriteList") ? data.favouritesOf(myId) : data.followedOf(myId);
            JsonObject m = new JsonObject();
            m.addProperty("total", map.size());
            m.add("infoCollections", page(new ArrayList<JsonObject>(map.values()), intParam(r, "pageNumber", 1), intParam(r, "rows", 10)));
            return ok(m);
        }
        if (path.equals("/api/zz/info/topic/getUserTopicInfoList")) {
            JsonArray cats = new JsonArray();
            for (JsonElement e : data.seed.getAsJsonArray("topics")) {
                JsonObject cat = e.getAsJsonObject().deepCopy();
                for (JsonElement t : cat.getAsJsonArray("topics")) {
                    t.getAsJsonObject().addProperty("topicUrl", abs(StubData.str(t.getAsJsonObject(), "topicUrl")));
                }
                cats.add(cat);
            }
            return ok(cats);
        }
        // ---- homework ----
        if (path.equals("/api/zz/homework/createHomeWork") || path.equals("/api/rrt/addHomeWorkInfo")) {
            if (me.get("roleCode").getAsInt() != 3) {
                return fail(-1, "only teachers set homework");
            }
            if (r.get("content").trim().isEmpty() && arrayParam(r.p.containsKey("ImgArray") ? r.get("ImgArray") : r.get("imgparams")).isEmpty()) {
                return fail(-1, "empty homework");
            }
            String subjectId = r.p.containsKey("subjectID") ? r.get("subjectID") : r.get("subjectId");
            JsonObject sub = data.subject(subjectId);
            List<String> classes = arrayParam(r.p.containsKey("classesIDs") ? r.get("classesIDs") : r.get("classs"));
            List<String> names = new ArrayList<String>();
            for (String c : classes) {
                names.add(data.className(Long.parseLong(c)));
            }
            JsonObject h = new JsonObject();
            h.addProperty("hId", data.nextId++);
            h.addProperty("content", r.get("content"));
            h.addProperty("subjectId", subjectId);
            h.addProperty("subjectName", sub == null ? r.get("subjectName") : StubData.str(sub, "subjectName"));
            h.addProperty("creator", myId);
            h.addProperty("ctName", StubData.str(me, "userName"));
            h.addProperty("ctDate", now());
            h.addProperty("submitTime", r.get("submitTime").isEmpty() ? now() : r.get("submitTime"));
            h.addProperty("state", "1");
            h.addProperty("gId", r.get("gId"));
            h.add("classes", toArray(classes));
            h.addProperty("classs", join(classes));
            h.addProperty("grade", "");
            JsonObject ext = new JsonObject();
            ext.addProperty("className", join(names));
            h.addProperty("extendMsg", ext.toString());
            h.add("imgparams", toArray(arrayParam(r.p.containsKey("ImgArray") ? r.get("ImgArray") : r.get("imgparams"))));
            h.add("accepted", new JsonArray());
            data.homework.add(0, h);
            pushHomework(h);
            return ok(null);
        }
        if (path.equals("/api/rrt/getHomeWorkList2User") || path.equals("/api/rrt/getHomeWorkList2Group")) {
            List<JsonObject> found = new ArrayList<JsonObject>();
            boolean group = path.endsWith("Group");
            for (JsonObject h : data.homework) {
                if (group ? !StubData.str(h, "gId").equals(r.get("gId")) && !classOfGroup(h, r.get("gId")) : !visible(me, h)) {
                    continue;
                }
                if (!r.get("classId").isEmpty() && !contains(h.getAsJsonArray("classes"), r.get("classId"))) {
                    continue;
                }
                if (!r.get("subjectId").isEmpty() && !StubData.str(h, "subjectId").equals(r.get("subjectId"))) {
                    continue;
                }
                if (!r.get("searchKey").isEmpty() && !StubData.str(h, "content").contains(r.get("searchKey"))) {
                    continue;
                }
                if (r.get("ownerflag").equals("1") && h.get("creator").getAsLong() != myId) {
                    continue;
                }
                found.add(homeworkRow(h));
            }
            JsonObject m = new JsonObject();
            m.addProperty("totalNum", found.size());
            m.add("homeWorkList", page(found, intParam(r, "page", 1), intParam(r, "rows", 10)));
            return ok(m);
        }
        if (path.equals("/api/rrt/homeWorkSee")) {
            JsonObject h = byId(data.homework, "hId", r.get("hId"));
            if (h == null) {
                return fail(-1, "no such homework");
            }
            JsonObject d = h.deepCopy();
            JsonArray imgs = new JsonArray();
            for (JsonElement e : h.getAsJsonArray("imgparams")) {
                imgs.add(abs(e.getAsString()));
            }
            d.add("imgparams", imgs);
            d.addProperty("readFlag", contains(h.getAsJsonArray("accepted"), StubData.str(me, "userName")) ? 1 : 0);
            JsonArray accepted = new JsonArray();
            for (JsonElement e : h.getAsJsonArray("accepted")) {
                JsonObject a = new JsonObject();
                a.addProperty("name", e.getAsString());
                accepted.add(a);
            }
            JsonObject m = new JsonObject();
            m.add("homeWorkData", d);
            m.add("homeWorkAcceptList", accepted);
            return ok(m);
        }
        if (path.equals("/api/rrt/acceptHomeWork")) {
            JsonObject h = byId(data.homework, "hId", r.get("hId"));
            if (h == null) {
                return fail(-1, "no such homework");
            }
            String name = r.get("name").isEmpty() ? StubData.str(me, "userName") : r.get("name");
            if (!contains(h.getAsJsonArray("accepted"), name)) {
                h.getAsJsonArray("accepted").add(name);
            }
            return ok(null);
        }
        if (path.equals("/api/rrt/delHomeWorkInfo")) {
            JsonObject h = byId(data.homework, "hId", r.get("hId"));
            if (h == null || h.get("creator").getAsLong() != myId) {
                return fail(-1, "no such homework of yours");
            }
            data.homework.remove(h);
            return ok(null);
        }
        // ---- notices ----
        if (path.equals("/api/zz/notice/addNotice")) {
            if (r.get("content").trim().isEmpty() && arrayParam(r.get("imgsParam")).isEmpty()) {
                return fail(-1, "empty notice");
            }
            JsonObject n = new JsonObject();
            n.addProperty("nId", data.nextId++);
            n.addProperty("subject", r.get("subject"));
            n.addProperty("content", r.get("content"));
            n.addProperty("nType", r.get("nType"));
            n.addProperty("school", r.get("school").isEmpty() ? StubData.str(me, "schoolId") : r.get("school"));
            n.addProperty("state", "1");
            n.addProperty("creator", myId);
            n.addProperty("ctName", r.get("ctName").isEmpty() ? StubData.str(me, "userName") : r.get("ctName"));
            n.addProperty("ctDate", now());
            n.addProperty("groupjid", r.get("groupjid"));
            n.add("imgsParam", toArray(arrayParam(r.get("imgsParam"))));
            n.add("gradeParam", toArray(arrayParam(r.get("gradeParam"))));
            n.add("clasParam", toArray(arrayParam(r.get("clasParam"))));
            n.add("targetParam", toArray(arrayParam(r.get("targetParam"))));
            n.add("filesParam", new JsonArray());
            List<String> names = new ArrayList<String>();
            for (String c : arrayParam(r.get("clasParam"))) {
                names.add(data.className(Long.parseLong(c)));
            }
            n.add("classNames", toArray(names));
            data.notices.add(0, n);
            pushSchoolNotice(n);
            JsonObject m = new JsonObject();
            m.addProperty("nId", n.get("nId").getAsLong());
            return ok(m);
        }
        if (path.equals("/api/rrt/getSchoolNoticeList") || path.equals("/api/rrt/getGroupNoticeList")) {
            boolean group = path.endsWith("GroupNoticeList");
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (JsonObject n : data.notices) {
                if (group ? !StubData.str(n, "groupjid").equals(r.get("groupjid"))
                        : !StubData.str(n, "school").equals(StubData.str(me, "schoolId"))) {
                    continue;
                }
                if (!r.get("subject").isEmpty() && !StubData.str(n, "subject").contains(r.get("subject"))) {
                    continue;
                }
                JsonObject o = new JsonObject();
                o.addProperty("nId", n.get("nId").getAsLong());
                o.addProperty("subject", StubData.str(n, "subject"));
                o.addProperty("creator", n.get("creator").getAsLong());
                o.addProperty("ctName", StubData.str(n, "ctName"));
                o.addProperty("ctDate", StubData.str(n, "ctDate"));
                found.add(o);
            }
            JsonObject m = new JsonObject();
            m.addProperty("count", found.size());
            m.add("notices", page(found, intParam(r, "page", 1), intParam(r, "rows", 10)));
            return ok(m);
        }
        if (path.equals("/api/rrt/getNotice")) {
            JsonObject n = byId(data.notices, "nId", r.get("nId"));
            if (n == null) {
                return fail(-1, "no such notice");
            }
            JsonObject d = n.deepCopy();
            JsonArray imgs = new JsonArray();
            for (JsonElement e : n.getAsJsonArray("imgsParam")) {
                imgs.add(abs(e.getAsString()));
            }
            d.add("imgsParam", imgs);
            return ok(d);
        }
        if (path.equals("/api/rrt/delNotice")) {
            JsonObject n = byId(data.notices, "nId", r.get("nId"));
            if (n == null || n.get("creator").getAsLong() != myId) {
                return fail(-1, "no such notice of yours");
            }
            data.notices.remove(n);
            return ok(null);
        }
        return null;
    }

    /**
     * A school notice reaches its readers' campus bulletin as an IM schoolNotice (kept while they are
     * offline): the whole school for nType 3, else the picked classes' teachers (target "1") and
     * students and parents (target "2").
     */
    private void pushSchoolNotice(JsonObject n) {
        if (xmpp == null || !StubData.str(n, "groupjid").isEmpty()) {
            return;
        }
        List<JsonObject> readers = new ArrayList<JsonObject>();
        synchronized (data) {
            for (JsonObject u : data.users) {
                boolean inClass = false;
                for (JsonElement c : n.getAsJsonArray("clasParam")) {
                    inClass |= StubData.hasNumber(u.getAsJsonArray("classIds"), c.getAsLong());
                }
                String kind = u.get("roleCode").getAsInt() == 3 ? "1" : "2";
                if (StubData.str(u, "schoolId").equals(StubData.str(n, "school")) && (StubData.str(n, "nType").equals("3")
                        || inClass && n.getAsJsonArray("targetParam").contains(new JsonPrimitive(kind)))) {
                    readers.add(u);
                }
            }
        }
        pushService("schoolNotice", "notice", n.get("nId"), n.get("subject"), n.get("content"), "admin@" + data.imDomain(),
                StubData.str(n, "ctName"), readers);
    }

    /** Session calls this server knows (so a bad token gets a refusal, not a 404). */
    private static boolean known(String path) {
        return path.startsWith("/api/") || path.startsWith("/im/") || path.startsWith("/pub/") || path.startsWith("/user/");
    }

    private static List<JsonObject> listOf(JsonArray a) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : a) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private static JsonObject byId(List<JsonObject> list, String key, String id) {
        for (JsonObject o : list) {
            if (StubData.str(o, key).equals(id.trim())) {
                return o;
            }
        }
        return null;
    }

    private static JsonObject latest(List<JsonObject> list, String key, String value) {
        for (JsonObject o : list) {
            if (StubData.str(o, key).equals(value)) {
                return o;
            }
        }
        return null;
    }

    private static boolean contains(JsonArray a, String s) {
        if (a != null) {
            for (JsonElement e : a) {
                if (e.getAsString().equals(s)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String join(List<String> list) {
        StringBuilder sb = new StringBuilder();
        for (String s : list) {
            sb.append(sb.length() == 0 ? "" : ",").append(s);
        }
        return sb.toString();
    }

    /** Homework a user sees: own, or set for one of the user's classes. */
    private boolean visible(JsonObject me, JsonObject h) {
        if (h.get("creator").getAsLong() == me.get("ispid").getAsLong()) {
            return true;
        }
        for (JsonElement c : me.getAsJsonArray("classIds")) {
            if (contains(h.getAsJsonArray("classes"), c.getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** Homework set for a class whose members are exactly a group's: the group sees it. */
    private boolean classOfGroup(JsonObject h, String groupJid) {
        JsonObject g = data.group(groupJid);
        if (g == null) {
            return false;
        }
        for (JsonElement id : g.getAsJsonArray("members")) {
            JsonObject u = data.userById(id.getAsLong());
            if (u != null && u.get("roleCode").getAsInt() != 3 && visible(u, h)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject homeworkRow(JsonObject h) {
        JsonObject o = new JsonObject();
        o.addProperty("hId", h.get("hId").getAsLong());
        o.addProperty("extendMsg", StubData.str(h, "extendMsg"));
        o.addProperty("subjectName", StubData.str(h, "subjectName"));
        o.addProperty("content", StubData.str(h, "content"));
        o.addProperty("creator", h.get("creator").getAsLong());
        o.addProperty("ctName", StubData.str(h, "ctName"));
        o.addProperty("ctDate", StubData.str(h, "ctDate"));
        return o;
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int m = i < x.length ? parse(x[i]) : 0;
            int n = i < y.length ? parse(y[i]) : 0;
            if (m != n) {
                return m < n ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- ISP family: XML ----

    static Element child(Element parent, String name) {
        if (parent == null) {
            return null;
        }
        NodeList list = parent.getElementsByTagName(name);
        return list.getLength() == 0 ? null : (Element) list.item(0);
    }

    static String text(Element parent, String name) {
        Element e = child(parent, name);
        return e == null ? "" : e.getTextContent().trim();
    }

    static List<String> texts(Element parent, String name) {
        List<String> list = new ArrayList<String>();
        if (parent != null) {
            NodeList nodes = parent.getElementsByTagName(name);
            for (int i = 0; i < nodes.getLength(); i++) {
                list.add(nodes.item(i).getTextContent().trim());
            }
        }
        return list;
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Builds the reply: <response id type version><code/><desc/><message>body</message></response>. */
    private static String reply(Req r, int code, String desc, String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><response id=\"" + esc(r.xml.getAttribute("id")) + "\" type=\""
                + esc(r.xml.getAttribute("type")) + "\" version=\"1.0.0\"><code>" + code + "</code><desc>" + esc(desc)
                + "</desc><message>" + (body == null ? "" : body) + "</message></response>";
    }

    private static String el(String name, Object value) {
        return "<" + name + ">" + esc(value == null ? "" : String.valueOf(value)) + "</" + name + ">";
    }

    /** An element with attributes given as name, value pairs and no content. */
    private static String attrs(String name, String... pairs) {
        StringBuilder sb = new StringBuilder("<").append(name);
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            sb.append(' ').append(pairs[i]).append("=\"").append(esc(pairs[i + 1])).append('"');
        }
        return sb.append("/>").toString();
    }

    private String server(String type, String port, String domain, String resource) {
        return "<server>" + el("type", type) + el("ip", "127.0.0.1") + el("domain", domain) + el("port", port)
                + el("resource", resource) + el("pro", type.equals("JABBER") ? "xmpp" : type.equals("ANDROIDPUSH") ? "mqtt" : "http")
                + "</server>";
    }

    /** The account of a login name, or of a phone that one account alone has. */
    private JsonObject loginUser(String account) {
        JsonObject u = data.userByAccount(account);
        List<JsonObject> byPhone = data.usersByPhone(account);
        return u != null || byPhone.size() != 1 ? u : byPhone.get(0);
    }

    private JsonObject userOfJid(String jid) {
        String id = jid.contains("@") ? jid.substring(0, jid.indexOf('@')) : jid;
        try {
            return data.userById(Long.parseLong(id.trim()));
        } catch (NumberFormatException e) {
            return data.userByAccount(id);
        }
    }

    private String xml(Req r) {
        synchronized (data) {
            return xmlCall(r);
        }
    }

    private String xmlCall(Req r) {
        String path = r.path;
        if (path.endsWith("/redirectServer/getloginip")) {
            return reply(r, 0, "ok", el("iptype", "1") + el("loginip", "127.0.0.1") + el("loginport", port));
        }
        if (path.endsWith("/plugins/login/logininfo")) {
            // Every server in this list is 127.0.0.1. The HTTP types use this stub's own port, and
            // JABBER and ANDROIDPUSH use the ports of the XMPP and MQTT replacements.
            StringBuilder sb = new StringBuilder("<servers>");
            String p = String.valueOf(port);
            for (String type : new String[] {"APPINTERFACE", "FILE", "GRPAPP", "MOBILEMALL", "LOGO", "SSO"}) {
                sb.append(server(type, p, "", ""));
            }
            sb.append(server("UAM", p, "", ""));
            sb.append(server("JABBER", String.valueOf(xmppPort), data.imDomain, data.imResource));
            sb.append(server("ANDROIDPUSH", String.valueOf(mqttPort), "", ""));
            sb.append("</servers>");
            if (r.msg("isupdate").equals("0")) {
                JsonObject latest = null;
                for (JsonElement e : data.seed.getAsJsonArray("versions")) {
                    JsonObject v = e.getAsJsonObject();
                    if (StubData.str(v, "deviceType").equals(r.msg("devtype"))
                            && (latest == null || v.get("seqNumb").getAsInt() > latest.get("seqNumb").getAsInt())) {
                        latest = v;
                    }
                }
                Element info = child(r.message, "updateinfo");
                String clientver = info == null ? "" : text(info, "clientver");
                if (latest != null && compareVersions(StubData.str(latest, "verNumb"), clientver) > 0) {
                    sb.append(el("isupdate", "0")).append("<version>").append(el("url", abs(StubData.str(latest, "url"))))
                            .append(el("ver", StubData.str(latest, "verNumb")))
                            .append(el("force", StubData.str(latest, "isMust").equals("1") ? "1" : "0")).append(el("inc", "0"))
                            .append(el("note", StubData.str(latest, "content"))).append("</version>");
                } else {
                    sb.append(el("isupdate", "1"));
                }
            }
            // the account's service: 2 not opened (the default) until StubData.setService opens it (0) or sets days left (1)
            JsonObject u = loginUser(r.msg("account"));
            int bss = u == null || !u.has("bss") ? 2 : u.get("bss").getAsInt();
            sb.append(el("bss", bss));
            if (bss == 1) {
                sb.append("<bssinfo>").append(el("remaindays", StubData.str(u, "remaindays"))).append("</bssinfo>");
            }
            return reply(r, 0, "ok", sb.toString());
        }
        if (path.endsWith("/plugins/datacollection/auth")) {
            JsonObject u = loginUser(r.msg("account"));
            if (u == null) {
                return reply(r, -3, "user not found", "");
            }
            if (!StubData.str(u, "passwd").equals(r.msg("pwd"))) {
                return reply(r, -5, "wrong password", "");
            }
            String id = StubData.str(u, "ispid");
            return reply(r, 0, "ok", el("ispid", id) + el("publicuserid", id) + el("dcollectionuserid", id)
                    + el("schoolid", StubData.str(u, "schoolId")) + el("impwd", StubData.str(u, "impwd"))
                    + el("token", data.newToken(u)) + el("expires", "7200") + el("refreshtoken", data.newToken(u))
                    + el("auditstatus", StubData.str(u, "auditstatus")) + el("useridentity", StubData.str(u, "useridentity"))
                    + el("status", "0") + el("url", url()) + el("bindmobile", StubData.str(u, "contactPhone"))
                    + el("linkmobile", StubData.str(u, "contactPhone")));
        }
        if (path.endsWith("/plugins/confirm/isreg")) {
            return reply(r, 0, "ok", el("status", data.userByAccount(r.msg("account")) == null ? "0" : "1") + el("url", url()));
        }
        if (path.endsWith("/organization/getselfdepartment")) {
            JsonObject u = userOfJid(r.msg("ispid"));
            if (u == null) {
                return reply(r, -1, "user not found", "");
            }
            StringBuilder sb = new StringBuilder();
            for (JsonElement e : data.seed.getAsJsonArray("departments")) {
                JsonObject d = e.getAsJsonObject();
                if (StubData.hasNumber(u.getAsJsonArray("departments"), d.get("id").getAsLong())) {
                    sb.append(attrs("viewdepartment", "DeptName", StubData.str(d, "name"), "DeptID", StubData.str(d, "id"),
                            "ParentDeptID", StubData.str(d, "parentId"), "MemberCount", String.valueOf(departmentUsers(d).size())));
                }
            }
            return reply(r, sb.length() == 0 ? -3 : 0, "ok", sb.toString());
        }
        if (path.endsWith("/organization/getdepartuser")) {
            StringBuilder sb = new StringBuilder("<department>");
            for (JsonElement e : data.seed.getAsJsonArray("departments")) {
                JsonObject d = e.getAsJsonObject();
                if (StubData.str(d, "id").equals(r.msg("departid"))) {
                    for (JsonObject u : departmentUsers(d)) {
                        sb.append(attrs("user", "ispid", StubData.str(u, "ispid"), "name", StubData.str(u, "userName"), "facevalue",
                                "0", "mobile", StubData.str(u, "contactPhone"), "sex", StubData.str(u, "sex")));
                    }
                }
            }
            return reply(r, 0, "ok", sb.append("</department>").toString());
        }
        if (path.endsWith("/plugins/grmanage/getgrouplist")) {
            JsonObject u = userOfJid(r.msg("memberid"));
            if (u == null) {
                return reply(r, -1, "user not found", "");
            }
            StringBuilder sb = new StringBuilder();
            for (JsonObject g : data.groupsOf(u.get("ispid").getAsLong())) {
                sb.append(groupXml(g));
            }
            return reply(r, 0, "ok", sb.toString());
        }
        if (path.endsWith("/plugins/grmanage/getgroupinfo")) {
            JsonObject g = data.group(r.msg("grid"));
            return g == null ? reply(r, -1, "no such group", "") : reply(r, 0, "ok", groupXml(g));
        }
        if (path.endsWith("/plugins/grmanage/getgrmemberlist")) {
            JsonObject g = data.group(r.msg("grid"));
            if (g == null) {
                return reply(r, -1, "no such group", "");
            }
            StringBuilder sb = new StringBuilder();
            for (long id : data.groupMembers(r.msg("grid"))) {
                JsonObject u = data.userById(id);
                sb.append("<member>").append(el("mermberid", id + "@" + data.imDomain)).append(el("bindmobile", StubData.str(u, "contactPhone")))
                        .append(el("name", StubData.str(u, "userName"))).append(el("headimage", abs(StubData.str(u, "imgSign"))))
                        .append(el("membertype", id == g.get("groupCreaterID").getAsLong() ? "owner" : "member"))
                        .append(el("studentno", StubData.str(u, "eduCard"))).append(el("memberrole", StubData.str(u, "useridentity")))
                        .append(el("mversion", "1")).append(el("sex", StubData.str(u, "sex"))).append("</member>");
            }
            return reply(r, 0, "ok", sb.toString());
        }
        if (path.endsWith("/imuserservice/getimuserinfo") || path.endsWith("/plugins/grmanage/getgrmemberinfo")) {
            JsonObject u = userOfJid(r.msg("queryparam").isEmpty() ? r.msg("mermberid") : r.msg("queryparam"));
            if (u == null) {
                return reply(r, -1, "user not found", "");
            }
            String birthday = StubData.str(u, "birthday");
            String[] ymd = birthday.split("-");
            return reply(r, 0, "ok", "<vCard>" + el("memberid", StubData.str(u, "ispid") + "@" + data.imDomain)
                    + el("schoolno", StubData.str(u, "schoolId")) + el("studentno", StubData.str(u, "eduCard"))
                    + el("usertype", StubData.str(u, "useridentity")) + el("name", StubData.str(u, "userName"))
                    + el("sex", StubData.str(u, "sex")) + el("bindmobile", StubData.str(u, "contactPhone"))
                    + el("linkmobile", StubData.str(u, "contactPhone")) + el("headimage", abs(StubData.str(u, "imgSign")))
                    + el("email", StubData.str(u, "email")) + el("weburl", "") + el("year", ymd.length == 3 ? ymd[0] : "")
                    + el("month", ymd.length == 3 ? ymd[1] : "") + el("day", ymd.length == 3 ? ymd[2] : "") + el("country", "")
                    + el("province", "") + el("city", "") + el("version", "1") + "</vCard>");
        }
        if (path.endsWith("/imuserservice/getuserstatus")) {
            // the online ones among the asked members, as the XMPP replacement sees them
            StringBuilder sb = new StringBuilder("<members>");
            for (String member : texts(r.message, "memberid")) {
                String local = member.contains("@") ? member.substring(0, member.indexOf('@')) : member;
                if (xmpp != null && xmpp.isOnline(local)) {
                    sb.append(el("memberid", member));
                }
            }
            return reply(r, 0, "ok", sb.append("</members>").append(el("time", now())).toString());
        }
        if (path.endsWith("/plugins/commons/getnotice")) {
            return reply(r, 0, "ok", el("notice", StubData.str(data.seed, "identityNotice")));
        }
        if (path.endsWith("/datacollection/getsubjectlist")) {
            StringBuilder sb = new StringBuilder(el("newversion", "1") + "<sublist>");
            for (JsonElement e : data.seed.getAsJsonArray("subjects")) {
                JsonObject s = e.getAsJsonObject();
                sb.append(attrs("sub", "schooltype", StubData.str(s, "schooltype"), "code", StubData.str(s, "subjectCode"), "name",
                        StubData.str(s, "subjectName")));
            }
            return reply(r, r.msg("lastversion").equals("1") ? 100 : 0, "ok", sb.append("</sublist>").toString());
        }
        if (path.endsWith("/datacollection/geteducitylist") || path.endsWith("/datacollection/getadmincitylist")) {
            StringBuilder sb = new StringBuilder(el("newversion", data.seed.get("orgVersion").getAsString()) + "<citylist>");
            for (JsonElement p : data.seed.getAsJsonArray("orgs")) {
                JsonObject po = p.getAsJsonObject();
                sb.append("<province code=\"").append(StubData.str(po, "id")).append("\" name=\"").append(esc(StubData.str(po, "orgName"))).append("\">");
                for (JsonElement c : po.getAsJsonArray("city")) {
                    JsonObject co = c.getAsJsonObject();
                    sb.append("<city code=\"").append(StubData.str(co, "id")).append("\" name=\"").append(esc(StubData.str(co, "orgName"))).append("\">");
                    for (JsonElement a : co.getAsJsonArray("county")) {
                        sb.append(attrs("area", "code", StubData.str(a.getAsJsonObject(), "id"), "name", StubData.str(a.getAsJsonObject(), "orgName")));
                    }
                    sb.append("</city>");
                }
                sb.append("</province>");
            }
            sb.append("</citylist><opencitylist></opencitylist>");
            return reply(r, r.msg("lastversion").equals(data.seed.get("orgVersion").getAsString()) ? 100 : 0, "ok", sb.toString());
        }
        if (path.endsWith("/datacollection/getschools")) {
            StringBuilder sb = new StringBuilder();
            for (JsonObject s : data.schools) {
                if (StubData.str(s, "countyId").equals(r.msg("areacode")) || StubData.str(s, "cityId").equals(r.msg("citycode")) && r.msg("areacode").isEmpty()) {
                    sb.append("<school>").append(el("schoolcode", StubData.str(s, "id"))).append(el("schoolname", StubData.str(s, "schoolName"))).append("</school>");
                }
            }
            return reply(r, 0, "ok", sb.toString());
        }
        if (path.endsWith("/datacollection/getworkorg")) {
            StringBuilder sb = new StringBuilder();
            if (data.seed.has("workorgs")) {
                for (JsonElement e : data.seed.getAsJsonArray("workorgs")) {
                    JsonObject o = e.getAsJsonObject();
                    if ((StubData.str(o, "countyId").equals(r.msg("areacode")) || StubData.str(o, "cityId").equals(r.msg("citycode")) && r.msg("areacode").isEmpty())
                            && (r.msg("orgtype").isEmpty() || StubData.str(o, "orgtype").equals(r.msg("orgtype")))) {
                        sb.append("<org>").append(el("orgcode", StubData.str(o, "orgcode"))).append(el("orgname", StubData.str(o, "orgname"))).append("</org>");
                    }
                }
            }
            return reply(r, 0, "ok", sb.toString());
        }
        if (path.endsWith("/datacollection/getgradeclass")) {
            JsonObject s = data.school(r.msg("schoolcode"));
            if (s == null) {
                return reply(r, -1, "no such school", "");
            }
            StringBuilder sb = new StringBuilder();
            for (JsonElement g : s.getAsJsonArray("grades")) {
                JsonObject go = g.getAsJsonObject();
                sb.append("<grade gradecode=\"").append(esc(StubData.str(go, "gradecode"))).append("\" gradename=\"").append(esc(StubData.str(go, "gradename"))).append("\">");
                for (JsonElement c : go.getAsJsonArray("classList")) {
                    JsonObject co = c.getAsJsonObject();
                    sb.append(attrs("class", "classcode", StubData.str(co, "classcode"), "classname", StubData.str(co, "classname"), "classid", StubData.str(co, "classId")));
                }
                sb.append("</grade>");
            }
            return reply(r, 0, "ok", sb.toString());
        }
        if (path.endsWith("/datacollection/getuserdetail")) {
            JsonObject u = userOfJid(r.msg("dcollectionuserid"));
            if (u == null) {
                return reply(r, -1, "user not found", "");
            }
            return reply(r, 0, "ok", u.has("block_userinfo") ? StubData.str(u, "block_userinfo") + el("useridentity", StubData.str(u, "useridentity"))
                    + el("cardstatus", u.has("cardstatus") ? StubData.str(u, "cardstatus") : "0") + el("cardno", StubData.str(u, "eduCard"))
                    + el("bindmobile", StubData.str(u, "contactPhone")) + el("auditstatus", StubData.str(u, "auditstatus")) + el("modedoc", "")
                    + el("backreason", StubData.str(u, "backreason")) + identityBlocks(u)
                    : "<userinfo>" + el("username", StubData.str(u, "userName")) + el("idno", StubData.str(u, "idno"))
                    + el("sex", StubData.str(u, "sex")) + el("birthday", StubData.str(u, "birthday")) + el("linkmobile", StubData.str(u, "contactPhone"))
                    + el("email", StubData.str(u, "email")) + el("pspttype", StubData.str(u, "identifyType")) + el("human", "")
                    + el("firstpasstime", StubData.str(u, "firstPassTime")) + "</userinfo>" + el("useridentity", StubData.str(u, "useridentity"))
                    + el("cardstatus", u.has("cardstatus") ? StubData.str(u, "cardstatus") : "0") + el("cardno", StubData.str(u, "eduCard")) + el("bindmobile", StubData.str(u, "contactPhone"))
                    + el("auditstatus", StubData.str(u, "auditstatus")) + el("modedoc", "") + el("backreason", StubData.str(u, "backreason"))
                    + identityBlocks(u));
        }
        if (path.endsWith("/datacollection/usersubmit")) {
            JsonObject u = userOfJid(r.msg("dcollectionuserid"));
            if (u == null) {
                return reply(r, -1, "user not found", "");
            }
            Element info = child(r.message, "userinfo");
            if (info != null) {
                if (!text(info, "username").isEmpty()) {
                    u.addProperty("userName", text(info, "username"));
                }
                if (!text(info, "idno").isEmpty()) {
                    u.addProperty("idno", text(info, "idno"));
                }
            }
            // the submitted blocks are kept as sent and served back by getuserdetail
            for (String block : IDENTITY_BLOCKS) {
                if (child(r.message, block) != null) {
                    u.addProperty("block_" + block, serialize(child(r.message, block)));
                }
            }
            u.addProperty("useridentity", r.msg("useridentity"));
            u.addProperty("auditstatus", 10);
            return reply(r, 0, "ok", "");
        }
        if (path.endsWith("/datacollection/regsubmit")) {
            if (data.userByAccount(r.msg("loginname")) != null) {
                return reply(r, -100, "name exists", "");
            }
            if (data.usersByPhone(r.msg("mobile")).size() >= 5) {
                return reply(r, -103, "too many accounts for this phone", "");
            }
            JsonObject u = addUser(r.msg("loginname"), r.msg("pwd"), r.msg("mobile"), r.msg("regidentity").equals("0") ? 3 : 1);
            u.addProperty("idno", r.msg("idno"));
            return reply(r, 0, "ok", "");
        }
        if (path.endsWith("/datacollection/uniqueloginname")) {
            return reply(r, data.userByAccount(r.msg("loginname")) == null ? 0 : -100, "", "");
        }
        if (path.endsWith("/datacollection/uniqueidno")) {
            for (JsonObject u : data.users) {
                if (StubData.str(u, "idno").equals(r.msg("idno"))) {
                    return reply(r, -3, "id number used", "");
                }
            }
            return reply(r, 0, "ok", "");
        }
        if (path.endsWith("/datacollection/getidentitycode")) {
            if (!r.msg("pwdmobile").matches("1\\d{10}")) {
                return reply(r, -1, "bad phone number", "");
            }
            return reply(r, 0, "sent", el("identitycode", data.sendSms(r.msg("pwdmobile"), "isp")));
        }
        if (path.endsWith("/datacollection/checkidentitycode")) {
            // -2: the code is wrong (the clients' 验证码校验失败)
            return reply(r, data.checkSms(r.msg("pwdmobile"), "isp", r.msg("identitycode")) ? 0 : -2, "", "");
        }
        if (path.endsWith("/datacollection/losscard")) {
            JsonObject lost = userOfJid(r.msg("dcollectionuserid"));
            if (lost == null) {
                return reply(r, -1, "user not found", "");
            }
            lost.addProperty("cardstatus", "3");
            return reply(r, 0, "ok", "");
        }
        if (path.endsWith("/plugins/login/appinfo")) {
            // the app list is sent only when the client's list version is not the server's
            String version = StubData.str(data.seed, "appVersion");
            if (version.equals(r.msg("appversion"))) {
                return reply(r, 0, "ok", el("isupdate", "1") + el("appversion", version));
            }
            StringBuilder sb = new StringBuilder("<apps>");
            String sort = null;
            for (JsonElement e : data.seed.getAsJsonArray("apps")) {
                JsonObject a = e.getAsJsonObject();
                if (!StubData.str(a, "appsort").equals(sort)) {
                    sb.append(sort == null ? "" : "</sort>").append("<sort>").append(el("appsort", StubData.str(a, "appsort")))
                            .append(el("appsortname", StubData.str(a, "appsortname"))).append(el("appsortorder", StubData.str(a, "appsortorder")));
                    sort = StubData.str(a, "appsort");
                }
                sb.append("<app>");
                for (String key : new String[] {"appid", "appname", "appsign", "logo", "logodw", "ssourl", "showtype", "appseq", "apptype"}) {
                    sb.append(el(key, StubData.str(a, key)));
                }
                sb.append(el("appmarking", StubData.str(a, "appmark"))).append(el("ssoservertype", "APPINTERFACE"))
                        .append(el("logoservertype", "LOGO")).append("</app>");
            }
            sb.append(sort == null ? "" : "</sort>").append("</apps>");
            return reply(r, 0, "ok", el("isupdate", "0") + el("appversion", version) + sb);
        }
        if (path.endsWith("/schedule/getschedulebyispid")) {
            JsonObject s = data.seed.getAsJsonObject("schedules").getAsJsonObject(r.msg("ispid"));
            if (s == null) {
                return reply(r, 1, "no schedule", "");
            }
            StringBuilder sb = new StringBuilder(el("name", StubData.str(s, "name")));
            for (int day = 0; day < 7; day++) {
                sb.append("<week day=\"").append(day).append("\">");
                for (JsonElement e : s.getAsJsonArray("courses")) {
                    JsonObject c = e.getAsJsonObject();
                    if (c.get("day").getAsInt() == day) {
                        sb.append(attrs("course", "no", StubData.str(c, "no"), "timesel", StubData.str(c, "timesel"),
                                "section", StubData.str(c, "section"), "name", StubData.str(c, "name")));
                    }
                }
                sb.append("</week>");
            }
            return reply(r, 0, "ok", sb.toString());
        }
        if (path.endsWith("/publishion/appendpublishion") || path.endsWith("/work/appendwork")) {
            Element item = child(r.message, path.endsWith("appendwork") ? "work" : "publish");
            if (item == null) {
                return reply(r, -1, "nothing to publish", "");
            }
            JsonObject n = new JsonObject();
            n.addProperty("nId", data.nextId++);
            n.addProperty("subject", text(item, "title"));
            n.addProperty("content", text(item, "content"));
            n.addProperty("creator", id(item.getAttribute("createispid")));
            n.addProperty("ctDate", now());
            n.addProperty("kind", path.endsWith("appendwork") ? "work" : "publish");
            n.addProperty("ispids", text(item, "ispids"));
            data.notices.add(0, n);
            return reply(r, 0, "ok", "");
        }
        if (path.endsWith("/querypublishiondetail") || path.endsWith("/queryworkdetail")) {
            JsonObject n = byId(data.notices, "nId", r.msg("id"));
            return n == null ? reply(r, -1, "not found", "") : reply(r, 0, "ok", el("content", StubData.str(n, "content")));
        }
        if (path.endsWith("/appinterface/uploadadvice")) {
            JsonObject f = new JsonObject();
            f.addProperty("ispid", r.msg("isp_id"));
            f.addProperty("content", r.msg("content"));
            f.addProperty("time", now());
            data.feedback.add(f);
            return reply(r, 0, "ok", "");
        }
        if (path.endsWith("/datacollection/getUserListWithAccout")) {
            List<JsonObject> found = data.usersByPhone(r.msg("account"));
            JsonObject byName = data.userByAccount(r.msg("account"));
            if (byName != null && !found.contains(byName)) {
                found.add(byName);
            }
            if (found.isEmpty()) {
                return reply(r, -1, "account not found", "");
            }
            StringBuilder sb = new StringBuilder("<userinfos>");
            for (JsonObject u : found) {
                sb.append("<userinfo>").append(el("ispid", StubData.str(u, "ispid"))).append(el("loginname", StubData.str(u, "loginAccount")))
                        .append(el("username", StubData.str(u, "userName"))).append(el("contactphone", StubData.str(u, "contactPhone"))).append("</userinfo>");
            }
            return reply(r, 0, "ok", sb.append("</userinfos>").toString());
        }
        if (path.endsWith("/datacollection/uniqueaccount")) {
            JsonObject u = data.userByAccount(r.msg("account"));
            if (u == null || !StubData.str(u, "idno").equals(r.msg("idno"))) {
                return reply(r, -1, "account and id number do not match", "");
            }
            return reply(r, 0, "ok", el("pwdmobile", StubData.str(u, "contactPhone")));
        }
        if (path.endsWith("/datacollection/updatepwd")) {
            String id = StubData.desDecodeIsp(r.msg("ispid"));
            JsonObject u = userOfJid(id == null ? r.msg("ispid") : id);
            if (u == null || r.msg("pwd").isEmpty()) {
                return reply(r, -1, "user not found", "");
            }
            u.addProperty("passwd", r.msg("pwd"));
            return reply(r, 0, "ok", "");
        }
        if (path.endsWith("/datacollection/loginuppwd")) {
            JsonObject u = data.userByToken(r.msg("token"));
            if (u == null || !StubData.str(u, "ispid").equals(r.msg("ispid"))) {
                return reply(r, -1, "token invalid", "");
            }
            // ChangePassFragment: -201 old password wrong, -202 new password's form, -203 the two differ
            if (!StubData.str(u, "passwd").equals(r.msg("oldpwd"))) {
                return reply(r, -201, "old password wrong", "");
            }
            if (r.msg("newpwd").isEmpty()) {
                return reply(r, -202, "new password empty", "");
            }
            if (!r.msg("newpwd").equals(r.msg("confirmpwd"))) {
                return reply(r, -203, "new passwords differ", "");
            }
            u.addProperty("passwd", r.msg("newpwd"));
            return reply(r, 0, "ok", "");
        }
        return reply(r, -1, "unknown call " + path, "");
    }

    /** The identity blocks of usersubmit that getuserdetail serves back (userinfo apart). */
    private static final String[] IDENTITY_BLOCKS = {"userinfo", "studentreg", "guarderinfo", "teachinginfo", "officeinfo"};

    private static String identityBlocks(JsonObject u) {
        StringBuilder sb = new StringBuilder();
        for (String block : IDENTITY_BLOCKS) {
            if (!block.equals("userinfo") && u.has("block_" + block)) {
                sb.append(StubData.str(u, "block_" + block));
            }
        }
        return sb.toString();
    }

    /** An element as XML text, without declaration. */
    private static String serialize(Element e) {
        try {
            javax.xml.transform.Transformer t = javax.xml.transform.TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(javax.xml.transform.OutputKeys.OMIT_XML_DECLARATION, "yes");
            java.io.StringWriter w = new java.io.StringWriter();
            t.transform(new javax.xml.transform.dom.DOMSource(e), new javax.xml.transform.stream.StreamResult(w));
            return w.toString();
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    private List<JsonObject> departmentUsers(JsonObject d) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject u : data.users) {
            if (StubData.hasNumber(u.getAsJsonArray("departments"), d.get("id").getAsLong())) {
                list.add(u);
            }
        }
        return list;
    }

    private String groupXml(JsonObject g) {
        JsonObject creator = data.userById(g.get("groupCreaterID").getAsLong());
        return "<group>" + el("grid", StubData.str(g, "groupID")) + el("grname", StubData.str(g, "groupName"))
                + el("grtype", StubData.str(g, "grtype")) + el("grbulletin", StubData.str(g, "bulletin"))
                + el("schoolno", StubData.str(g, "schoolId")) + el("grversion", "1") + el("grintro", StubData.str(g, "intro"))
                + el("grcreateuser", StubData.str(g, "groupCreaterID") + "@" + data.imDomain) + el("gridentity", StubData.str(g, "orgType"))
                + el("grcreateusername", creator == null ? "" : StubData.str(creator, "userName")) + "</group>";
    }

    /**
     * A published homework reaches the homework service number of its picked classes' members and its
     * setter as an IM homework (kept while they are offline).
     */
    private void pushHomework(JsonObject h) {
        if (xmpp == null || !StubData.str(h, "gId").isEmpty()) {
            return;
        }
        List<JsonObject> readers = new ArrayList<JsonObject>();
        synchronized (data) {
            for (JsonObject u : data.users) {
                if (visible(u, h)) {
                    readers.add(u);
                }
            }
        }
        pushService("homework", "homework", h.get("hId"), h.get("subjectName"), h.get("content"), StubData.str(h, "creator"),
                StubData.str(h, "ctName"), readers);
    }

    /** One service-number item (id, title, content) sent over IM as a msg of the given type to each reader. */
    private void pushService(String type, String idPrefix, JsonElement id, JsonElement title, JsonElement content,
            String senderId, String senderName, List<JsonObject> readers) {
        JsonObject item = new JsonObject();
        item.add("id", id);
        item.add("title", title);
        item.add("content", content);
        JsonArray text = new JsonArray();
        text.add(item);
        String body = "<msg TYPE=\"" + type + "\" multiType=\"\" MESSAGEID=\"" + idPrefix + id + "\">"
                + attrs("SENDER", "ID", senderId, "NAME", senderName, "MOBILE", "", "HEADIMG", "")
                + "<TEXT>" + esc(text.toString()) + "</TEXT></msg>";
        for (JsonObject u : readers) {
            xmpp.sendMessage("admin", StubData.str(u, "ispid"), body);
        }
    }

    // ---- the older family's group posts and group apps (GRPAPP) ----

    /** The key the chat panel's group-app buttons encrypt the jid with (ConversationFragment.getGrappUrl). */
    private static final String GRAPP_KEY = "<ENCRYPTION_KEY>";
    /** Posts (msgtype grspeak) and apps (gract, grvote, grsurvey) of the groups, newest last. */
    private List<JsonObject> groupApps;

    /**
     * getgrpspeak / getgrpapplist: a group's posts / apps, newest first, rowcount a page or those after
     * recid; groupapp_control.action: the form of goTag's kind, the post of that form (by the member the
     * param names), or the item recid.
     */
    private boolean groupApp(HttpExchange ex, Req r) throws IOException {
        boolean speak = r.path.endsWith("/groupapp/getgrpspeak");
        if (!speak && !r.path.endsWith("/groupapp/getgrpapplist") && !r.path.endsWith("/CloudApp/service/groupapp_control.action")) {
            return false;
        }
        synchronized (data) {
            if (groupApps == null) {
                groupApps = listOf(data.seed.getAsJsonArray("groupapps"));
            }
            if (!r.path.endsWith(".action")) {
                List<JsonObject> found = new ArrayList<JsonObject>();
                for (int i = groupApps.size() - 1; i >= 0; i--) {
                    JsonObject a = groupApps.get(i);
                    if (StubData.str(a, "grid").equals(r.get("groupid")) && speak == StubData.str(a, "msgtype").equals("grspeak")) {
                        found.add(a);
                    }
                }
                int n = intParam(r, "rowcount", 8);
                int from = r.get("recid").equals("-1") ? (intParam(r, "page", 1) - 1) * n : found.indexOf(byId(found, "recid", r.get("recid"))) + 1;
                StringBuilder sb = new StringBuilder();
                for (int i = from; i < Math.min(found.size(), from + n); i++) {
                    sb.append(groupAppRow(found.get(i)));
                }
                send(ex, 200, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?><response><code>0</code><desc>ok</desc><message>"
                        + sb + "</message></response>").getBytes(StandardCharsets.UTF_8));
                return true;
            }
            JsonObject item = byId(groupApps, "recid", r.get("recid"));
            if ("POST".equals(r.method)) {
                JsonObject u = userOfJid(grappJid(r.get("param")));
                if (u == null || !data.groupMembers(r.get("groupID")).contains(u.get("ispid").getAsLong()) || r.get("content").trim().isEmpty()) {
                    send(ex, 403, "text/plain; charset=utf-8", "not a member, or nothing to post".getBytes(StandardCharsets.UTF_8));
                    return true;
                }
                item = new JsonObject();
                item.addProperty("recid", data.nextId++);
                item.addProperty("grid", r.get("groupID"));
                item.addProperty("msgtype", r.get("goTag"));
                item.add("ispid", u.get("ispid"));
                item.add("username", u.get("userName"));
                item.addProperty("publishtime", now());
                item.addProperty("content", r.get("content"));
                groupApps.add(item);
            }
            String page;
            if (item != null) {
                page = "<p>" + esc(StubData.str(item, "content")) + "</p><p>" + esc(StubData.str(item, "username")) + " "
                        + StubData.str(item, "publishtime") + "</p>";
            } else if (r.get("goTag").matches("grspeak|grvote|gract|grsurvey")) {
                page = "<form method=\"post\">" + hidden(r, "param") + hidden(r, "groupID") + hidden(r, "goTag")
                        + "<textarea name=\"content\"></textarea><input type=\"submit\" value=\"发布\"></form>";
            } else {
                send(ex, 404, "text/plain", "no such group app".getBytes(StandardCharsets.UTF_8));
                return true;
            }
            send(ex, 200, "text/html; charset=utf-8", ("<html><body>" + page + "</body></html>").getBytes(StandardCharsets.UTF_8));
            return true;
        }
    }

    private static String hidden(Req r, String name) {
        return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + esc(r.get(name)) + "\">";
    }

    private static String groupAppRow(JsonObject a) {
        String row = attrs("row", "recid", StubData.str(a, "recid"), "msgtype", StubData.str(a, "msgtype"), "ispid", StubData.str(a, "ispid"),
                "username", StubData.str(a, "username"), "publishtime", StubData.str(a, "publishtime"), "discusscount", "0",
                "url", "/CloudApp/service/groupapp_control.action?recid=" + StubData.str(a, "recid"));
        return row.substring(0, row.length() - 2) + ">" + el("content", StubData.str(a, "content")) + "</row>";
    }

    /** The jid in the param, which the chat panel encrypts with CommUtil under GRAPP_KEY. */
    private static String grappJid(String param) {
        try {
            return com.ralsarex.uam.jslt.api.util.CommUtil.decrypt(GRAPP_KEY, param);
        } catch (Exception e) {
            return "";
        }
    }
}
