/*
 * Serves the members table through a content provider that recognises two URI shapes: the whole
 * table, and one row named by a numeric id. Every write opens a transaction with a listener that
 * collects the URIs it touches. The transaction is marked successful only after the work finishes,
 * so an exception leaves it unmarked when the finally block ends it. Deleting members first
 * removes their type 101 rows from the threads provider. Insert updates the existing row for the
 * same memid and group_id, or adds a new one.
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

import java.util.List;

public class IspMemberProvider extends ContentProvider {

	private static final String TAG = "IspMemberProvider";
	/**
	 * One handle shared by every instance, since it is static; getDatabase fetches it again
	 * whenever it is null or has been closed.
	 */
	private static SQLiteDatabase database;

	private static final UriMatcher uriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);
	public static final int MEMBERS = 1;
	public static final int MEMBER_ID = 2;
	/**
	 * When member is deleted, its thread is to be deleted as well. Retrieve its
	 * id, which is the thread's t_id.
	 */
	public static final String[] PROJECTION_DELETE_THREAD_ON_MEMBER_DELETE = new String[] { "_id" };
	// Members
	public static final String MEMBERS_TABLE = "members";
	
	static {
		// The "#" pattern matches only a numeric last segment, so path segment 1 is always digits
		// in the MEMBER_ID branches that splice it into SQL.
		uriMatcher.addURI("com.isp.provider.ispmembers", "members", MEMBERS);
		uriMatcher.addURI("com.isp.provider.ispmembers", "members/#", MEMBER_ID);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	private static SQLiteDatabase getDatabase() {
		if (database == null || !database.isOpen()) {
			database = ISPApplication.getInstance().getCurrentDatabase();
		}
		return database;
	}

	private int deleteMember(Uri uri, String selection,
			String[] selectionArgs, SQLiteTransactionColectingListener listener) {
		// The caller's selection is wrapped in parentheses so an OR inside it cannot widen the id
		// restriction; id 7 with "a=1 OR b=2" becomes "_id=7 AND (a=1 OR b=2)".
		String contactID = uri.getPathSegments().get(1);

		StringBuilder selectionBuilder = new StringBuilder("_id=")
				.append(contactID);
		if (!TextUtils.isEmpty(selection)) {
			selectionBuilder.append(" AND (").append(selection).append(")");
		}
		selection = selectionBuilder.toString();

		// This must run before the delete below, because it queries the very rows that the delete
		// removes; in the other order it would find nothing.
		deleteThreadOnMemberDelete(listener, selection, selectionArgs);

		return getDatabase().delete(MEMBERS_TABLE, selection, selectionArgs);
	}

	private int deleteMembers(String selection, String[] selectionArgs,
			SQLiteTransactionColectingListener listener) {
		deleteThreadOnMemberDelete(listener, selection, selectionArgs);
		return getDatabase().delete(MEMBERS_TABLE, selection, selectionArgs);
	}

	private void deleteThreadOnMemberDelete(SQLiteTransactionColectingListener listener,
			String selection, String[] selectionArgs) {
		// Uses the same selection and arguments as the following delete, so it visits exactly the
		// member rows about to go.
		Cursor cursor = getDatabase().query(MEMBERS_TABLE,
				PROJECTION_DELETE_THREAD_ON_MEMBER_DELETE, selection,
				selectionArgs, null, null, null);
		if (cursor == null)
			return;
		try {
			if (cursor.moveToFirst()) {
				do {
					long t_id = cursor.getLong(0);
					// threads of type 101 belonging to this member
					String where = "t_id=? AND type=101";
					String[] whereArgs = new String[] { String.valueOf(t_id) };
					Uri uri = IspDatabaseProvider.Threads.CONTENT_URI;
					// Runs through the content resolver, so the threads provider carries out this
					// delete. Any exception in this loop is caught and printed, so the member
					// delete still goes ahead.
					getContext().getContentResolver().delete(uri, where, whereArgs);
					listener.addUri(uri);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DbUtils.closeCursor(cursor);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String table = null;
		switch (uriMatcher.match(uri)) {
		case MEMBERS:
			table = MEMBERS_TABLE;
			break;
		case MEMBER_ID:
			table = MEMBERS_TABLE;
			List<String> pathSegments = uri.getPathSegments();
			// SQLiteQueryBuilder ANDs this appended clause with the caller's selection, so the id
			// always restricts the result.
			qb.appendWhere("_id=" + pathSegments.get(1));
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI:" + uri);
		}
		qb.setTables(table);
		if (TextUtils.isEmpty(sortOrder)) {
			// With no sort order given, rows come back in _id order.
			sortOrder = "_id";
		}

		Cursor c = qb.query(getDatabase(), projection, selection,
				selectionArgs, null, null, sortOrder);

		return c;
	}

	@Override
	public String getType(Uri uri) {
		String result = null;
		switch (uriMatcher.match(uri)) {
		case MEMBERS:
			result = "vnd.isp.cursor.dir/members";
			break;
		case MEMBER_ID:
			result = "vnd.isp.cursor.item/members";
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		
		return result;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		SQLiteTransactionColectingListener listener = new SQLiteTransactionColectingListener(getContext());
		getDatabase().beginTransactionWithListener(listener);
		try {
		
		Uri result = null;
		ContentValues values;
		if (initialValues != null) {
			values = initialValues;
		} else {
			// A null argument still produces values with an empty memid, which sends it down the
			// lookup and insert path below.
			values = new ContentValues();
			values.put("memid", "");
			values.put("nickname", "");
		}

		String memberid = values.getAsString("memid");
		String groupid = values.getAsString("group_id");
		// Without a memid no write happens: null is returned and the transaction ends without
		// being marked successful.
		if (memberid != null) {
			Cursor cursor = null;
			// A failing lookup is swallowed and leaves cursor null, which falls through to a plain
			// insert.
			try {
				cursor = getDatabase().query(MEMBERS_TABLE,
						new String[] { "_id" },
						"memid=? AND group_id=?",
						new String[] { memberid, groupid }, null, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// update the member if already in the group, otherwise insert it
			if (cursor != null && cursor.moveToFirst()) {
				int _id = cursor.getInt(0);
				// The update uses all the supplied values and targets only the row that was found.
				getDatabase().update(MEMBERS_TABLE, values, "_id="
						+ _id, null);
				result = ContentUris.withAppendedId(IspDatabaseProvider.Members.CONTENT_URI,
						_id);
				listener.addUri(result);
				getDatabase().setTransactionSuccessful();
				
			} else {
				long rowId = getDatabase()
						.insert(MEMBERS_TABLE, null, values);

				// SQLiteDatabase.insert returns -1 on failure; throwing before
				// setTransactionSuccessful means the finally block ends an unmarked transaction.
				if (rowId <= 0) {
					DbUtils.closeCursor(cursor);
					throw new SQLException("Failed to insert row into " + uri);
				}
				result = ContentUris.withAppendedId(
						IspDatabaseProvider.Members.CONTENT_URI, rowId);
				listener.addUri(result);
				getDatabase().setTransactionSuccessful();
			}
			DbUtils.closeCursor(cursor);
		}
		return result;
		} finally {
			getDatabase().endTransaction();
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteTransactionColectingListener listener = new SQLiteTransactionColectingListener(getContext());
		getDatabase().beginTransactionWithListener(listener);
		// Stays 0 until a delete succeeds; the default case throws before any URI is recorded.
		int count = 0;
		try {
		switch (uriMatcher.match(uri)) {
		case MEMBERS:
			count = deleteMembers(selection, selectionArgs, listener);
			getDatabase().setTransactionSuccessful();
			break;
		case MEMBER_ID:
			count = deleteMember(uri, selection, selectionArgs, listener);
			getDatabase().setTransactionSuccessful();
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}

		// The requested URI is recorded only when rows actually changed; the thread URIs were
		// already recorded during the deletes.
		if (count > 0) {
			listener.addUri(uri);
		}
		} finally {
			getDatabase().endTransaction();
		}

		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		SQLiteTransactionColectingListener listener = new SQLiteTransactionColectingListener(getContext());
		getDatabase().beginTransactionWithListener(listener);
		
		int count = 0;
		try {
		switch (uriMatcher.match(uri)) {
		case MEMBERS:
			count = getDatabase().update(MEMBERS_TABLE, values,
					where, whereArgs);
			getDatabase().setTransactionSuccessful();
			break;
		case MEMBER_ID:
			// Same numeric segment as in deleteMember, guaranteed by the "#" pattern.
			String contactID = uri.getPathSegments().get(1);
			// The id taken from the path is ANDed in front of any caller where clause.
			count = getDatabase().update(MEMBERS_TABLE, values,
					"_id=" + contactID + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")"), whereArgs);
			getDatabase().setTransactionSuccessful();
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}

		if (count > 0) {
			listener.addUri(uri);
		}
		} finally {
			// Runs on both the success path and the exception path, so the transaction opened
			// above is always ended.
			getDatabase().endTransaction();
		}
		return count;
	}
}
