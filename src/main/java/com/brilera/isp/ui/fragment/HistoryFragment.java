/*
 * Shows the message threads from the threads content provider as a list and opens the screen that
 * matches each thread's type when a row is tapped. setupUI finds the header views and calls
 * handleIntent, which queries the threads, puts a HistoryAdapter over the cursor and registers a
 * ContentObserver on the threads URI so that changes redraw the list. onPause detaches the
 * observer and the status listener, and onResume reattaches both, running a new query only when
 * the adapter is missing or empty. The options menu switches the adapter between mode 0 (viewing)
 * and mode 1 (editing), and onlineStatus keeps the header in step with the connection state.
 */
package com.brilera.isp.ui.fragment;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilera.core.BaseFragment;
import com.brilera.isp.ISPApplication;
import com.brilera.isp.R;
import com.brilera.isp.database.DbUtils;
import com.brilera.isp.database.IspDatabaseProvider;
import com.brilera.isp.messages.ISPMessageManager;
import com.brilera.isp.ui.activity.ConversationActivity;
import com.brilera.isp.ui.activity.GroupConversationActivity;
import com.brilera.isp.ui.activity.NetWarnActivity;
import com.brilera.isp.ui.activity.app.IspAppInfoConsultListActivity;
import com.brilera.isp.ui.activity.app.IspAppListActivity;
import com.brilera.isp.ui.activity.app.IspTeacherListActivity;
import com.brilera.isp.ui.activity.app.IspTeacherWorksActivity;
import com.brilera.isp.ui.adapter.HistoryAdapter;
import com.brilera.isp.ui.widget.ExitProgressDialog;
import com.brilera.isp.ui.wrapper.ThreadWrapper;
import com.brilera.isp.util.Logger;

public class HistoryFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	public static final String LOG_TAG = HistoryFragment.class.getSimpleName();

	/**
	 * The PROJECTION_* constants below give each column's position in this array, so reordering
	 * the names here means changing those indices as well.
	 */
	private static final String[] PROJECTION = { "_id", "lastdate",
			"read", "t_id", "snippet",
			"message_count", "type" };

	private static final int PROJECTION_ID = 0;
	private static final int PROJECTION_DATE = 1;
	private static final int PROJECTION_READ = 2;
	private static final int PROJECTION_T_ID = 3;
	private static final int PROJECTION_SNIPPET = 4;
	private static final int PROJECTION_MESSAGE_COUNT = 5;
	private static final int PROJECTION_TYPE = 6;

	/**
	 * BIND_FROM and BIND_TO are paired by position: the snippet column fills the subject view, so
	 * the two arrays must stay the same length and order.
	 */
	private static final String[] BIND_FROM = new String[] { "snippet" };
	private static final int[] BIND_TO = new int[] { R.id.subject };
	private HistoryAdapter listAdapter;
	private ContentObserver contactsObserver;
	private TextView mHeaderText;
	private RelativeLayout mheaderView;
	private Handler mHandler;
	private ProgressBar progressBar;
	/**
	 * Read from the application in handleIntent; a value above 0 sends thread types 1 and 5 to the
	 * teacher screens in createOpenConversationIntent.
	 */
	private int role;

	
	
	/**
	 * The view work is posted to mHandler, so this needs setupUI to have run first. There are
	 * three outcomes: online hides the warning bar and spinner; offline with a working network
	 * shows the connecting text and spinner; no network appends the disconnected text and shows
	 * the warning bar.
	 */
	@Override
	public void onlineStatus(boolean online,int role) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (online) {
						mheaderView.setVisibility(View.GONE);
						mHeaderText.setText(R.string.messages_header);
						progressBar.setVisibility(View.GONE);
					} else {
						ISPMessageManager manager = ISPApplication
								.getInstance().getMessagesManager();
						if (manager != null
								&& manager.checkNetworkConnection(context)) {
							mHeaderText.setText(R.string.headconnecting);
							mheaderView.setVisibility(View.GONE);
							progressBar.setVisibility(View.VISIBLE);
						} else {
							mHeaderText
									.setText(getString(R.string.messages_header)
											.concat(getString(R.string.headdisconnect)));
							// The spinner is hidden only when the warning bar was hidden before,
							// so repeated offline reports change nothing once the bar is showing.
							if (mheaderView.getVisibility() == View.GONE) {
								mheaderView.setVisibility(View.VISIBLE);
								progressBar.setVisibility(View.GONE);
							}

						}

					}
				} catch (Exception e) {

					e.printStackTrace();
				}

			}
		});
	}

	
	/**
	 * Leaves edit mode: it hides the cancel button, puts the adapter back in mode 0 and redraws
	 * the rows.
	 */
	private void viewThreads() {

		mHeaderText.setText(R.string.messages_header);

		q.id(R.id.btn_cancel).gone();
		listAdapter.setMode(0);

		try {
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Enters edit mode 1 and shows the cancel button that leads back to viewThreads. It
	 * invalidates the data rather than just notifying a change, so the rows are rebuilt for the
	 * new mode, and it skips that step when the list is empty.
	 */
	private void editThread() {
		if (listAdapter != null) {
			mHeaderText.setText(R.string.messages_edit_header);
			q.id(R.id.btn_cancel).visible();
			listAdapter.setMode(1);
			try {
				if (listAdapter != null && !listAdapter.isEmpty()) {
					listAdapter.notifyDataSetInvalidated();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public int layoutId() {

		return R.layout.layout_threadlist;
	}

	private void handleIntent() {
		role = ISPApplication.getInstance().getidentity();
		ContentResolver contentResolver = context.getContentResolver();
		Uri uri = IspDatabaseProvider.Threads.CONTENT_URI;
		// Only threads marked for display that hold at least one message are shown, sorted by
		// type, then lower read value first, then newest lastdate first.
		Cursor threadcursor = contentResolver.query(uri, PROJECTION,
				"display=1 AND message_count>0", null,
				"type ASC,read ASC,lastdate DESC ");
		// A null cursor leaves the current adapter and observer as they were and only logs.
		if (threadcursor != null) {
			// The previous adapter's cursor is closed before the adapter is replaced, so repeated
			// queries do not leave cursors open.
			if (listAdapter != null && listAdapter.getCursor() != null) {
				DbUtils.closeCursor(listAdapter.getCursor());
			}
			listAdapter = new HistoryAdapter(context, R.layout.item_thread,
					threadcursor, BIND_FROM, BIND_TO);
			final View emptyView = v
					.findViewById(android.R.id.empty);
			final ListView listView = (ListView) v
					.findViewById(android.R.id.list);
			try {
				listView.setEmptyView(emptyView);
				listView.setAdapter(listAdapter);
				listView.setOnItemClickListener(this);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Ties the cursor to the threads URI so that it is told when that data changes.
			threadcursor.setNotificationUri(contentResolver, uri);
			// The previous observer is removed first so that repeated calls do not stack several
			// observers on the same URI.
			if (contactsObserver != null) {
				contentResolver.unregisterContentObserver(contactsObserver);
			}
			// onChange runs through mHandler and only tells the adapter to redraw; it does not run
			// a new query.
			contactsObserver = new ContentObserver(mHandler) {
				@Override
				public void onChange(boolean selfChange) {
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				}
			};
			
			contentResolver.registerContentObserver(uri, true,
					contactsObserver);
			// If the new list is empty, the fragment drops back out of edit mode.
			updateEditState();
		} else {
			Logger.logI("History", "threadcursor==null");
		}
	}
	
	@Override
	protected void setupUI(View view, Bundle savedInstanceState)
			throws Exception {
		// mHandler is created first because onlineStatus and the content observer both post
		// through it.
		mHandler = new Handler();
		mHeaderText = (TextView) v
				.findViewById(R.id.header_text);
		mHeaderText.setText(R.string.messages_header);

		mheaderView = (RelativeLayout) v
				.findViewById(R.id.headerview);
		q.id(R.id.networkwarn).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context, NetWarnActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				startActivity(intent);

			}
		});
		// The network warning bar starts hidden until onlineStatus reports that there is no
		// connection.
		mheaderView.setVisibility(View.GONE);
		q.id(R.id.btn_cancel).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				viewThreads();
			}
		});
		progressBar = (ProgressBar) v.findViewById(R.id.connectbar);
		handleIntent();

	}

	private void updateEditState() {
		if (listAdapter != null) {

			if (listAdapter.isEmpty()) {
				viewThreads();
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Items added earlier are cleared, so only ids 1 (exit) and 2 (edit) remain, which match
		// the cases in onOptionsItemSelected.
		menu.clear();
		menu.add(0, 1, 0,
				R.string.maintab_exit).setIcon(
				android.R.drawable.ic_menu_close_clear_cancel);

		menu.add(0, 2, 0,
				R.string.btn_msg_edit).setIcon(
				android.R.drawable.ic_menu_edit);

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// Each row view's tag is expected to be a ThreadWrapper carrying the thread id, read
		// status and view type.
		ThreadWrapper wrapper = (ThreadWrapper) view.getTag();
		int threadId = wrapper.getThreadId();
		Boolean readStatus = wrapper.getReadStatus();
		int viewtype = wrapper.getViewtype();

		Intent intent = createOpenConversationIntent(context, threadId,
				readStatus, viewtype, wrapper).addFlags(
				Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		startActivity(intent);
	}

	/**
	 * The thread's view type picks the target screen. For example, type 1 with role 2 opens
	 * IspTeacherListActivity, but with role 0 it falls through case 5 into the app list and
	 * returns IspAppListActivity with app_id 1. A threadId of 0 throws before any intent is built.
	 */
	public Intent createOpenConversationIntent(Context context, int threadId,
			Boolean readStatus, int viewtype, ThreadWrapper wrapper)
			throws IllegalArgumentException {
		Intent intent = null;
		String action = null;
		if (threadId == 0) {
			throw new IllegalArgumentException("\"threadId\" are null");
		}
		switch (viewtype) {
		case 1:
			if (role > 0) {
				action = "com.brilera.isp.action.APPTEACHVIEW";
				intent = new Intent(context, IspTeacherListActivity.class)
						.setAction(action);
				intent.putExtra("app_id", viewtype);
				break;
			}
			// without a role, fall through to the works list or the app list
		case 5:
			if (role > 0) {
				action = "com.brilera.isp.action.APPTEACHVIEW";
				intent = new Intent(context, IspTeacherWorksActivity.class)
						.setAction(action);
				intent.putExtra("app_id", viewtype);
				break;
			}
			// without a role, fall through to the app list
		case 2:
		case 3:
		case 4:

			action = "com.brilera.isp.action.APPVIEW";
			intent = new Intent(context, IspAppListActivity.class)
					.setAction(action);
			intent.putExtra("app_id", viewtype);

			// App list intents (and the type 6 intent below) return early, carrying only app_id,
			// with no thread id or read status.
			return intent;
		case 6:

			action = "com.brilera.isp.action.APPVIEW";
			intent = new Intent(context, IspAppInfoConsultListActivity.class)
					.setAction(action);

			intent.putExtra("app_id", viewtype);
			return intent;
		case 100:
			action = "com.brilera.isp.action.GROUPVIEW";
			intent = new Intent(context, GroupConversationActivity.class)
					.setAction(action);
			// The group screen gets its name from the text shown in the wrapper's from view.
			intent.putExtra("grname", wrapper.from.getText()
					.toString());

			break;
		case 101:
		case 102:
			action = "com.brilera.isp.action.VIEW";
			intent = new Intent(context, ConversationActivity.class)
			.setAction(action);

			break;
		default:
			action = "com.brilera.isp.action.VIEW";
			intent = new Intent(context, ConversationActivity.class)
			.setAction(action);

			break;
		}
		// Only the paths that break out of the switch reach this point, and they alone get
		// thread_id and, when it is known, read_status.
		if (threadId != 0) {
			intent.putExtra("thread_id", threadId);
		}
		if (readStatus != null) {
			intent.putExtra("read_status", readStatus);
		}

		return intent;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Item 1 shows the exit dialog but still returns false; item 2 returns true after entering
		// edit mode.
		boolean res = false;
		switch (item.getItemId()) {
		case 1:
			ExitProgressDialog dialog = new ExitProgressDialog(context);
			dialog.setMessage(getString(R.string.maintab_logout));
			dialog.show();
			break;
		case 2:
			res = true;
			editThread();
			break;
		default:
			res = super.onOptionsItemSelected(item);
			break;

		}
		return res;
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			// The observer object is kept after it is unregistered, so onResume can register the
			// same instance again.
			if (contactsObserver != null) {
				context.getContentResolver().unregisterContentObserver(
						contactsObserver);
			}
			// Paired with addStatusListener in onResume, so that status updates reach the fragment
			// only while it is resumed.
			ISPMessageManager.removeStatusListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onStop() {

		super.onStop();

	}

	@Override
	public void onDestroyView() {

		// The adapter's cursor is closed together with the view; the adapter itself stays
		// referenced.
		if (listAdapter != null) {
			Cursor cursor = listAdapter.getCursor();
			if (cursor != null)
				DbUtils.closeCursor(cursor);
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void onResume() {

		super.onResume();
		try {
			// A non-empty list is only redrawn. A null or empty adapter goes through handleIntent,
			// which queries again and builds a new observer.
			if (listAdapter != null && listAdapter.getCount() != 0) {
				listAdapter.notifyDataSetChanged();
			} else {
				handleIntent();
			}
			if (contactsObserver != null) {
				context.getContentResolver().registerContentObserver(
						IspDatabaseProvider.Threads.CONTENT_URI, true,
						contactsObserver);
			}
			// Registers the fragment again for the online status callbacks that drive
			// onlineStatus.
			ISPMessageManager.addStatusListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	

}
