/*
 * Binds a group cursor to rows that show the group name. The group's id, grid, name and schoolid
 * are stored in a tag wrapper so other code can read them from the row view.
 */
package com.brilera.isp.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.brilera.isp.R;
import com.brilera.isp.ui.wrapper.GroupListWrapper;

/**
 * 圈子列表，游标的列依次为 grid, grname, grversion, grtype, _id, schoolid, grbulletin
 */
public class GroupListAdapter extends CursorAdapter {

	/**
	 * These positions must match the order of the caller's projection. Columns 2, 3 and 6 are not
	 * read here.
	 */
	private static final int PROJECTION_GRID = 0;
	private static final int PROJECTION_GRNAME = 1;
	private static final int PROJECTION_ID = 4;
	private static final int PROJECTION_SCHOOLID = 5;

	private final LayoutInflater inflater;

	public GroupListAdapter(Context context, Cursor c) {
		super(context, c);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = inflater.inflate(R.layout.item_grouplist, parent, false);
		// The wrapper is made once per new row, and bindView reuses it when a row is recycled.
		view.setTag(new GroupListWrapper(view));
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		GroupListWrapper wrapper = (GroupListWrapper) view.getTag();
		// Only the name is displayed. The other fields are kept on the wrapper for later use.
		wrapper.groupId = cursor.getInt(PROJECTION_ID);
		wrapper.grid = cursor.getString(PROJECTION_GRID);
		wrapper.name = cursor.getString(PROJECTION_GRNAME);
		wrapper.schoolid = cursor.getString(PROJECTION_SCHOOLID);
		wrapper.nameview.setText(wrapper.name);
	}
}
