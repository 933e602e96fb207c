/*
 * Shows score notice messages of a per-user chat conversation in a pull-to-refresh list, with a
 * link to all scores. initViews builds a session key from getUserId_2 plus "zzScore", makes it the
 * ChatManager's current session, registers for new-message broadcasts with it and binds a
 * ZZScoreNoticeAdapter to the matching Conversation. Pulling down loads older messages from the
 * database, and receiverMessageNotice refreshes the list when a message arrives. onDestroy
 * unregisters and resets the current session to an empty string, pairing with initViews.
 */
package com.brilera.isp.ui.activity.commonInfo;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brilera.isp.R;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.adapters.ZZScoreNoticeAdapter;
import com.brilera.isp.common.UIHelper;
import com.brilera.isp.db.entity.MessageInfo;
import com.brilera.isp.manager.chat.ChatManager;
import com.brilera.isp.manager.chat.Conversation;
import com.brilera.isp.ui.activity.CommonBaseActivity;
import com.brilera.isp.util.Logger;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;

/**
 * 成绩消息
 *
 */
@Deprecated
public class ZZScoreNoticeActivity extends CommonBaseActivity {
    private static final String TAG = ZZScoreNoticeActivity.class.getSimpleName();

    private ZZScoreNoticeAdapter mAdapter;
    private ListView mListView;

    private PullToRefreshListView pullToRefreshListView;
    /**
     * Session key, the getUserId_2 value followed by "zzScore"; used for ChatManager, the
     * broadcast registration and loadMoreMsgFromDB.
     */
    private String session;
    private Conversation conversation;
    /**
     * 没有成绩通知的提示文字
     */
    private TextView mNoListTipsText;
    private TextView mLookAllScore;

    @Override
    protected int layoutId() {
        return R.layout.zz_score_notice;
    }

    @Override
    protected void initViews() {
        session = RRTApplication.getInstance().getUserId_2() + "zzScore";
        ChatManager.getInstance(mContext).setCurrentSessionId(session);
        // Both the current session id and this registration are undone in onDestroy.
        registerNewMessageBroadcast(session, 11);

        setActionBarTitle(getString(R.string.msg_score_news));
        mNoListTipsText = (TextView) findViewById(R.id.noListTips);
        String username = RRTApplication.getInstance().getUserName();
        conversation = ChatManager.getInstance(mContext).getConversation(username, session);

        mAdapter = new ZZScoreNoticeAdapter(ZZScoreNoticeActivity.this, conversation);

        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
        mListView = pullToRefreshListView.getRefreshableView();
        mListView.setSelector(new ColorDrawable(0));
        // Only pulling from the top is enabled; onPullUpToRefresh has an empty body.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.getLoadingLayoutProxy().setPullLabel("加载更多成绩通知...");
        pullToRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("加载更多成绩通知...");
        pullToRefreshListView.getLoadingLayoutProxy().setReleaseLabel("正在加载更多成绩通知...");
        pullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("");
        pullToRefreshListView.getLoadingLayoutProxy().setLoadingDrawable(null);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                // No messages means no id to anchor a load, so the refresh simply ends.
                if (mAdapter.getCount() <= 0) {
                    // Posted so completion runs after this callback has returned.
                    pullToRefreshListView.post(new Runnable() {

                        @Override
                        public void run() {
                            pullToRefreshListView.onRefreshComplete();
                        }
                    });

                } else {
                    Logger.d(TAG, "" + ((MessageInfo) mAdapter.getItem(0)).getId());
                    // The id of the adapter's first item anchors the database load of further
                    // messages.
                    List<MessageInfo> list = conversation.loadMoreMsgFromDB(
                            ((MessageInfo) mAdapter.getItem(0)).getId(), session);
                    // The list is not passed to the adapter; a non-empty result invalidates it
                    // and, with no header here, jumps to the first message.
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
            mNoListTipsText.setVisibility(View.GONE);
            // Posted so selection runs after layout; without a header, messages sit at positions 0
            // to count minus one.
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    mListView.setSelection(mAdapter.getCount());
                }
            });
        } else {
            mNoListTipsText.setVisibility(View.VISIBLE);
            mNoListTipsText.setText("你还没有收到成绩通知，当成绩出来后会第一时间通知你，请过一段时间来查看。");
        }
        // Clicks on the all-scores link are handled in onClick.
        mLookAllScore = (TextView) findViewById(R.id.allScore);
        mLookAllScore.setOnClickListener(this);
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /*显示actionbar*/
        isShowTopActionBar(true);
        super.onCreate(savedInstanceState);
    }


    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.allScore:
                HashMap<String, Object> dataMap = new HashMap<>();
                // Passes the H5Type value to page 6 of UIHelper.switchPage.
                dataMap.put("H5Type", 20003);
                UIHelper.switchPage(this, 6, dataMap);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Reverses initViews: drops the broadcast registration and clears the current session id.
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
            mAdapter.notifyDataSetChanged();
            mListView.setSelection(mAdapter.getCount() - 1);
        }

    }

}
