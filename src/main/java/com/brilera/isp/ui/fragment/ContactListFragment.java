/*
 * Builds the contacts tab. The tab holds a group-chat list and an expandable contact list that a
 * radio group switches between, plus a header of service-notice rows whose visibility follows the
 * login's user type, role and audit state. setUpViews wires the views in a fixed order and fills
 * both lists from the GroupManager and ContactManager singletons. refresh, refreshGroups and
 * refreshContact later refill the same list objects in place and notify their adapters. For role 1
 * the contact members are sorted by pinyin on a worker thread and the results are posted back to
 * the UI thread; for other roles a group with no members loads them when it is expanded.
 */
package com.brilera.isp.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilera.isp.R;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.adapters.ContactMemberAdapter;
import com.brilera.isp.adapters.GroupTalkListAdapter;
import com.brilera.isp.common.UIHelper;
import com.brilera.isp.db.entity.GroupInfo;
import com.brilera.isp.db.entity.UserInfo;
import com.brilera.isp.manager.data.ContactManager;
import com.brilera.isp.manager.data.EMCallback;
import com.brilera.isp.manager.data.GroupManager;
import com.brilera.isp.ui.activity.MainTabActivity;
import com.brilera.isp.ui.activity.commonInfo.ServiceNumberActivity;
import com.brilera.isp.ui.widget.views.SideBar;
import com.brilera.isp.utils.ContactPinyinComparator;
import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import opensource.jpinyin.PinyinFormat;
import opensource.jpinyin.PinyinHelper;

/**
 * 通讯录
 */
public class ContactListFragment extends BaseTabFragment implements ExpandableListView.OnGroupClickListener {

    /**
     * Set in onAttach by casting the host context, so attaching this fragment to an activity other
     * than MainTabActivity throws ClassCastException. It is used for toasts and for posting
     * worker-thread results to the UI thread.
     */
    private MainTabActivity mActivity;

    /**
     * 提醒信息父容器
     */
    LinearLayout contactContainer;
    /**
     * 提醒信息----校园公告(默认为显示状态)
     */
    LinearLayout schoolLay;
    /**
     * 提醒信息----作业通知(默认为显示状态)
     */
    LinearLayout homeworkLay;
    /**
     * 提醒信息----教育资讯(默认为显示状态)
     */
    LinearLayout eduNewsLay;
    /**
     * 提醒信息----成绩通知(默认为显示状态)
     */
    LinearLayout scoreNewsLay;
    /**
     * 提醒信息----招生服务(默认为显示状态)
     */
    LinearLayout studentServiceLay;

    /**
     * 通讯录区域中"群聊"按钮的widget集合
     */
    private RadioGroup radioGroup;


    /**
     * Text view in the school bar header of the group list; it is null until addSchoolName runs,
     * and updateGroupInfo checks for that before writing.
     */
    private TextView schoolName;
    private ImageButton searchBtn;


    /**
     * Pull-to-refresh wrapper around groupTalkListView; it, not the inner ListView, is what gets
     * hidden when there are no groups.
     */
    private PullToRefreshListView mGroupPullRefreshListView;

    //群聊列表数据集合
    private List<GroupInfo> mGroupElements = new ArrayList<>();
    //群聊列表展示界面
    private ListView groupTalkListView;
    //群聊列表适配器
    private GroupTalkListAdapter groupTalkListAdapter;

    //联系人数据集合
    private List<GroupInfo> mContactGroups = new ArrayList<>();

    //联系人展示界面及其HeaderView,FooterView
    private ExpandableListView mContactExpandableListView;
    /**
     * Created in initContactListData over mContactGroups; refreshContact and the side-bar listener
     * do nothing with it while it is null.
     */
    private ContactMemberAdapter mContactMemberAdapter;

    /**
     * Header of the contact list that holds the notice rows; addContactPublicNum toggles the rows
     * inside it.
     */
    View groupTalkHeader;
    /**
     * 通讯录中联系人列表为空时的footer
     */
    View contactFooter;
    LayoutInflater inflater;

    /**
     * 右侧字母快速索引
     */
    private SideBar sideBar;
    private TextView centerTip;
    /**
     * 自定的--"没有数据"布局控件以及文本内容
     */
    private LinearLayout mNoDataLayout;
    private TextView mNoDataTips;
    /**
     * Container returned by getLoadingTargetView; it stays null until initChildViews finds it, so
     * the refresh methods skip hideLoading before then.
     */
    private RelativeLayout relDataContent;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (MainTabActivity)context;
    }

    @Override
    protected View getLoadingTargetView() {
        return relDataContent ;
    }

    @Override
    public int layoutId() {
        return R.layout.fragment_contacts;
    }

    @Override
    public void setUpViews() {
        super.setUpViews();
        initViews();
    }

    private void initViews() {

        // Looked up before initChildViews runs, because initGroupListAdapter and the radio-group
        // handler both write to these views.
        mNoDataLayout = (LinearLayout)view.findViewById(R.id.no_data_layout);
        mNoDataTips = (TextView)view.findViewById(R.id.no_data_tips);
        initHeaders();
        initChildViews();
    }

    /**
     * The order matters here. initHeaderViews sets radioGroup before initContactListData reads it.
     * initGroupListView creates groupTalkListView before addSchoolName adds a header to it and
     * before initGroupListAdapter sets its adapter. initContactListView creates the side bar,
     * header and list before initContactListData fills them.
     */
    private void initChildViews() {
        initHeaderViews();
        initGroupListView();
        addSchoolName();
        initGroupListAdapter();
        initContactListView();
        initContactListData();
        // relDataContent is looked up last, so hideLoading and showLoading below act on it only
        // once getLoadingTargetView can return it.
        relDataContent = (RelativeLayout) view.findViewById(R.id.rl_data_content);
        hideLoading();

        // The spinner stays up if either manager is still fetching; the refresh methods take it
        // down once both report they are done.
        if (GroupManager.getInstance(mContext).isLoading()
            || ContactManager.getInstance(mContext).isLoading()) {
            showLoading();
        }
    }

    /**
     * 初始化群组List界面
     */
    private void initGroupListView() {

        // getRefreshableView returns the inner ListView, which holds the headers, the adapter and
        // the item click listener.
        mGroupPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.group_talk_list);
        groupTalkListView = mGroupPullRefreshListView.getRefreshableView();

        if (mGroupPullRefreshListView != null) {
            // Blank labels and a null drawable make the pull gesture show no text and no
            // animation.
            mGroupPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("");  //刷新时的日期显示
            mGroupPullRefreshListView.getLoadingLayoutProxy().setPullLabel("");     //下拉刷新时显示的文字
            mGroupPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel(""); //正在刷新时显示的文字
            mGroupPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("");    //释放刷新时显示的文字
            mGroupPullRefreshListView.getLoadingLayoutProxy().setLoadingDrawable(null); //刷新时动画
        }
    }

    private void addSchoolName() {
        // 增加"校园名称"
        View view = LayoutInflater.from(mContext).inflate(R.layout.common_schoole_bar, null);
        schoolName = (TextView) view.findViewById(R.id.school_name);
        // Added as a list header, so the school bar scrolls with the groups and sits above every
        // data row; it is added before initGroupListAdapter sets the adapter.
        groupTalkListView.addHeaderView(view);
        // Setting any click listener, even null, marks the header clickable, so taps on the bar
        // are consumed by the bar instead of reaching the list's item click listener.
        view.setOnClickListener(null);

        // The school name is read from the current login info; updateGroupInfo repeats this on
        // each group refresh.
        schoolName.setText(RRTApplication.getInstance().getLoginInfo().getSchoolName());
    }


    private void updateGroupInfo() {
        if (schoolName != null) {

            schoolName.setText(RRTApplication.getInstance().getLoginInfo().getSchoolName());
        }
    }

    /**
     * 获取群组列表
     */
    private void initGroupListData() {
        // Cleared before refilling, so the list is replaced rather than appended to if this runs
        // again.
        mGroupElements.clear();
        mGroupElements.addAll(GroupManager.getInstance(mContext).getGroupList());
    }

    /**
     * 初始化群组listAdapter
     */
    private void initGroupListAdapter() {

        initGroupListData();
        // The no-data layout is hidden first and shown only for an empty group list, so an earlier
        // tip does not linger.
        mNoDataLayout.setVisibility(View.GONE);

        // With no groups, the list is hidden and the tip asks the user to verify an education
        // identity. The adapter is still created below, so refreshGroups can fill it later.
        if (mGroupElements.size() == 0) {
            mGroupPullRefreshListView.setVisibility(View.GONE);
            mNoDataLayout.setVisibility(View.VISIBLE);
            mNoDataTips.setText("请认证教育身份以获取群组");
        } else {
            mGroupPullRefreshListView.setVisibility(View.VISIBLE);
        }

        // The adapter is given the mGroupElements object itself; refreshGroups refills that same
        // object and notifies the adapter instead of building a new one.
        groupTalkListAdapter = new GroupTalkListAdapter(mContext, mGroupElements);
        groupTalkListView.setAdapter(groupTalkListAdapter);
        groupTalkListView.setDivider(null);

        groupTalkListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id comes from the header-wrapping adapter, which reports header rows such as
                // the school bar as -1. The range check drops those, and any id past the end of
                // mGroupElements, before the id is used as an index.
                if (id < 0 || id >= mGroupElements.size()) {
                    return;
                }

                GroupInfo mGroupEle = mGroupElements.get((int) id);
                // 打开聊天页面
                Map<String, Object> params = new HashMap<>();
                params.put("chatType", 2);//群队
                params.put("chatTitle", mGroupEle.getGroupName());
                params.put("chatId", mGroupEle.getGroupId());
                params.put("chatJid", mGroupEle.getGroupJid());
                // Opens the chat page with code 15, passing the chat type, title, id and jid read
                // from the tapped group.
                UIHelper.switchPage(ContactListFragment.this, 15, params);
            }
        });
    }

    /**
     * 初始化通讯录数据
     */
    private void initContactListView() {
        inflater = LayoutInflater.from(mContext);
        // Both views are inflated without a parent. The header is attached to the contact list
        // below, and the footer only when the contact list is empty.
        groupTalkHeader = inflater.inflate(R.layout.list_header_group_talk, null);
        contactFooter = inflater.inflate(R.layout.list_footer_contact, null);

        contactContainer = (LinearLayout)groupTalkHeader.findViewById(R.id.item_container);
        schoolLay = (LinearLayout) groupTalkHeader.findViewById(R.id.school_notice);
        homeworkLay = (LinearLayout) groupTalkHeader.findViewById(R.id.homework_notice);
        eduNewsLay = (LinearLayout) groupTalkHeader.findViewById(R.id.edunews_notice);
        scoreNewsLay = (LinearLayout) groupTalkHeader.findViewById(R.id.score_notice);
        studentServiceLay = (LinearLayout) groupTalkHeader.findViewById(R.id.student_service);

        mContactExpandableListView = (ExpandableListView) view.findViewById(R.id.contact_list);
        // The header is added here, before initContactListData sets the adapter on this list.
        mContactExpandableListView.addHeaderView(groupTalkHeader);

        sideBar = (SideBar) view.findViewById(R.id.contact_sidebar);
        // 显示中间的Toast需要的TextView
        centerTip = (TextView) view.findViewById(R.id.dialog);
        sideBar.setTextView(centerTip);
        //add contact pulic number
        addContactPublicNum();

        //设置分组指示器
        mContactExpandableListView.setDivider(null);
        mContactExpandableListView.setGroupIndicator(null);
        // The null divider, the null indicator and the transparent selector remove the default
        // dividers, the expand arrow and the press highlight.
        mContactExpandableListView.setSelector(android.R.color.transparent);

        mContactExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Group and child positions here are positions in the expandable adapter, so they
                // index mContactGroups and its member list directly.
                UserInfo contactEle = mContactGroups.get(groupPosition).getMember(childPosition);
                // A member whose id equals getUserId_2() gets a toast instead of a chat page; any
                // other member opens page code 16 with that user id.
                if (contactEle.getUserId() != RRTApplication.getInstance().getUserId_2()) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("userId", contactEle.getUserId());
                    UIHelper.switchPage(ContactListFragment.this, 16, params);
                } else {
                    mActivity.showButtomToast("不能和自己聊天");
                }

                // Returning false leaves the click unconsumed, so the list also runs its own
                // child-click handling.
                return false;
            }
        });
        // Group clicks go to onGroupClick, which loads members on demand for roles other than 1.
        mContactExpandableListView.setOnGroupClickListener(ContactListFragment.this);

        // The notice rows route to onClick, which opens a service-number page for each row id.
        schoolLay.setOnClickListener(this);
        homeworkLay.setOnClickListener(this);
        eduNewsLay.setOnClickListener(this);
        scoreNewsLay.setOnClickListener(this);
        studentServiceLay.setOnClickListener(this);
    }


    /**
     * 根据用户身份类型、认证状态和招生服务状态显示提醒条目
     */
    private void addContactPublicNum() {
        // homeworkLay is null until initContactListView has found the header rows, and this one
        // check guards all of them.
        if (homeworkLay != null) {

            // 显示location==10时的条码
            homeworkLay.setVisibility(View.VISIBLE);
            // Every row starts visible and the branches below only change it, so the final state
            // depends on the current login values and not on earlier calls.
            schoolLay.setVisibility(View.VISIBLE);
            scoreNewsLay.setVisibility(View.VISIBLE);
            eduNewsLay.setVisibility(View.VISIBLE);
            studentServiceLay.setVisibility(View.VISIBLE);

            int userType = RRTApplication.getInstance().getUserRelType();

            // For any of these user types, only the homework and score rows are hidden and the
            // audit state is not consulted. For example, type 12 ends with the school and edu-news
            // rows visible, and the student-service row is decided by the role check below.
            if (userType == 11 || userType == 12 || userType == 13 || userType == 14 || userType == 15 || userType == 16 || userType == 2
                    || userType == 3 || userType == 17 || userType == 33) {
                homeworkLay.setVisibility(View.GONE);
                scoreNewsLay.setVisibility(View.GONE);
            } else {
                // Other user types are decided by whether a first pass time exists and, if it
                // does, by the audit state.
                String firstPass = RRTApplication.getInstance().getLoginInfo().getFirstPassTime();
                int location = RRTApplication.getInstance().getLoginInfo().getAuditstatus();

                homeworkLay.setVisibility(View.VISIBLE);

                // With no first pass time, only the edu-news row of the four stays visible. The
                // contact list is emptied and the adapter is notified if it already exists; during
                // the first setup it does not exist yet, and initContactListData clears and fills
                // the list afterwards.
                if (firstPass == null || "".equals(firstPass)) {
                    //以前没有认证过
                    homeworkLay.setVisibility(View.GONE);
                    schoolLay.setVisibility(View.GONE);
                    scoreNewsLay.setVisibility(View.GONE);
                    eduNewsLay.setVisibility(View.VISIBLE);

                    contactContainer.setVisibility(View.VISIBLE);
                    mContactGroups.clear();
                    if(mContactMemberAdapter != null){
                        mContactMemberAdapter.notifyDataSetChanged();
                    }
                } else {
                    contactContainer.setVisibility(View.VISIBLE);
                    // Audit state 11 also empties the contact list before the switch below sets
                    // the rows.
                    if (location == 11) {
                        contactContainer.setVisibility(View.VISIBLE);
                        mContactGroups.clear();
                        if(mContactMemberAdapter != null){
                            mContactMemberAdapter.notifyDataSetChanged();
                        }
                    }
                    // updateHomeworkNoticeShow sets all four rows from the audit state, and the
                    // role check right after it overrides only the score row.
                    updateHomeworkNoticeShow(location);
                    // Role 1 shows the score row and hides the bottom tip background in the
                    // header; every other role hides the score row whatever the switch chose.
                    if (RRTApplication.getInstance().getUserRole() == 1) {
                        groupTalkHeader.findViewById(R.id.tip_bottom_background).setVisibility(View.GONE);
                        scoreNewsLay.setVisibility(View.VISIBLE);
                    } else {
                        scoreNewsLay.setVisibility(View.GONE);
                    }
                }
            }
            // The student-service row is decided separately for every user type: it shows only for
            // roles 1 and 2 with service state 1. For example, role 2 with state 0 hides it.
            int role = RRTApplication.getInstance().getUserRole();
            if(role == 1 || role == 2)
            {
                int location = RRTApplication.getInstance().getLoginInfo().getStuServiceState();
                if (location == 1) {
                    studentServiceLay.setVisibility(View.VISIBLE);
                } else {
                    studentServiceLay.setVisibility(View.GONE);
                }
            }else{
                studentServiceLay.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 根据不同情况更新提示条目显示状态
     *
     * @param buttonLocation 认证状态
     */
    private void updateHomeworkNoticeShow(int buttonLocation) {
        // Cases 10, 20, -2 and 39 show all four rows, and 11, -1 and 30 show only the edu-news
        // row. Any other value hides all four. The student-service row is never changed here.
        switch (buttonLocation) {
            case 10:
                homeworkLay.setVisibility(View.VISIBLE);
                schoolLay.setVisibility(View.VISIBLE);
                scoreNewsLay.setVisibility(View.VISIBLE);
                eduNewsLay.setVisibility(View.VISIBLE);
                break;
            case 20:
                homeworkLay.setVisibility(View.VISIBLE);
                schoolLay.setVisibility(View.VISIBLE);
                scoreNewsLay.setVisibility(View.VISIBLE);
                eduNewsLay.setVisibility(View.VISIBLE);
                break;
            case 11:
                homeworkLay.setVisibility(View.GONE);
                schoolLay.setVisibility(View.GONE);
                scoreNewsLay.setVisibility(View.GONE);
                eduNewsLay.setVisibility(View.VISIBLE);
                break;
            case -1:
                homeworkLay.setVisibility(View.GONE);
                schoolLay.setVisibility(View.GONE);
                scoreNewsLay.setVisibility(View.GONE);
                eduNewsLay.setVisibility(View.VISIBLE);
                break;
            case 30:
                homeworkLay.setVisibility(View.GONE);
                schoolLay.setVisibility(View.GONE);
                scoreNewsLay.setVisibility(View.GONE);
                eduNewsLay.setVisibility(View.VISIBLE);
                break;
            case -2:
                homeworkLay.setVisibility(View.VISIBLE);
                schoolLay.setVisibility(View.VISIBLE);
                scoreNewsLay.setVisibility(View.VISIBLE);
                eduNewsLay.setVisibility(View.VISIBLE);
                break;
            case 39:
                homeworkLay.setVisibility(View.VISIBLE);
                schoolLay.setVisibility(View.VISIBLE);
                scoreNewsLay.setVisibility(View.VISIBLE);
                eduNewsLay.setVisibility(View.VISIBLE);
                break;
            //默认处理没有教育身份时
            default:
                homeworkLay.setVisibility(View.GONE);
                schoolLay.setVisibility(View.GONE);
                scoreNewsLay.setVisibility(View.GONE);
                eduNewsLay.setVisibility(View.GONE);
                break;
        }
    }

    private void initContactListData() {
        // Cleared first so that a repeated setup does not duplicate contacts.
        mContactGroups.clear();
        // Role 1 gets the student contact list, which is sorted and indexed by letter; other roles
        // get the teacher list with no side-bar index.
        if (RRTApplication.getInstance().getUserRole() == 1) {
            mContactGroups.addAll(ContactManager.getInstance(mContext).getStudentContactList());
            // Sorting runs off the UI thread while the adapter already holds mContactGroups, so
            // the list may be shown unsorted until the posted notifyDataSetChanged runs.
            // Results are posted through mActivity, which stays set after the fragment detaches.
            final List<GroupInfo> groups = new ArrayList<>(mContactGroups);
            // When sortContactMembers posts its member swap and side-bar index, it does so from
            // this thread before the notify below is posted. Posted tasks run in order, so the
            // adapter is notified after the sorted members are in place.
            new Thread(new Runnable() {
                public void run() {
                    sortContactMembers(groups);
                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (mContactMemberAdapter != null) {
                                mContactMemberAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }).start();

            if (sideBar != null) {
                // Touching a letter jumps to the first member with that letter in group 1, the
                // second group, which is the only group sortContactMembers orders.
                sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
                    @Override
                    public void onTouchingLetterChanged(String s) {
                        //该字母首次出现的位置
                        if (mContactMemberAdapter != null) {
                            // The adapter returns -1 when no member has the touched letter, and
                            // the list is then left where it is.
                            int position = mContactMemberAdapter.getPositionForSection(s.charAt(0));
                            if (position != -1 && mContactExpandableListView != null) {
                                mContactExpandableListView.setSelectedChild(1, position, true);
                            }
                        }
                    }
                });
            }
        } else {
            mContactGroups.addAll(ContactManager.getInstance(mContext).getTeacherContactList());

        }

        // The empty-list footer is added before setAdapter below; on older platform releases a
        // ListView accepts footers only before its adapter is set.
        if (mContactGroups.size() == 0) {
            mContactExpandableListView.addFooterView(contactFooter);
        }
        // A new adapter is created on each setup; the refresh methods reuse this instance instead
        // of creating another.
        mContactMemberAdapter = new ContactMemberAdapter(mActivity, mContactGroups);
        if (mContactExpandableListView != null) {
            mContactExpandableListView.setAdapter(mContactMemberAdapter);
        }
        if (RRTApplication.getInstance().getUserRole() == 1) {
            if (mContactGroups.size() > 0) {
                if (mContactExpandableListView != null) {
                    // Role-1 lists open their first two groups here, and onGroupClick then blocks
                    // collapsing them by tapping.
                    mContactExpandableListView.expandGroup(0);
                    mContactExpandableListView.expandGroup(1);
                }
                // The side bar shows only while the contacts button of the radio group is checked,
                // since it indexes the contact list and not the groups.
                if (radioGroup != null && sideBar != null && radioGroup.getCheckedRadioButtonId() == R.id.contact_member_btn) {
                    sideBar.setVisibility(View.VISIBLE);
                } else if (sideBar != null) {
                    sideBar.setVisibility(View.GONE);
                }
            } else if (sideBar != null) {
                sideBar.setVisibility(View.GONE);
            }
        }

    }

    private void loadMembers(final GroupInfo group, final EMCallback emCallback) {
        // A group that already has members reports success at once, on the calling thread, with no
        // server request. Otherwise ContactManager is asked for the members of the group's jid and
        // is handed the callback.
        if (group.getMemberList() == null || group.getMemberList().size() == 0) {
            ContactManager.getInstance(mContext).getMemberContactList(group.getGroupJid(), emCallback);
        } else {
            if (emCallback != null) {
                emCallback.onSuccess();
            }
        }
    }

    private void loadGroupInfo(GroupInfo group) {
        if (group.getMemberList() == null || group.getMemberList().size() == 0) {
            GroupManager.getInstance(mContext).getGroupInfoFromServer(group.getGroupJid(), null);
        }
    }

    /**
     * on to refresh ui while contact data has been update
     */
    public void refreshContact() {
        if (mActivity != null) {

            // The loading view is hidden only when it exists and neither manager is still loading,
            // so one finished fetch does not hide the spinner while the other is still running.
            if (getLoadingTargetView() != null && !GroupManager.getInstance(mContext).isLoading() && !ContactManager.getInstance(mContext).isLoading()) {
                hideLoading();
            }

            if (mContactMemberAdapter != null) {
                // Clearing and notifying first stops the adapter from drawing old members while
                // the list is refilled.
                mContactGroups.clear();
                mContactMemberAdapter.notifyDataSetChanged();
                if (RRTApplication.getInstance().getUserRole() == 1) {
                    mContactGroups.addAll(ContactManager.getInstance(mContext).getStudentContactList());
                    //set footer view when no member exist
                    if (mContactGroups.size() > 0) {
                        // The footer is always removed first and re-added only for an empty list,
                        // so repeated refreshes leave at most one footer.
                        mContactExpandableListView.removeFooterView(contactFooter);
                    } else {
                        mContactExpandableListView.removeFooterView(contactFooter);
                        mContactExpandableListView.addFooterView(contactFooter);
                    }
                    // Only the copy is sorted off the UI thread; the results reach the shared
                    // GroupInfo objects through the task that sortContactMembers posts.
                    final List<GroupInfo> groups = new ArrayList<>(mContactGroups);
                    new Thread(new Runnable() {
                        public void run() {
                            sortContactMembers(groups);
                            mActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    if (mContactMemberAdapter != null) {
                                        // For role 1, the notice rows are reset here, after
                                        // sorting, on the UI thread.
                                        addContactPublicNum();
                                        mContactMemberAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    }).start();
                } else {
                    // For other roles, the notice rows are reset before the contact list is
                    // filled.
                    addContactPublicNum();
                    mContactGroups.addAll(ContactManager.getInstance(mContext).getTeacherContactList());
                    //set footer view when no member exist
                    if (mContactGroups.size() > 0) {
                        mContactExpandableListView.removeFooterView(contactFooter);
                    } else {
                        mContactExpandableListView.removeFooterView(contactFooter);
                        mContactExpandableListView.addFooterView(contactFooter);
                    }
                    mContactMemberAdapter.notifyDataSetChanged();
                }

                // Applies the same expansion and side-bar rule as initContactListData after each
                // contact refresh.
                if (RRTApplication.getInstance().getUserRole() == 1) {
                    if (mContactGroups.size() > 0) {
                        if (mContactExpandableListView != null) {
                            mContactExpandableListView.expandGroup(0);
                            mContactExpandableListView.expandGroup(1);
                             }
                        if (radioGroup != null && sideBar != null && radioGroup.getCheckedRadioButtonId() == R.id.contact_member_btn) {
                            sideBar.setVisibility(View.VISIBLE);
                        } else if (sideBar != null) {
                            sideBar.setVisibility(View.GONE);
                        }
                    } else if (sideBar != null) {
                        sideBar.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * on to refresh ui while group data has been update
     */
    public void refreshGroups() {
        if (mActivity != null) {

            if (getLoadingTargetView() != null && !GroupManager.getInstance(mContext).isLoading() && !ContactManager.getInstance(mContext).isLoading()) {
                hideLoading();
            }

            // The school name is updated even before the group adapter exists.
            updateGroupInfo();
            if (groupTalkListAdapter != null) {
                // Refilled in place, because groupTalkListAdapter was given this same list object.
                mGroupElements.clear();
                // The refresh fills the list from getGroupList, as the first load does.
                mGroupElements.addAll(GroupManager.getInstance(mContext).getGroupList());
                groupTalkListAdapter.notifyDataSetChanged();
                // A refresh hides the no-data tip only once groups arrive; an empty refresh does
                // not bring the tip back.
                if (mGroupElements.size() > 0 && mNoDataLayout.getVisibility() == View.VISIBLE) {
                    mNoDataLayout.setVisibility(View.GONE);
                    mGroupPullRefreshListView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * on to refresh ui while group and contact data has been update
     */
    public void refresh() {
        if (mActivity != null) {

            if (getLoadingTargetView() != null && !GroupManager.getInstance(mContext).isLoading() && !ContactManager.getInstance(mContext).isLoading()) {
                hideLoading();
            }
            // Groups are refreshed before contacts, and each of those methods repeats the loading
            // check above.
            refreshGroups();
            refreshContact();
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, final int groupPosition, long id) {
        // For role 1, every group click is consumed, so the groups of the student list cannot be
        // collapsed or expanded by tapping.
        if (RRTApplication.getInstance().getUserRole() == 1) {
            return true;
        } else {
            boolean isExpanded = parent.isGroupExpanded(groupPosition);
            if (!isExpanded) {
                if (mContactMemberAdapter != null) {
                    // The progress bar is looked up by the group's jid and may be null, which each
                    // use below checks.
                    final ProgressBar progressBar = mContactMemberAdapter.getProcessBar(mContactGroups.get(groupPosition).getGroupJid());
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    // On success, the member list is read back from ContactManager and the group
                    // is expanded from the callback, because returning true below stops the list
                    // from expanding it itself.
                    loadMembers(mContactGroups.get(groupPosition), new EMCallback() {
                        @Override
                        public void onSuccess() {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                            // The group is looked up again by position when the callback runs, so
                            // mContactGroups must not have been reordered or emptied in between.
                            GroupInfo group = mContactGroups.get(groupPosition);
                            group.setMemberList(ContactManager.getInstance(mContext).getContactUserList(group.getGroupJid()));
                            if (mContactExpandableListView != null) {
                                mContactExpandableListView.expandGroup(groupPosition);
                            }

                        }

                        @Override
                        public void onError() {
                            // On failure, the group stays collapsed and the spinner is hidden.
                            mActivity.showButtomToast("加载通讯录列表失败!");
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    });

                }
            }
            // 未展开时自行处理展开，已展开时交由系统收起
            return !isExpanded;
        }
    }

    /**
     * Synchronized on the fragment, so the sort started by initContactListData and one started by
     * refreshContact never run at the same time. It returns its argument, and the callers ignore
     * that value.
     */
    private synchronized List<GroupInfo> sortContactMembers(final List<GroupInfo> mContactGroups) {
        if (mContactGroups != null && mContactGroups.size() > 0) {
            List<String> indexString = new ArrayList<String>();

            GroupInfo group = null;
            // Only a list of exactly two groups is processed, and only its second group is sorted;
            // a list of any other size is returned unchanged and no side-bar index is set.
            if (mContactGroups.size() == 2) {
                group = mContactGroups.get(1);
                // The members are copied into a new list, so sorting never reorders the list the
                // adapter may be drawing; the sorted copy replaces it on the UI thread.
                List<UserInfo> memberList = new ArrayList<UserInfo>(group.getMemberList());
                for (int i = 0; i < memberList.size(); i++) {
                    // The first character of the tone-free pinyin of the nickname is the sort key,
                    // and a nickname that converts to an empty string gets "#".
                    String pinyin = PinyinHelper.convertToPinyinString(memberList.get(i).getNickName(), "", PinyinFormat.WITHOUT_TONE);
                    String sortString = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "#";
                    // Example: a nickname whose pinyin starts with "z" gets "Z" and adds "Z" to
                    // the index. One that starts with a digit gets "#" and adds nothing, so "#"
                    // never appears in the side-bar index.
                    if (sortString.matches("[A-Z]")) {
                        memberList.get(i).setSortLetters(sortString.toUpperCase());
                        if (!indexString.contains(sortString)) {
                            indexString.add(sortString);
                        }
                    } else {
                        memberList.get(i).setSortLetters("#");
                    }
                }
                // The index is sorted into A-to-Z order for the side bar.
                if (indexString.size() > 0) {
                    Collections.sort(indexString);
                }
                if (memberList.size() > 0) {
                    // Members are ordered by ContactPinyinComparator only after each of them has
                    // its sort letter set.
                    Collections.sort(memberList, new ContactPinyinComparator());
                }
                final List<String> list = indexString;
                final GroupInfo sortedGroup = group;
                final List<UserInfo> sortedMembers = memberList;
                // The side bar is a view, so the computed index and sorted members are handed to
                // the UI thread rather than set from the sorting thread.
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        sortedGroup.setMemberList(sortedMembers);
                        if (sideBar != null) {
                            sideBar.setIndexText(list);
                        }
                    }
                });
            }
        }
        return mContactGroups;
    }


    /**
     * Wires the search button and the radio group that switches between the group list and the
     * contact list.
     */
    private void initHeaderViews() {
        searchBtn = (ImageButton) view.findViewById(R.id.rel_search_right);
        searchBtn.setOnClickListener(this);

        radioGroup = (RadioGroup) view.findViewById(R.id.contact_header_radiogroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Reads the checked id from the group itself rather than from the checkedId
                // argument.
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
                        // Choosing the group view re-evaluates the no-data tip from
                        // mGroupElements, as initGroupListAdapter does.
                        if (mGroupElements.size() == 0) {
                            mNoDataLayout.setVisibility(View.VISIBLE);
                            mNoDataTips.setText("请认证教育身份以获取群组");
                            mGroupPullRefreshListView.setVisibility(View.GONE);
                        } else {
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
                        // The side bar comes back only for role 1 with contacts loaded, matching
                        // the rule in initContactListData.
                        if (RRTApplication.getInstance().getUserRole() == 1 && mContactGroups.size() > 0 && sideBar != null) {
                            sideBar.setVisibility(View.VISIBLE);
                        }
                        // The no-data tip belongs to the group list, so it is hidden whenever the
                        // contact list is chosen.
                        mNoDataLayout.setVisibility(View.GONE);
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        // Handles clicks from the search button and the notice rows, which all use this fragment
        // as their listener.
        switch (v.getId()) {

            case R.id.rel_search_right: {
                Map<String, Object> mapParam = new HashMap<>();
                mapParam.put("SearchTag", "contacts");
                // Opens the search page with code 20 and the "contacts" search tag.
                UIHelper.switchPage(this, 20, mapParam);
                break;
            }
            case R.id.school_notice: {
                
                // Each notice row opens ServiceNumberActivity with its title, a numeric type and a
                // session tag, passed on unchanged.
                startServiceNumberPage("校园公告", 4, "schoolNotice");
                break;
            }
            case R.id.homework_notice: {
               
                startServiceNumberPage("作业通知", 5, "homework");

                break;
            }
            case R.id.score_notice: {
               
                startServiceNumberPage("成绩通知", 11, "zzScore");
                break;
            }
            case R.id.edunews_notice: {
               
                startServiceNumberPage("小知资讯", 9, "eduInfo");

                break;
            }
            case R.id.student_service: {
                startServiceNumberPage("招生服务", 12, "enrollmentService");
                break;
            }
            default:
                break;
        }
    }

    /**
     * The three values travel as Intent extras under the keys SMTitle, SMType and sessionType.
     * getActivity() supplies the context, so this must run while the fragment is attached.
     */
    private void startServiceNumberPage(String serviceTag, int serviceId, String chatTag) {
        Bundle b = new Bundle();
        b.putString("SMTitle", serviceTag);
        b.putInt("SMType", serviceId);
        b.putString("sessionType", chatTag);
        Intent i = new Intent(getActivity(), ServiceNumberActivity.class);
        i.putExtras(b);
        startActivity(i);
    }

    private void initHeaders() {
        // headerTextView comes from the base fragment and is checked for null before the tab title
        // is set.
        if (headerTextView != null) {
            headerTextView.setText(R.string.main_tab_contacts);
        }
    }

    @Override
    public void onDestroy() {
        // Glide's memory cache is cleared, with the host activity as context, before the base
        // class tears down.
        Glide.get(mActivity).clearMemory();
        super.onDestroy();
    }
}
