/*
 * Binds conversation rows from a cursor to list rows. SimpleCursorAdapter fills the from/to mapped
 * views, and every mapped text column passes through setViewText, which parses it as a message
 * body. bindView then sets the date, name, avatar, unread badge and delete button through a
 * ThreadWrapper kept as the row's tag. newView builds that wrapper once per row and makes the
 * adapter the delete button's listener, and onClick reads the thread id that bindView stores on
 * the button. The mode from setMode is applied on each bind, so visible rows change only when
 * rebound.
 */
package com.brilera.isp.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.brilera.isp.ISPApplication;
import com.brilera.isp.R;
import com.brilera.isp.database.DbUtils;
import com.brilera.isp.database.IspDatabaseProvider;
import com.brilera.isp.messages.messagebody.ISPMessageBodyFormat;
import com.brilera.isp.messages.messagebody.ISPMessageFormatManager;
import com.brilera.isp.ui.wrapper.ThreadWrapper;
import com.brilera.isp.util.ISPDbUtils;
import com.brilera.isp.utils.DateFormatUtils;

/**
 * 消息会话列表。游标的列依次为 _id, lastdate, read, t_id, snippet, message_count, type。
 * mode 0 为普通列表，mode 1 为编辑状态，每行显示删除按钮。
 */
public class HistoryAdapter extends SimpleCursorAdapter implements View.OnClickListener {

	private static final int PROJECTION_ID = 0;
	private static final int PROJECTION_DATE = 1;
	private static final int PROJECTION_READ = 2;
	private static final int PROJECTION_T_ID = 3;
	private static final int PROJECTION_TYPE = 6;

	private Context mContext;
	/**
	 * bindView shows the delete button only for 1; 0 and any other value hide it.
	 */
	private int mode = 0;
	private ISPMessageBodyFormat messageFormatter;

	public HistoryAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
		mContext = context;
		messageFormatter = ISPMessageFormatManager.getInstance();
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = super.newView(context, cursor, parent);
		ThreadWrapper wrapper = new ThreadWrapper(view);
		// One listener, the adapter itself, serves every row; rows are told apart by the tag set
		// in bindView.
		wrapper.delete.setOnClickListener(this);
		view.setTag(wrapper);
		return view;
	}

	/**
	 * 摘要是消息体的xml，显示为文字
	 */
	@Override
	public void setViewText(TextView v, String text) {
		// A null value clears the view instead of being parsed, so a reused row does not keep the
		// previous row's text.
		if (text == null) {
			v.setText("");
		} else {
			v.setText(messageFormatter.messageBodyToNotifystringMessage(messageFormatter
					.createMessageBody(text)));
		}
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);
		ThreadWrapper wrapper = (ThreadWrapper) view.getTag();
		// _id keys the unread query and the delete, while t_id together with the type looks up the
		// name and avatar.
		int threadId = cursor.getInt(PROJECTION_ID);
		int tid = cursor.getInt(PROJECTION_T_ID);
		int type = cursor.getInt(PROJECTION_TYPE);
		wrapper.setThreadId(threadId);
		wrapper.setReadStatus(cursor.getInt(PROJECTION_READ) != 0);
		wrapper.setViewtype(type);
		wrapper.date.setText(DateFormatUtils.getRecentlyMsgVisbleTime(cursor
				.getLong(PROJECTION_DATE)));

		String name;
		String headimage;
		if (type == IspDatabaseProvider.Threads.TYPE_GROUP
				|| type == IspDatabaseProvider.Threads.TYPE_GRMEMBER
				|| type == IspDatabaseProvider.Threads.TYPE_NORMAL) {
			name = ISPDbUtils.getNameByTid(mContext, tid, type);
			headimage = "h" + ISPDbUtils.getHeadimageByTid(mContext, tid, type);
		} else {
			// 应用消息：类型 1 到 7 对应应用名
			name = mContext.getString(ISPDbUtils.getAppnameRid(type - 1));
			headimage = "h01";
		}
		wrapper.from.setText(name);
		try {
			// For a name with no drawable getIdentifier returns 0, and the avatar is then left
			// empty.
			int id = mContext.getResources().getIdentifier(headimage, "drawable",
					ISPApplication.getInstance().getPackageName());
			wrapper.avatar.setImageResource(id);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 未读条数
		wrapper.readcount = 0;
		// readcount is reset before the query so that a null cursor from the resolver shows no
		// badge instead of the last row's count. The query runs on every bind.
		Cursor unread = mContext.getContentResolver().query(
				IspDatabaseProvider.Messages.CONTENT_URI, new String[] { "_id" },
				"thread_id=? AND read=0", new String[] { String.valueOf(threadId) }, null);
		if (unread != null) {
			wrapper.readcount = unread.getCount();
		}
		DbUtils.closeCursor(unread);
		if (wrapper.readcount > 0) {
			wrapper.count.setText(String.valueOf(wrapper.readcount));
			wrapper.count.setVisibility(View.VISIBLE);
		} else {
			wrapper.count.setVisibility(View.GONE);
		}

		// Set on every bind because rows are reused; onClick casts this tag to Integer.
		wrapper.delete.setTag(threadId);
		wrapper.delete.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
	}

	/**
	 * 编辑状态下删除会话，会话的消息随之删除
	 */
	@Override
	public void onClick(View v) {
		int threadId = (Integer) v.getTag();
		// Matches the thread row by the same _id that bindView read.
		mContext.getContentResolver().delete(
				IspDatabaseProvider.Threads.CONTENT_URI, "_id=?",
				new String[] { String.valueOf(threadId) });
	}
}
