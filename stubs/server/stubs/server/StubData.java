/*
 * Stands in for the data behind the app's HTTP servers (the RRT JSON API and the ISP XML API):
 * accounts with passwords, roles, phones, schools, classes and identity data, the SMS codes the
 * server sends, login tokens, groups, notices, homework, favourites, followed topics, feedback,
 * versions, the start-page image and uploaded files. Seeded from http-data.json; HttpStub serves it.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class StubData {

    /** Key of the password cipher of the RRT client (utils.DesEncrypt) and of util.DESencode. */
    public static final String DES_KEY = "DES_KEY_PLACEHOLDER";

    private final SecureRandom random = new SecureRandom();

    final JsonObject seed;
    final String imDomain;
    final String imResource;
    final List<JsonObject> users = new ArrayList<JsonObject>();
    final List<JsonObject> schools = new ArrayList<JsonObject>();
    final List<JsonObject> groups = new ArrayList<JsonObject>();
    public final List<JsonObject> notices = new ArrayList<JsonObject>();
    public final List<JsonObject> homework = new ArrayList<JsonObject>();
    final List<JsonObject> feedback = new ArrayList<JsonObject>();
    /** token -> ispid, for session tokens and the per-user tokens of phone lists. */
    final Map<String, Long> tokens = new HashMap<String, Long>();
    /** "phone/type" -> last code sent. */
    final Map<String, String> smsCodes = new HashMap<String, String>();
    /** uploaded file name -> bytes. */
    final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
    /** ispid -> infoURL -> favourite/followed entry. */
    final Map<Long, Map<String, JsonObject>> favourites = new HashMap<Long, Map<String, JsonObject>>();
    final Map<Long, Map<String, JsonObject>> followed = new HashMap<Long, Map<String, JsonObject>>();
    /** infoURL -> ispids that liked it. */
    final Map<String, List<Long>> likes = new HashMap<String, List<Long>>();
    long nextId = 30000;

    public StubData(File dataFile) {
        try {
            Reader reader = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8);
            try {
                seed = JsonParser.parseReader(reader).getAsJsonObject();
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + dataFile, e);
        }
        imDomain = seed.get("imDomain").getAsString();
        imResource = seed.get("imResource").getAsString();
        addAll(users, "users");
        addAll(schools, "schools");
        addAll(groups, "groups");
        addAll(notices, "notices");
        addAll(homework, "homework");
    }

    private void addAll(List<JsonObject> list, String key) {
        for (JsonElement e : seed.getAsJsonArray(key)) {
            list.add(e.getAsJsonObject());
        }
    }

    // ---- Java API for tests and the other replacements ----

    /** The last SMS code sent to this phone (any purpose), as the person would read it. */
    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone + "/last");
    }

    /** The IM password of an account, for the XMPP replacement (user name = ispid). */
    public synchronized String imPassword(long ispid) {
        JsonObject u = userById(ispid);
        return u == null ? null : str(u, "impwd");
    }

    /** The XMPP domain the login replies name. */
    public String imDomain() {
        return imDomain;
    }

    /** Ispids of the members of a group room (room JID as the group lists return it). */
    public synchronized List<Long> groupMembers(String groupJid) {
        List<Long> ids = new ArrayList<Long>();
        JsonObject g = group(groupJid);
        if (g != null) {
            for (JsonElement e : g.getAsJsonArray("members")) {
                ids.add(e.getAsLong());
            }
        }
        return ids;
    }

    /** Every group room JID. */
    public synchronized List<String> groupJids() {
        List<String> ids = new ArrayList<String>();
        for (JsonObject g : groups) {
            ids.add(str(g, "groupID"));
        }
        return ids;
    }

    /** Stands in for the school's review of an identity: sets the audit status and the reason given back. */
    public synchronized void review(String account, int auditstatus, String backreason) {
        JsonObject u = userByAccount(account);
        u.addProperty("auditstatus", auditstatus);
        u.addProperty("backreason", backreason);
    }

    /**
     * Stands in for the operator's business system (the older family's {@code bss} in logininfo):
     * 0 opens the account's service, 1 leaves it remaindays days (0: expired); unset accounts answer 2, not opened.
     */
    public synchronized void setService(String account, int bss, int remaindays) {
        JsonObject u = userByAccount(account);
        u.addProperty("bss", bss);
        u.addProperty("remaindays", remaindays);
    }

    /** Stands in for a new release being put online: queryVersion offers it from then on. */
    public synchronized void publishVersion(String verNumb, int seqNumb, String content, String isMust) {
        JsonObject v = new JsonObject();
        v.addProperty("verNumb", verNumb);
        v.addProperty("seqNumb", seqNumb);
        v.addProperty("content", content);
        v.addProperty("isMust", isMust);
        v.addProperty("url", "/download/app-" + verNumb + ".apk");
        v.addProperty("deviceType", "1");
        seed.getAsJsonArray("versions").add(v);
    }

    /** Stands in for the operators changing the start page's dates: getStartPageInfo serves them from then on. */
    public synchronized void setStartPageDates(String startDate, String endDate) {
        JsonObject page = seed.getAsJsonObject("startPage");
        page.addProperty("version", page.get("version").getAsInt() + 1);
        page.addProperty("startDate", startDate);
        page.addProperty("endDate", endDate);
    }

    public synchronized List<JsonObject> feedback() {
        return new ArrayList<JsonObject>(feedback);
    }

    /** Stands in for the school's roll: a pupil (role 1) joins a class and that class's group room. */
    public synchronized long enrolPupil(String account, String userName, long classId, String groupJid) {
        JsonObject g = group(groupJid);
        JsonObject u = addUser(account, "pupil123", "", 1);
        u.addProperty("userName", userName);
        u.addProperty("schoolId", str(g, "schoolId"));
        u.addProperty("auditstatus", -2);
        u.getAsJsonArray("classIds").add(classId);
        g.getAsJsonArray("members").add(u.get("ispid").getAsLong());
        return u.get("ispid").getAsLong();
    }

    /** A member leaves a group room; the group lists stop naming it for him. */
    public synchronized void leaveGroup(String groupJid, long ispid) {
        JsonArray members = group(groupJid).getAsJsonArray("members");
        for (int i = members.size() - 1; i >= 0; i--) {
            if (members.get(i).getAsLong() == ispid) {
                members.remove(i);
            }
        }
    }

    // ---- passwords ----

    /** Decodes util.DESencode.encrypt(s, key) as the ISP reset-password call sends the ispid. */
    public static String desDecodeIsp(String encoded) {
        return desDecode(encoded);
    }

    /** Decodes the DES form of utils.DesEncrypt.encrypt: Base64 of DES/ECB/PKCS5 over UTF-8. */
    public static String desDecode(String encoded) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec(DES_KEY.getBytes(StandardCharsets.UTF_8))));
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(encoded)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    // ---- users ----

    synchronized JsonObject userById(long ispid) {
        for (JsonObject u : users) {
            if (u.get("ispid").getAsLong() == ispid) {
                return u;
            }
        }
        return null;
    }

    synchronized JsonObject userByAccount(String account) {
        for (JsonObject u : users) {
            if (str(u, "loginAccount").equals(account)) {
                return u;
            }
        }
        return null;
    }

    synchronized List<JsonObject> usersByPhone(String phone) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject u : users) {
            if (phone != null && phone.equals(str(u, "contactPhone"))) {
                list.add(u);
            }
        }
        return list;
    }

    synchronized JsonObject userByToken(String token) {
        Long id = token == null ? null : tokens.get(token);
        return id == null ? null : userById(id);
    }

    synchronized String newToken(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.get("ispid").getAsLong());
        return token;
    }

    synchronized JsonObject addUser(String account, String passwd, String phone, int roleCode) {
        JsonObject u = new JsonObject();
        long ispid = nextId++;
        u.addProperty("ispid", ispid);
        u.addProperty("loginAccount", account);
        u.addProperty("passwd", passwd);
        u.addProperty("userName", account);
        u.addProperty("roleCode", roleCode);
        u.addProperty("relType", roleCode == 2 ? 1 : 0);
        u.addProperty("contactPhone", phone);
        u.addProperty("impwd", "im" + ispid);
        u.addProperty("auditstatus", -1);
        u.addProperty("useridentity", roleCode == 3 ? 0 : 1);
        u.addProperty("imgSign", "");
        u.addProperty("eduCard", "");
        u.addProperty("firstPassTime", "");
        u.addProperty("sex", 0);
        u.addProperty("birthday", "");
        u.addProperty("email", "");
        u.addProperty("idno", "");
        u.addProperty("identifyType", "1");
        u.add("classIds", new JsonArray());
        u.add("departments", new JsonArray());
        users.add(u);
        return u;
    }

    // ---- SMS codes ----

    synchronized String sendSms(String phone, String type) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        smsCodes.put(phone + "/" + type, code);
        smsCodes.put(phone + "/last", code);
        return code;
    }

    synchronized boolean checkSms(String phone, String type, String code) {
        return code != null && code.equals(smsCodes.get(phone + "/" + type));
    }

    /** A checked code is spent. */
    synchronized void spendSms(String phone, String type) {
        smsCodes.remove(phone + "/" + type);
    }

    // ---- schools, groups ----

    synchronized JsonObject school(String id) {
        for (JsonObject s : schools) {
            if (str(s, "id").equals(id)) {
                return s;
            }
        }
        return null;
    }

    synchronized JsonObject group(String groupJid) {
        for (JsonObject g : groups) {
            if (str(g, "groupID").equals(groupJid)) {
                return g;
            }
        }
        return null;
    }

    synchronized List<JsonObject> groupsOf(long ispid) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject g : groups) {
            if (hasNumber(g.getAsJsonArray("members"), ispid)) {
                list.add(g);
            }
        }
        return list;
    }

    /** Classes (seed objects) of the user's school that the user belongs to. */
    synchronized List<JsonObject> classesOf(JsonObject user) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        JsonObject s = school(str(user, "schoolId"));
        if (s == null) {
            return list;
        }
        for (JsonElement g : s.getAsJsonArray("grades")) {
            for (JsonElement c : g.getAsJsonObject().getAsJsonArray("classList")) {
                if (hasNumber(user.getAsJsonArray("classIds"), c.getAsJsonObject().get("classId").getAsLong())) {
                    list.add(c.getAsJsonObject());
                }
            }
        }
        return list;
    }

    /** Users sharing a class with the user. */
    synchronized List<JsonObject> classmates(JsonObject user) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject u : users) {
            if (u == user || !str(u, "schoolId").equals(str(user, "schoolId"))) {
                continue;
            }
            for (JsonElement c : user.getAsJsonArray("classIds")) {
                if (hasNumber(u.getAsJsonArray("classIds"), c.getAsLong())) {
                    list.add(u);
                    break;
                }
            }
        }
        return list;
    }

    synchronized String className(long classId) {
        for (JsonObject s : schools) {
            for (JsonElement g : s.getAsJsonArray("grades")) {
                for (JsonElement c : g.getAsJsonObject().getAsJsonArray("classList")) {
                    if (c.getAsJsonObject().get("classId").getAsLong() == classId) {
                        return str(c.getAsJsonObject(), "classname");
                    }
                }
            }
        }
        return "";
    }

    synchronized JsonObject subject(String code) {
        for (JsonElement e : seed.getAsJsonArray("subjects")) {
            if (str(e.getAsJsonObject(), "subjectCode").equals(code)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    // ---- favourites and followed topics ----

    synchronized Map<String, JsonObject> favouritesOf(long ispid) {
        Map<String, JsonObject> map = favourites.get(ispid);
        if (map == null) {
            map = new LinkedHashMap<String, JsonObject>();
            favourites.put(ispid, map);
        }
        return map;
    }

    synchronized Map<String, JsonObject> followedOf(long ispid) {
        Map<String, JsonObject> map = followed.get(ispid);
        if (map == null) {
            map = new LinkedHashMap<String, JsonObject>();
            followed.put(ispid, map);
        }
        return map;
    }

    /** The seed topic whose URL is infoURL, or null. */
    synchronized JsonObject topic(String infoURL) {
        for (JsonElement cat : seed.getAsJsonArray("topics")) {
            for (JsonElement t : cat.getAsJsonObject().getAsJsonArray("topics")) {
                if (infoURL != null && infoURL.endsWith(str(t.getAsJsonObject(), "topicUrl"))) {
                    return t.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The seed article whose URL is infoURL (its query, such as "?xzInfo=pass", aside), or null. */
    synchronized JsonObject article(String infoURL) {
        for (JsonElement a : seed.getAsJsonArray("articles")) {
            if (infoURL != null && infoURL.replaceFirst("\\?.*", "").endsWith(str(a.getAsJsonObject(), "infoURL"))) {
                return a.getAsJsonObject();
            }
        }
        return null;
    }

    // ---- files ----

    synchronized String storeFile(String name, byte[] data) {
        String stored = (nextId++) + "_" + (name == null || name.isEmpty() ? "file" : name.replaceAll("[^A-Za-z0-9._-]", "_"));
        files.put(stored, data);
        return stored;
    }

    // ---- JSON helpers ----

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static boolean hasNumber(JsonArray array, long n) {
        if (array == null) {
            return false;
        }
        for (JsonElement e : array) {
            if (e.getAsLong() == n) {
                return true;
            }
        }
        return false;
    }
}
