/*
 * Static helpers that translate between the app's local tables, reached through
 * IspDatabaseProvider content URIs, and the identifiers used in messaging. A thread row holds a
 * t_id and a type code: 100 resolves t_id against Groups, 101 against Members and 102 against
 * Friends, and the dispatch methods switch on that code to reach the per-table lookups below.
 * Single-value lookups read only the first matching row, close the cursor through
 * DbUtils.closeCursor, and fall back to a default such as -1, null or "01" when no row matches.
 * Most of them catch and print query exceptions instead of throwing. A few methods insert group
 * and member rows, or map app codes to name resources and format app web URLs.
 */
package com.brilera.isp.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.brilera.isp.ISPApplication;
import com.brilera.isp.R;
import com.brilera.isp.controller.dao.GroupMemberInfo;
import com.brilera.isp.controller.dao.ViewDepartmentInfo;
import com.brilera.isp.database.DbUtils;
import com.brilera.isp.database.IspDatabaseProvider;
import com.brilera.isp.messages.GroupInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @ClassName: ISPDbUtils 
 * @Description: The database tool class
 */
public final class ISPDbUtils {
	/**
	 * Parallel to APP_NUM by index, so a type from getTypeByAppid selects the app name resource
	 * here. The first and last entries use the same resource.
	 */
	public static final int[] APP_NAMES = new int[] { R.string.appname_publish,
			R.string.appname_score, R.string.appname_vote, R.string.appname_act,
			R.string.appname_work, R.string.appname_consult,R.string.appname_publish };
	/**
	 * Seven app numbers. The position of a match is the type code that getTypeByAppid returns.
	 */
	public static final String[] APP_NUM = new String[] {"0000206", "0000207", "0000209",
			"0000210", "0000201", "0000208", "0000215" };
	
	/**
	 * Eight marks matched by getTypeByAppmark. "xygg" sits at indexes 0 and 1, and the scan stops
	 * at the first match, so that mark always yields 0.
	 */
	public static final String[] APP_MARK = new String[] {"xygg", "xygg", "xxcj",
		"kcb", "zygl", "zytz", "jyzx", "dzda"};
	
	@Deprecated
	public static int getTypeByAppid(String appid) {
		int type = -1;
		int len = APP_NUM.length;
		for (int i = 0; i < len; i++) {
			if (APP_NUM[i].equals(appid)) {
				type = i;
				break;
			}
		}
		return type;
	}
	
	/**
	 * Same scan over APP_MARK. An unknown or null mark returns -1.
	 */
	public static int getTypeByAppmark(String appmark) {
		int type = -1;
		int len = APP_MARK.length;
		for (int i = 0; i < len; i++) {
			if (APP_MARK[i].equals(appmark)) {
				type = i;
				break;
			}
		}
		return type;
	}
	
	/**
	 * type must lie between 0 and 6. Passing -1 from a failed lookup throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static int getAppnameRid(int type) {
		return APP_NAMES[type];
	}

	/**
	 * The url is expected to already contain a query string, since the template only appends
	 * parameters with "&". No value is URL-encoded. For example, ("a?x=1", "u1", "t9") gives
	 * "a?x=1&param=u1&token=t9&tag=1".
	 */
	private static final String APPURL = "%1$s&param=%2$s&token=%3$s&tag=1";

	/**
	 * @Method: formatAppurl
	 * @Description:Format the URL that goes to the web pages
	 * @param url
	 * @param ispid
	 * @param token
	 * @return
	 */
	public static String formatAppurl(String url,String ispid,String token) {
		return String.format(APPURL, url, ispid, token);
	}

	/**
	 * @Method: queryForRawContactId
	 * @Description: Search phone book contacts, according to contact_id look for raw id
	 * @param contactsId
	 * @return
	 */
	public static long queryForRawContactId(long contactsId) {
		// Stays -1 when the contact has no raw contact rows or the query returns null.
		long id = -1;
		// Build query conditions get or raw_contact_id
		final Uri uri = ContactsContract.RawContacts.CONTENT_URI;
		String[] columns = new String[] { ContactsContract.RawContacts._ID };
		// The contact id is a long, so concatenating it into the selection needs no quoting or
		// bound argument.
		String selection = ContactsContract.RawContacts.CONTACT_ID + "=" + contactsId;
		// Queries the system contacts provider through the application instance rather than a
		// passed Context. Query exceptions are not caught here and reach the caller. An aggregated
		// contact can have several raw contacts, and only the first row's id is read.
		Cursor cursor = ISPApplication.getInstance().getContentResolver()
				.query(uri, columns, selection, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			id = cursor.getLong(0);
		}
		DbUtils.closeCursor(cursor);
		return id;
	}

	public static String getHeadimageByTid(Context context, int tid, int type) {
		// Type 101 reads the Members table and 102 the Friends table. Any other type, including
		// groups (100), keeps the default avatar code "01".
		String headimage = "01";
		switch (type) {
		case 101:
			headimage = getHeadImageFromMid(context,tid);
			break;
		case 102:
			headimage = getHeadImageFromId(context,tid);
			break;
		default:
			break;
		}
		return headimage;
	}
	
	/**
	 * For a friend (102), the stored bare id is qualified with "@" plus the IM domain to form a
	 * full JID. If the friend row is missing, getIspidByContactId returns null and this method
	 * returns null. Members (101) already store the full memid.
	 */
	public static String getJidByTid(Context context,int tid, int type) {
		String ispid = null;
		switch (type) {
		case 101:
			ispid = getMidByTid(context,tid);
			break;
		case 102:
			ispid = getIspidByContactId(context,tid);
			if (ispid != null) {
				ispid = ispid.concat(
						"@").concat(ISPApplication.getInstance().getImdomain());
			}
			break;
		// Groups store their full grid, so it is returned unchanged.
		case 100:
			ispid = getGridByGroupId(context,tid);
			break;
		default:
			break;
		}
		return ispid;
	}


	public static String getNameByTid(Context context,int tid, int type) {
		String name = null;
		switch (type) {
		case 101:
			name = getMemnameByTid(context,tid);
			break;
		case 102:
			name = getContactNameFromId(context, tid);
			break;
		case 100:
			name = getGroupNameFromId(context,tid);
			break;
		default:
			break;
		}
		return name;
	}

	/**
	 * Resolves a thread row id to its conversation identifier in two steps: read the thread's t_id
	 * and type, then dispatch through getJidByTid.
	 */
	public static String getIspidByThreadId(Context context, int threadid) {
		Uri baseUri = IspDatabaseProvider.Threads.CONTENT_URI;
		Uri newUri = Uri.withAppendedPath(baseUri, String.valueOf(threadid));
		String[] columns = {
			"t_id",
			"type"
		};
		Cursor cursor = null;
		String ispid = null;
		// If the thread row is missing or the query fails, tid stays -1 and type stays 0. Type 0
		// falls to the default branch of getJidByTid, so the result is null.
		int tid = -1;
		int type = 0;
		try {
			cursor = context.getContentResolver().query(newUri, columns, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				tid = cursor.getInt(0);
				type = cursor.getInt(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DbUtils.closeCursor(cursor);
		}
		ispid = getJidByTid(context, tid,type);
		return ispid;
	}

	public static int getTidByJid(Context mContext,String ispid, int type) {
		int tid = -1;
		switch (type) {
		case 101:
			tid = getMemberIdByMid(mContext,ispid);
			break;
		case 102:
			tid = getContactIdByIspid(mContext,ispid);
			break;
		case 100:
			tid = getGroupidByGrid(mContext,ispid);
			break;
		default:
			break;
		}
		return tid;
	}

	/**
	 * Threads are keyed by the (t_id, type) pair, both passed as bound arguments. For example,
	 * member row 5 of type 101 matches t_id=5 AND type=101. Returns the thread _id, or -1.
	 */
	public static int getThreadIdByTid(Context context, int tid, int type) {
		Uri baseUri = IspDatabaseProvider.Threads.CONTENT_URI;
		String[] columns = {"_id"};
		int id = -1;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(baseUri, columns, "t_id=? AND " +
					"type=?", new String[] {
				String.valueOf(tid),String.valueOf(type)
			}, null);
			if (cursor != null && cursor.moveToFirst()) {
				id = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DbUtils.closeCursor(cursor);
		}
		return id;
	}

	/**
	 * Returns the stored t_id of the thread, or -1 when the row is missing or the query throws.
	 * The finally block still closes the cursor after the early return inside try.
	 */
	public static int getTidByThreadId(Context context, int threadid) {
		Uri baseUri = IspDatabaseProvider.Threads.CONTENT_URI;
		Uri newUri = Uri.withAppendedPath(baseUri, String.valueOf(threadid));
		String[] columns = { "t_id" };
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(newUri, columns, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndex("t_id");
				return cursor.getInt(columnIndex);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DbUtils.closeCursor(cursor);
		}
		return -1;
	}

	/**
	 * @Method: queryOnlineIds
	 * @Description:query all online member id
	 * @param context
	 * @return
	 */
	public static ArrayList<String> queryOnlineIds(Context context) {
		// Only friend rows flagged online=1 are read. The ids are returned bare, without the
		// "@domain" suffix that loadIspids adds.
		Uri baseUri = IspDatabaseProvider.Friends.CONTENT_URI;
		String[] columns = { "ispid" };
		String selection = "online=1";
		Cursor cursor = null;
		ArrayList<String> localIds = new ArrayList<String>();
		try {
			cursor = context.getContentResolver().query(baseUri, columns, selection,
					null, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					String ispid = cursor.getString(0);
					localIds.add(ispid);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DbUtils.closeCursor(cursor);
		}
		return localIds;
	}

	/**
	 * Reads the friend nickname by the row _id appended to the URI. Returns null when the row is
	 * missing.
	 */
	private static String getContactNameFromId(Context context, int id) {
		Uri baseUri = IspDatabaseProvider.Friends.CONTENT_URI;
		Uri newUri = Uri.withAppendedPath(baseUri, String.valueOf(id));
		String[] columns = { "nickname" };
		Cursor cursor = null;
		String name = null;
		try {
			cursor = context.getContentResolver().query(newUri, columns, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndex("nickname");
				name = cursor.getString(columnIndex);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DbUtils.closeCursor(cursor);
		}
		return name;
	}

	/**
	 * Returns every friend's id qualified as a full identifier; for example, "u1" with domain "d"
	 * gives "u1@d". Exceptions are not caught here.
	 */
	public static ArrayList<String> loadIspids(Context context) {
		Uri baseUri = IspDatabaseProvider.Friends.CONTENT_URI;
		String[] columns = { "ispid" };
		String imdomain = ISPApplication.getInstance().getImdomain();
		ArrayList<String> localIds = new ArrayList<String>();
		Cursor cursor = context.getContentResolver().query(baseUri, columns, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				// Each stored ispid must be non-null at this point, because concat is called on
				// it.
				String ispid = cursor.getString(0).concat("@").concat(imdomain);
				localIds.add(ispid);
			} while (cursor.moveToNext());
		}
		DbUtils.closeCursor(cursor);
		return localIds;
	}

	/**
	 * @Method: initLocalIspids
	 * @Description:init local user ids and the corresponding department id
	 * @param context
	 * @return
	 */
	public static HashMap<String, String> initLocalIspids(Context context) {
		// Maps each friend ispid to its group_id across the whole Friends table.
		Uri baseUri = IspDatabaseProvider.Friends.CONTENT_URI;
		String[] columns = { "ispid", "group_id" };
		HashMap<String, String> localIds = new HashMap<String, String>();
		Cursor cursor = context.getContentResolver().query(baseUri, columns, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				String ispid = cursor.getString(0);
				// Rows without an ispid are skipped, and a null group_id is stored as "" so every
				// map value is non-null. If an ispid appears on two rows, the later row's group_id
				// replaces the earlier one.
				if (ispid != null) {
					String groupid = cursor.getString(1);
					if (groupid == null) {
						groupid = "";
					}
					localIds.put(ispid, groupid);
				}
			} while (cursor.moveToNext());
		}
		DbUtils.closeCursor(cursor);
		return localIds;
	}

	/**
	 * Looks up a friend's row _id from a bare or domain-qualified id. Returns -1 if no row
	 * matches.
	 */
	private static int getContactIdByIspid(Context context, String istpid) {
		Uri baseUri = IspDatabaseProvider.Friends.CONTENT_URI;
		// contact id
		int id = -1;
		String[] columns = { "_id" };
		Cursor cursor = null;
		String ispid = istpid;
		// amended for XMPP protocol ispid contains "@" situation,
		// to intercept the character "@" forward
		if (ispid.indexOf("@") > 0) {
			String[] ispids = ispid.split("@");
			ispid = ispids[0];
		}
		try {
			cursor = context.getContentResolver().query(baseUri, columns,
					"ispid=?", new String[] { ispid }, null);
			if (cursor != null && cursor.moveToFirst()) {
				id = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DbUtils.closeCursor(cursor);
		}
		return id;
	}

	/**
	 * Avatar codes are normalised to at least two characters. Null or empty becomes "01", a single
	 * character gets a leading zero ("7" gives "07"), and longer values pass unchanged. A missing
	 * row or a query exception also yields "01".
	 */
	private static String getHeadImageFromId(Context context, int id) {
		Uri baseUri = IspDatabaseProvider.Friends.CONTENT_URI;
		Uri newUri = Uri.withAppendedPath(baseUri, String.valueOf(id));
		String[] columns = { "headimage" };
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(newUri, columns, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndex("headimage");
				String headimage = cursor.getString(columnIndex);
				if(headimage == null || headimage.length() == 0){
					headimage = "01";
				}
				if(headimage.length() == 1){
					headimage = "0" + headimage;
				}
				return headimage;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DbUtils.closeCursor(cursor);
		}
		return "01";
	}

	/**
	 * @param context
	 * @param ispid
	 * @return
	 */
	public static String getHeadImageFromIspid(Context context, String ispid) {
		// headimage
		Uri baseUri = IspDatabaseProvider.Friends.CONTENT_URI;
		// Applies the same normalisation as getHeadImageFromId, but finds the friend by ispid
		// instead of row _id.
		String[] columns = { "headimage" };
		String id = ispid;
		// amended for XMPP protocol ispid contains "@" situation,
		// to intercept the character "@" forward
		if (ispid.indexOf("@") >= 0) {
			String[] ispids = ispid.split("@");
			id = ispids[0];
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(baseUri, columns,
					"ispid=?", new String[] { id }, null);
			if (cursor != null && cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndex("headimage");
				String headimage = cursor.getString(columnIndex);
				if(headimage == null || headimage.length() == 0){
					headimage = "01";
				}
				if(headimage.length() == 1){
					headimage = "0" + headimage;
				}
				return headimage;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DbUtils.closeCursor(cursor);
		}
		return "01";
	}

	/**
	 * Returns the friend's nickname, or the caller's original argument with its domain still
	 * attached when no friend row matches or the query fails.
	 */
	public static String getContactNameFromIspid(Context context, String ispid) {
		// Name
		Uri baseUri = IspDatabaseProvider.Friends.CONTENT_URI;
		String[] columns = { "nickname" };
		String id = ispid;
		// amended for XMPP protocol ispid contains "@" situation,
		// to intercept the character "@" forward
		if (ispid.indexOf("@") >= 0) {
			String[] ispids = ispid.split("@");
			 id = ispids[0];
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(baseUri, columns,
					"ispid=?", new String[] { id }, null);
			if (cursor != null && cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndex("nickname");
				return cursor.getString(columnIndex);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DbUtils.closeCursor(cursor);
		}
		return ispid;
	}

	/**
	 * @Method: getIspidByContactId
	 * @Description:from the contact id for contact user id
	 * @param context
	 * @param personid
	 * @return
	 */
	private static String getIspidByContactId(Context context,int personid) {
		// Reads the bare ispid of a friend row. getJidByTid is what appends the domain.
		Uri baseUri = IspDatabaseProvider.Friends.CONTENT_URI;
		String person = null;
		Uri newUri = Uri.withAppendedPath(baseUri, String.valueOf(personid));
		String[] columns = { "ispid" };
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(newUri, columns, null,
					null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndex("ispid");
				person = cursor.getString(columnIndex);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DbUtils.closeCursor(cursor);
		}
		return person;
	}

	/**
	 * Returns the group display name by group row _id, or null if the row is missing.
	 */
	private static String getGroupNameFromId(Context context, int id) {
		Uri baseUri = IspDatabaseProvider.Groups.CONTENT_URI;
		Uri newUri = Uri.withAppendedPath(baseUri, String.valueOf(id));
		String[] columns = { "grname" };
		Cursor cursor = null;
		String name = null;
		try {
			cursor = context.getContentResolver().query(newUri, columns, null, null,
					null);
			if (cursor != null && cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndex("grname");
				name = cursor.getString(columnIndex);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DbUtils.closeCursor(cursor);
		}
		return name;
	}

	/**
	 * Returns the group grid by row _id. getJidByTid uses it for type 100.
	 */
	private static String getGridByGroupId(Context context, int groupid) {
		Uri baseUri = IspDatabaseProvider.Groups.CONTENT_URI;
		Uri newUri = Uri.withAppendedPath(baseUri, String.valueOf(groupid));
		Cursor cursor = null;
		String[] columns = { "grid" };
		String grid = null;
		try {
			cursor = context.getContentResolver().query(newUri, columns, null, null,
					null);
			if (cursor != null && cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndex("grid");
				grid = cursor.getString(columnIndex);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DbUtils.closeCursor(cursor);
		}
		return grid;
	}

	/**
	 * @Method: getDepartmentId
	 * @Description: inserted into the database according to the department id,
	 * what if there is are department data extract department id, or insert this department data.
	 * @param info
	 * @param mContext
	 * @return
	 */
	public static String getDepartmentId(ViewDepartmentInfo info,Context mContext) {
		// Department groups are stored with grid "sys" plus the department id, so department 12
		// becomes grid "sys12", with grtype 1000. If such a row exists its _id is returned;
		// otherwise a row is inserted.
		Cursor cursor = null;
		String systemgroupid = null;
		ContentValues values = null;
		String[] columns={"_id"};
		try {
			cursor = mContext.getContentResolver().query(IspDatabaseProvider.Groups.CONTENT_URI,columns,
					"grid=?",new String[]{"sys" + info.getDepartId()},null);
			if (cursor != null && cursor.moveToFirst()) {
				systemgroupid = String.valueOf(cursor.getInt(0));
			} else {
				values = new ContentValues();
				values.put("grid", "sys" + info.getDepartId());
				values.put("grtype", 1000);
				values.put("grname", info.getDepartName());
				Uri sysUri = mContext.getContentResolver().insert(IspDatabaseProvider.Groups.CONTENT_URI,
						values);
				// The new row id is the second path segment of the URI that insert returns; for
				// example, segments [table, 42] give "42". If the query or insert throws, the
				// exception is printed and null is returned.
				systemgroupid = sysUri.getPathSegments().get(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DbUtils.closeCursor(cursor);
		}
		return systemgroupid;
	}

	/**
	 * @Method: getGroupId
	 * @Description: get group id
	 * @param info
	 * @param context
	 * @return
	 */
	public static String getGroupId(GroupInfo info,Context context){
		// Returns the existing group row _id for info's grid, or inserts a new group row and
		// returns its id. Unlike getDepartmentId, this method does not catch exceptions.
		String sysGroupId = null;
		int tempGroupId = getGroupidByGrid(context,info.getGrid());
		if(tempGroupId != -1){
			sysGroupId = String.valueOf(tempGroupId);
		}else {
			ContentValues values = new ContentValues();
			values.put("grid", info.getGrid());
			// grtype, grversion and gridentity arrive as strings and are parsed. A non-numeric
			// value throws NumberFormatException before the insert is reached.
			values.put("grtype", Integer.parseInt(info.getGrtype()));
			// A missing group name falls back to the grid, so the row always has a display name.
			values.put("grname", info.getGrname() == null ?
					info.getGrid() : info.getGrname());
			values.put("grversion", Integer.parseInt(info.getGrversion()));
			values.put("grbulletin", info.getGrbulletin());
			values.put("schoolid", info.getSchoolno());
			values.put("gridentity", Integer.parseInt(info.getGridentity()));
			values.put("grintro", info.getGrintro());
			values.put("grcreater", info.getGrcreateuser());
			values.put("grcreatername", info.getGrcreateusername());
			Uri sysUri = context.getContentResolver().insert(IspDatabaseProvider.Groups.CONTENT_URI,
					values);
			// Uses the same path-segment rule as getDepartmentId to read the new id.
			sysGroupId = sysUri.getPathSegments().get(1);
		}
		return sysGroupId;
	}

	/**
	 * Exact grid match. Returns the first row's _id, or -1.
	 */
	private static int getGroupidByGrid(Context context, String grid) {
		Uri uri = IspDatabaseProvider.Groups.CONTENT_URI;
		int groupid = -1;
		Cursor cursor = null;
		String[] columns = { "_id" };
		try {
			cursor = context.getContentResolver().query(uri, columns, "grid=?",
					new String[] { grid },null);
			if (cursor != null && cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndex("_id");
				groupid = cursor.getInt(columnIndex);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DbUtils.closeCursor(cursor);
		}
		return groupid;
	}
	
	/**
	 * Returns the group's grtype, or -1 when no group has this grid. Department groups created by
	 * getDepartmentId report 1000.
	 */
	public static int getGroupTypeByGrid(Context context, String grid) {
		Uri uri = IspDatabaseProvider.Groups.CONTENT_URI;
		int grtype = -1;
		Cursor cursor = null;
		String[] columns = { "grtype" };
		try {
			cursor = context.getContentResolver().query(uri, columns, "grid=?",
					new String[] { grid },null);
			if (cursor != null && cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndex("grtype");
				grtype = cursor.getInt(columnIndex);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DbUtils.closeCursor(cursor);
		}
		return grtype;
	}

	/**
	 * Same avatar normalisation as getHeadImageFromId, but reading the Members table instead of
	 * Friends.
	 */
	private static String getHeadImageFromMid(Context context, int id) {
		// headimage
		Uri baseUri = IspDatabaseProvider.Members.CONTENT_URI;
		Uri newUri = Uri.withAppendedPath(baseUri, String.valueOf(id));
		String[] columns = { "headimage" };
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(newUri, columns, null, null,
					null);
			if (cursor != null && cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndex("headimage");
				String headimage = cursor.getString(columnIndex);
				if(headimage == null || headimage.length() == 0){
					headimage = "01";
				}
				if(headimage.length() == 1){
					headimage = "0" + headimage;
				}
				return headimage;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DbUtils.closeCursor(cursor);
		}
		return "01";
	}

	/**
	 * Selects the member nickname by _id as a bound argument rather than through an appended URI
	 * path.
	 */
	private static String getMemnameByTid(Context context, int tid) {
		Uri baseUri = IspDatabaseProvider.Members.CONTENT_URI;
		String[] columns = { "nickname" };
		Cursor cursor = null;
		String name = null;
		try {
			cursor = context.getContentResolver().query(baseUri, columns,
					"_id=?", new String[] { String.valueOf(tid) }, null);
			if (cursor != null && cursor.moveToFirst()) {
				name = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DbUtils.closeCursor(cursor);
		}
		return name;
	}

	/**
	 * Matches members whose memid starts with the given id followed by '@'; for example, "u1"
	 * matches "u1@d". Returns the first matching row's nickname, or null if none matches.
	 */
	public static String getMemnameByAddress(Context context, String ispid) {
		Uri baseUri = IspDatabaseProvider.Members.CONTENT_URI;
		String[] columns = { "nickname" };
		Cursor cursor = null;
		String name = null;
		try {
			cursor = context.getContentResolver().query(baseUri, columns,
					"memid LIKE ?", new String[] { ispid + "@%" }, null);
			if (cursor != null && cursor.moveToFirst()) {
				name = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DbUtils.closeCursor(cursor);
		}
		return name;
	}

	/**
	 * Returns the full memid, which already carries its domain, for a member row _id. Returns null
	 * if the row is missing.
	 */
	private static String getMidByTid(Context context, int tid) {
		Uri baseUri = IspDatabaseProvider.Members.CONTENT_URI;
		String[] columns = { "memid" };
		Cursor cursor = null;
		String memid = null;
		try {
			cursor = context.getContentResolver().query(baseUri, columns,
					"_id=?", new String[] { String.valueOf(tid) }, null);
			if (cursor != null && cursor.moveToFirst()) {
				memid = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DbUtils.closeCursor(cursor);
		}
		return memid;
	}

	/**
	 * Reverse of getMidByTid: an exact memid match gives the row _id, or -1.
	 */
	private static int getMemberIdByMid(Context context, String mid) {
		Uri baseUri = IspDatabaseProvider.Members.CONTENT_URI;
		String[] columns = { "_id" };
		Cursor cursor = null;
		int id = -1;
		try {
			cursor = context.getContentResolver().query(baseUri, columns,
					"memid=?", new String[] { mid }, null);
			if (cursor != null && cursor.moveToFirst()) {
				id = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DbUtils.closeCursor(cursor);
		}
		return id;
	}

	/**
	 * @Method: loadGroupIds
	 * @Description:According to get the group information group members id
	 * collection
	 * @param mContext
	 * @param groupid
	 * @return
	 */
	public static ArrayList<String> loadGroupIds(Context mContext, String groupid) {
		// Collects the memid of every member row whose group_id equals the given id, in provider
		// order. Returns an empty list when none match. Exceptions are not caught here.
		Uri baseUri = IspDatabaseProvider.Members.CONTENT_URI;
		String[] columns = { "memid" };
		ArrayList<String> localIds = new ArrayList<String>();
		Cursor cursor = mContext.getContentResolver().query(baseUri, columns,
				"group_id=?", new String[] { groupid }, null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				String ispid = cursor.getString(0);
				localIds.add(ispid);
			} while (cursor.moveToNext());
		}
		DbUtils.closeCursor(cursor);
		return localIds;
	}

	/**
	 * @Method: insertGroupMember
	 * @Description: the new group members data into the database
	 * @param mContext
	 * @param groupMemberInfo 
	 * @param groupid
	 */
	public static void insertGroupMember(Context mContext,
			GroupMemberInfo groupMemberInfo,String groupid) {
		// Inserts one Members row per call with no check for an existing memid. group_id is the
		// key that loadGroupIds later filters on.
		String memid = groupMemberInfo.getMemberid();
		ContentValues values = new ContentValues();
		values.put("memid", memid);
		values.put("nickname", groupMemberInfo.getName());
		values.put("bindmobile", groupMemberInfo.getMobile());
		values.put("group_id",groupid);
		values.put("sex", groupMemberInfo.getSex());
		values.put("version", groupMemberInfo.getVersion());
		values.put("studentno", groupMemberInfo.getStudentno());
		values.put("role", groupMemberInfo.getMemberrole());
		values.put("custom", groupMemberInfo.getCustomfield());
		mContext.getContentResolver().insert(IspDatabaseProvider.Members.CONTENT_URI,values);
	}

}
