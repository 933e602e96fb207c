/*
 * Lists campus notices kept in a chat conversation whose session key is getUserId_2 followed by
 * "schoolNotice". It links to the full notice list and, for relation types 2 and 3, to writing a
 * new notice. initViews marks that session as current in ChatManager and registers for new-message
 * broadcasts; onDestroy undoes both. The adapter is built on that conversation. Pulling down asks
 * the conversation for older messages from the database and redraws, while receiverMessageNotice
 * and onActivityResult only notify the adapter. The list opens at its newest entry and stays
 * pinned to the bottom.
 */
package com.brilera.isp.ui.activity.commonInfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brilera.isp.R;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.adapters.CampusBulletinAdapter;
import com.brilera.isp.common.UIHelper;
import com.brilera.isp.db.entity.MessageInfo;
import com.brilera.isp.manager.chat.ChatManager;
import com.brilera.isp.manager.chat.Conversation;
import com.brilera.isp.ui.activity.CommonBaseActivity;
import com.brilera.isp.ui.activity.my.notice.NoticeAddActivity;
import com.brilera.isp.util.Logger;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;

@Deprecated
public class CampusBulletinActivity extends CommonBaseActivity {
    private static final String TAG = CampusBulletinActivity.class.getSimpleName();
    private TextView mMoreTipsText;
    private PullToRefreshListView pullToRefreshListView;
    private TextView mNoListTipsText;
    private CampusBulletinAdapter mAdapter;
    private ListView mListView;
    private TextView mAllNoticeText;
    private TextView mCreateNoticeText;
    /**
     * This session key is shared by ChatManager, the broadcast registration and the database
     * loading; it is set in initViews.
     */
    private String session;
    /**
     * Passed to the adapter and also used to load older messages, so both work on this one object.
     */
    private Conversation conversation;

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
            case R.id.allNoticeText:
                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                hashMap.put("noticeType", 100011);
                // isAdmin comes from the login info's relation type, not from the getUserRelType
                // value that initViews checks.
                hashMap.put("isAdmin", isCanSendSchoolNotice());
                UIHelper.switchPage(this, 3, hashMap, true);
                break;
            case R.id.createNoticeText:
                Bundle bundle = new Bundle();
                bundle.putInt("noticeType", 100011);
                bundle.putInt("model", 101);
                Intent intent = new Intent(this, NoticeAddActivity.class);
                intent.putExtras(bundle);
                // onActivityResult checks request code 3 to refresh the list after the add screen
                // returns RESULT_OK.
                startActivityForResult(intent, 3);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refreshes only on RESULT_OK for request code 9 or 3; code 3 comes from the create button
        // above.
        if (resultCode == RESULT_OK && (requestCode == 9 || requestCode == 3)) {
            //通知数据变化
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initViews() {
        //创建session
        session = RRTApplication.getInstance().getUserId_2() + "schoolNotice";
        //设置为当前页面
        ChatManager.getInstance(mContext).setCurrentSessionId(session);
        // Registered right after the session becomes current, and unregistered in onDestroy.
        registerNewMessageBroadcast(session, 4);

        setActionBarTitle(getString(R.string.msg_school_notice));
        mAllNoticeText = (TextView) findViewById(R.id.allNoticeText);
        mCreateNoticeText = (TextView) findViewById(R.id.createNoticeText);

        // Relation types 2 and 3 see the create button and its divider; every other type has both
        // hidden.
        if (RRTApplication.getInstance().getUserRelType() == 2
                || RRTApplication.getInstance().getUserRelType() == 3) {
            mCreateNoticeText.setVisibility(View.VISIBLE);
            findViewById(R.id.splitLineView).setVisibility(View.VISIBLE);
        } else {
            mCreateNoticeText.setVisibility(View.GONE);
            findViewById(R.id.splitLineView).setVisibility(View.GONE);
        }

        mAllNoticeText.setOnClickListener(this);
        mCreateNoticeText.setOnClickListener(this);

        mNoListTipsText = (TextView) findViewById(R.id.noListTips);
        String username = RRTApplication.getInstance().getUserName();

        //初始化数据
        conversation = ChatManager.getInstance(mContext).getConversation(username, session);
        //将数据传递个Adapter
        mAdapter = new CampusBulletinAdapter(this, conversation);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
        mListView = pullToRefreshListView.getRefreshableView();

        // This header row points the user to the full list. Its visibility is switched in several
        // places: hidden while the list is empty, shown once there are items.
        final View v = getLayoutInflater().inflate(R.layout.layout_more_head, null);
        mListView.addHeaderView(v);
        mMoreTipsText = (TextView) v.findViewById(R.id.tipContentText);
        mMoreTipsText.setText("更多公告, 请到全部公告中查看");

        // Only pulling from the top is enabled. It loads older notices, and the pull-up callback
        // below is left empty.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.getLoadingLayoutProxy().setPullLabel("加载更多公告...");
        pullToRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("加载更多公告...");
        pullToRefreshListView.getLoadingLayoutProxy().setReleaseLabel("正在加载更多公告...");
        pullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("");
        pullToRefreshListView.getLoadingLayoutProxy().setLoadingDrawable(null);

        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // With no items there is no id to start from, so the header is hidden and the
                // refresh just ends.
                if (mAdapter.getCount() <= 0) {
                    v.setVisibility(View.GONE);
                    pullToRefreshListView.post(new Runnable() {
                        @Override
                        public void run() {
                            pullToRefreshListView.onRefreshComplete();
                        }
                    });
                } else {
                    v.setVisibility(View.VISIBLE);

                    Logger.d(TAG, "" + ((MessageInfo) mAdapter.getItem(0)).getId());

                    // The first adapter item is the oldest message shown, and its id is the
                    // starting point for reading older ones in this session. The returned list is
                    // only checked for size. The adapter is then invalidated and the view jumps to
                    // the top so the older entries come into view.
                    List<MessageInfo> messages = conversation.loadMoreMsgFromDB(((MessageInfo) mAdapter.getItem(0)).getId().longValue(), session);
                    if (messages != null && messages.size() != 0) {
                        //重新刷新页面
                        mAdapter.notifyDataSetInvalidated();
                        mListView.setSelection(0);
                    }
                    // onRefreshComplete is posted so it runs after this callback returns, not
                    // inside it; both branches end the refresh this way.
                    pullToRefreshListView.post(new Runnable() {
                        @Override
                        public void run() {
                            pullToRefreshListView.onRefreshComplete();
                        }
                    });
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
            }
        });

        // ALWAYS_SCROLL keeps the list at the bottom whenever the data changes, which suits
        // newest-last order.
        mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        mListView.setAdapter(mAdapter);

        // Starting state: an empty list hides the header and shows a hint whose wording depends on
        // the relation type. Otherwise the header shows and the list scrolls to the end.
        int count = mAdapter.getCount();
        if (count <= 0) {
            v.setVisibility(View.GONE);
            mNoListTipsText.setVisibility(View.VISIBLE);
            if (RRTApplication.getInstance().getUserRelType() == 2
                    || RRTApplication.getInstance().getUserRelType() == 3) {
                mNoListTipsText.setText("您还没有布置新的校园公告,点击\"发布公告\"可以编辑发布新公告。更多公告请到\"全部公告\"中查看。");
            } else {
                mNoListTipsText.setText("您还没有新的校园公告，更多公告请到\"全部公告\"中查看。");
            }
        } else {
            v.setVisibility(View.VISIBLE);
            mNoListTipsText.setVisibility(View.VISIBLE);
            // Posted so the selection is applied after the list has laid out its items. With the
            // header at position 0, five notices sit at positions 1 to 5, so setSelection(5) lands
            // on the last notice.
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    mListView.setSelection(mAdapter.getCount());
                }
            });
        }
    }

    /**
     * 设置layout
     *
     * @return
     */
    @Override
    protected int layoutId() {
        return R.layout.campus_bulletin;
    }

    /**
     * True only for relation types 2 and 3, read from the login info.
     */
    private boolean isCanSendSchoolNotice() {
        int userRelType = RRTApplication.getInstance().getLoginInfo().getRelType();
        if (userRelType == 2 || userRelType == 3) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        // Reverses the setup in initViews: stops listening for broadcasts and replaces the current
        // session id set there.
        unRsgisterNewMessageBroadcast();
        ChatManager.getInstance(mContext).setCurrentSessionId("");
        super.onDestroy();
    }

    /**
     * 收到新消息
     *
     * @param messageInfo
     */
    @Override
    protected void receiverMessageNotice(MessageInfo messageInfo) {
        super.receiverMessageNotice(messageInfo);
        // mAdapter and mListView stay null until initViews runs, so a message that arrives earlier
        // gets only the base class handling.
        if (mAdapter != null && mListView != null) {
            if (null != mNoListTipsText) {
                mNoListTipsText.setVisibility(View.GONE);
            }
            if (null != mMoreTipsText) {
                mMoreTipsText.setVisibility(View.VISIBLE);
            }
            mAdapter.notifyDataSetChanged();
            // After the redraw the list moves toward its end, hiding the empty hint and showing
            // the header text.
            mListView.setSelection(mAdapter.getCount() - 1);
        }
    }

}
