/*
 * Lists the stored messages whose msgtype equals the "app_id" extra, newest first, and opens each
 * one in DetailActivity with IspContentFragment. The header name comes from a resource looked up
 * by the app id. The cursor is replaced on every resume and detached on destroy.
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
import com.brilera.isp.messages.messagebody.ISPMessageFormatManager;
import com.brilera.isp.ui.activity.DetailActivity;
import com.brilera.isp.ui.fragment.app.IspContentFragment;
import com.brilera.isp.util.ISPDbUtils;
import com.brilera.isp.utils.DateFormatUtils;

/**
 * 应用消息列表：列出收到的某个应用（app_id 即消息类型）的消息，点击进入详情
 */
public class IspAppListActivity extends ISPActivity implements AdapterView.OnItemClickListener {

	private SimpleCursorAdapter adapter;
	protected int appId;
	protected String name;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_appinfo_consultlist);
		// Without an "app_id" extra, the publish message type is used.
		appId = getIntent().getIntExtra("app_id", IspDatabaseProvider.Messages.MSG_TYPE_PUBLISH);
		// The name lookup is zero-based while app ids are not. For example, app id 3 reads entry
		// 2.
		name = getString(ISPDbUtils.getAppnameRid(appId - 1));
		setHeader(name);
		setBack();
		ListView listView = (ListView) findViewById(R.id.list);
		TextView empty = (TextView) findViewById(R.id.empty);
		empty.setText(R.string.h14_applist_empty);
		listView.setEmptyView(empty);
		adapter = new SimpleCursorAdapter(this, R.layout.item_appinfo_consult, null,
				new String[] { "body", "datetime" }, new int[] { R.id.contenttitle, R.id.date });
		adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
				// Every view other than the date view is treated as the body column: the stored
				// body is parsed and its title is shown.
				String text = view.getId() == R.id.date ? DateFormatUtils.dateLongToString(
						cursor.getLong(columnIndex), "yyyy-MM-dd HH:mm") : ISPMessageFormatManager
						.getInstance().createMessageBody(cursor.getString(columnIndex)).getTitle();
				((TextView) view).setText(text);
				// Returning true for all views means the binder handles both mapped views itself.
				return true;
			}
		});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-querying on each resume refreshes the list after returning from the detail screen.
		// changeCursor closes the old cursor.
		adapter.changeCursor(getContentResolver().query(IspDatabaseProvider.Messages.CONTENT_URI,
				new String[] { "_id", "body", "datetime", "read", "message_id" }, "msgtype=?",
				new String[] { String.valueOf(appId) }, "datetime DESC"));
	}

	@Override
	protected void onDestroy() {
		// Detaching the cursor closes it before the activity goes away.
		adapter.changeCursor(null);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Cursor cursor = (Cursor) adapter.getItem(position);
		// The same extras as the news list are sent, with msg_type set to this list's app id.
		startActivity(new Intent(this, DetailActivity.class)
				.putExtra("fragmentname", IspContentFragment.class.getName())
				.putExtra("message_id", cursor.getString(cursor.getColumnIndex("message_id")))
				.putExtra("msg_type", appId).putExtra("name", name)
				.putExtra("read_status", cursor.getInt(cursor.getColumnIndex("read")) == 1)
				.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION));
	}

}
