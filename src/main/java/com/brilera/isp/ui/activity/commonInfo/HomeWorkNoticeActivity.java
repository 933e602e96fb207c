/*
 * Shows the homework notice messages of a per-user chat conversation in a pull-to-refresh list,
 * with a link to all homework and, for some roles, a link to creating homework. initViews builds a
 * session key from getUserId_2 plus "homework", makes it the ChatManager's current session,
 * registers for new-message broadcasts on it and binds a HomeWorkNoticeAdapter to the matching
 * Conversation. Pulling down loads older messages from the database, and receiverMessageNotice
 * refreshes the list when a message arrives. onDestroy undoes the registration and resets the
 * current session to an empty string, so the two methods must stay paired.
 */
package com.brilera.isp.ui.activity.commonInfo;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brilera.isp.R;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.adapters.HomeWorkNoticeAdapter;
import com.brilera.isp.common.UIHelper;
import com.brilera.isp.db.entity.MessageInfo;
import com.brilera.isp.manager.chat.ChatManager;
import com.brilera.isp.manager.chat.Conversation;
import com.brilera.isp.ui.activity.CommonBaseActivity;
import com.brilera.isp.ui.activity.my.homework.HomeworkAddActivity;
import com.brilera.isp.util.Logger;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;

/**
 * 作业通知
 */
@Deprecated
public class HomeWorkNoticeActivity extends CommonBaseActivity {

    private static final String TAG = HomeWorkNoticeActivity.class.getSimpleName();
    /**
     * 查看全部作业、新建作业
     */
    private TextView mLookAllHomework, mCreateNewHomework;

    /**
     * Built in initViews on the conversation; its item count decides the empty tip, the header
     * visibility and which pull-down path runs.
     */
    private HomeWorkNoticeAdapter mAdapter;

    private ListView mListView;

    private PullToRefreshListView pullToRefreshListView;
    private Conversation conversation;

    /**
     * Session key, the getUserId_2 value followed by "homework"; it goes to ChatManager, the
     * broadcast registration and loadMoreMsgFromDB.
     */
    private String session;
    /**
     * 没有作业通知的提示文字
     */
    private TextView mNoListTipsText;
    /**
     * Lives inside the list header, so it is only seen while the header is visible.
     */
    private TextView mMoreTipsText;


    @Override
    protected int layoutId() {
        return R.layout.homework_notice;
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the action bar flag is already set when the base
        // onCreate runs.
        isShowTopActionBar(true);
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Passes the homework type and the result of isCanSendHomework, as isAdmin, to page 4
            // of UIHelper.switchPage.
            case R.id.allHomeworkText: {
                HashMap<String, Object> dataMap = new HashMap<>();
                dataMap.put("homeworkType", 100011);
                dataMap.put("isAdmin", isCanSendHomework());
                UIHelper.switchPage(this, 4, dataMap);
            }
            break;
            // Opens HomeworkAddActivity with the homework type and model as int extras.
            case R.id.createHomeworkText: {
                Bundle bundle = new Bundle();
                bundle.putInt("homeworkType", 100011);
                bundle.putInt("model", 1001);
                Intent intent = new Intent(this, HomeworkAddActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
            break;
        }
    }

    @Override
    protected void initViews() {

        // The current session id set here is cleared in onDestroy, and the broadcast registration
        // is undone there too.
        session = RRTApplication.getInstance().getUserId_2() + "homework";
        ChatManager.getInstance(mContext).setCurrentSessionId(session);
        registerNewMessageBroadcast(session, 5);

        setActionBarTitle(getString(R.string.msg_homework_notice));
        mLookAllHomework = (TextView) findViewById(R.id.allHomeworkText);
        mCreateNewHomework = (TextView) findViewById(R.id.createHomeworkText);

        mLookAllHomework.setOnClickListener(this);
        mCreateNewHomework.setOnClickListener(this);

        mNoListTipsText = (TextView) findViewById(R.id.noListTips);


        // Only relType 4, 5, 6 or 7 shows the create link and its divider; any other value hides
        // both.
        int relType = RRTApplication.getInstance().getUserRelType();
        if (relType != 4 &&
                relType != 5 &&
                relType != 6 &&
                relType != 7) {
            mCreateNewHomework.setVisibility(View.GONE);
            findViewById(R.id.splitLineView).setVisibility(View.GONE);
        } else {
            mCreateNewHomework.setVisibility(View.VISIBLE);
            findViewById(R.id.splitLineView).setVisibility(View.VISIBLE);
        }

        String username = RRTApplication.getInstance().getUserName();

        session = RRTApplication.getInstance().getUserId_2() + "homework";
        conversation = ChatManager.getInstance(mContext).getConversation(username, session);

        mAdapter = new HomeWorkNoticeAdapter(HomeWorkNoticeActivity.this, conversation);

        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
        mListView = pullToRefreshListView.getRefreshableView();
        mListView.setSelector(new ColorDrawable(0));
        // Final so the refresh listener can toggle it; as a header it takes list position 0 and
        // pushes every message down by one.
        final View v = getLayoutInflater().inflate(R.layout.layout_more_head, null);
        mListView.addHeaderView(v);
        mMoreTipsText = (TextView) v.findViewById(R.id.tipContentText);
        mMoreTipsText.setText("更多作业, 请到全部作业中查看");
        // Only pulling from the top is enabled; onPullUpToRefresh has an empty body.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.getLoadingLayoutProxy().setPullLabel("加载更多作业...");
        pullToRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("加载更多作业...");
        pullToRefreshListView.getLoadingLayoutProxy().setReleaseLabel("正在加载更多作业...");
        pullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("");
        pullToRefreshListView.getLoadingLayoutProxy().setLoadingDrawable(null);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                // With no messages there is no id to anchor a load on, so the header is hidden and
                // the refresh just ends.
                if (mAdapter.getCount() <= 0) {
                    v.setVisibility(View.GONE);
                    // Completion is posted rather than called directly so it runs after this
                    // callback has returned.
                    pullToRefreshListView.post(new Runnable() {

                        @Override
                        public void run() {
                            pullToRefreshListView.onRefreshComplete();
                        }
                    });

                } else {
                    v.setVisibility(View.VISIBLE);
                    Logger.d(TAG, "" + ((MessageInfo) mAdapter.getItem(0)).getId());
                    // The id of the adapter's first item anchors the database load of further
                    // messages for this session.
                    List<MessageInfo> list = conversation.loadMoreMsgFromDB(
                            ((MessageInfo) mAdapter.getItem(0)).getId(), session);
                    // The returned list is not handed to the adapter; a non-empty result only
                    // invalidates it and jumps to position 0, the header, while a null or empty
                    // one leaves the list unchanged.
                    if (list != null && list.size() != 0) {
                        mAdapter.notifyDataSetInvalidated();
                        mListView.setSelection(0);
                    }

                    pullToRefreshListView.post(new Runnable() {

                        @Override
                        public void run() {
                            pullToRefreshListView.onRefreshComplete();
                        }
                    });
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

        // Always-scroll transcript mode makes the list follow data changes to its bottom.
        mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        mListView.setAdapter(mAdapter);
        int count = mAdapter.getCount();
        if (count > 0) {
            v.setVisibility(View.VISIBLE);
            mNoListTipsText.setVisibility(View.GONE);
            // Posted so selection runs after layout. With the header at position 0, messages fill
            // positions 1 to count, so with 3 messages setSelection(3) lands on the last one.
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    mListView.setSelection(mAdapter.getCount());
                }
            });
        } else {
            v.setVisibility(View.GONE);
            mNoListTipsText.setVisibility(View.VISIBLE);
            // The empty tip text depends on the same four relType values as the create link.
            if (relType != 4 &&
                    relType != 5 &&
                    relType != 6 &&
                    relType != 7) {

                mNoListTipsText.setText("老师还没有布置新作业哦！快去喊老师布置作业吧！更多作业请到\"全部作业\"中查看。");
            } else {
                mNoListTipsText.setText("您还没有布置新的作业，点击\"布置作业\"可以编辑发布新作业。更多作业请到\"全部作业\"中查看。");
            }
        }
    }


    /**
     * True only for relType 4, 5, 6 or 7, read here from the login info.
     */
    public boolean isCanSendHomework() {
        int relType = RRTApplication.getInstance().getLoginInfo().getRelType();
        boolean isRole = false;
        switch (relType) {
            case 4:
            case 5:
            case 6:
            case 7:
                isRole = true;
                break;
            default:
                break;
        }
        return isRole;
    }

    @Override
    protected void onDestroy() {
        // Reverses initViews: drops the broadcast registration and clears the current session id
        // set there.
        unRsgisterNewMessageBroadcast();
        ChatManager.getInstance(mContext).setCurrentSessionId("");
        super.onDestroy();
    }

    @Override
    protected void receiverMessageNotice(MessageInfo msg) {
        super.receiverMessageNotice(msg);
        // The null guards make a notice that arrives before initViews has built the views do
        // nothing beyond the base handling.
        if (mAdapter != null && mListView != null) {
            if (mNoListTipsText != null) {
                mNoListTipsText.setVisibility(View.GONE);
            }
            if (mMoreTipsText != null) {
                mMoreTipsText.setVisibility(View.VISIBLE);
            }
            mAdapter.notifyDataSetChanged();
            mListView.setSelection(mAdapter.getCount() - 1);
        }

    }
}
