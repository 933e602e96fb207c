/*
 * Hosts four tab fragments and switches between them by hiding and showing them, so each fragment
 * keeps its state. For a logged-in user, onCreate starts the IM service, loads conversations,
 * contacts and groups, and registers a receiver for new messages. refresh and
 * updateUnReadMsgCountFromFragmet are what the data loads, the broadcast receiver, onResume and
 * the message fragment all call to redraw the lists and the unread badge on the first tab. The
 * static instance lets other code reach the live activity.
 */
package com.brilera.isp.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.brilera.isp.R;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.im.XmppConnService;
import com.brilera.isp.manager.chat.ChatManager;
import com.brilera.isp.manager.chat.Conversation;
import com.brilera.isp.manager.data.ContactManager;
import com.brilera.isp.manager.data.EMCallback;
import com.brilera.isp.manager.data.GroupManager;
import com.brilera.isp.ui.fragment.BaseTabFragment;
import com.brilera.isp.ui.fragment.ContactListFragment;
import com.brilera.isp.ui.fragment.DiscoveryFragment;
import com.brilera.isp.ui.fragment.MyFragment;
import com.brilera.isp.ui.fragment.RcentlyMessageFragment;
import com.brilera.isp.ui.widget.views.BadgeView;
import com.brilera.isp.utils.ShareUtils;

/**
 * 主界面: 底部四个标签(消息、通讯录、发现、我的)切换对应的Fragment
 */
public class MainTabActivity extends BaseActivity implements
		RcentlyMessageFragment.UpdateUnReadMsgListener {

	/**
	 * Points to the most recently created activity. onDestroy clears it only if it still points to
	 * that same activity.
	 */
	public static MainTabActivity instance = null;

	private RcentlyMessageFragment mMessageFragment;
	private ContactListFragment mContactFragment;
	private DiscoveryFragment mDiscoveryFragment;
	private MyFragment mMyFragment;

	private BaseTabFragment[] mFragments;
	private TextView[] mTabs;
	/**
	 * Index into mTabs and mFragments of the visible tab. It starts at 0 because setupViews adds
	 * and selects the message fragment.
	 */
	private int mCurrentTabIndex = 0;

	/**
	 * 消息标签上的未读数角标
	 */
	private BadgeView mUnreadBadge;

	private BroadcastReceiver mNewMessageReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// Without login info the activity skips the IM service, the data load and the receiver
		// registration. mNewMessageReceiver then stays null, and onDestroy skips the unregister.
		if (RRTApplication.getInstance().getLoginInfo() == null) {
			return;
		}
		// 登录后连接im
		startService(new Intent(this, XmppConnService.class));
		loadData();
		registerNewMessageReceiver();
	}

	@Override
	protected int layoutId() {
		return R.layout.activity_main_tab;
	}

	@Override
	protected View getLoadingTargetView() {
		return null;
	}

	@Override
	protected void setupViews() {
		super.setupViews();
		// The array order (message, contacts, discovery, my) must match mFragments and the indices
		// used in onClick.
		mTabs = new TextView[4];
		mTabs[0] = (TextView) findViewById(R.id.tab_msg);
		mTabs[1] = (TextView) findViewById(R.id.tab_contacts);
		mTabs[2] = (TextView) findViewById(R.id.tab_discovery);
		mTabs[3] = (TextView) findViewById(R.id.tab_my);
		for (TextView tab : mTabs) {
			tab.setOnClickListener(this);
		}
		mUnreadBadge = new BadgeView(this);
		mUnreadBadge.setTargetView(mTabs[0]);
		mUnreadBadge.setVisibility(View.GONE);

		mMessageFragment = new RcentlyMessageFragment();
		mMessageFragment.setUpdateUnReadMsgListener(this);
		mContactFragment = new ContactListFragment();
		mDiscoveryFragment = new DiscoveryFragment();
		mMyFragment = new MyFragment();
		mFragments = new BaseTabFragment[] { mMessageFragment, mContactFragment,
				mDiscoveryFragment, mMyFragment };

		// Only the first fragment is added here. switchTab adds the others the first time their
		// tab is chosen.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.main_tab_content, mMessageFragment);
		transaction.commit();
		mTabs[0].setSelected(true);
	}

	/**
	 * 加载会话、通讯录和群组: 本用户已从服务器加载过时读本地数据库,否则从服务器加载
	 */
	private void loadData() {
		reloadMsgData(this);
		String userId = String.valueOf(RRTApplication.getInstance().getUserId_2());
		// After the first login for this user id, the local data is read. Otherwise the server is
		// queried, and each load's callback triggers refresh, whether it succeeds or fails.
		if (!ShareUtils.getInstance().getIsFirstLogin(mContext, userId)) {
			reLoadContact(this);
			reloadGroups(this);
		} else {
			// The same callback is shared by the contact load and the org load, so refresh can run
			// once for each of them.
			EMCallback callback = new EMCallback() {
				@Override
				public void onSuccess() {
					refresh();
				}

				@Override
				public void onError() {
					refresh();
				}
			};
			// A role of 1 loads the student contact list. Any other role loads the teacher list.
			if (RRTApplication.getInstance().getUserRole() == 1) {
				ContactManager.getInstance(mContext).getStuContactList(false, callback);
			} else {
				ContactManager.getInstance(mContext).getTeaContactList(false, callback);
			}
			GroupManager.getInstance(mContext).loadAllOrgs(false, callback);
		}
	}

	/**
	 * 收到新消息时刷新消息列表和未读数
	 */
	private void registerNewMessageReceiver() {
		mNewMessageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (mMessageFragment != null) {
					mMessageFragment.refresh();
				}
				updateUnReadMsgCountFromFragmet();
			}
		};
		IntentFilter intentFilter = new IntentFilter("com.brilera.isp.action.IM_MESSAGE");
		// The priority only affects the order among receivers when the action is sent as an
		// ordered broadcast.
		intentFilter.setPriority(800);
		registerReceiver(mNewMessageReceiver, intentFilter);
	}

	public RcentlyMessageFragment getMessageFragment() {
		return mMessageFragment;
	}

	/**
	 * 会话、通讯录、群组数据更新后刷新各标签
	 */
	public void refresh() {
		// The callbacks from loadData may arrive off the main thread, so the fragments and the
		// badge are updated on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mMessageFragment != null) {
					mMessageFragment.refresh();
				}
				if (mContactFragment != null) {
					mContactFragment.refresh();
				}
				if (mMyFragment != null) {
					mMyFragment.refresh();
				}
				updateUnReadMsgCountFromFragmet();
			}
		});
	}

	@Override
	public void updateUnReadMsgCountFromFragmet() {
		// Sums the unread count of every conversation. For example, counts of 60 and 50 give 110,
		// which is shown as "99+". A total of 0 hides the badge.
		int count = 0;
		for (Conversation conversation : ChatManager.getInstance(mContext)
				.getAllConversations().values()) {
			count += conversation.getUnreadMsgCount();
		}
		if (count > 0) {
			mUnreadBadge.setBadgeCountText(count > 99 ? "99+" : String.valueOf(count));
			mUnreadBadge.setVisibility(View.VISIBLE);
		} else {
			mUnreadBadge.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_msg:
			switchTab(0);
			break;
		case R.id.tab_contacts:
			switchTab(1);
			break;
		case R.id.tab_discovery:
			switchTab(2);
			break;
		case R.id.tab_my:
			switchTab(3);
			break;
		}
	}

	private void switchTab(int index) {
		// Before setupViews has run, mFragments is null. Re-clicking the current tab does nothing.
		if (mFragments == null || index == mCurrentTabIndex) {
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.hide(mFragments[mCurrentTabIndex]);
		// A fragment is added only once. After that it is just shown again, so its views and state
		// survive tab switches.
		if (!mFragments[index].isAdded()) {
			transaction.add(R.id.main_tab_content, mFragments[index]);
		}
		transaction.show(mFragments[index]);
		transaction.commit();
		// The selected state of the tab views follows mCurrentTabIndex, which is updated last.
		mTabs[mCurrentTabIndex].setSelected(false);
		mTabs[index].setSelected(true);
		mCurrentTabIndex = index;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从聊天界面返回时,其间的新消息由聊天界面接收,这里重新刷新列表和未读数
		if (mMessageFragment != null) {
			mMessageFragment.refresh();
		}
		// The null check keeps the badge from being touched before setupViews has created it.
		if (mUnreadBadge != null) {
			updateUnReadMsgCountFromFragmet();
		}
	}

	@Override
	protected void onDestroy() {
		if (mNewMessageReceiver != null) {
			unregisterReceiver(mNewMessageReceiver);
			mNewMessageReceiver = null;
		}
		// A newer MainTabActivity may already have replaced instance, and its reference must not
		// be cleared by the older activity's destroy.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
