package com.brilera.isp.ui.activity.login;

import java.lang.reflect.Field;

/**
 * Robolectric keeps static fields between tests but ends each test's application (onTerminate stops its
 * Volley queue, the app's files are removed): dropping the single instances that hold the old application's
 * queue, files or databases lets the next test start as a new process does.
 */
public final class FreshProcess {

    /**
     * Names are relative to com.brilera.isp, and each class must have a static field named
     * "instance", or getDeclaredField throws and the test's setup fails.
     */
    private static final String[] SINGLETONS = {
            "manager.http.UserManager", "manager.http.CommonManager", "manager.http.CommonHttpManager",
            "manager.http.ContactHttpManager", "manager.http.IMManager", "manager.http.CaptchaManager",
            "manager.http.NoticeManager", "manager.http.WorkManager", "manager.http.CaptchaHttpManager",
            "manager.http.upload.RequestManager", "manager.http.upload.UploadManager",
            "manager.http.NoticeHttpManager", "manager.http.HomeWorkHttpManager", "manager.http.UserHttpManager",
            "manager.http.EduNewHttpManager", "manager.http.IMHttpManager", "manager.chat.ChatManager",
            "manager.data.UserInfoManager", "manager.data.ContactManager", "manager.data.GroupManager",
            "database.IspHelper", "database.app.IspAppHelper", "database.MessageCount"};

    /** The other static fields: the old application's database, and its XMPP connection with cached chats. */
    private static final String[][] FIELDS = {
            {"db.entity.DBHelper", "dbHelper"}, {"im.XmppConnectionManager", "xmppConnectionManager"}};

    private FreshProcess() {
    }

    /**
     * Despite its name, this also clears the chat, data and database singletons and the two fields
     * in FIELDS.
     */
    public static void dropHttpManagers() throws Exception {
        for (String name : SINGLETONS) {
            Field instance = Class.forName("com.brilera.isp." + name).getDeclaredField("instance");
            instance.setAccessible(true);
            // A null target because the field is static; Class.forName has already run the class's
            // static initialisers.
            instance.set(null, null);
        }
        for (String[] field : FIELDS) {
            Field f = Class.forName("com.brilera.isp." + field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
    }
}
