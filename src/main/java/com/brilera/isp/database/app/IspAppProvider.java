/*
 * Exposes the ispapp table through a content provider under the com.isp.provider.apps authority.
 * The path apps addresses the whole table and apps/# addresses one row by _id. Each write opens a
 * transaction on the database supplied by the application object and attaches a change-collecting
 * listener. The write marks the transaction successful, records the affected URI on the listener
 * and ends the transaction in one pass. Insert looks up appid first and returns the URI of an
 * existing row instead of adding a second row with the same appid.
 */
package com.brilera.isp.database.app;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteTransactionListener;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.brilera.isp.ISPApplication;
import com.brilera.isp.database.DbUtils;
import com.brilera.isp.database.IspDatabaseProvider;
import com.brilera.isp.database.SQLiteTransactionColectingListener;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 应用表ispapp的ContentProvider。
 */
public class IspAppProvider extends ContentProvider {
	private final static String TABLE_NAME = "ispapp";

	private static final UriMatcher uriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);
	private static SQLiteDatabase database;
	public static final int APPS = 501;
	public static final int APP_ID = 502;
	

	static {
		//根据不同的Uri匹配不同的CODE

		uriMatcher.addURI("com.isp.provider.apps", "apps",
				APPS);
		uriMatcher.addURI("com.isp.provider.apps", "apps/#",
				APP_ID);
		

	}

	/**
	 * Every method goes through here rather than reading the field, so a handle that was closed
	 * elsewhere is fetched again on next use.
	 */
	private static SQLiteDatabase getDatabase() {
		//每次对外提供数据库之前检查是否已open
		if (database == null || !database.isOpen()) {
			database = ISPApplication.getInstance().getAppDatabase();
		}
		return database;

	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(TABLE_NAME);

		//首先根据uri确定查询条件
		switch (uriMatcher.match(uri)) {
		case APPS:

			break;

		case APP_ID:
			// For apps/5 the path segments are [apps, 5], so index 1 is the row id.
			// SQLiteQueryBuilder ANDs this restriction with any selection the caller passes.
			qb.appendWhere("_id=" + uri.getPathSegments().get(1));

			break;

		// Unmatched URIs are not rejected here and query the whole table, just as apps does.
		default:
			break;

		}

		String orderBy;
		// A null or empty sort order falls back to ascending _id.
		if (TextUtils.isEmpty(sortOrder)) {
			// 默认按_id排序
			orderBy = BaseColumns._ID;
		} else {
			orderBy = sortOrder;
		}

		Cursor c = qb.query(getDatabase(), projection, selection, selectionArgs,
				null, null, orderBy);

		return c;
	}

	@Override
	public String getType(Uri uri) {
		String url;

		//根据不同的Uri选择符合的返回类型
		switch (uriMatcher.match(uri)) {
		case APPS:
			url = "vnd.isp.cursor.dir/apps";
			break;
		case APP_ID:
			url = "vnd.isp.cursor.item/apps";
			break;

		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}

		return url;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {

		SQLiteTransactionColectingListener listener = new SQLiteTransactionColectingListener(getContext());

		//处理多次操作数据原子性
		getDatabase().beginTransactionWithListener(listener);
		Uri result = null;
		
		try {
			// Only the collection URI accepts inserts; apps/# lands in the catch below and reaches
			// the caller as IllegalArgumentException.
			if (uriMatcher.match(uri) != APPS) {
				throw new IllegalArgumentException("Unknown URI " + uri);
			}
			ContentValues values = null;

			if (initialValues != null) {
				// Copying keeps the caller's ContentValues unmodified.
				values = new ContentValues(initialValues);
			} else {
				// 设置content values 默认值
				values = new ContentValues();
				values.put("appid", "");
				values.put("appname", "");
				
			}
			String appid=values.getAsString("appid");
			// With null input, appid is the empty string, so the lookup still runs; only values
			// with no appid key or a null appid skip it.
			if(appid!=null){
				// 首先检查appid是否存在
				Cursor cs = null;
				
				try {
					cs = getDatabase().query(TABLE_NAME, new String[] { BaseColumns._ID },
							"appid=?", new String[]{appid}, null, null, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if(cs!=null&&cs.moveToFirst()){
					//存在则直接返回
					int _id=cs.getInt(0);
					// The existing row's URI is built on the provider's Apps content URI rather
					// than the request URI, and the transaction commits with no row written.
					result =   ContentUris.withAppendedId(IspDatabaseProvider.Apps.CONTENT_URI, _id);
					listener.addUri(result);
					getDatabase().setTransactionSuccessful();
				}else{
					//否则插入新的数据
					long rowId = getDatabase().insert(TABLE_NAME, null,
							values);
					// SQLiteDatabase.insert returns -1 on failure, hence the check; the
					// SQLException thrown is rewrapped by the outer catch.
					if (rowId > 0) {
						result = ContentUris.withAppendedId(uri, rowId);
						listener.addUri(result);
						getDatabase().setTransactionSuccessful();
					}else{
						throw new SQLException("Failed to insert row into " + uri);
					}
					
				}
				DbUtils.closeCursor(cs);
			}else{
				long rowId = getDatabase().insert(TABLE_NAME, null,
						values);
				if (rowId > 0) {
					result = ContentUris.withAppendedId(uri, rowId);
					listener.addUri(result);
					getDatabase().setTransactionSuccessful();
				}else{
					throw new SQLException("Failed to insert row into " + uri);
				}
			}
			
		} catch (Exception e) {

			// Every failure inside the try surfaces as this exception, and endTransaction still
			// runs, rolling back unless setTransactionSuccessful was reached.
			throw new IllegalArgumentException("Unknown URI " + uri);
		} finally {
			getDatabase().endTransaction();
		}
		return result;

	}
	private int deleteapp(Uri uri, String where, String[] whereArgs,SQLiteTransactionColectingListener listener){
		// For apps/7 with where "status=1", the clause becomes _id=7 AND (status=1), so a caller
		// filter can only narrow the single row.
		String id = uri.getPathSegments().get(1);
		StringBuilder select = new StringBuilder();
		select.append("_id=").append(id);
		if (!TextUtils.isEmpty(where)) {
			select.append(" AND (").append(where).append(")");
		}
		
		return	getDatabase().delete(TABLE_NAME, select.toString(), whereArgs);
	}
	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {

		SQLiteTransactionColectingListener listener = new SQLiteTransactionColectingListener(getContext());

		getDatabase().beginTransactionWithListener(listener);
		int count = 0;
		
		try {
		switch (uriMatcher.match(uri)) {

		case APPS:
			// A null where removes every row, as SQLiteDatabase.delete does.
			count = getDatabase().delete(TABLE_NAME, where, whereArgs);
			getDatabase().setTransactionSuccessful();
			break;
		case APP_ID:
			
			count = deleteapp(uri,where,whereArgs,listener);
			getDatabase().setTransactionSuccessful();
			break;

		default:
			// This throws after beginTransaction; the finally block ends the transaction.
			throw new IllegalArgumentException("Unsupported URI: " + uri);

		}

		// The URI is recorded on the listener only when rows were actually removed.
		if (count > 0) {
			listener.addUri(uri);
		}
		} finally {
		getDatabase().endTransaction();
		}

		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteTransactionColectingListener listener = new SQLiteTransactionColectingListener(getContext());
		getDatabase().beginTransactionWithListener(listener);
		int count = 0;
		try {
			switch (uriMatcher.match(uri)) {

			case APPS:
				count = getDatabase().update(TABLE_NAME, values, selection,
						selectionArgs);
				getDatabase().setTransactionSuccessful();
				break;
			case APP_ID:
				String id = uri.getPathSegments().get(1);
				// The row is chosen by the _id from the path alone; the caller's selection is not
				// applied in this case.
				count = getDatabase().update(TABLE_NAME, values, BaseColumns._ID + "=" + id,
						selectionArgs);
				getDatabase().setTransactionSuccessful();
				break;

			default:
				throw new IllegalArgumentException("Unsupported URI: " + uri);

			}
		} catch (Exception e) {
			// Failures, including an unsupported URI, are printed and swallowed, so the caller
			// gets 0 and the transaction rolls back because it was never marked successful.
			e.printStackTrace();
		}
		// Count stays 0 after a failure, so the URI is recorded only when rows changed.
		if (count > 0) {
			listener.addUri(uri);
		}

		getDatabase().endTransaction();
		return count;
	}
}
