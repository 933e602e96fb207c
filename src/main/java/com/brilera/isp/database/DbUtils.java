/*
 * Static helpers that close a cursor only when it is non-null and still open, and join a
 * collection of ids into one comma-separated string.
 */
package com.brilera.isp.database;

import android.database.Cursor;

import java.util.Collection;

public class DbUtils {

	public static final void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

	}

	public static final boolean isInvalidCursor(Cursor c) {
		if (c != null && !c.isClosed()) {

		}
		return false;
	}

	/**
	 * 获取数据库查询中Id 的IN条件查询中的条件List
	 */
	public static final String getIdSetArg(Collection<Long> ids) {
		StringBuilder sb = new StringBuilder();
		// Each id is followed by a comma, so ids 3 and 7 give "3,7,".
		for (Long id : ids) {
			sb.append(id);
			sb.append(",");
		}

		return sb.toString();
	}

}
