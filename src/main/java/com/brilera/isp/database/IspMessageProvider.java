/*
 * Exposes the messages and threads tables through one content provider: the messages and threads
 * paths address a whole table, and messages/<number> and threads/<number> one row by _id. tableOf
 * picks the table and whereOf narrows a single-row URI, so delete, update and query share one path
 * for all four URI forms. Each write runs in a transaction on a statically cached database from
 * ISPApplication and hands the changed URIs to a SQLiteTransactionColectingListener.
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
import com.brilera.isp.database.IspDatabaseProvider.Messages;
import com.brilera.isp.database.IspDatabaseProvider.Threads;

/**
 * Serves IspDatabaseProvider.Messages and Threads (authority com.isp.provider.messages) from
 * IspHelper's messages and threads tables. IspHelper's triggers keep a thread's snippet, read flag
 * and message count, so every change here is also announced on the other table's URI.
 */
public class IspMessageProvider extends ContentProvider {
	private static final String TAG = "IspMessageProvider";

	public static final String MESSAGES_TABLE = "messages";

	public static final int MESSAGES = 1;

	public static final int MESSAGE_ID = 2;

	public static final String THREADS_TABLE = "threads";

	public static final int THREADS = 11;

	public static final int THREAD_ID = 12;

	private static SQLiteDatabase database;

	/**
	 * Reloaded from ISPApplication when null or closed; every call shares the same handle.
	 */
	private static SQLiteDatabase getDatabase() {
		if (database == null || !database.isOpen()) {
			database = ISPApplication.getInstance().getCurrentDatabase();
		}

		return database;
	}

	private static final UriMatcher uriMatcher;
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(Messages.AUTHORITY, MESSAGES_TABLE, MESSAGES);
		uriMatcher.addURI(Messages.AUTHORITY, MESSAGES_TABLE + "/#", MESSAGE_ID);

		uriMatcher.addURI(Messages.AUTHORITY, THREADS_TABLE, THREADS);
		// # matches digits only, so the id segment is always numeric when whereOf or query splices
		// it into SQL.
		uriMatcher.addURI(Messages.AUTHORITY, THREADS_TABLE + "/#", THREAD_ID);
	}

	@Override
	public boolean onCreate() {

		return true;
	}

	private static String tableOf(Uri uri) {
		// Unknown URIs throw here, before any caller has begun a transaction.
		switch (uriMatcher.match(uri)) {
		case MESSAGES:
		case MESSAGE_ID:
			return MESSAGES_TABLE;
		case THREADS:
		case THREAD_ID:
			return THREADS_TABLE;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
	}

	/**
	 * 带_id的uri只作用于这一行
	 */
	private static String whereOf(Uri uri, String where) {
		int match = uriMatcher.match(uri);
		if (match != MESSAGE_ID && match != THREAD_ID) {
			return where;
		}
		StringBuilder sb = new StringBuilder();
		// Messages._ID is used for thread rows too, so it has to name the key column both tables
		// share; e.g. threads/4 with where "display=1" gives Messages._ID=4 AND (display=1).
		sb.append(Messages._ID + "=" + uri.getPathSegments().get(1));
		if (!TextUtils.isEmpty(where)) {
			sb.append(" AND (" + where + ")");
		}
		return sb.toString();
	}

	/**
	 * 消息和会话相互更新，两边都通知
	 */
	private static void addBothUris(SQLiteTransactionColectingListener cl, Uri uri) {
		// The item URI is added alongside both collection URIs, so a change made through a single
		// message URI still reaches observers of threads.
		cl.addUri(uri);
		cl.addUri(Messages.CONTENT_URI);
		cl.addUri(Threads.CONTENT_URI);
	}

	@Override
	public int delete(Uri uri, String where, String[] selectionArgs) {
		String table = tableOf(uri);
		SQLiteTransactionColectingListener cl = new SQLiteTransactionColectingListener(
				getContext());
		getDatabase().beginTransactionWithListener(cl);
		int resualt = 0;
		try {
			// Deleting messages fires the trigger that recomputes their thread; deleting a thread
			// fires the trigger that removes its messages.
			resualt = getDatabase().delete(table, whereOf(uri, where), selectionArgs);
			getDatabase().setTransactionSuccessful();
			// Nothing is added when no row matched, so an empty delete produces no URIs.
			if (resualt > 0) {
				addBothUris(cl, uri);
			}
		} finally {
			getDatabase().endTransaction();
		}
		return resualt;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = uriMatcher.match(uri);
		// Inserts go only to the collection URIs; an item URI is rejected.
		if (match != MESSAGES && match != THREADS) {
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		String table = tableOf(uri);
		SQLiteTransactionColectingListener cl = new SQLiteTransactionColectingListener(
				getContext());
		getDatabase().beginTransactionWithListener(cl);
		Uri insertResualtUri = null;
		try {
			long id = getDatabase().insert(table, null, values);
			if (id > 0) {
				insertResualtUri = ContentUris.withAppendedId(
						match == MESSAGES ? Messages.CONTENT_URI : Threads.CONTENT_URI, id);
				addBothUris(cl, insertResualtUri);
				getDatabase().setTransactionSuccessful();
			} else {
				// insert returns -1 on failure; the throw skips setTransactionSuccessful, so the
				// finally block rolls the transaction back.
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
		qb.setTables(tableOf(uri));
		int match = uriMatcher.match(uri);
		if (match == MESSAGE_ID || match == THREAD_ID) {
			// SQLiteQueryBuilder ANDs this id condition with the caller's selection.
			qb.appendWhere(Messages._ID + "=" + uri.getPathSegments().get(1));
		}

		// The default order is by _id, which is insertion order for both tables since _id
		// autoincrements.
		String orderBy = TextUtils.isEmpty(sortOrder) ? Messages._ID : sortOrder;

		Cursor c = qb.query(getDatabase(), projection, selection,
				selectionArgs, null, null, orderBy);
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] selectionArgs) {
		String table = tableOf(uri);
		SQLiteTransactionColectingListener cl = new SQLiteTransactionColectingListener(
				getContext());
		getDatabase().beginTransactionWithListener(cl);
		int resualt = 0;
		try {
			// Changing a message's read, body or thread_id fires the update trigger for the
			// affected threads.
			resualt = getDatabase().update(table, values, whereOf(uri, where), selectionArgs);
			getDatabase().setTransactionSuccessful();
			if (resualt > 0) {
				addBothUris(cl, uri);
			}
		} finally {
			getDatabase().endTransaction();
		}
		return resualt;
	}

	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
		case MESSAGES:
			return Messages.CONTENT_TYPE;
		case MESSAGE_ID:
			return Messages.CONTENT_ITEM_TYPE;
		case THREADS:
			return Threads.CONTENT_TYPE;
		case THREAD_ID:
			return Threads.CONTENT_ITEM_TYPE;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
	}

}
