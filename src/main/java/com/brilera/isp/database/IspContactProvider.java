/*
 * Serves the friends and userinfos tables under one content authority, with a UriMatcher mapping
 * each table's collection URI and numeric single-row URI to a code that every method switches on.
 * Insert, update and delete each run in a transaction on the shared database with a new
 * SQLiteTransactionColectingListener, add the URIs of changed rows to it, mark success only after
 * the work is done and end the transaction in finally. Insert acts as an upsert keyed on ispid.
 * Deleting friends first deletes their normal threads through the content resolver.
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
import com.brilera.isp.database.IspDatabaseProvider.Friends;
import com.brilera.isp.database.IspDatabaseProvider.Threads;
import com.brilera.isp.database.IspDatabaseProvider.UserInfos;

import java.util.List;

public class IspContactProvider extends ContentProvider {
	private static final String TAG = "IspContactProvider";

	public static final String CONTACTS_TABLE = "friends";

	/**
	 * Match codes: 1 and 2 for friends, 11 and 12 for userinfos.
	 */
	public static final int CONTACTS = 1;

	public static final int CONTACT_ID = 2;

	public static final String USERINFO_TABLE = "userinfos";

	public static final int USERINFOS = 11;

	public static final int USERINFO_ID = 12;

	public static final String[] PROJECTION_DELETE_THREAD_ON_FRIEND_DELETE = new String[] { Friends._ID };

	private static SQLiteDatabase database;

	/**
	 * The static handle is shared by all instances; it is fetched again from the application
	 * whenever it is null or closed.
	 */
	private static SQLiteDatabase getDatabase() {
		if (database == null || !database.isOpen()) {
			database = ISPApplication.getInstance().getCurrentDatabase();
		}

		return database;
	}

	private static final UriMatcher uriMatcher;
	static {
		// Unknown URIs give NO_MATCH, which reaches each default branch and throws; "#" matches
		// only a numeric segment, so "friends/abc" is rejected.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(Friends.AUTHORITY, CONTACTS_TABLE, CONTACTS);
		uriMatcher.addURI(Friends.AUTHORITY, CONTACTS_TABLE + "/#", CONTACT_ID);

		uriMatcher.addURI(Friends.AUTHORITY, USERINFO_TABLE, USERINFOS);
		uriMatcher.addURI(Friends.AUTHORITY, USERINFO_TABLE + "/#", USERINFO_ID);
	}

	@Override
	public boolean onCreate() {

		// Nothing is opened here; getDatabase fetches the database on first use.
		return true;
	}

	private int deleteFriend(Uri uri, String where, String[] selectionArgs,
			SQLiteTransactionColectingListener cl) {
		// For friends/5 with where "sex=1" the clause becomes "_id=5 AND (sex=1)".
		String contactId = uri.getPathSegments().get(1);
		StringBuilder sb = new StringBuilder();
		sb.append(Friends._ID + "=" + contactId);
		if (!TextUtils.isEmpty(where)) {
			sb.append(" AND (" + where + ")");
		}

		String deleteWhere = sb.toString();

		// Must precede the delete: it finds the friends with the same clause, which matches
		// nothing once the rows are gone.
		deleteThreadOnFriendDelete(cl, deleteWhere, selectionArgs);

		return getDatabase().delete(CONTACTS_TABLE, deleteWhere, selectionArgs);
	}

	/**
	 * 删除好友的同时将好友的聊天删除
	 */
	private void deleteThreadOnFriendDelete(
			SQLiteTransactionColectingListener cl, String deleteWhere,
			String[] selectionArgs) {
		// For each matching friend, deletes threads with t_id equal to its _id and type
		// TYPE_NORMAL, e.g. where "t_id=? AND type=102" with args {"9"} for friend 9.
		String groupBy = null;
		// 检索要删除的好友的_id
		Cursor c = getDatabase()
				.query(CONTACTS_TABLE,
						PROJECTION_DELETE_THREAD_ON_FRIEND_DELETE, deleteWhere,
						selectionArgs, groupBy, null, null);

		if (c != null) {
			try {
				if (c.moveToFirst()) {
					long id;
					do {
						id = c.getLong(0);
						String where = Threads.TABLE_ID + "=?" + " AND "
								+ Threads.TYPE + "=" + Threads.TYPE_NORMAL;
						String[] whereArgs = new String[] { String.valueOf(id) };// 这里是好友的_id

						Uri contentUri = Threads.CONTENT_URI;
						// Runs through the content resolver, so the provider owning
						// Threads.CONTENT_URI does the deletion; the URI is added once per friend.
						getContext().getContentResolver().delete(contentUri,
								where, whereArgs);
						cl.addUri(contentUri);
					} while (c.moveToNext());
				}
			} catch (Exception e) {
				// Swallowed, so the caller still deletes the friend rows.
				e.printStackTrace();
			} finally {
				DbUtils.closeCursor(c);
			}
		}
	}

	/**
	 * A null where matches every row, so all friends and all their normal threads are deleted.
	 */
	private int deleteFriends(String where, String[] selectionArgs,
			SQLiteTransactionColectingListener cl) {
		deleteThreadOnFriendDelete(cl, where, selectionArgs);
		return getDatabase().delete(CONTACTS_TABLE, where, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String where, String[] selectionArgs) {
		SQLiteTransactionColectingListener cl = new SQLiteTransactionColectingListener(
				getContext());
		// Begun before the try so finally only ends an existing transaction; without
		// setTransactionSuccessful, as when the default case throws, endTransaction rolls back.
		getDatabase().beginTransactionWithListener(cl);
		int resualt = 0;
		try {
		switch (uriMatcher.match(uri)) {
		case CONTACTS:
			resualt = deleteFriends(where, selectionArgs, cl);
			getDatabase().setTransactionSuccessful();
			break;
		case CONTACT_ID:
			resualt = deleteFriend(uri, where, selectionArgs, cl);
			getDatabase().setTransactionSuccessful();
			break;
		case USERINFOS:
			resualt = getDatabase().delete(USERINFO_TABLE, where, selectionArgs);
			getDatabase().setTransactionSuccessful();
			break;
		case USERINFO_ID:
			// Segment 1 is the id, e.g. "userinfos/12" gives "12", combined with where as in
			// deleteFriend.
			String id = uri.getPathSegments().get(1);
			StringBuilder sb = new StringBuilder();
			sb.append(UserInfos._ID + "=" + id);
			if (!TextUtils.isEmpty(where)) {
				sb.append(" AND (" + where + ")");
			}
			resualt = getDatabase().delete(USERINFO_TABLE,
					sb.toString(), selectionArgs);
			getDatabase().setTransactionSuccessful();
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		// Only a delete that removed rows records the request URI.
		if (resualt > 0) {
			cl.addUri(uri);
		}
		} finally {
			getDatabase().endTransaction();
		}
		return resualt;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteTransactionColectingListener cl = new SQLiteTransactionColectingListener(
				getContext());
		getDatabase().beginTransactionWithListener(cl);
		Uri insertResualtUri = null;
		try {
		switch (uriMatcher.match(uri)) {
		case CONTACTS:
			// A null values becomes a row with empty ispid and nickname, so it still goes through
			// the upsert below.
			if (values == null) {
				// 如果没有值则插入空数据
				values = new ContentValues();
				values.put(Friends.ISP_ID, "");
				values.put(Friends.NAME, "");
			}

			String isp_id = values.getAsString(Friends.ISP_ID);
			// Without an ispid nothing is written, the transaction ends unmarked and null is
			// returned.
			if (isp_id != null) {
				// 此处判断是否已有要插入的数据 如果有 则进行更新
				Cursor contactCursor = null;
				try {
					// A failed lookup leaves the cursor null, which falls through to the insert
					// branch.
					contactCursor = getDatabase().query(
							CONTACTS_TABLE,
							new String[] { Friends._ID },
							Friends.ISP_ID + "=?",
							new String[] { isp_id }, null, null, null);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// An existing ispid updates every row that has it and returns the first match's
				// URI, e.g. friends/8 for row 8, instead of adding a duplicate.
				if (contactCursor != null && contactCursor.moveToFirst()) {
					int updateContactId = contactCursor.getInt(0);
					getDatabase().update(CONTACTS_TABLE, values,
							Friends.ISP_ID + "=?",
							new String[] { isp_id });

					Uri contactUri = ContentUris.withAppendedId(
							Friends.CONTENT_URI, updateContactId);
					cl.addUri(contactUri);
					insertResualtUri = contactUri;
					getDatabase().setTransactionSuccessful();
				} else {
					long id = getDatabase().insert(CONTACTS_TABLE,
							null, values);
					// insert returns -1 on failure; the cursor is closed before throwing, and the
					// unmarked transaction rolls back.
					if (id > 0) {
						Uri contactUri = ContentUris.withAppendedId(
								Friends.CONTENT_URI, id);
						cl.addUri(contactUri);
						insertResualtUri = contactUri;
						getDatabase().setTransactionSuccessful();
					} else {
						DbUtils.closeCursor(contactCursor);
						throw new SQLException("Failed to insert row into "
								+ uri);
					}
				}
				DbUtils.closeCursor(contactCursor);
			}

			break;
		case USERINFOS:
			ContentValues userInfos = null;
			if (values != null) {
				// Works on a copy of the caller's values; the rest mirrors the friends branch
				// against userinfos.
				userInfos = new ContentValues(values);
			} else {
				userInfos = new ContentValues();
				userInfos.put(UserInfos.ISP_ID, "");
				userInfos.put(UserInfos.NAME, "");
			}
			
			String uisp_id = userInfos.getAsString(UserInfos.ISP_ID);
			if (uisp_id != null) {
				Cursor userInfoCursor = null;
				try {
					userInfoCursor = getDatabase().query(USERINFO_TABLE,
							new String[] { UserInfos._ID },
							UserInfos.ISP_ID + "=?", new String[] { uisp_id },
							null, null, null);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (userInfoCursor != null && userInfoCursor.moveToFirst()) {
					int userInfoId = userInfoCursor.getInt(0);
					getDatabase().update(USERINFO_TABLE, userInfos,
							UserInfos.ISP_ID + "=?", new String[] { uisp_id });
					Uri userinfoUri = ContentUris.withAppendedId(
							UserInfos.CONTENT_URI, userInfoId);
					cl.addUri(userinfoUri);
					insertResualtUri = userinfoUri;
					getDatabase().setTransactionSuccessful();
				} else {

					long id = getDatabase().insert(USERINFO_TABLE,
							null, userInfos);
					if (id > 0) {
						Uri userinfoUri = ContentUris.withAppendedId(
								UserInfos.CONTENT_URI, id);
						cl.addUri(userinfoUri);
						insertResualtUri = userinfoUri;
						getDatabase().setTransactionSuccessful();

					} else {
						DbUtils.closeCursor(userInfoCursor);
						throw new SQLException("Failed to insert row into "
								+ uri);
					}
				}
				DbUtils.closeCursor(userInfoCursor);
			}
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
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
		String orderBy = "";
		String tableString = "";
		switch (uriMatcher.match(uri)) {
		case CONTACTS:
			tableString = CONTACTS_TABLE;
			break;
		case CONTACT_ID:
			tableString = CONTACTS_TABLE;
			List<String> segs = uri.getPathSegments();
			// appendWhere adds "_id=<segment>" and SQLiteQueryBuilder ANDs it with the caller's
			// selection.
			qb.appendWhere(Friends._ID + "=" + segs.get(1));
			break;
		case USERINFOS:
			tableString = USERINFO_TABLE;
			break;
		case USERINFO_ID:
			tableString = USERINFO_TABLE;
			List<String> segs2 = uri.getPathSegments();
			qb.appendWhere(UserInfos._ID + "=" + segs2.get(1));
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI:" + uri);
		}

		qb.setTables(tableString);

		if (TextUtils.isEmpty(sortOrder)) {
			// Defaults to "_id" ordering for both tables, since both use the BaseColumns _id name.
			orderBy = Friends._ID;
		} else {
			orderBy = sortOrder;
		}

		// Runs outside any transaction; the caller owns the returned cursor and must close it.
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
		try {
		switch (uriMatcher.match(uri)) {
		case CONTACTS:
			resualt = getDatabase().update(
					CONTACTS_TABLE, values, where, selectionArgs);
			getDatabase().setTransactionSuccessful();
			break;
		case CONTACT_ID:
			// For single-row URIs the caller's where is not used; the row is chosen only by "_id="
			// plus the path id, e.g. friends/5 updates row 5.
			String id = uri.getPathSegments().get(1);
			resualt = getDatabase().update(
					CONTACTS_TABLE, values, Friends._ID + "=" + id,
					selectionArgs);
			getDatabase().setTransactionSuccessful();
			break;
		case USERINFOS:
			resualt = getDatabase().update(
					USERINFO_TABLE, values, where, selectionArgs);
			getDatabase().setTransactionSuccessful();
			break;
		case USERINFO_ID:
			String id2 = uri.getPathSegments().get(1);
			resualt = getDatabase().update(
					USERINFO_TABLE, values, UserInfos._ID + "=" + id2,
					selectionArgs);
			getDatabase().setTransactionSuccessful();

			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		// As in delete, only a change of at least one row records the URI.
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
		// Collection URIs map to the dir type and id URIs to the item type; anything else throws.
		String type = null;
		switch (uriMatcher.match(uri)) {
		case CONTACTS:
			type = Friends.CONTENT_TYPE;
			break;
		case CONTACT_ID:
			type = Friends.CONTENT_ITEM_TYPE;
			break;
		case USERINFOS:
			type = UserInfos.CONTENT_TYPE;
			break;
		case USERINFO_ID:
			type = UserInfos.CONTENT_ITEM_TYPE;
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}

		return type;
	}

}
