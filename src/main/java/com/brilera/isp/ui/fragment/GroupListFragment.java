/*
 * Shows the group list (rows of the Groups provider table whose grtype is below 1000, bound
 * through GroupListAdapter) and opens a group's conversation on tap. The cursor is built lazily by
 * initAdapter, which both setupUI and onResume queue on the handler. The adapter field is the
 * guard that keeps it to one build. A ContentObserver made with the cursor redraws the list on
 * Groups changes. It is unregistered in onPause, registered again in onResume, and dropped with
 * the cursor in onDestroyView.
 */
package com.brilera.isp.ui.fragment;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.brilera.core.BaseFragment;
import com.brilera.isp.R;
import com.brilera.isp.database.DbUtils;
import com.brilera.isp.database.IspDatabaseProvider;
import com.brilera.isp.ui.activity.GroupConversationActivity;
import com.brilera.isp.ui.adapter.GroupListAdapter;
import com.brilera.isp.ui.wrapper.GroupListWrapper;

/**
 * 圈子列表
 */
public class GroupListFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {
	private static final String TAG = GroupListFragment.class.getSimpleName();

	/**
	 * Columns fetched for each group row that GroupListAdapter receives.
	 */
	private static final String[] GROUPPROJECTION = new String[] {
			"grid", "grname", "grversion", "grtype", "_id", "schoolid", "grbulletin" };
	private GroupListAdapter adapter;

	/**
	 * Bound to the thread that constructs the fragment; initAdapter and the observer's onChange
	 * run on its looper.
	 */
	private Handler handler = new Handler();
	/**
	 * Null until createGroupCursor gets a non-null cursor; onResume and onPause only register or
	 * unregister it once it is set.
	 */
	private ContentObserver groupChangeObserver = null;

	@Override
	public int layoutId() {
		return R.layout.layout_grouplist;
	}

	@Override
	protected void setupUI(View root, Bundle savedInstanceState)
			throws Exception {
		q.id(R.id.header).text(R.string.alumnus_group);

		q.id(R.id.btn_back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		startCursorChange();

	}

	/**
	 * Defers the build: the worker thread only posts initAdapter back to handler, so the query and
	 * adapter setup run on the handler's thread after setupUI returns. Nothing is queued when an
	 * adapter already exists.
	 */
	private void startCursorChange() {
		if (adapter == null) {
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

	protected void initAdapter() {
		// setupUI and onResume may both queue this; the later run returns here, so only one cursor
		// and one observer are made.
		if (adapter != null) {
			return;
		}
		Cursor groupCursor = createGroupCursor();
		adapter = new GroupListAdapter(context, groupCursor);
		q.id(android.R.id.list).adapter(adapter).itemClicked(GroupListFragment.this);
	}

	private Cursor createGroupCursor() {
		ContentResolver contentResolver = context.getContentResolver();
		Uri groups_uri=IspDatabaseProvider.Groups.CONTENT_URI;
		// Selection keeps only groups with grtype under 1000; for example, a row with grtype 999
		// is listed and one with 1000 is not.
		Cursor groupcursor = contentResolver.query(groups_uri,
				GROUPPROJECTION, "grtype<1000", null, null);
		if (groupcursor != null) {
			// Ties the cursor to the Groups URI so the provider's change notifications reach it.
			groupcursor.setNotificationUri(contentResolver, groups_uri);
			groupChangeObserver = new ContentObserver(handler) {
				@Override
				public void onChange(boolean selfChange) {
					// Only asks the list to redraw from the current cursor; no new query is run
					// here.
					adapter.notifyDataSetChanged();
				}
			};
			// notifyForDescendants is true, so changes on any child URI of Groups also fire
			// onChange.
			contentResolver.registerContentObserver(groups_uri, true,
					groupChangeObserver);
		}
		return groupcursor;
	}

	@Override
	public void onPause() {
		super.onPause();
		// 解除注册观察函数
		if (groupChangeObserver != null) {
			context.getContentResolver().unregisterContentObserver(
					groupChangeObserver);
		}
	}

	/**
	 * Opens GroupConversationActivity for the group. If a Threads row with t_id equal to groupId
	 * and type 100 exists, its _id is sent as thread_id; otherwise t_id and type 100 are sent
	 * instead. Null grid, name or schoolid values are left out of the intent.
	 */
	private void doViewGroupThread(int groupId,String grid,String name,String schoolid) {

		Intent intent= new Intent(getActivity(),GroupConversationActivity.class).setAction("com.brilera.isp.action.GROUPVIEW")
				.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		String[] selectionArgs={String.valueOf(groupId)};
		String[] projection = new String[] {"_id"};
		Cursor cursor = context.getContentResolver().query(IspDatabaseProvider.Threads.CONTENT_URI, projection, "t_id=? AND type=100", selectionArgs, null);
		if(cursor!=null&&cursor.moveToFirst())
		{
			int id=cursor.getInt(cursor.getColumnIndex("_id"));
			intent.putExtra("thread_id", id);
		}
		else
		{
			intent.putExtra("t_id", groupId);
			intent.putExtra("type", 100);
		}
		DbUtils.closeCursor(cursor);
		if(grid!=null)
			intent.putExtra("grid", grid);
		if(name!=null)
			intent.putExtra("grname", name);
		if(schoolid!=null)
			intent.putExtra("schoolid", schoolid);
		context.startActivity(intent);
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		try {
			if (adapter == null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						initAdapter();
					}
				});
			} else {
				adapter.notifyDataSetChanged();
			}
			// Pairs with the unregister in onPause; the observer only exists after initAdapter has
			// built a cursor.
			if (groupChangeObserver != null) {
				context.getContentResolver().registerContentObserver(
						IspDatabaseProvider.Groups.CONTENT_URI, true, groupChangeObserver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped row's tag must be a GroupListWrapper; any other tag type throws
		// ClassCastException.
		GroupListWrapper localGroupItemWrapper = (GroupListWrapper) view
				.getTag();
		doViewGroupThread(localGroupItemWrapper.groupId,localGroupItemWrapper.grid,
                localGroupItemWrapper.name,localGroupItemWrapper.schoolid);
	}

	@Override
	public void onDestroyView() {
		// Closing the cursor and clearing adapter and observer lets the next setupUI or onResume
		// build fresh ones through initAdapter.
		if (adapter != null) {
			Cursor localCursor = adapter.getCursor();
			if (localCursor != null) {
				DbUtils.closeCursor(localCursor);
			}
			adapter = null;
			groupChangeObserver = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
