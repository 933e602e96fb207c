/*
 * Lists the latest message of each chat conversation, newest first, in a swipeable list, and opens
 * the matching chat or notice page when a row is tapped. setUpViews leads to initViews and
 * initListView, which fill recentMsgSortList from ChatManager's conversation table and bind it to
 * the adapter; refresh later refills that same list object in place, so the adapter only needs a
 * notify. Swiping a row and tapping delete removes that session, refreshes, and reports to the
 * unread-count listener. recentMsgSortList and mIsSwipes are kept the same length, and database
 * writes run on the application's shared executor.
 */
package com.brilera.isp.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.brilera.isp.R;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.adapters.RcentlyMessageAdapter;
import com.brilera.isp.common.UIHelper;
import com.brilera.isp.db.entity.DBHelper;
import com.brilera.isp.db.entity.GroupInfo;
import com.brilera.isp.db.entity.MessageInfo;
import com.brilera.isp.manager.chat.ChatManager;
import com.brilera.isp.manager.chat.Conversation;
import com.brilera.isp.manager.data.GroupManager;
import com.brilera.isp.ui.activity.MainTabActivity;
import com.brilera.isp.ui.activity.commonInfo.ServiceNumberActivity;
import com.brilera.isp.utils.CommonUtils;
import com.brilera.isp.utils.StringUtil;
import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.swipe.SwipeMenu;
import com.handmark.pulltorefresh.library.swipe.SwipeMenuCreator;
import com.handmark.pulltorefresh.library.swipe.SwipeMenuItem;
import com.handmark.pulltorefresh.library.swipe.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * 最近消息Fragment
 */
public class RcentlyMessageFragment extends BaseTabFragment {
    /**
     * Created once in initListView over recentMsgSortList; refresh relies on it holding that same
     * list.
     */
    private RcentlyMessageAdapter adapter;
    private MainTabActivity mActivity;
    /**
     * Rows shown by the adapter, one per conversation whose last message is non-null, sorted
     * newest first; list indexes here are the positions used by the click handlers.
     */
    private ArrayList<MessageInfo> recentMsgSortList = null;
    /**
     * Snapshot from the last load or refresh; resetUnreadCount looks sessions up in it by session
     * ID.
     */
    private Hashtable<String, Conversation> allConversationsHashTable;
    private SwipeMenuListView mRecentMsgListView;
    /**
     * One true per row of recentMsgSortList, filled in the same loop so both lists stay equal in
     * size; handed to the list view with the adapter.
     */
    private List<Boolean> mIsSwipes = null;
    /**
     * Guard against a re-entrant refresh; it is set at the start of refresh and cleared after the
     * adapter is notified, or in onDestroy.
     */
    private boolean isRefresh = false;
    private ProgressBar mProcessBar;

    /**
     * Must be set before a row is deleted, because the delete handler calls it without a null
     * check.
     */
    private UpdateUnReadMsgListener updateUnReadMsgListener;

    /**
     * Shared application executor that runs database writes off the calling thread.
     */
    private ExecutorService executorService = RRTApplication.getInstance().getExecutorService();

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Only the search bar's click is handled; it opens page code 20 with SearchTag set to
        // contacts.
        switch (v.getId()) {
            case R.id.rel_search://点击搜索跳转
                Map<String, Object> mapParam = new HashMap<>();
                mapParam.put("SearchTag", "contacts");
                UIHelper.switchPage(this, 20, mapParam);
                break;
        }
    }

    @Override
    public int layoutId() {
        return R.layout.fragment_msg;
    }

    @Override
    public void setUpViews() {
        super.setUpViews();
        initViews();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Rebuilds the list each time the tab becomes visible again, so changes made while it was
        // hidden are picked up.
        if (!hidden) {
            refresh();
        }

    }

    private void initViews() {
        headerTextView.setText(R.string.main_tab_msg);
        mProcessBar = (ProgressBar) view.findViewById(R.id.msg_process_bar);
        mIsSwipes = new ArrayList<>();
        // mIsSwipes must exist before initListView, because initData appends to it.
        initListView();
    }

    private void initListView() {
        mRecentMsgListView = (SwipeMenuListView) view.findViewById(R.id.circle_list);
        recentMsgSortList = new ArrayList<MessageInfo>();
        // Fills the list before the adapter is created, so the first bind already has sorted data.
        initData();
        adapter = new RcentlyMessageAdapter(mActivity, recentMsgSortList);
        // The list view receives the swipe flags along with the adapter, one flag per row.
        mRecentMsgListView.setAdapter(adapter, mIsSwipes);
        adapter.notifyDataSetChanged();


        SwipeMenuCreator creator = new SwipeMenuCreator() {

            // Each row gets a single delete action: a red background 90dp wide with a delete icon,
            // so menu index is always 0.
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(CommonUtils.dp2px(mContext, 90));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };

        mRecentMsgListView.setMenuCreator(creator);
        mRecentMsgListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The position indexes recentMsgSortList directly, so the list must not have
                // changed since the row was drawn.
                final MessageInfo messageInfo = recentMsgSortList.get(position);
                if (messageInfo != null) {
                    // Removes the session from ChatManager, so the refresh that follows rebuilds
                    // the rows without it.
                    ChatManager.getInstance(mContext).removeRecentlyMsgById(messageInfo.getMsgSessionID());
                    refresh();
                    // The host is told after the refresh, so any unread total it recomputes comes
                    // from the updated conversations.
                    updateUnReadMsgListener.updateUnReadMsgCountFromFragmet();
                }
                return true;
            }
        });
        mRecentMsgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id, cast to int, serves as the index into recentMsgSortList.
                startChatActivity((int) id);
            }
        });
    }

    //构造数据
    private void initData() {
        /***
         * 将hashtable中的数据存放至list
         */
        allConversationsHashTable = ChatManager.getInstance(mContext).getAllConversations();
        // Appends without clearing first, so this loop suits only the first fill; refresh clears
        // both lists itself.
        Iterator<Map.Entry<String, Conversation>> iterator = allConversationsHashTable.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Conversation> map = iterator.next();
            Conversation conversation = map.getValue();
            if (conversation != null) {
                MessageInfo lastMsg = conversation.getLastMessage();
                if (lastMsg != null) {
                    recentMsgSortList.add(lastMsg);
                    mIsSwipes.add(true);
                }
            }
        }
        // 根据时间从大到小排序
        sortMessageByReceriveTime(recentMsgSortList);
    }

    /**
     * Reloads the conversations and rebuilds the rows in the existing list objects.
     */
    public void refresh() {
        // Does nothing until views exist and the fragment is attached; a call made while another
        // refresh is running is dropped.
        if (!isRefresh && mIsSwipes != null && recentMsgSortList != null && mActivity != null) {
            isRefresh = true;
            mIsSwipes.clear();
            // Gets a fresh table from ChatManager rather than reusing the old snapshot.
            allConversationsHashTable = ChatManager.getInstance(mContext).getAllConversations();
            recentMsgSortList.clear();
            Iterator<Map.Entry<String, Conversation>> iterator = allConversationsHashTable.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Conversation> map = iterator.next();
                Conversation conversation = map.getValue();
                if (conversation != null) {
                    MessageInfo lastMsg = conversation.getLastMessage();
                    if (lastMsg != null) {
                        recentMsgSortList.add(lastMsg);
                        mIsSwipes.add(true);
                    }
                }
            }
            if (recentMsgSortList != null) {
                sortMessageByReceriveTime(recentMsgSortList);
            }
            // isRefresh is cleared only in this branch, after the adapter has been notified.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                isRefresh = false;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must be a MainTabActivity, or this cast throws ClassCastException.
        this.mActivity = (MainTabActivity) context;
    }

    /**
     * 根据消息接收时间排序
     */
    private void sortMessageByReceriveTime(ArrayList<MessageInfo> recentMsgList) {
        // Sorts in place with newest first; for rows at times 200 and 100, compare returns -1, so
        // the row at 200 comes first.
        Collections.sort(recentMsgList, new Comparator<MessageInfo>() {
            @Override
            public int compare(MessageInfo object1, MessageInfo object2) {
                int i = 0;
                // A null entry sorts ahead of a non-null one, although the loading code never adds
                // nulls.
                if (object1 == null && object2 == null) {
                    i = 0;
                } else if (object1 != null && object2 == null) {
                    i = 1;
                } else if (object1 == null && object2 != null) {
                    i = -1;
                } else {
                    // Server time is used when StringUtil.notEmpty accepts it; otherwise local
                    // time is used.
                    long time1 = StringUtil.notEmpty(object1.getMsgSeverTime()) ?
                            object1.getMsgSeverTime() : object1.getMsgLacalTime();
                    long time2 = StringUtil.notEmpty(object2.getMsgSeverTime()) ?
                            object2.getMsgSeverTime() : object2.getMsgLacalTime();
                    // Comparing with greater-than instead of subtracting avoids long overflow and
                    // keeps the order descending.
                    i = time1 > time2 ? -1 : (time1 < time2 ? 1 : 0);
                }
                return i;
            }
        });
    }

    /**
     * 添加头部搜索栏
     */
    private void addSearchEdit() {
        //头部搜索栏
        View view = LayoutInflater.from(mContext).inflate(R.layout.common_search_bar, null);
        // Adds the search bar as a list header, with this fragment as its click handler.
        mRecentMsgListView.addHeaderView(view);
        view.requestFocus();
        view.findViewById(R.id.rel_search).setOnClickListener(this);
    }

    /**
     * im连接中时在标题旁显示进度条
     */
    public void showProcessBar() {
        // Null-safe, because this can be called before setUpViews has found the bar.
        if (mProcessBar != null) {
            mProcessBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideProcessBar() {
        if (mProcessBar != null) {
            mProcessBar.setVisibility(View.GONE);
        }
    }

    /**
     * Implemented by the host to recount unread messages after a conversation is deleted from this
     * list.
     */
    public interface UpdateUnReadMsgListener {
        void updateUnReadMsgCountFromFragmet();
    }

    public void setUpdateUnReadMsgListener(UpdateUnReadMsgListener updateUnReadMsgListener) {
        this.updateUnReadMsgListener = updateUnReadMsgListener;
    }

    /**
     * Chooses a target from the row's message type: 1 gives chatType 3, 2 gives chatType 1, and
     * group types 3, 6, 7, 8 and 10 give chatType 2, all on page 15; types 4, 5, 9, 11 and 12 open
     * ServiceNumberActivity; any other type does nothing.
     */
    private void startChatActivity(int position) {
        Map<String, Object> params = new HashMap<>();
        switch (recentMsgSortList.get(position).getMessageType()) {
            case 1://用户单聊
                params.put("chatType", 3);
                params.put("chatTitle", recentMsgSortList.get(position).getRelationName());
                // The chat id is the part before the first @; for example "abc@host" gives "abc",
                // while the full value goes in as chatJid.
                params.put("chatId", recentMsgSortList.get(position).getRelationId().split("@")[0]);
                params.put("chatJid", recentMsgSortList.get(position).getRelationId());
                UIHelper.switchPage(this, 15, params);
                break;
            case 2://服务号单聊
                params.put("chatType", 1);
                params.put("chatTitle", recentMsgSortList.get(position).getRelationName());
                params.put("chatId", recentMsgSortList.get(position).getRelationId().split("@")[0]);
                params.put("chatJid", recentMsgSortList.get(position).getRelationId());
                UIHelper.switchPage(this, 15, params);
                break;
            case 3://群聊
            case 10:
                params.put("chatType", 2);
                params.put("chatTitle", getGroupName(position));
                params.put("chatId", recentMsgSortList.get(position).getMGroupId().split("@")[0]);
                params.put("chatJid", recentMsgSortList.get(position).getMGroupId());
                UIHelper.switchPage(this, 15, params);
                break;
            // Unread counts are cleared only for notice-style sessions here; other chat types go
            // straight to page 15.
            case 4://学校通知会话
                resetUnreadCount(position);
                startServiceNumberPage("校园公告", 4, "schoolNotice");
                break;
            case 5://作业会话
                resetUnreadCount(position);
                startServiceNumberPage("作业通知", 5, "homework");
                break;
            case 6://亲友圈群聊
                params.put("chatType", 2);
                params.put("chatTitle", getGroupName(position));
                params.put("chatId", recentMsgSortList.get(position).getMGroupId().split("@")[0]);
                params.put("chatJid", recentMsgSortList.get(position).getMGroupId());
                UIHelper.switchPage(this, 15, params);
                break;
            case 7:
            case 8:
                params.put("chatType", 2);
                params.put("chatTitle", getGroupName(position));
                params.put("chatId", recentMsgSortList.get(position).getMGroupId().split("@")[0]);
                params.put("chatJid", recentMsgSortList.get(position).getMGroupId());
                UIHelper.switchPage(this, 15, params);
                break;
            case 9:
                resetUnreadCount(position);
                startServiceNumberPage("小知资讯", 9, "eduInfo");
                break;
            case 11:
                resetUnreadCount(position);
                startServiceNumberPage("成绩通知", 11, "zzScore");
                break;
            case 12:
                resetUnreadCount(position);
                startServiceNumberPage("招生服务", 12, "enrollmentService");
                break;
        }
    }

    /**
     * Passes the title, numeric type and session key in a Bundle to ServiceNumberActivity.
     */
    private void startServiceNumberPage(String title, int type, String sessionType) {
        Bundle b = new Bundle();
        b.putString("SMTitle", title);
        b.putInt("SMType", type);
        b.putString("sessionType", sessionType);
        Intent i = new Intent(getActivity(), ServiceNumberActivity.class);
        i.putExtras(b);
        startActivity(i);
    }

    private String getGroupName(int pos) {
        final MessageInfo messageInfo = recentMsgSortList.get(pos);
        String groupName = "";
        // The group id is looked up without the part after @; if it is empty, the name already
        // stored on the message is used and nothing is saved.
        if (StringUtil.notEmpty(messageInfo.getMGroupId())) {
            GroupInfo groupInfo = GroupManager.getInstance(mContext).getGroupInfo(messageInfo.getMGroupId().split("@")[0]);
            if (groupInfo != null) {
                groupName = groupInfo.getGroupName();
            } else {
                groupName = messageInfo.getMGroupName();
            }
            // The chosen name is stored on the in-memory message and written to the database in
            // the background, so the stored copy matches what is shown.
            messageInfo.setMGroupName(groupName);
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    DBHelper.getInstance(mContext).insertOrReplace(messageInfo);
                }
            });
        } else if (messageInfo != null) {
            groupName = messageInfo.getMGroupName();
        }
        return groupName;
    }

    private void resetUnreadCount(int position) {
        // The database update runs in the background, while the in-memory count is zeroed at once
        // so the UI does not wait for the write.
        final MessageInfo messageInfo = recentMsgSortList.get(position);
        if (messageInfo != null) {
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    DBHelper.getInstance(mContext).updateReadStatus(messageInfo.getMsgSessionID());
                }
            });
            // The session must exist in the last loaded table, or get returns null and this line
            // throws.
            allConversationsHashTable.get(messageInfo.getMsgSessionID()).setUnreadMsgCount(0);
        }
    }

    @Override
    public void onDestroy() {
        if (mActivity != null) {
            // Frees Glide's in-memory image cache with the fragment; the refresh guard is reset as
            // well.
            Glide.get(mActivity).clearMemory();
        }
        isRefresh = false;
        super.onDestroy();
    }
}
