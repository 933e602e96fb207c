/*
 * Lists phone contacts from a ContactsContract cursor, showing each name. Above the first contact
 * of each letter group it shows a header with the first character of the primary sort key. A row
 * shows its header when its letter differs from the row above, found by stepping the shared cursor
 * back one row and forward again, so the cursor must be sorted by that key.
 */
package com.brilera.isp.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.brilera.isp.R;
import com.brilera.isp.ui.wrapper.LocalContactWrapper;

/**
 * 手机通讯录列表，按排序键分段，每段第一行显示首字母
 */
public class LocalContactAdapter extends CursorAdapter {

	private final LayoutInflater inflater;

	public LocalContactAdapter(Context context, Cursor c) {
		// false turns off auto-requery.
		super(context, c, false);
		inflater = LayoutInflater.from(context);
	}

	/**
	 * A null or empty key gives "#"; any other key gives its first character upper-cased, e.g.
	 * "wang" gives "W".
	 */
	private static String getTitle(Cursor cursor) {
		String sortkey = cursor.getString(cursor
				.getColumnIndex(ContactsContract.Contacts.SORT_KEY_PRIMARY));
		if (sortkey == null || sortkey.length() == 0) {
			return "#";
		}
		return sortkey.substring(0, 1).toUpperCase();
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = inflater.inflate(R.layout.item_localcontact, parent, false);
		view.setTag(new LocalContactWrapper(view));
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		LocalContactWrapper wrapper = (LocalContactWrapper) view.getTag();
		wrapper.setContectId(cursor.getLong(cursor
				.getColumnIndex(ContactsContract.Contacts._ID)));
		wrapper.getName().setText(cursor.getString(cursor
				.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
		// 与上一行首字母不同时显示分段标题
		String title = getTitle(cursor);
		int position = cursor.getPosition();
		boolean showHeader = true;
		// Row 0 always shows a header. For later rows the cursor steps back to compare, then
		// forward again so it rests on this row; keys "Li" then "Liu" hide the second row's
		// header.
		if (position > 0 && cursor.moveToPrevious()) {
			showHeader = !title.equals(getTitle(cursor));
			cursor.moveToNext();
		}
		if (showHeader) {
			wrapper.getHeaderText().setText(title);
			wrapper.getHeader().setVisibility(View.VISIBLE);
		} else {
			wrapper.getHeader().setVisibility(View.GONE);
		}
	}
}
