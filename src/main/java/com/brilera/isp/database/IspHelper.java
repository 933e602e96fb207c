/*
 * Creates and upgrades the chat database: one IspHelper is cached statically, and its file name is
 * built from the databasename string saved in the loginshare preferences. onCreate builds six
 * tables and four triggers; the triggers recompute a thread's message count, read flag and latest
 * body whenever its messages change, and deleting a thread deletes its messages.
 */
package com.brilera.isp.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One SQLiteOpenHelper per process, holding the tables of IspDatabaseProvider (friends, userinfos,
 * groups, members, threads, messages) in a database file named per user. The apps table lives in
 * IspAppHelper's file.
 */
public class IspHelper extends SQLiteOpenHelper {
	private static IspHelper instance;
	private static final String IF_NOT_EXISTS = "IF NOT EXISTS ";
	private static final String CREATE_TABLE = "CREATE TABLE ";
	private static final String DATABASE_NAME = "ispdata";
	// 数据库名字规则ispdata{username}
	private static final int DATABASE_VERSION = 1;
	/**
	 * Used only by onUpgrade to drop every table; a new table must be added here as well as in
	 * onCreate.
	 */
	private static final String[] TABLE_NAMES = { "friends", "userinfos",
			"groups", "members", "threads", "messages" };
	private static final String FRIENDS_CREATED = "friends (" + "_id INTEGER primary key autoincrement,"
			+ "ispid TEXT NOT NULL," + "nickname TEXT," + "headimage TEXT,"
			+ "bindmobile TEXT," + "sex INTEGER," + "schoolid TEXT,"
			+ "group_id TEXT," + "online INTEGER DEFAULT 0);";
	private static final String USERINFOS_CREATED = "userinfos (" + "_id INTEGER primary key autoincrement,"
			+ "ispid TEXT NOT NULL," + "uversion TEXT," + "headimage TEXT,"
			+ "country TEXT," + "sex INTEGER," + "email TEXT," + "bindmobile TEXT,"
			+ "studentno TEXT," + "weburl TEXT," + "birthday TEXT,"
			+ "schoolid TEXT," + "linkmobile TEXT," + "nickname TEXT,"
			+ "usertype INTEGER);";
	private static final String GROUPS_CREATED = "groups (" + "_id INTEGER primary key autoincrement,"
			+ "grid TEXT NOT NULL," + "grname TEXT," + "grcreater TEXT,"
			+ "grcreatername TEXT," + "grbulletin TEXT," + "grversion INTEGER,"
			+ "grintro TEXT," + "grtype INTEGER," + "schoolid TEXT,"
			+ "gridentity INTEGER);";
	private static final String MEMBERS_CREATED = "members (" + "_id INTEGER primary key autoincrement,"
			+ "group_id TEXT," + "version TEXT," + "memid TEXT NOT NULL,"
			+ "nickname TEXT," + "headimage TEXT," + "bindmobile TEXT,"
			+ "sex INTEGER," + "studentno TEXT," + "memtype INTEGER,"
			+ "role TEXT," + "custom TEXT);";
	// snippet, read and message_count are kept by the triggers below; display=1 shows the
	// thread in the history list.
	private static final String THREADS_CREATED = "threads (" + "_id INTEGER primary key autoincrement,"
			+ "snippet TEXT," + "read INTEGER DEFAULT 1," + "lastdate INTEGER,"
			+ "display INTEGER DEFAULT 1," + "t_id INTEGER," + "type INTEGER,"
			+ "message_count INTEGER DEFAULT 0);";
	private static final String MESSAGES_CREATED = "messages (" + "_id INTEGER primary key autoincrement,"
			+ "thread_id INTEGER," + "address TEXT," + "datetime INTEGER,"
			+ "read INTEGER DEFAULT 0," + "status INTEGER DEFAULT 0," + "type INTEGER,"
			+ "body TEXT," + "message_id TEXT," + "has_extras INTEGER DEFAULT 0,"
			+ "extra_status INTEGER," + "msgtype INTEGER DEFAULT 0);";

	// 会话的未读状态、条数和摘要随消息的增删改更新
	private static final String UPDATE_THREAD = " UPDATE threads SET"
			+ " message_count=(SELECT COUNT(*) FROM messages WHERE thread_id=threads._id),"
			+ " read=(SELECT COUNT(*) FROM messages WHERE thread_id=threads._id AND read=0)=0,"
			+ " snippet=(SELECT body FROM messages WHERE thread_id=threads._id ORDER BY _id DESC LIMIT 1)";
	/**
	 * In UPDATE_THREAD, read is the result of a comparison: 1 when the thread has no message with
	 * read=0, else 0. E.g. a thread with three messages, one unread, gets message_count=3, read=0
	 * and the body of its highest-_id message as snippet. messages_update fires only when read,
	 * body or thread_id change, and recomputes both the old and the new thread, so a moved message
	 * leaves one count and joins the other.
	 */
	private static final String[] TRIGGERS_CREATED = {
			"TRIGGER messages_insert AFTER INSERT ON messages BEGIN" + UPDATE_THREAD
					+ " WHERE _id=new.thread_id; END;",
			"TRIGGER messages_update AFTER UPDATE OF read, body, thread_id ON messages BEGIN" + UPDATE_THREAD
					+ " WHERE _id=new.thread_id OR _id=old.thread_id; END;",
			"TRIGGER messages_delete AFTER DELETE ON messages BEGIN" + UPDATE_THREAD
					+ " WHERE _id=old.thread_id; END;",
			"TRIGGER threads_delete AFTER DELETE ON threads BEGIN"
					+ " DELETE FROM messages WHERE thread_id=old._id; END;" };

	public static IspHelper getInstance(Context ctx) {
		// Only the first call reads the preferences; later calls return the cached helper even if
		// databasename has changed, so clearInstance must run before a different user's file can
		// be opened.
		if (instance == null) {
			SharedPreferences sp = ctx.getSharedPreferences("loginshare", Context.MODE_PRIVATE);
			String username = sp.getString("databasename", "");
			instance = new IspHelper(ctx, DATABASE_NAME + username);
		}
		return instance;
	}

	public static void clearInstance() {
		try {
			// 关闭数据库
			if (null != instance) {
				// Closing the helper closes its open database; errors are printed and ignored, so
				// instance is reset in every case.
				instance.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		instance = null;
	}

	private IspHelper(Context context, String dataname) {
		super(context, dataname, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// The triggers below are created without IF NOT EXISTS, so this relies on a file that has
		// none, as on first creation or after onUpgrade drops the tables, which in SQLite also
		// drops their triggers.
		db.execSQL(CREATE_TABLE + IF_NOT_EXISTS + FRIENDS_CREATED);
		db.execSQL(CREATE_TABLE + IF_NOT_EXISTS + USERINFOS_CREATED);
		db.execSQL(CREATE_TABLE + IF_NOT_EXISTS + GROUPS_CREATED);
		db.execSQL(CREATE_TABLE + IF_NOT_EXISTS + MEMBERS_CREATED);
		db.execSQL(CREATE_TABLE + IF_NOT_EXISTS + THREADS_CREATED);
		db.execSQL(CREATE_TABLE + IF_NOT_EXISTS + MESSAGES_CREATED);
		// The trigger strings omit the CREATE keyword, which is added here.
		for (String trigger : TRIGGERS_CREATED) {
			db.execSQL("CREATE " + trigger);
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change discards every stored row and rebuilds the tables.
		for (String table : TABLE_NAMES) {
			db.execSQL("DROP TABLE IF EXISTS " + table);
		}
		onCreate(db);

	}

}
