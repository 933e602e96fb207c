/*
 * Lists stored messages of the news type, newest first, from the IspDatabaseProvider message
 * table. The list is re-queried on every onResume, so read state changed in the detail screen
 * shows up on return. Each row shows the title parsed from the message body, in bold while unread,
 * plus the formatted time. A click opens DetailActivity with IspContentFragment for that
 * message_id.
 */
package com.brilera.isp.ui.activity.app;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.brilera.isp.ISPActivity;
import com.brilera.isp.R;
import com.brilera.isp.database.IspDatabaseProvider;
import com.brilera.isp.messages.messagebody.ISPMessageBodyFormat;
import com.brilera.isp.messages.messagebody.ISPMessageFormatManager;
import com.brilera.isp.notification.IspNotificationManager;
import com.brilera.isp.ui.activity.DetailActivity;
import com.brilera.isp.ui.activity.MainTabActivity;
import com.brilera.isp.ui.fragment.app.IspContentFragment;
import com.brilera.isp.utils.DateFormatUtils;

/**
 * 教育资讯（应用消息类型 6）列表：按时间倒序列出收到的资讯，点击进入详情
 */
public class IspAppInfoConsultListActivity extends ISPActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * The "_id" column is required by CursorAdapter. "read" and "message_id" are not bound to
	 * views but are read by the binder and the click handler.
	 */
	private static final String[] PROJECTION = { "_id", "body", "datetime", "read", "message_id" };
	private static final String[] FROM = { "body", "datetime" };
	/**
	 * Pairs with FROM by index: "body" fills the title view and "datetime" fills the date view.
	 */
	private static final int[] TO = { R.id.contenttitle, R.id.date };

	private TextView mBackButton;
	private ListView listView;
	private SimpleCursorAdapter adapter;
	private String name;
	private ISPMessageBodyFormat bodyFormat = ISPMessageFormatManager.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_appinfo_consultlist);
		mBackButton = (TextView) findViewById(R.id.btn_back);
		listView = (ListView) findViewById(R.id.list);
		listView.setEmptyView(findViewById(R.id.empty));

		name = getIntent().getStringExtra("name");
		// Without a "name" extra, the app-name string resource is used as the header.
		if (name == null) {
			name = getString(R.string.appname_consult);
		}
		setHeader(name);

		// The adapter starts with no cursor. onResume supplies one.
		adapter = new SimpleCursorAdapter(this, R.layout.item_appinfo_consult, null, FROM, TO);
		adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
				if (view.getId() == R.id.contenttitle) {
					// 标题取自消息体，未读的加粗
					TextView title = (TextView) view;
					// The body column holds a serialized message body. It is parsed and only its
					// title is shown.
					title.setText(bodyFormat.createMessageBody(cursor.getString(columnIndex)).getTitle());
					// A row is bold while its read flag is 0.
					title.getPaint().setFakeBoldText(cursor.getInt(cursor.getColumnIndex("read")) == 0);
					return true;
				}
				if (view.getId() == R.id.date) {
					((TextView) view).setText(DateFormatUtils.dateLongToString(cursor.getLong(columnIndex),
							"yyyy-MM-dd HH:mm"));
					return true;
				}
				// Returning false leaves any other view to SimpleCursorAdapter's default binding.
				return false;
			}
		});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		mBackButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 通知栏里的资讯通知指向本页，进入后清除
		if (IspNotificationManager.getInstance().getNotifyThreadid() == IspNotificationManager.NEWSTHREADID) {
			IspNotificationManager.getInstance().cancelNotification();
		}
		String selection = "msgtype=?";
		String[] selectionArgs = { String.valueOf(IspDatabaseProvider.Messages.MSG_TYPE_NEWS) };
		// The query runs again on every resume, so messages that arrived or were marked read while
		// the activity was away are picked up.
		Cursor cursor = getContentResolver().query(IspDatabaseProvider.Messages.CONTENT_URI, PROJECTION,
				selection, selectionArgs, "datetime DESC");
		// changeCursor closes the previous cursor.
		adapter.changeCursor(cursor);
	}

	@Override
	protected void onDestroy() {
		// Detaching the cursor closes it before the activity goes away.
		adapter.changeCursor(null);
		super.onDestroy();
		// 从通知进入时，返回主页
		if (getIntent().hasExtra("notification")) {
			startActivity(new Intent(getApplicationContext(), MainTabActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION));
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mBackButton) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter returns its cursor moved to the clicked row, so the columns below belong to
		// that message.
		Cursor cursor = (Cursor) adapter.getItem(position);
		Intent intent = new Intent(this, DetailActivity.class)
				.putExtra("fragmentname", IspContentFragment.class.getName())
				.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.putExtra("message_id", cursor.getString(cursor.getColumnIndex("message_id")));
		intent.putExtra("msg_type", IspDatabaseProvider.Messages.MSG_TYPE_NEWS);
		intent.putExtra("name", name);
		// Passes whether the message was already read (read == 1) to the detail screen.
		intent.putExtra("read_status", cursor.getInt(cursor.getColumnIndex("read")) == 1);
		startActivity(intent);
	}

}
