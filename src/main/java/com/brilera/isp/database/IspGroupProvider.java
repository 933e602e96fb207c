/*
 * Exposes the groups table through a content provider: the groups path addresses the whole table
 * and groups/<number> a single row by _id. Every write runs in a transaction on a database fetched
 * from ISPApplication and cached in a static field, with a SQLiteTransactionColectingListener
 * given the URIs that changed. Deleting groups first deletes the group threads tied to each
 * matching row through the content resolver, then deletes the rows themselves.
 */
package com.brilera.isp.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.brilera.isp.ISPApplication;
import com.brilera.isp.database.IspDatabaseProvider.Groups;
import com.brilera.isp.database.IspDatabaseProvider.Threads;

import java.util.List;

/**
 * Serves IspDatabaseProvider.Groups (authority com.isp.provider.ispgroups) from IspHelper's groups
 * table. Callers look a group up by grid before inserting it, so insert always adds a row.
 */
public class IspGroupProvider extends ContentProvider {
	private static final String TAG = "IspGroupProvider";

	public static final String GROUPS_TABLE = "groups";

	public static final int GROUPS = 1;

	public static final int GROUP_ID = 2;

	public static final String[] PROJECTION_DELETE_THREAD_ON_GROUP_DELETE = new String[] { Groups._ID };

	/**
	 * Shared by all calls; reloaded from ISPApplication when it is null or no longer open, so a
	 * closed handle is not reused.
	 */
	private static SQLiteDatabase database;

	private static SQLiteDatabase getDatabase() {
		if (database == null || !database.isOpen()) {
			database = ISPApplication.getInstance().getCurrentDatabase();
		}

		return database;
	}

	private static final UriMatcher uriMatcher;
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// The # wildcard matches only digits, so a GROUP_ID URI's second segment is always a
		// number when it is spliced into SQL.
		uriMatcher.addURI(Groups.AUTHORITY, GROUPS_TABLE, GROUPS);
		uriMatcher.addURI(Groups.AUTHORITY, GROUPS_TABLE + "/#", GROUP_ID);
	}

	@Override
	public boolean onCreate() {

		return true;
	}

	/**
	 * Builds the id condition for groups/N and ANDs the caller's where inside parentheses; e.g.
	 * groups/7 with where "grtype=1" gives Groups._ID=7 AND (grtype=1).
	 */
	private String whereWithId(Uri uri, String where) {
		StringBuilder sb = new StringBuilder();
		sb.append(Groups._ID + "=" + uri.getPathSegments().get(1));
		if (!TextUtils.isEmpty(where)) {
			sb.append(" AND (" + where + ")");
		}
		return sb.toString();
	}

	/**
	 * 删除群组的同时将群聊删除
	 */
	private void deleteThreadOnGroupDelete(
			SQLiteTransactionColectingListener cl, String deleteWhere,
			String[] selectionArgs) {
		Cursor c = getDatabase().query(GROUPS_TABLE,
				PROJECTION_DELETE_THREAD_ON_GROUP_DELETE, deleteWhere,
				selectionArgs, null, null, null);

		if (c != null) {
			try {
				if (c.moveToFirst()) {
					do {
						// Only threads marked as group threads are removed; a thread of another
						// type pointing at the same id is left alone.
						String where = Threads.TABLE_ID + "=?" + " AND "
								+ Threads.TYPE + "=" + Threads.TYPE_GROUP;
						String[] whereArgs = new String[] { String.valueOf(c.getLong(0)) };// 这里是群组的_id

						Uri contentUri = Threads.CONTENT_URI;
						getContext().getContentResolver().delete(contentUri,
								where, whereArgs);
						cl.addUri(contentUri);
					} while (c.moveToNext());
				}
			} catch (Exception e) {
				// A failure is printed and swallowed, so the group rows are still deleted even if
				// removing their threads fails.
				e.printStackTrace();
			} finally {
				DbUtils.closeCursor(c);
			}
		}
	}

	@Override
	public int delete(Uri uri, String where, String[] selectionArgs) {
		SQLiteTransactionColectingListener cl = new SQLiteTransactionColectingListener(
				getContext());
		getDatabase().beginTransactionWithListener(cl);
		int resualt = 0;
		switch (uriMatcher.match(uri)) {
		case GROUPS:
			break;
		case GROUP_ID:
			where = whereWithId(uri, where);
			break;
		default:
			// The transaction was already begun, so it is ended before throwing instead of being
			// left open.
			getDatabase().endTransaction();
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		// Threads go first, because once the group rows are gone the query in
		// deleteThreadOnGroupDelete would find no ids.
		deleteThreadOnGroupDelete(cl, where, selectionArgs);
		// With the GROUPS URI and a null where, this removes every group.
		resualt = getDatabase().delete(GROUPS_TABLE, where, selectionArgs);
		getDatabase().setTransactionSuccessful();
		if (resualt > 0) {
			cl.addUri(uri);
		}
		getDatabase().endTransaction();
		return resualt;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (uriMatcher.match(uri) != GROUPS) {
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		SQLiteTransactionColectingListener cl = new SQLiteTransactionColectingListener(
				getContext());
		getDatabase().beginTransactionWithListener(cl);
		Uri insertResualtUri = null;
		try {
			long id = getDatabase().insert(GROUPS_TABLE, null, values);
			// SQLiteDatabase.insert returns -1 on failure; throwing skips
			// setTransactionSuccessful, so endTransaction in finally rolls back.
			if (id > 0) {
				insertResualtUri = ContentUris.withAppendedId(Groups.CONTENT_URI, id);
				cl.addUri(insertResualtUri);
				getDatabase().setTransactionSuccessful();
			} else {
				throw new SQLException("Failed to insert row into " + uri);
			}
		} finally {
			getDatabase().endTransaction();
		}
		return insertResualtUri;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		switch (uriMatcher.match(uri)) {
		case GROUPS:
			break;
		case GROUP_ID:
			List<String> segs = uri.getPathSegments();
			// SQLiteQueryBuilder ANDs this condition with the caller's selection.
			qb.appendWhere(Groups._ID + "=" + segs.get(1));
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI:" + uri);
		}

		qb.setTables(GROUPS_TABLE);

		// Rows come back in _id order unless the caller names a sort.
		String orderBy = TextUtils.isEmpty(sortOrder) ? Groups._ID : sortOrder;

		Cursor c = qb.query(getDatabase(), projection, selection,
				selectionArgs, null, null, orderBy);
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] selectionArgs) {
		SQLiteTransactionColectingListener cl = new SQLiteTransactionColectingListener(
				getContext());
		getDatabase().beginTransactionWithListener(cl);
		int resualt = 0;
		switch (uriMatcher.match(uri)) {
		case GROUPS:
			break;
		case GROUP_ID:
			where = whereWithId(uri, where);
			break;
		default:
			getDatabase().endTransaction();
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		try {
			resualt = getDatabase().update(GROUPS_TABLE, values, where, selectionArgs);
			getDatabase().setTransactionSuccessful();
			// Only a change that touched at least one row is recorded with the listener.
			if (resualt > 0) {
				cl.addUri(uri);
			}
		} finally {
			getDatabase().endTransaction();
		}
		return resualt;
	}

	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
		case GROUPS:
			return Groups.CONTENT_TYPE;
		case GROUP_ID:
			return Groups.CONTENT_ITEM_TYPE;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
	}

}
