/*
 * Feeds an expandable list where each group cursor row is a department and its children are the
 * contacts whose group_id contains "[<department _id>]". Each group label shows online/total,
 * counted with a separate member query when the group is bound. Online status comes from the list
 * given to setOnlineusers, and offline contacts are drawn faded.
 */
package com.brilera.isp.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorTreeAdapter;

import com.brilera.isp.ISPApplication;
import com.brilera.isp.R;
import com.brilera.isp.database.DbUtils;
import com.brilera.isp.database.IspDatabaseProvider;
import com.brilera.isp.ui.wrapper.GroupMemberWrapper;
import com.brilera.isp.ui.wrapper.GroupWrapper;

import java.util.ArrayList;

/**
 * 通讯录：部门（grtype=1000 的群组）为组，部门里的联系人为子项。
 * 联系人的 group_id 记着所属部门的 _id，形如 "[12][30]"。
 */
public class AlumnusAdapter extends SimpleCursorTreeAdapter {

	/**
	 * bindChildView reads this projection by position: 0 is _id, 1 is ispid and 3 is headimage.
	 */
	private static final String[] CHILDPROJECTION = { "_id", "ispid",
			"nickname", "headimage", "online" };

	private Context mContext;
	// 在线用户的 jid，可能带 "@域名"
	private ArrayList<String> onlineusers;

	public AlumnusAdapter(Context context, Cursor cursor) {
		super(context, cursor, R.layout.item_alumnus_group,
				new String[] { "grname" }, new int[] { R.id.grname },
				R.layout.item_grmember, new String[] { "nickname" },
				new int[] { R.id.from });
		mContext = context;
	}

	public void setOnlineusers(ArrayList<String> onlineusers) {
		this.onlineusers = onlineusers;
	}

	private Cursor queryMembers(String groupId) {
		// The brackets stop partial id matches. "%[12]%" matches "[12][30]" but not "[112]".
		return mContext.getContentResolver().query(
				IspDatabaseProvider.Friends.CONTENT_URI, CHILDPROJECTION,
				"group_id LIKE ?", new String[] { "%[" + groupId + "]%" },
				"nickname ASC");
	}

	private boolean isOnline(String ispid) {
		if (onlineusers == null || ispid == null) {
			return false;
		}
		for (String id : onlineusers) {
			// Only the part before "@" is compared, so "12@host" matches the ispid "12".
			if (ispid.equals(id.split("@")[0])) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected Cursor getChildrenCursor(Cursor groupCursor) {
		// Each department's children come from its own query on the department's _id.
		String groupId = groupCursor.getString(groupCursor
				.getColumnIndexOrThrow("_id"));
		return queryMembers(groupId);
	}

	@Override
	public View newGroupView(Context context, Cursor cursor,
			boolean isExpanded, ViewGroup parent) {
		View view = super.newGroupView(context, cursor, isExpanded, parent);
		// The wrapper is created once per inflated view and refilled on each bind.
		view.setTag(new GroupWrapper(view));
		return view;
	}

	@Override
	protected void bindGroupView(View view, Context context, Cursor cursor,
			boolean isExpanded) {
		super.bindGroupView(view, context, cursor, isExpanded);
		GroupWrapper wrapper = (GroupWrapper) view.getTag();
		wrapper.groupId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
		wrapper.grid = cursor.getString(cursor.getColumnIndexOrThrow("grid"));
		wrapper.name = cursor.getString(cursor.getColumnIndexOrThrow("grname"));
		wrapper.schoolid = cursor.getString(cursor
				.getColumnIndexOrThrow("schoolid"));
		// 组名后显示 在线人数/总人数
		int online = 0;
		wrapper.childcount = 0;
		// Runs a separate member query for the counts. For example, 5 members of which 2 are
		// online shows "2/5". An empty or null result shows "0/0".
		Cursor members = queryMembers(String.valueOf(wrapper.groupId));
		if (members != null && members.moveToFirst()) {
			wrapper.childcount = members.getCount();
			do {
				if (isOnline(members.getString(1))) {
					online++;
				}
			} while (members.moveToNext());
		}
		// The count cursor is closed here because it is not handed to the adapter.
		DbUtils.closeCursor(members);
		wrapper.num.setText(online + "/" + wrapper.childcount);
	}

	@Override
	public View newChildView(Context context, Cursor cursor,
			boolean isLastChild, ViewGroup parent) {
		View view = super.newChildView(context, cursor, isLastChild, parent);
		view.setTag(new GroupMemberWrapper(view));
		return view;
	}

	@Override
	protected void bindChildView(View view, Context context, Cursor cursor,
			boolean isLastChild) {
		super.bindChildView(view, context, cursor, isLastChild);
		GroupMemberWrapper wrapper = (GroupMemberWrapper) view.getTag();
		wrapper.setContactId(cursor.getLong(0));
		String ispid = cursor.getString(1);
		wrapper.setIspid(ispid);
		// 头像编号转成图片名，如 "5" 为 "h05"，空为 "h01"
		String headimage = cursor.getString(3);
		String temp = "h01";
		// A two-digit value keeps its digits, so "12" becomes "h12".
		if (headimage != null && headimage.length() > 0) {
			if (headimage.length() == 1)
				temp = "h0" + headimage;
			else
				temp = "h" + headimage;
		}
		try {
			int id = mContext.getResources().getIdentifier(temp, "drawable",
					ISPApplication.getInstance().getPackageName());
			wrapper.avatar.setImageResource(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 不在线的联系人头像变淡
		wrapper.avatar.setAlpha(isOnline(ispid) ? 1f : 0.4f);
	}
}
