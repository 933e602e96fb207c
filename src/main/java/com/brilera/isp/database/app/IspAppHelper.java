/*
 * Opens a per-user SQLite database holding the single ispapp table and shares one helper through a
 * static singleton. The file name is ispappdata followed by the databasename value stored in the
 * loginshare preferences. getInstance builds the helper on its first call. clearInstance closes it
 * and drops the reference, so the next call reads the preference again.
 */
package com.brilera.isp.database.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class IspAppHelper extends SQLiteOpenHelper {
	private static IspAppHelper instance;
	private static final String IF_NOT_EXISTS = "IF NOT EXISTS ";
	private static final String CREATE_TABLE = "CREATE TABLE ";
	private static final String DATABASE_NAME = "ispappdata";
	// 数据库名字规则ispappdata{username}
	private static final int DATABASE_VERSION = 2;
	private static final String TABLE_NAME = "ispapp";
	private static final String APPTABLE_CREATED = "ispapp (" + "_id INTEGER primary key autoincrement,"
			+ "appid TEXT NOT NULL," + " appname TEXT NOT NULL,"
			+ "appsign TEXT," + "logo TEXT," + "logow TEXT," + "ssourl TEXT,"
			+ "showtype TEXT," + "appseq INTEGER,"
			+ "apptype INTEGER," + "status INTEGER," + "appsort TEXT,"
			+ "appsortname TEXT," + "appsortorder INTEGER,"
			+ "appmark TEXT);";

	/**
	 * The preference is read only while no instance is cached, so a later change to databasename
	 * has no effect until clearInstance runs. An empty value yields the file name ispappdata.
	 */
	public static IspAppHelper getInstance(Context ctx) {
		if (instance == null) {
			SharedPreferences sp = ctx.getSharedPreferences("loginshare", Context.MODE_PRIVATE);
			String username = sp.getString("databasename", "");
			instance = new IspAppHelper(ctx, DATABASE_NAME + username);
		}
		return instance;
	}
	public static void clearInstance() {
		try {
			// 关闭数据库
			if (null != instance) {
				instance.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		instance = null;
	}

	private IspAppHelper(Context context, String dataname) {
		super(context, dataname, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL(CREATE_TABLE + IF_NOT_EXISTS + APPTABLE_CREATED);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any change of DATABASE_VERSION drops the table and creates it anew, so stored rows are
		// not carried over to the new schema.
		db.execSQL("DROP TABLE " + TABLE_NAME);
		db.execSQL(CREATE_TABLE + APPTABLE_CREATED);

	}

}
