/*
 * Shows the details of one group, read from GroupManager's cache by the grid intent extra. The
 * page holds the name, the organisation, the responsible teacher or admin, the latest homework and
 * notice titles, and a member grid. initViews reads grid first and renders the cached data. It
 * then registers an IM broadcast receiver and starts loadGroupInfo, which asks the server for
 * members and group info and then refills mElements or reruns updateViews. Taps on the rows and on
 * members open other pages through UIHelper. The rights passed to them come from the group's org
 * type and the logged-in user's relation type.
 */
package com.brilera.isp.ui.activity.grouptalk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilera.isp.R;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.adapters.MemberGridViewAdapter;
import com.brilera.isp.common.UIHelper;
import com.brilera.isp.db.entity.GroupInfo;
import com.brilera.isp.db.entity.MessageInfo;
import com.brilera.isp.db.entity.UserInfo;
import com.brilera.isp.manager.data.EMCallback;
import com.brilera.isp.manager.data.GroupManager;
import com.brilera.isp.ui.activity.CommonBaseActivity;
import com.brilera.isp.ui.widget.views.CustomGridView;
import com.brilera.isp.utils.StringUtil;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VGroupTalkInfoActivity extends CommonBaseActivity {
    private ImageView ivGTImg;
    private TextView tvGTName;
    private TextView tvGTInfo;
    private RelativeLayout relHeadTeacher;
    private TextView tvHeadTeacher;
    private TextView tvHeadTitleTeacher;
    private ImageView headTeacherNext;
    private TextView tvClassMateCount;
    private CustomGridView gvClassMate;
    private TextView tvHomeWork;
    private ImageView homeworkNext;
    private TextView tvNoticeTitle;
    private TextView tvSurveyTitle;
    private RelativeLayout relNotice;
    private RelativeLayout relSurvey;
    private RelativeLayout relHomeWork;
    /**
     * Group key taken from the intent's grid extra; every GroupManager lookup here uses it, so it
     * must be set before updateViews or loadGroupInfo run.
     */
    private String grid;
    private MemberGridViewAdapter mGridViewAdapter;
    /**
     * Group name saved by updateViews and passed to the notice and homework pages.
     */
    private String mGroupName;

    /**
     * Members shown in the grid; it is only cleared and refilled, never reassigned, so the list
     * handed to the adapter stays the one that changes.
     */
    private List<UserInfo> mElements = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isShowTopActionBar(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View getLoadingTargetView() {
        // The loading indicator is placed over the pull_refresh_scrollview container.
        return findViewById(R.id.pull_refresh_scrollview);
    }

    @Override
    public void onClick(View v) {
        // Each tap re-reads the group from GroupManager, so it uses whatever loadGroupInfo last
        // stored; a null group makes every case do nothing.
        Map<String, Object> map = new HashMap<>();
        GroupInfo groupInfo = GroupManager.getInstance(mContext).getGroupInfo(grid);
        switch (v.getId()) {
            case R.id.rel_notice:
                if (groupInfo != null) {
                    map.put("noticeType", 100012);
                    map.put("groupID", groupInfo.getGroupJid());
                    map.put("groupName", mGroupName);
                    // The notice page (3) always gets isAddAdmin false, while the homework page
                    // below takes it from isCanSendHomework.
                    map.put("isAddAdmin", false);
                    map.put("isClassAdmin", isClassAdminForGroup());
                    UIHelper.switchPage(this, 3, map);
                }
                break;
            case R.id.rel_head_teacher:
                if (groupInfo != null) {
                    // Picks whose profile page 16 opens. For org types 1 and 2, adminId wins and
                    // the first entry of the admin list is the fallback; type 3 uses only
                    // masterId. Example: a type 2 group with an empty adminId and admins [A, B]
                    // opens A.
                    UserInfo userInfo = findGroupManager(groupInfo);
                    Map<String, Object> params = new HashMap<>();
                    if (groupInfo.getOrgType() == 1) {
                        if (StringUtil.notEmpty(groupInfo.getAdminId())) {
                            params.put("userId", groupInfo.getAdminId());
                            UIHelper.switchPage(this, 16, params);
                        } else if (userInfo != null) {
                            params.put("userId", userInfo.getUserId());
                            UIHelper.switchPage(this, 16, params);
                        }
                    } else if (groupInfo.getOrgType() == 2) {
                        if (StringUtil.notEmpty(groupInfo.getAdminId())) {
                            params.put("userId", groupInfo.getAdminId());
                            UIHelper.switchPage(this, 16, params);
                        } else if (userInfo != null) {
                            params.put("userId", userInfo.getUserId());
                            UIHelper.switchPage(this, 16, params);
                        }
                    } else if (groupInfo.getOrgType() == 3) {
                        if (StringUtil.notEmpty(groupInfo.getMasterId())) {
                            params.put("userId", groupInfo.getMasterId());
                            UIHelper.switchPage(this, 16, params);
                        }
                    }
                }
                break;
            case R.id.rel_home_work:
                if (groupInfo != null) {
                    map.put("homeworkType", 100012);
                    map.put("groupID", groupInfo.getGroupJid());
                    map.put("groupName", mGroupName);
                    map.put("isAddAdmin", isCanSendHomework());
                    map.put("isClassAdmin", isClassAdminForGroup());
                    UIHelper.switchPage(this, 4, map);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The group's master or admin ID is compared with the login's ispid, whereas
     * isClassAdminForGroup uses getUserId_2. The null checks come before the comparison, so the
     * boxed IDs are never unboxed when missing. Org types other than 1 to 3 give false.
     */
    public boolean isCanSendNotice() {  //判断是否有发布班级通知权限
        boolean result = false; //默认不能发送通知
        GroupInfo groupInfo = GroupManager.getInstance(mContext).getGroupInfo(grid);
        long currentID = RRTApplication.getInstance().getLoginInfo().getIspid();

        if (groupInfo.getOrgType() == 3) {  //群类型为3，表现为班级群，所以用班主任ID判断能否发表通知
            if (groupInfo.getMasterId() != null && groupInfo.getMasterId() == currentID) {
                result = true;
            }
        } else if (groupInfo.getOrgType() == 2) {  //群类型为2，表现为年级群，所以用年级管理员判断能否发表通知
            if (groupInfo.getAdminId() != null && groupInfo.getAdminId() == currentID) {
                result = true;
            }
        } else if (groupInfo.getOrgType() == 1) {  //群类型为1，表现为校区群，按当前用户的关系类型判断能否发表通知
            // For a campus group only relation type 2 grants the right; any other value leaves
            // result false.
            int relType = RRTApplication.getInstance().getLoginInfo().getRelType();
            switch (relType) {
                case 2:
                    result = true;
                    break;
            }
        }
        return result;
    }

    public boolean isCanSendHomework() {       //是否有发布作业的权限
        // Depends only on the login's relation type and not on the group: types 4, 5, 6 and 7 give
        // true, anything else false.
        int relType = RRTApplication.getInstance().getLoginInfo().getRelType();
        boolean result = false;  //默认不能发送作业
        switch (relType) {
            case 4:
            case 5:
            case 6:
            case 7:
                result = true;
                break;
        }
        return result;
    }

    /**
     * Same rule as isCanSendNotice, but matched against getUserId_2. Example: a type 3 group with
     * masterId 42 returns true only when getUserId_2 is 42.
     */
    public boolean isClassAdminForGroup() {   //是否是该群的管理员
        boolean result = false;
        GroupInfo groupInfo = GroupManager.getInstance(mContext).getGroupInfo(grid);
        long userID = RRTApplication.getInstance().getUserId_2();
        if (groupInfo.getOrgType() == 3) { //3 班级群。管理员显示班主任
            if (groupInfo.getMasterId() != null && groupInfo.getMasterId() == userID) {
                result = true;
                return result;
            }
        } else if (groupInfo.getOrgType() == 2) {//2 年级群。管理员显示年级负责人
            if (groupInfo.getAdminId() != null && groupInfo.getAdminId() == userID) {
                result = true;
                return result;
            }
        } else if (groupInfo.getOrgType() == 1) {//1 校区群。管理员显示校区负责人
            int relType = RRTApplication.getInstance().getLoginInfo().getRelType();
            switch (relType) {
                case 2:
                    result = true;
                    return result;
            }
        }
        return false;
    }

    @Override
    protected void initViews() {
        setActionBarTitle(getString(R.string.group_talk_info));

        ivGTImg = findViewById(R.id.iv_group_talk);
        tvGTName = findViewById(R.id.tv_group_talk_name);
        tvGTInfo = findViewById(R.id.tv_group_talk_info);
        relHeadTeacher = findViewById(R.id.rel_head_teacher);
        relHeadTeacher.setOnClickListener(this);
        tvHeadTeacher = findViewById(R.id.tv_head_teacher);
        tvHeadTitleTeacher = findViewById(R.id.tv_label_head_teacher);
        headTeacherNext = findViewById(R.id.next);
        relHomeWork = findViewById(R.id.rel_home_work);
        relHomeWork.setOnClickListener(this);
        tvHomeWork = findViewById(R.id.tv_home_work);
        homeworkNext = findViewById(R.id.next2);
        relNotice = findViewById(R.id.rel_notice);
        relNotice.setOnClickListener(this);
        tvNoticeTitle = findViewById(R.id.tv_notice);
        relSurvey = findViewById(R.id.rel_survey);
        relSurvey.setOnClickListener(this);
        tvSurveyTitle = findViewById(R.id.tv_survey);
        tvClassMateCount = findViewById(R.id.tv_class_mate_count);
        gvClassMate = findViewById(R.id.class_mate_list);

        // grid must be read here, before updateViews and loadGroupInfo look the group up by it.
        handIntent();
        mGridViewAdapter = new MemberGridViewAdapter(this, mElements);
        gvClassMate.setAdapter(mGridViewAdapter);
        gvClassMate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, Object> params = new HashMap<>();
                // The position indexes mElements directly, and the member's user ID opens the
                // profile page 16, as in the head-teacher row.
                long userId = mElements.get(position).getUserId();
                params.put("userId", userId);
                UIHelper.switchPage(VGroupTalkInfoActivity.this, 16, params);
            }
        });
        // Renders from the cached group first, so the page has content before the server replies.
        scrollToTop();
        updateViews();

        /**
         * 注册IM消息广播，收到通知或作业消息时刷新群信息
         */
        receiver = new HomeWorkBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter("com.brilera.isp.action.IM_MESSAGE");
        // When the action is sent as an ordered broadcast, higher priority lets this receiver run
        // before receivers of lower priority.
        intentFilter.setPriority(1000);
        registerReceiver(receiver, intentFilter);
        loadGroupInfo(true);
    }

    private void updateViews() {
        // Text fields are set only when the cached value is non-empty, so an empty value keeps
        // whatever the view showed before.
        GroupInfo groupInfo = GroupManager.getInstance(mContext).getGroupInfo(grid);

        mGroupName = groupInfo.getGroupName();

        if (StringUtil.notEmpty(groupInfo.getGroupName())) {
            tvGTName.setText(groupInfo.getGroupName());
        }
        if (StringUtil.notEmpty(groupInfo.getOrgAllName())) {
            tvGTInfo.setText(groupInfo.getOrgAllName());
        }
        if (StringUtil.notEmpty(groupInfo.getMasterName())) {
            tvHeadTeacher.setText(groupInfo.getMasterName());
        } else {
            // A missing master name disables the head-teacher row first; the org-type branches
            // below may enable it again.
            relHeadTeacher.setOnClickListener(null);
        }
        if (StringUtil.notEmpty(groupInfo.getHomeworkTitle())) {
            tvHomeWork.setText(groupInfo.getHomeworkTitle());
        }
        if (StringUtil.notEmpty(groupInfo.getGroupNoticeTitle())) {
            tvNoticeTitle.setText(groupInfo.getGroupNoticeTitle() == null || groupInfo.getGroupNoticeTitle().equals("") ? "无主题" : groupInfo.getGroupNoticeTitle());
        }

        // With zero members the count is hidden; otherwise it reads like 12人 for 12 members.
        if (mElements.size() == 0) {
            tvClassMateCount.setVisibility(View.GONE);
        } else {
            tvClassMateCount.setVisibility(View.VISIBLE);
            tvClassMateCount.setText(mElements.size() + "人");
        }

        UserInfo userInfo = findGroupManager(groupInfo);

        // Only class groups (type 3) show the homework row. For types 2 and 1 the row shows the
        // admin name, falling back to the first admin's nickname. With neither, the arrow turns
        // invisible and the row ignores taps. Other org types leave the row as set above.
        if (groupInfo.getOrgType() == 3) { //班级群
            relHomeWork.setVisibility(View.VISIBLE);
            if (StringUtil.notEmpty(groupInfo.getMasterName())) {
                tvHeadTitleTeacher.setText("班主任");
                tvHeadTeacher.setText(groupInfo.getMasterName());
                relHeadTeacher.setOnClickListener(this);
                headTeacherNext.setVisibility(View.VISIBLE);
            } else {
                headTeacherNext.setVisibility(View.INVISIBLE);
                relHeadTeacher.setOnClickListener(null);
            }
        } else if (groupInfo.getOrgType() == 2) { //年级群
            relHomeWork.setVisibility(View.GONE);
            if (StringUtil.notEmpty(groupInfo.getAdminName())) {
                tvHeadTitleTeacher.setText("年级管理员");
                tvHeadTeacher.setText(groupInfo.getAdminName());
                relHeadTeacher.setOnClickListener(this);
                headTeacherNext.setVisibility(View.VISIBLE);
            } else if (userInfo != null) {
                tvHeadTitleTeacher.setText("年级管理员");
                tvHeadTeacher.setText(userInfo.getNickName());
                relHeadTeacher.setOnClickListener(this);
                headTeacherNext.setVisibility(View.VISIBLE);
            } else {
                headTeacherNext.setVisibility(View.INVISIBLE);
                relHeadTeacher.setOnClickListener(null);
            }

        } else if (groupInfo.getOrgType() == 1) { //校区群
            relHomeWork.setVisibility(View.GONE);
            if (StringUtil.notEmpty(groupInfo.getAdminName())) {
                tvHeadTitleTeacher.setText("学校管理员");
                tvHeadTeacher.setText(groupInfo.getAdminName());
                relHeadTeacher.setOnClickListener(this);
                headTeacherNext.setVisibility(View.VISIBLE);
            } else if (userInfo != null) {
                tvHeadTitleTeacher.setText("学校管理员");
                tvHeadTeacher.setText(userInfo.getNickName());
                relHeadTeacher.setOnClickListener(this);
                headTeacherNext.setVisibility(View.VISIBLE);
            } else {
                headTeacherNext.setVisibility(View.INVISIBLE);
                relHeadTeacher.setOnClickListener(null);
            }
        }


    }

    /**
     * Returns the first entry of the group's admin list, or null when the group is null or its
     * list is null or empty.
     */
    private UserInfo findGroupManager(GroupInfo groupInfo) {

        UserInfo userInfo;
        if (groupInfo != null) {
            List<UserInfo> infos = groupInfo.getAdminList();
            if (infos != null && infos.size() > 0) {
                userInfo = infos.get(0);
                return userInfo;
            }
        }
        return null;
    }

    private void handIntent() {
        grid = getIntent().getStringExtra("grid");
    }

    private void scrollToTop() {
        //获取焦点
        ivGTImg.setFocusable(true);
        ivGTImg.setFocusableInTouchMode(true);
        ivGTImg.requestFocus();
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_vgroup_talk_info;
    }

    /**
     * Set in initViews; onDestroy unregisters it only when it was set.
     */
    private HomeWorkBroadcastReceiver receiver;

    @Override
    protected void onDestroy() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        // Drops Glide's in-memory image cache when the page closes.
        Glide.get(this).clearMemory();
        super.onDestroy();
    }

    /**
     * 在线刷新
     */
    private class HomeWorkBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the message from the broadcast intent. Without that extra the type defaults
            // to 3, which never triggers a refresh.
            MessageInfo messageInfo = (MessageInfo) intent.getSerializableExtra("data");
            int messageType = 3;
            if (messageInfo != null) {
                messageType = messageInfo.getMessageType();
            }
            // Only message types 5 and 6 reload the group; every other type is ignored.
            if (messageType == 5 || messageType == 6) {
                loadGroupInfo(true);
            }
        }
    }

    /**
     * Hiding and then showing restarts the loading view. The method then sends two independent
     * server requests for the same group JID. Each callback hides the loading view, so it
     * disappears as soon as the first one finishes. No request is sent when grid has no cached
     * group.
     */
    private void loadGroupInfo(boolean isResume) {
        hideLoading();
        showLoading();
        GroupInfo groupInfo = GroupManager.getInstance(mContext).getGroupInfo(grid);
        if (groupInfo != null) {
            GroupManager.getInstance(mContext).getMemberListFromServer(groupInfo.getGroupJid(), new EMCallback() {
                @Override
                public void onSuccess() {
                    hideLoading();
                    scrollToTop();
                    // Replaces the shown members with the freshly loaded list.
                    mElements.clear();
                    // The new members are read back from the group stored in GroupManager, not
                    // from the callback.
                    mElements.addAll(GroupManager.getInstance(mContext).getGroupInfo(grid).getMemberList());
                    // The count is shown without a zero check here, so an empty result reads 0人.
                    tvClassMateCount.setVisibility(View.VISIBLE);
                    tvClassMateCount.setText(mElements.size() + "人");
                    mGridViewAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError() {
                    hideLoading();
                }
            });
            GroupManager.getInstance(mContext).getGroupInfoFromServer(groupInfo.getGroupJid(), new EMCallback() {
                @Override
                public void onSuccess() {
                    hideLoading();
                    // Re-renders every header field from the group as refreshed in GroupManager.
                    updateViews();
                }

                @Override
                public void onError() {
                    hideLoading();
                }
            });
        }
    }

}
