/*
 * Shows a group's details from a network request and links to the group chat and the member list.
 * setupUI starts a background task with a progress dialog. The task calls updateinfo, which blocks
 * on a latch for the request and stores the result in currentInfo. The chat and member buttons do
 * nothing until currentInfo is set. The chat button sends extras in the form that
 * GroupChatFragment.handleIntent reads.
 */
package com.brilera.isp.ui.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import com.brilera.core.BaseFragment;
import com.brilera.isp.R;
import com.brilera.isp.controller.dao.IspGroupInfo;
import com.brilera.isp.database.DbUtils;
import com.brilera.isp.database.IspDatabaseProvider;
import com.brilera.isp.network.NetworkConnector;
import com.brilera.isp.network.httpmanager.GroupInfoRequest;
import com.brilera.isp.ui.activity.DetailActivity1;
import com.brilera.isp.ui.activity.GroupConversationActivity;
import com.brilera.isp.util.ISPDbUtils;
import com.brilera.knowyou.uiquery.CocoTask;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 群简介
 * 
 */
public class GroupInfoFragment extends BaseFragment {
	/**
	 * This is set on the background thread by updateinfo, and the click handlers read it to check
	 * that loading succeeded.
	 */
	private IspGroupInfo currentInfo;

	@Override
	public int layoutId() {
		return R.layout.layout_groupinfo;
	}

	@Override
	protected void setupUI(View view, Bundle savedInstanceState)
			throws Exception {
		final String currentgrid = getArguments().getString("grid");

		// 设置title
		q.id(R.id.header).text(R.string.groupinfo);
		// 返回按键
		q.id(R.id.btn_back).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		// Without a grid no request is made, currentInfo stays null, and both buttons stay
		// inactive.
		if (currentgrid != null) {
			q.task(new CocoTask<IspGroupInfo>() {
				@Override
				public IspGroupInfo backgroundWork() throws Exception {
					return updateinfo(currentgrid);
				}

				@Override
				public void callback(IspGroupInfo currentInfo) {
					// callback may receive null if the latch timed out before a result arrived,
					// and then the screen closes as it does when loading fails.
					if (currentInfo == null) {
						getActivity().finish();
						return;
					}
					String groupType = currentInfo.getGrtype();
					// Group type "2" hides the owner row, and an empty bulletin hides the bulletin
					// row.
					if (groupType != null && groupType.equals("2")) {
						q.id(R.id.groupownerlayout).gone();
					} else {
						q.id(R.id.groupower).text(currentInfo
								.getGrcreatename());
					}
					q.id(R.id.groupname).text(currentInfo
							.getGrname());
					String grbulletin = currentInfo.getGrbulletin();
					if (TextUtils.isEmpty(grbulletin)) {
						q.id(R.id.groupgonggaolayout).gone();
					} else {
						q.id(R.id.groupgonggao)
								.text(grbulletin);
					}
					// Only the part of the grid before "@" is shown as the group id.
					String[] split = currentgrid.split("@");
					q.id(R.id.groupid).text(split[0]);
				}

				public void failcallback(IspGroupInfo object, Exception e) {
					super.failcallback(object, e);
					getActivity().finish();
				}
			}.dialog(R.string.progress_loading));
		}
		// 点击群内聊天
		q.id(R.id.groupinfo_im)
				.clicked(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (currentInfo != null) {
							// Group threads use type 100. The thread lookup is by the t_id found
							// for this grid.
							int tIdByJid = ISPDbUtils.getTidByJid(context,
									currentgrid, 100);
							String[] selectionArgs = { String.valueOf(tIdByJid) };
							// 0 is sent when no thread exists. The chat screen only creates a
							// thread when thread_id is 0.
							int tid = 0;
							Cursor cursor = context
									.getContentResolver()
									.query(IspDatabaseProvider.Threads.CONTENT_URI,
											new String[] { "_id" },
											"t_id=? AND type=100",
											selectionArgs, null);
							if (cursor != null && cursor.moveToFirst()) {
								tid = cursor.getInt(cursor
										.getColumnIndex("_id"));
							}
							DbUtils.closeCursor(cursor);

							Intent msgIntent;
							msgIntent = new Intent(context,
									GroupConversationActivity.class);
							msgIntent
									.setAction("com.brilera.isp.action.GROUPVIEW")
									.addFlags(
											Intent.FLAG_ACTIVITY_NO_USER_ACTION);
							msgIntent.putExtra("grname",
									currentInfo.getGrname());
							// The chat screen reads thread_id first, and uses t_id and type only
							// to create a thread when thread_id is 0. It reads grid as the
							// addressee.
							msgIntent.putExtra("thread_id", tid);
							msgIntent.putExtra("t_id", tIdByJid);
							msgIntent.putExtra("type", 100);
							msgIntent.putExtra("grid",
									currentInfo.getGrid());
							msgIntent.putExtra("schoolid",
									currentInfo.getSchoolid());
							context.startActivity(msgIntent);
						}
					}
				});
		// 成员列表
		q.id(R.id.groupinfo_mem)
				.clicked(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 成员列表
						if (currentInfo != null) {
							// The member screen is opened through DetailActivity1, which is told
							// the fragment class name and the group id.
							Intent intent = new Intent(context,
									DetailActivity1.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
							intent.putExtra("fragmentname",GroupMemberFragment.class.getName());
							intent.putExtra("grid",currentInfo.getGrid());
							context.startActivity(intent);							
						}
					}
				});
	}

	/**
	 * Runs on the task's background thread. The request is expected to count down the latch when
	 * it finishes. After at most 10 seconds the result is read whether or not it has arrived.
	 */
	private IspGroupInfo updateinfo(String grid) throws IOException, InterruptedException {

		final CountDownLatch countDownLatch = new CountDownLatch(1);
		GroupInfoRequest uInfoRequest = new GroupInfoRequest(grid, countDownLatch);
		NetworkConnector networkConnector = new NetworkConnector();
		networkConnector.makeRequest(uInfoRequest.getUrl(),
				uInfoRequest.toString(), uInfoRequest);
		countDownLatch.await(10L, TimeUnit.SECONDS);
		currentInfo = uInfoRequest.getResult();
		return currentInfo;
	}

}
