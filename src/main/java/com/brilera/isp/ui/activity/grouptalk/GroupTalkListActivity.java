/*
 * Lists the group chats cached in GroupManager in a pull-to-refresh list and opens a chat page for
 * the group the user taps. initViews sets the title and then builds the list. initAdapter copies
 * the cached groups into gElements, binds the adapter and maps each tap to UIHelper page 15. That
 * page receives chat type 2 and the group's name, ID and JID. A search header can route its tap
 * through onClick to page 20.
 */
package com.brilera.isp.ui.activity.grouptalk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brilera.isp.R;
import com.brilera.isp.adapters.GroupTalkListAdapter;
import com.brilera.isp.common.UIHelper;
import com.brilera.isp.db.entity.GroupInfo;
import com.brilera.isp.manager.data.GroupManager;
import com.brilera.isp.ui.activity.CommonBaseActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupTalkListActivity extends CommonBaseActivity {
    private PullToRefreshListView mPullToRefreshListView;
    private ListView groupTalkListView;
    private GroupTalkListAdapter groupTalkListAdapter;

    private List<GroupInfo> gElements = new ArrayList<GroupInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isShowTopActionBar(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_search:
                UIHelper.switchPage(this, 20, null);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initViews() {
        setActionBarTitle(getString(R.string.group_talk));
        initListView();
    }

    private void initListView() {
        mPullToRefreshListView = findViewById(R.id.group_talk_list);
        groupTalkListView = mPullToRefreshListView.getRefreshableView();
        if (mPullToRefreshListView != null) {
            // Blank labels remove the refresh header's text in every pull state.
            mPullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("");
            mPullToRefreshListView.getLoadingLayoutProxy().setPullLabel("");
            mPullToRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("");
            mPullToRefreshListView.getLoadingLayoutProxy().setReleaseLabel("");
            //去掉loading前的动画
            mPullToRefreshListView.getLoadingLayoutProxy().setLoadingDrawable(null);
        }
        initAdapter();
    }

    private void initData() {
        // addAll only appends, so each call adds the whole cached group list to gElements again.
        gElements.addAll(GroupManager.getInstance(mContext).getGroupList());
    }

    private void initAdapter() {
        initData();
        groupTalkListAdapter = new GroupTalkListAdapter(mContext, gElements);
        groupTalkListView.setAdapter(groupTalkListAdapter);
        groupTalkListView.setDivider(null);
        groupTalkListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions run one ahead of gElements: position 1 is gElements[0].
                GroupInfo groupInfo = gElements.get(position - 1);

                Map<String, Object> params = new HashMap<>();
                // chatType 2 marks a group chat for the page opened as page 15, together with the
                // group's title, ID and JID.
                params.put("chatType", 2);
                params.put("chatTitle", groupInfo.getGroupName());
                params.put("chatId", groupInfo.getGroupId());
                params.put("chatJid", groupInfo.getGroupJid());
                UIHelper.switchPage(GroupTalkListActivity.this, 15, params);
            }
        });

    }

    private void addSearchBar() {
        View searchBar = LayoutInflater.from(mContext).inflate(R.layout.common_search_bar, null);
        // The search bar becomes a header row of the list view, and it takes focus as soon as it
        // is added.
        groupTalkListView.addHeaderView(searchBar);
        searchBar.requestFocus();

        // The bar's rel_search tap reaches onClick above, which opens page 20 with no parameters.
        searchBar.findViewById(R.id.rel_search).setOnClickListener(this);
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_group_talk_list;
    }
}
