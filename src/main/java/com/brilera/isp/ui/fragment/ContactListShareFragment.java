/*
 * Lets the user pick a group chat or a single contact to receive a message, on a screen whose
 * radio header switches between a pull-to-refresh group list and an expandable contact list.
 * setUpViews builds every view through initViews and then reads the message from the fragment
 * arguments; setSelectTabType must be called before setUpViews for the starting tab to apply.
 * Tapping a target opens a share dialog, and confirming it packs the target chat and the message
 * (as JSON) into a map, opens page 15 through UIHelper and finishes the host activity. For user
 * role 1 the contacts are sorted by pinyin on a background thread and a letter sidebar jumps
 * within the second group; for other roles a group loads its members the first time it is
 * expanded.
 */
package com.brilera.isp.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilera.isp.R;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.adapters.ContactMemberAdapter;
import com.brilera.isp.adapters.GroupTalkListAdapter;
import com.brilera.isp.common.UIHelper;
import com.brilera.isp.db.entity.GroupInfo;
import com.brilera.isp.db.entity.MessageInfo;
import com.brilera.isp.db.entity.UserInfo;
import com.brilera.isp.manager.data.ContactManager;
import com.brilera.isp.manager.data.EMCallback;
import com.brilera.isp.manager.data.GroupManager;
import com.brilera.isp.ui.activity.my.ShareSelectLayoutActivity;
import com.brilera.isp.ui.widget.views.SideBar;
import com.brilera.isp.ui.widget.views.ZZDialog;
import com.brilera.isp.utils.ContactPinyinComparator;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import opensource.jpinyin.PinyinFormat;
import opensource.jpinyin.PinyinHelper;

public class ContactListShareFragment extends BaseTabFragment implements ExpandableListView.OnGroupClickListener {
	private RadioGroup radioGroup;
	private RadioButton mGroupRadio;
	private RadioButton mContactRadio;

	private PullToRefreshListView mGroupPullRefreshListView;
	private ZZDialog mZZDialog;
	private ListView groupTalkListView;
	private GroupTalkListAdapter groupTalkListAdapter;

	private ShareSelectLayoutActivity mActivity;

	/**
	 * Backing list for the group adapter; initGroupListData clears and refills this same instance,
	 * so the adapter never needs a new list.
	 */
	private List<GroupInfo> mGroupElements = new ArrayList<GroupInfo>();

	/**
	 * Backing list for the contact adapter; for role 1 the group at index 1 is the one sorted by
	 * pinyin and indexed by the sidebar.
	 */
	private List<GroupInfo> mContactGroups = new ArrayList<GroupInfo>();
	private ContactMemberAdapter mContactMemberAdapter;

	private ExpandableListView mContactExpandableListView;
	private SideBar sideBar;
	private TextView centerTip;
	LayoutInflater inflater;
	/**
	 * Message to share; stays null unless the arguments carry "messageInfo", and group taps are
	 * ignored while it is null.
	 */
	private MessageInfo messageInfo;

	private int mSelectedTab;

	private LinearLayout mNoDataLayout;
	private TextView mNoDataTips;
	private RelativeLayout relDataContent;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mActivity = (ShareSelectLayoutActivity) context;
	}

	@Override
	protected View getLoadingTargetView() {
		// relDataContent is assigned only at the end of initChildViews, so this returns null until
		// setUpViews has run.
		return relDataContent;
	}

	@Override
	public int layoutId() {
		return R.layout.fragment_contacts;
	}

	@Override
	public void setUpViews() {
		super.setUpViews();
		initViews();
		// Expects arguments to be set. The message is read after initViews, so building the lists
		// does not depend on it.
		if (getArguments().containsKey("messageInfo")) {
			messageInfo = (MessageInfo) getArguments().get("messageInfo");
		}
	}

	public void setSelectTabType(int tabType) {
		mSelectedTab = tabType;
	}

	private void initViews() {
		mNoDataTips = (TextView) view.findViewById(R.id.no_data_tips);
		mNoDataLayout = (LinearLayout) view.findViewById(R.id.no_data_layout);
		initHeaders();
		initChildViews();
		// 65538: contact list tab, 65537: group list tab
		if (mSelectedTab == 65538) {
			mContactRadio.setChecked(true);
			if (mGroupPullRefreshListView != null) {
				mGroupPullRefreshListView.setVisibility(View.GONE);
			}
			if (mContactExpandableListView != null) {
				mContactExpandableListView.setVisibility(View.VISIBLE);
			}
			// The sidebar is shown only for role 1 and only when there are contacts to index.
			if (RRTApplication.getInstance().getUserRole() == 1 && mContactGroups.size() > 0) {
				if (sideBar != null) {
					sideBar.setVisibility(View.VISIBLE);
				}
			}
		} else if (mSelectedTab == 65537) {
			mGroupRadio.setChecked(true);
			if (mContactExpandableListView != null) {
				mContactExpandableListView.setVisibility(View.GONE);
			}
			if (sideBar != null) {
				sideBar.setVisibility(View.GONE);
			}
			if (mGroupPullRefreshListView != null) {
				mGroupPullRefreshListView.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Order matters: header views first, then the group ListView, which must exist before
	 * addSchoolName adds a header to it and before its adapter is set. The contact list view comes
	 * before its data, which uses the list and the sidebar.
	 */
	private void initChildViews() {
		initHeaderViews();
		initGroupListView();
		addSchoolName();
		initGroupListAdapter();
		initContactListView();
		initContactListData();
		relDataContent = (RelativeLayout) view.findViewById(R.id.rl_data_content);
	}

	private void initGroupListView() {
		mGroupPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.group_talk_list);
		groupTalkListView = mGroupPullRefreshListView.getRefreshableView();
		if (mGroupPullRefreshListView != null) {
			// Blank labels and no loading drawable hide the pull indicator's text and icon.
			mGroupPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("");
			mGroupPullRefreshListView.getLoadingLayoutProxy().setPullLabel("");
			mGroupPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("");
			mGroupPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("");
			mGroupPullRefreshListView.getLoadingLayoutProxy().setLoadingDrawable(null);
		}
	}

	private View schoolName;

	private void addSchoolName() {
		// Inflated with no parent and added as a list header that shows the school name from the
		// login info.
		schoolName = LayoutInflater.from(mContext).inflate(R.layout.common_schoole_bar, null);
		groupTalkListView.addHeaderView(schoolName);
		schoolName.setOnClickListener(null);
		TextView schoolNameTxt = (TextView) schoolName.findViewById(R.id.school_name);
		schoolNameTxt.setText(RRTApplication.getInstance().getLoginInfo().getSchoolName());
	}

	private void initGroupListData() {
		// The list is cleared first so that repeated calls do not duplicate groups.
		mGroupElements.clear();
		mGroupElements.addAll(GroupManager.getInstance(mContext).getGroupList());
	}

	private void initGroupListAdapter() {
		initGroupListData();
		mNoDataLayout.setVisibility(View.GONE);
		if (mGroupElements.size() == 0) {
			mNoDataLayout.setVisibility(View.VISIBLE);
			mNoDataTips.setText("请认证教育身份以获取群组");
		}
		groupTalkListAdapter = new GroupTalkListAdapter(mContext, mGroupElements);
		groupTalkListView.setAdapter(groupTalkListAdapter);
		groupTalkListView.setDivider(null);
		groupTalkListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row id, not the position, indexes mGroupElements. The bounds check drops any
				// id outside the list, such as a negative one.
				if (id >= 0 && id < mGroupElements.size()) {
					if (messageInfo == null) {
					} else {
						GroupInfo groupInfo = mGroupElements.get((int) id);
						shareDialog(groupInfo);
					}
				}
			}
		});
	}

	private void initContactListView() {
		inflater = LayoutInflater.from(mContext);
		mContactExpandableListView = (ExpandableListView) view.findViewById(R.id.contact_list);
		sideBar = (SideBar) view.findViewById(R.id.contact_sidebar);
		centerTip = (TextView) view.findViewById(R.id.dialog);
		sideBar.setTextView(centerTip);
		mContactExpandableListView.setDivider(null);
		mContactExpandableListView.setGroupIndicator(null);
		mContactExpandableListView.setSelector(android.R.color.transparent);
		mContactExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView v, View view, int groupPosition, int childPosition, long id) {
				// groupPosition and childPosition map straight onto mContactGroups and that
				// group's members.
				GroupInfo group = mContactGroups.get(groupPosition);
				final UserInfo userInfo = group.getMember(childPosition);
				shareDialog(userInfo);
				return false;
			}
		});

		// Group taps go to onGroupClick, which decides per role whether a group expands.
		mContactExpandableListView.setOnGroupClickListener(this);
	}

	/**
	 * Shows a share preview of messageInfo addressed to one contact. messageInfo must be non-null
	 * here, since its title, content and picture URL are read at once.
	 */
	private void shareDialog(final UserInfo userInfoItem) {
		mZZDialog = new ZZDialog(mActivity);
		if (mZZDialog != null) {
			mZZDialog.initShare(messageInfo.getMsgNoticeTitle(), userInfoItem.getNickName(), messageInfo.getMsgContent(),
					messageInfo.getMsgPictureUrl(), new ZZDialog.OnShareClickListener() {

						@Override
						public void shareClick(String shareMsg) {
								// Sharing to the current user only shows a toast and leaves the
								// dialog open.
								if (userInfoItem.getUserId() != RRTApplication.getInstance().getUserId_2()) {
									Map<String, Object> mapParam = new HashMap<String, Object>();
				                    // chatType 1 marks a one-to-one chat; the group variant below
				                    // uses 2 and the group's id and JID.
				                    mapParam.put("chatType", 1);
				                    mapParam.put("chatTitle", userInfoItem.getNickName());
				                    mapParam.put("chatId", userInfoItem.getUserId());
				                    mapParam.put("chatJid", userInfoItem.getJid());
				                    mapParam.put("chatItemType", "eduNew");
				                    mapParam.put("shareMsg",shareMsg);
				                    
				                    Gson gson= new Gson();
				                    // The message goes to the next page as a JSON string, not as
				                    // an object.
				                    mapParam.put("shareMessageInfo", gson.toJson(messageInfo));
				                   
				                    UIHelper.switchPage(ContactListShareFragment.this,
				                            15, mapParam);
				                    // After the page switch the dialog is dropped and the picker
				                    // activity is finished, so returning does not land back on
				                    // this list.
				                    mZZDialog.dismiss();
				                    mZZDialog = null;
				                    mActivity.finish();
								}else{
									mActivity.showButtomToast("不能分享给自己");
								}
						}
					}, new ZZDialog.OnShareClickListener() {
						@Override
						public void shareClick(String msg) {
							// Cancel only closes the dialog and keeps the user on the list.
							mZZDialog.dismiss();
							mZZDialog = null;
						}
					});
			mZZDialog.show();
		}
	}

	/**
	 * Same flow as the contact variant, but with group fields and no self-check.
	 */
	private void shareDialog(final GroupInfo userInfoItem) {
		mZZDialog = new ZZDialog(mActivity);
		if (mZZDialog != null) {
			mZZDialog.initShare(messageInfo.getMsgNoticeTitle(), userInfoItem.getGroupName(), messageInfo.getMsgContent(),
					messageInfo.getMsgPictureUrl(), new ZZDialog.OnShareClickListener() {
						@Override
						public void shareClick(String shareMsg) {
							
							Map<String, Object> mapParam = new HashMap<String, Object>();
		                    mapParam.put("chatType", 2);
		                    mapParam.put("chatTitle", userInfoItem.getGroupName());
		                    mapParam.put("chatId", userInfoItem.getGroupId());
		                    mapParam.put("chatJid", userInfoItem.getGroupJid());
		                    mapParam.put("chatItemType", "eduNew");
		                    mapParam.put("shareMsg",shareMsg);
		                    
		                    Gson gson= new Gson();
		                    mapParam.put("shareMessageInfo", gson.toJson(messageInfo));
		                   
		                    UIHelper.switchPage(ContactListShareFragment.this,
		                            15, mapParam);
		                    mZZDialog.dismiss();
		                    mZZDialog = null;
		                    mActivity.finish();
							
						}
					}, new ZZDialog.OnShareClickListener() {
						@Override
						public void shareClick(String msg) {
							mZZDialog.dismiss();
							mZZDialog = null;
						}
					});
			mZZDialog.show();
		}
	}

	private void initContactListData() {
		mContactGroups.clear();
		// Role 1 gets the student contact list; any other role gets the teacher list.
		if (RRTApplication.getInstance().getUserRole() == 1) {
			mContactGroups.addAll(ContactManager.getInstance(mContext).getStudentContactList());
			// The sort runs off the main thread while the adapter below is already attached. It
			// reorders the member list in place, so notifyDataSetChanged is enough to show the new
			// order.
			new Thread(new Runnable() {
				@Override
				public void run() {
					sortContactMembers(mContactGroups);
					// The host activity is used directly, since getActivity() returns null if the
					// fragment detaches before the sort finishes.
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (mContactMemberAdapter != null) {
								mContactMemberAdapter.notifyDataSetChanged();
							}
						}
					});
				}
			}).start();
			if (sideBar != null) {
				sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

					public void onTouchingLetterChanged(String s) {
						if (mContactMemberAdapter != null) {
							// The touched letter is turned into a child position in group 1. For
							// example, touching "B" selects the first member the adapter files
							// under 'B'; -1 means there is none, and the touch is ignored.
							int position = mContactMemberAdapter.getPositionForSection(s.charAt(0));
							if (position != -1) {
								if (mContactExpandableListView != null) {
									mContactExpandableListView.setSelectedChild(1, position, true);
								}
							}
						}
					}
				});
			}
		} else {
			mContactGroups.addAll(ContactManager.getInstance(mContext).getTeacherContactList());
		}
		// The layout is reset to hidden before the check, so the tip shows only when the chosen
		// list is empty.
		mNoDataLayout.setVisibility(View.GONE);
		if (mContactGroups.size() == 0) {
			mNoDataLayout.setVisibility(View.VISIBLE);
			mNoDataTips.setText("请认证教育身份以获取联系人");
		}
		mContactMemberAdapter = new ContactMemberAdapter(mActivity, mContactGroups);
		if (mContactExpandableListView != null) {
			mContactExpandableListView.setAdapter(mContactMemberAdapter);
		}
		if (RRTApplication.getInstance().getUserRole() == 1) {
			if (mContactGroups.size() > 0) {
				if (mContactExpandableListView != null) {
					// Role 1 lists open with their first two groups expanded, because onGroupClick
					// blocks tapping groups open for that role.
					mContactExpandableListView.expandGroup(0);
					mContactExpandableListView.expandGroup(1);
				}
				// The sidebar becomes visible only while the contacts tab is checked; otherwise it
				// stays hidden.
				if (radioGroup != null && sideBar != null
						&& radioGroup.getCheckedRadioButtonId() == R.id.contact_member_btn) {
					sideBar.setVisibility(View.VISIBLE);
				} else if (sideBar != null) {
					sideBar.setVisibility(View.GONE);
				}
			} else {
				if (sideBar != null) {
					sideBar.setVisibility(View.GONE);
				}
			}
		}
	}

	private void loadMembers(GroupInfo group, EMCallback callBack) {
		// Members are fetched by group JID only when the list is null or empty. Otherwise
		// onSuccess runs at once on the calling thread, and a null callback is allowed.
		if (group.getMemberList() == null || group.getMemberList().size() == 0) {
			ContactManager.getInstance(mContext).getMemberContactList(group.getGroupJid(), callBack);
		} else {
			if (callBack != null) {
				callBack.onSuccess();
			}
		}
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, final int groupPosition, long id) {
		// For role 1 every group tap is consumed, so groups neither collapse nor expand.
		if (RRTApplication.getInstance().getUserRole() == 1) {
			return true;
		} else {
			boolean isExpanded = parent.isGroupExpanded(groupPosition);
			if (isExpanded) {
				// Returning false lets the ExpandableListView collapse an expanded group itself.
				return false;
			} else {
				if (mContactMemberAdapter != null) {
					// The adapter's progress bar for this group's JID marks loading; it may be
					// null, so each use is guarded.
					final ProgressBar progressBar = mContactMemberAdapter.getProcessBar(mContactGroups.get(groupPosition)
							.getGroupJid());
					if (progressBar != null) {
						progressBar.setVisibility(View.VISIBLE);
					}
					loadMembers(mContactGroups.get(groupPosition), new EMCallback() {

						@Override
						public void onSuccess() {
							if (progressBar != null) {
								progressBar.setVisibility(View.GONE);
							}
							final GroupInfo group = mContactGroups.get(groupPosition);
							// After loading, the member list is read back from ContactManager by
							// JID, and the group is expanded in code.
							group.setMemberList(ContactManager.getInstance(mContext).getContactUserList(group.getGroupJid()));
							if (mContactExpandableListView != null) {
								mContactExpandableListView.expandGroup(groupPosition);
							}
						}

						@Override
						public void onError() {
							mActivity.showButtomToast("加载通讯录列表失败!");
							if (progressBar != null) {
								progressBar.setVisibility(View.GONE);
							}
						}
					});
					// The tap is consumed so that the group does not expand before its members are
					// loaded.
					return true;
				}
			}
		}
		return true;
	}

	/**
	 * Acts only when there are exactly two groups, and works on the second one. Each member gets a
	 * sort letter, the members are sorted in place with ContactPinyinComparator, and the distinct
	 * letters are sorted for the sidebar. For example, first letters M, A, M give the index [A,
	 * M]. The sidebar is updated on the UI thread.
	 */
	private synchronized List<GroupInfo> sortContactMembers(final List<GroupInfo> groupList) {
		if (groupList != null && groupList.size() > 0) {
			final ArrayList<String> indexString = new ArrayList<String>();
			if (groupList.size() == 2) {
				GroupInfo group = groupList.get(1);
				List<UserInfo> userList = group.getMemberList();
				ArrayList<UserInfo> sortList = new ArrayList<UserInfo>(userList.size());
				for (int i = 0; i < userList.size(); i++) {
					String pinyin = PinyinHelper.convertToPinyinString(userList.get(i).getNickName(), "",
							PinyinFormat.WITHOUT_TONE);
					// This takes the first pinyin letter; for example, a nickname starting with a
					// Chinese character maps to its initial. Digits and symbols fall into "#" and
					// are left out of the sidebar index. An empty pinyin string also falls into "#".
					String sortString = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "#";
					// Only a single letter A to Z counts as a section; anything else is filed
					// under "#".
					if (sortString.matches("[A-Z]")) {
						userList.get(i).setSortLetters(sortString.toUpperCase());
						if (!indexString.contains(sortString)) {
							indexString.add(sortString);
						}
					} else {
						userList.get(i).setSortLetters("#");
					}
				}
				Collections.sort(indexString);
				// This sorts the same member list the adapter reads, which is why the caller only
				// has to notify it.
				Collections.sort(groupList.get(1).getMemberList(), new ContactPinyinComparator());
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (sideBar != null) {
							sideBar.setIndexText(indexString);
						}
					}
				});
			}
		}
		return groupList;
	}

	// *******************************Header**************************************
	private ImageButton searchBtn;

	private void initHeaderViews() {
		searchBtn = (ImageButton) view.findViewById(R.id.rel_search_right);
		// The search button is wired to onClick but hidden, so it cannot be tapped.
		searchBtn.setOnClickListener(this);
		searchBtn.setVisibility(View.GONE);
		radioGroup = (RadioGroup) view.findViewById(R.id.contact_header_radiogroup);
		mGroupRadio = (RadioButton) view.findViewById(R.id.groub_radio_btn);
		mContactRadio = (RadioButton) view.findViewById(R.id.contact_member_btn);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Switching tabs only swaps visibility; no data is reloaded. The sidebar returns
				// only for role 1 with contacts.
				switch (group.getCheckedRadioButtonId()) {
				case R.id.groub_radio_btn:
					if (mContactExpandableListView != null) {
						mContactExpandableListView.setVisibility(View.GONE);
					}
					if (sideBar != null) {
						sideBar.setVisibility(View.GONE);
					}
					if (mGroupPullRefreshListView != null) {
						mGroupPullRefreshListView.setVisibility(View.VISIBLE);
					}
					break;
				case R.id.contact_member_btn:
					if (mGroupPullRefreshListView != null) {
						mGroupPullRefreshListView.setVisibility(View.GONE);
					}
					if (mContactExpandableListView != null) {
						mContactExpandableListView.setVisibility(View.VISIBLE);
					}
					if (RRTApplication.getInstance().getUserRole() == 1
							&& mContactGroups.size() > 0) {
						if (sideBar != null) {
							sideBar.setVisibility(View.VISIBLE);
						}
					}
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		// Each view id maps to a UIHelper page number; only search passes parameters, tagged
		// "contacts" for page 20.
		switch (view.getId()) {
		case R.id.rel_search_right:
			Map<String, Object> mapParam = new HashMap<String, Object>();
			mapParam.put("SearchTag", "contacts");
			UIHelper.switchPage(this, 20, mapParam);
			break;
		case R.id.school_notice:
			UIHelper.switchPage(this, 25, null);
			break;
		case R.id.homework_notice:
			UIHelper.switchPage(this, 26, null);
			break;
		case R.id.edunews_notice:
			UIHelper.switchPage(this, 38, null);
			break;
		default:
			break;
		}
	}

	private void initHeaders() {
		// headerTextView comes from the base fragment and may be null.
		if (headerTextView != null) {
			headerTextView.setText(R.string.main_tab_contacts);
		}
	}

	@Override
	public void onDestroy() {
		// Glide's memory cache is cleared before the base teardown runs.
		Glide.get(mActivity).clearMemory();
		super.onDestroy();
	}

}
