/*
 * Lists the groups of type 1000 from the groups provider in an expandable list and marks their
 * members online or offline. setupUI finds the views, posts adapter creation to the main handler,
 * binds the user-status service and registers a broadcast receiver. Each broadcast reads the
 * service's online ids. When those ids differ from the stored ones, it rewrites the online flag of
 * the friend rows, and it then refreshes the adapter. Tapping a member opens a conversation,
 * reusing a matching thread when one exists. onPause and onResume toggle the friends content
 * observer, and onDestroyView closes the group cursor, unregisters the receiver and unbinds the
 * service if connected.
 */
package com.brilera.isp.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilera.core.BaseFragment;
import com.brilera.isp.ISPApplication;
import com.brilera.isp.R;
import com.brilera.isp.database.DbUtils;
import com.brilera.isp.database.IspDatabaseProvider;
import com.brilera.isp.services.UserStatusServices;
import com.brilera.isp.ui.activity.ContainerActivity;
import com.brilera.isp.ui.activity.ConversationActivity;
import com.brilera.isp.ui.adapter.AlumnusAdapter;
import com.brilera.isp.ui.wrapper.GroupMemberWrapper;
import com.brilera.isp.util.ISPDbUtils;
import com.brilera.isp.util.Logger;
import com.brilera.isp.util.ToastUtils;

import java.util.ArrayList;

/**
 * 通讯录 群列表
 */
public class AlumnusFragment extends BaseFragment implements ExpandableListView.OnChildClickListener,
		ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupExpandListener {
	private static final String TAG = AlumnusFragment.class.getSimpleName();
	private ExpandableListView expandableListView;
	/**
	 * Columns fetched for each group row in createGroupCursor; the adapter is built on the
	 * resulting cursor.
	 */
	private static final String[] GROUPPROJECTION = {
			"grid",
			"grname",
			"grversion",
			"grtype",
			"_id",
			"schoolid" };
	private Button addItemBtn;
	private ImageView mNoItemsImage;
	private TextView mNoItemsText;
	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected; because binding completes
	 * asynchronously after bindService, every use checks it for null first.
	 */
	UserStatusServices.UpdateBinder binder;

	@Override
	public int layoutId() {
		return R.layout.layout_contact;
	}

	@Override
	protected void setupUI(View view, Bundle savedInstanceState)
			throws Exception {
		// Views must be looked up first, since startCursorChange immediately touches the
		// empty-state views and the list.
		initControls();
		startCursorChange();
		Intent intent = new Intent();
		intent.setClass(context, UserStatusServices.class);
		// The binder arrives later through mServiceConnection; until then online updates and
		// online checks do nothing.
		context.bindService(intent, mServiceConnection,
				Context.BIND_AUTO_CREATE);
		// Each UPDATE_WIDGETS broadcast leads to updateOnlineUsers; onDestroyView unregisters this
		// receiver.
		getActivity().registerReceiver(receiver,
				new IntentFilter("com.brilera.isp.action.UPDATE_WIDGETS"));
	}

	/**
	 * 返回值为true的时候，说明id没有变化，无需刷新缓存。
	 * 
	 * @param ids
	 * @param temp
	 * @return
	 */
	private boolean isSameidlist(ArrayList<String> ids,
			ArrayList<String> temp) {
		// Only checks that every id in temp, cut at "@", occurs in ids; the caller compares sizes
		// separately. For ids [a,b], temp [a@d,b@d] returns true, temp [a@d,c@d] stops at c and
		// returns false, and an empty temp returns true.
		boolean same = true;
		for (String id : temp) {
			String ispId = id.split("@")[0];

			if (ids.contains(ispId)) {
				same = true;
			} else {
				same = false;
				break;
			}
		}
		return same;
	}

	private final BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (handler != null) {
					// Posting moves the update onto the handler's thread, where the list and
					// adapter are touched.
					handler.post(new Runnable() {

						@Override
						public void run() {
							updateOnlineUsers();
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 更新列表中人员的在线状态
	 */
	private void updateOnlineUsers() {
		// Without a connected service there is no online list, so nothing changes.
		if (binder != null) {
			ArrayList<String> onlinetemp = binder.getOnlineIds();
			String pid = ISPApplication.getInstance().getJid();
			if (onlinetemp != null) {
				// The user's own jid is appended to the returned list so the current user always
				// counts as online.
				if (onlinetemp != null && !onlinetemp.contains(pid)) {
					onlinetemp.add(pid);
				}
				if (onlinetemp != null && onlinetemp.size() > 0) {
					ArrayList<String> ids = ISPDbUtils
							.queryOnlineIds(context);
					// The database is rewritten only when the stored online ids differ: stored
					// [a,b] with incoming [a@d,b@d] skips the rewrite, while incoming [a@d]
					// differs in size and rewrites.
					if (ids.size() != onlinetemp.size()
							|| !isSameidlist(ids, onlinetemp)) {
						Uri uri = IspDatabaseProvider.Friends.CONTENT_URI;

						ContentValues values = new ContentValues();
						StringBuilder idList = new StringBuilder();
						for (String id : onlinetemp) {
							String ispId = id.split("@")[0];
							// escape quotes so the id stays inside the SQL literal
							idList.append("'").append(ispId.replace("'", "''")).append("',");
						}
						// The list is non-empty here (size > 0), so removing the last character
						// drops the trailing comma; [a@d,b@d] becomes 'a','b'.
						idList.deleteCharAt(idList.length() - 1);
						// Two passes share one ContentValues: first every friend outside the list
						// is set to 0, then the second put overwrites the value with 1 for friends
						// inside it.
						values.put("online", 0);
						String where1 = "ispid NOT IN (" + idList
								+ ") ";
						int nums = context.getContentResolver().update(uri, values,
								where1, null);

						values.put("online", 1);
						where1 = "ispid IN (" + idList + ") ";
						nums += context.getContentResolver().update(uri, values,
								where1, null);
					}
					AlumnusAdapter adapter = ((AlumnusAdapter) expandableListView
							.getExpandableListAdapter());
					// The adapter receives the full ids with their domain part, whether or not the
					// rewrite ran.
					adapter.setOnlineusers(onlinetemp);
					adapter.notifyDataSetChanged();
				}
			}

		}
	}

	/**
	 * Shows the loading text and builds the adapter through the handler if
	 * the list has none yet.
	 */
	private void startCursorChange() {
		mNoItemsText.setText(R.string.progress_loading);

		addItemBtn.setVisibility(View.GONE);
		mNoItemsImage.setVisibility(View.GONE);

		// The adapter is built only once; the thread merely posts back so initAdapter runs on the
		// handler's thread.
		if (expandableListView.getExpandableListAdapter() == null) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					handler.post(new Runnable() {

						@Override
						public void run() {
							initAdapter();
						}
					});
				}
			}).start();

		}
	}

	/**
	 * 初始化adapter
	 */
	protected void initAdapter() {
		// The list stays disabled while headers and adapter are replaced, and is re-enabled at the
		// end.
		expandableListView.setEnabled(false);

		Cursor groupCursor = createGroupCursor();
		LayoutInflater inflater = LayoutInflater.from(context);
		View headerview1 = inflater.inflate(R.layout.listhead_contact1, null);
		View headerview2 = inflater.inflate(R.layout.listhead_contact2, null);
		AlumnusAdapter adapter = new AlumnusAdapter(context, groupCursor);
		// Headers are added before setAdapter, which older platform versions require for list
		// headers.
		expandableListView.addHeaderView(headerview1);
		expandableListView.addHeaderView(headerview2);
		headerview1.findViewById(R.id.itemgroup).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								ContainerActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						// ContainerActivity receives the fragment class to show through the
						// fragmentname extra.
						intent.putExtra("fragmentname", GroupListFragment.class.getName());
						context.startActivity(intent);
					}
				});
		headerview2.findViewById(R.id.itemlocal).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								ContainerActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.putExtra("fragmentname", LocalContactFragment.class.getName());
						context.startActivity(intent);
					}
				});
		try {
			// Closing the previous adapter's cursor is wrapped in a catch so a failure cannot stop
			// the new adapter from being set.
			if (expandableListView.getAdapter() != null) {
				((AlumnusAdapter) expandableListView.getAdapter()).getCursor()
						.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		expandableListView.setAdapter(adapter);
		updateNoItemsView();
		expandableListView.setOnChildClickListener(this);
		expandableListView.setOnGroupExpandListener(this);
		expandableListView.setEnabled(true);
	}

	private void updateNoItemsView() {
		addItemBtn.setVisibility(View.GONE);

	}

	/**
	 * Create a cursor for retrieving group contacts.
	 */
	private Cursor createGroupCursor() {
		ContentResolver resolver = context.getContentResolver();
		Uri uri = IspDatabaseProvider.Groups.CONTENT_URI;

		// Only groups of type 1000 are listed.
		String where = "grtype=1000";

		Cursor groupcursor = resolver.query(uri, GROUPPROJECTION, where,
				null, null);
		if (groupcursor != null) {
			// Ties the cursor to the groups URI so it is told of changes there.
			groupcursor.setNotificationUri(resolver, uri);
			// The observer runs on the handler and is registered on the friends URI with
			// descendants, so friend-row writes such as the online flags from updateOnlineUsers
			// refresh the list.
			groupChangeObserver = new ContentObserver(handler) {

				@Override
				public void onChange(boolean selfChange) {
					AlumnusAdapter adapter = ((AlumnusAdapter) expandableListView
							.getExpandableListAdapter());
					adapter.notifyDataSetChanged();
				}
			};
			resolver.registerContentObserver(IspDatabaseProvider.Friends.CONTENT_URI, true,
					groupChangeObserver);
		}
		return groupcursor;
	}

	@Override
	public void onGroupCollapse(int groupPosition) {

	}

	@Override
	public void onGroupExpand(int groupPosition) {
		if (binder != null) {
			// Expanding a group asks the service for a fresh online check.
			binder.doOnlinecheck();
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// The tag holds the row's member data; a row without one is ignored, yet the click is
		// still reported as handled.
		GroupMemberWrapper wrapper = (GroupMemberWrapper) v.getTag();
		if (wrapper != null) {
			long contactId = wrapper.getContactId();
			String isp = wrapper.getIspid();
			String imdomain = ISPApplication.getInstance().getImdomain();
			// The member's jid is ispid@imdomain, e.g. "123" with domain "d" gives "123@d"; a
			// match with the user's own jid shows a toast instead of opening a chat.
			String jid = isp + "@" + imdomain;
			if (jid.equals(ISPApplication.getInstance().getJid())) {
				ToastUtils.showLong(context, R.string.nosendself);
			} else {
				String name = wrapper.from.getText().toString();
				doViewContact(contactId, jid, name);
			}
		}
		return true;
	}

	private void doViewContact(long contactId, String jid, String name) {
		Intent mIntent = new Intent(context, ConversationActivity.class)
				.setAction("com.brilera.isp.action.VIEW")
				.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

		// Looks for an existing thread of type 102 for this contact. If one is found only
		// thread_id is passed; otherwise t_id and type are passed instead.
		String selectionh = "t_id=? AND type=102";
		String[] selectionArgsh = new String[] { String.valueOf(contactId) };

		String[] projection = { "_id" };

		Cursor cursor = context.getContentResolver().query(
				IspDatabaseProvider.Threads.CONTENT_URI, projection, selectionh, selectionArgsh, null);

		if (cursor != null && cursor.moveToFirst()) {
			int index = cursor.getInt(cursor.getColumnIndex("_id"));

			mIntent.putExtra("thread_id", index);
		} else {
			mIntent.putExtra("t_id", (int) contactId);
			mIntent.putExtra("type", 102);
		}
		DbUtils.closeCursor(cursor);
		if (jid != null) {
			mIntent.putExtra("isp_id", jid);
		}
		if (name != null) {
			mIntent.putExtra("nickname", name);
		}
		mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		startActivity(mIntent);

	}

	@Override
	public void onDestroyView() {
		// Close the adapter's group cursor.
		if (expandableListView.getExpandableListAdapter() != null) {

			AlumnusAdapter adapter = ((AlumnusAdapter) expandableListView
					.getExpandableListAdapter());
			Cursor cursor = adapter.getCursor();

			if (cursor != null) {
				DbUtils.closeCursor(cursor);
			}
			adapter.setGroupCursor(null);
		}
		getActivity().unregisterReceiver(receiver);
		if (binder != null) {
			context.unbindService(mServiceConnection);
		}
		super.onDestroyView();
	}

	/**
	 * Created and registered in createGroupCursor, unregistered in onPause and registered again in
	 * onResume.
	 */
	private ContentObserver groupChangeObserver = null;

	private void initControls() {
		mNoItemsText = (TextView)v. findViewById(R.id.emptyText);
		mNoItemsImage = (ImageView)v. findViewById(R.id.noItemImage);

		addItemBtn = (Button)v. findViewById(R.id.updateFriend);

		expandableListView = (ExpandableListView)v.findViewById(android.R.id.list);
		// This screen hides the back button and titles the header with the alumnus tab name.
		q.id(R.id.btn_back).gone();
		q.id(R.id.header).text(R.string.tabname_alumnus);
	}

	/**
	 * Created with the fragment, so it posts to the thread that constructed the fragment; the
	 * receiver, startCursorChange and the content observer all run through it.
	 */
	private Handler handler = new Handler();

	@Override
	public void onPause() {
		super.onPause();
		// Stops list refreshes while the fragment is paused.
		if (groupChangeObserver != null) {
			context.getContentResolver().unregisterContentObserver(
					groupChangeObserver);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			if (groupChangeObserver != null) {
				context.getContentResolver().registerContentObserver(
						IspDatabaseProvider.Friends.CONTENT_URI, true, groupChangeObserver);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Becoming visible again triggers an online check when the service is connected.
		if (!hidden && binder != null) {
			binder.doOnlinecheck();
		}
		super.onHiddenChanged(hidden);
	}

	private ServiceConnection mServiceConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			// A null service is only logged; binder is still assigned and so becomes null.
			if (service == null) {
				Logger.logI(TAG, "service == null");
			}
			binder = (UserStatusServices.UpdateBinder) service;
		}

		public void onServiceDisconnected(ComponentName className) {
			binder = null;
		}

	};

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
