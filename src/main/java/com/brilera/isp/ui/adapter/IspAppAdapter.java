/*
 * Shows the user's apps as rows of icon, name and unread badge, copying each row's fields by
 * column name into an IspAppWrapper kept as the view's tag. The icon is a downloaded file under
 * ICONPATH when status is STATUS_OK, and a default drawable otherwise. The badge comes from a
 * separate query: ISPDbUtils turns the app's mark, or its id when the mark is empty, into an index
 * that MSG_TYPES maps to a message type.
 */
package com.brilera.isp.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.brilera.isp.R;
import com.brilera.isp.database.DbUtils;
import com.brilera.isp.database.IspDatabaseProvider;
import com.brilera.isp.ui.wrapper.IspAppWrapper;
import com.brilera.isp.util.ISPDbUtils;
import com.brilera.isp.util.app.AppDownloadUtil;

/**
 * 我的应用：应用图标、名称和该应用未读消息数
 */
public class IspAppAdapter extends CursorAdapter {

	// 图标目录，AppDownloadUtil 下载的图标存在这里（文件名为 appid.hkt）
	public final String ICONPATH;

	// 应用标识（ISPDbUtils.APP_MARK 的下标）对应的消息类型，-1 表示该应用没有消息
	private static final int[] MSG_TYPES = { 1, 1, 2, -1, 5, 5, 6, -1 };

	public IspAppAdapter(Context context, Cursor c) {
		// Flags 0 turn off both auto-requery and content observer registration.
		super(context, c, 0);
		ICONPATH = AppDownloadUtil.getDownloadDir("icon");
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View row = LayoutInflater.from(context).inflate(R.layout.item_apphome, parent, false);
		row.setTag(new IspAppWrapper(row));
		return row;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		IspAppWrapper wrapper = (IspAppWrapper) view.getTag();
		// Columns are looked up by name, so their order does not matter, but each named column
		// must be present.
		wrapper.appid = cursor.getString(cursor.getColumnIndex("appid"));
		wrapper.name = cursor.getString(cursor.getColumnIndex("appname"));
		wrapper.appmark = cursor.getString(cursor.getColumnIndex("appmark"));
		wrapper.appsign = cursor.getString(cursor.getColumnIndex("appsign"));
		wrapper.showtype = cursor.getString(cursor.getColumnIndex("showtype"));
		wrapper.ssourl = cursor.getString(cursor.getColumnIndex("ssourl"));
		wrapper.apptype = cursor.getInt(cursor.getColumnIndex("apptype"));
		wrapper.getNameView().setText(wrapper.name);
		if (cursor.getInt(cursor.getColumnIndex("status")) == IspDatabaseProvider.Apps.STATUS_OK) {
			// The path is plain concatenation of ICONPATH, the appid and ".hkt". When the file
			// cannot be decoded, decodeFile returns null and the icon is cleared.
			wrapper.getIconView().setImageBitmap(BitmapFactory.decodeFile(ICONPATH + wrapper.appid + ".hkt"));
		} else {
			wrapper.getIconView().setImageResource(R.drawable.app_icon_default);
		}
		int count = unreadCount(context, wrapper.appmark == null || wrapper.appmark.length() == 0
				? wrapper.appid : wrapper.appmark);
		wrapper.getCountView().setText(String.valueOf(count));
		wrapper.getCountView().setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	private int unreadCount(Context context, String appmark) {
		int type = ISPDbUtils.getTypeByAppmark(appmark);
		// Indexes 0 and 1 both map to type 1 and so show the same count. Indexes 3 and 7 map to -1
		// and return 0 without a query.
		if (type < 0 || MSG_TYPES[type] < 0) {
			return 0;
		}
		Cursor c = context.getContentResolver().query(IspDatabaseProvider.Messages.CONTENT_URI,
				new String[] { "_id" }, "msgtype=? AND read=0",
				new String[] { String.valueOf(MSG_TYPES[type]) }, null);
		int count = c == null ? 0 : c.getCount();
		DbUtils.closeCursor(c);
		return count;
	}
}
