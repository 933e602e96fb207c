/*
 * Shows one chat conversation and sends text, picture and share messages into it. The chat kind
 * comes from chatType: 1 for one-to-one, 2 for group, and 3, where the send button stays visible
 * and the header icon is disabled. initViews reads the intent, builds the session id from the
 * user's jid plus the chat jid, loads the Conversation from ChatManager and binds a MessageAdapter
 * to a pull-to-refresh list. Each send method fills a MessageInfo according to chatType, passes it
 * to mConversation.sendMessage and scrolls to the bottom. Incoming messages arrive through a
 * high-priority broadcast receiver, which refreshes the list for this session and shows a top tip
 * for other sessions. The input bar swaps between the more button and the send button, and one
 * shared panel holds either the attachment buttons or the emoji pager.
 */
package com.brilera.isp.ui.activity.chat;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilera.isp.R;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.adapters.ExpressionAdapter;
import com.brilera.isp.adapters.ExpressionPagerAdapter;
import com.brilera.isp.adapters.MessageAdapter;
import com.brilera.isp.common.AppContants;
import com.brilera.isp.common.UIHelper;
import com.brilera.isp.util.picture.ImageUtils;
import com.brilera.isp.db.entity.GroupInfo;
import com.brilera.isp.db.entity.MessageInfo;
import com.brilera.isp.db.entity.ServiceNumber;
import com.brilera.isp.db.entity.UserInfo;
import com.brilera.isp.im.IMCallBack;
import com.brilera.isp.im.IMService;
import com.brilera.isp.manager.chat.ChatManager;
import com.brilera.isp.manager.chat.Conversation;
import com.brilera.isp.manager.chat.Message;
import com.brilera.isp.manager.data.GroupManager;
import com.brilera.isp.manager.data.UserInfoManager;
import com.brilera.isp.ui.activity.CommonBaseActivity;
import com.brilera.isp.ui.activity.my.homework.HomeworkAddActivity;
import com.brilera.isp.ui.widget.photopick.ImageInfo;
import com.brilera.isp.ui.widget.photopick.PhotoPickActivity;
import com.brilera.isp.ui.widget.views.CirclePageIndicator;
import com.brilera.isp.ui.widget.views.CustomGridView;
import com.brilera.isp.ui.widget.views.PasteEditText;
import com.brilera.isp.utils.BeepManager;
import com.brilera.isp.utils.CommonUtils;
import com.brilera.isp.util.Logger;
import com.brilera.isp.utils.SmileUtils;
import com.brilera.isp.utils.StringUtil;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//聊天主页面
public class ChattingActivity extends CommonBaseActivity {

    /**
     * Empty means there is no unread message to jump to. It is filled only from the
     * "lastUnreadMsgId" intent extra and is read once by showUnreadMsg.
     */
    private String lastUnreadMsgId = ""; //最后一次未读消息的Id
    /**
     * Registered at the start of initViews and unregistered in onDestroy. It is set back to null
     * there so that unregistering happens only once.
     */
    private NewMessageBroadcastReceiver receiver = null;
    /**
     * Built by handIntent as the user's jid followed directly by chatJid. It is the key used to
     * look up the Conversation and to match incoming messages to this screen.
     */
    private String msgSessionId;// 会话id

    private PasteEditText mSendEditText;
    private ListView listView;
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * Assigned in initChat only when msgSessionId is non-empty, then assigned again without a
     * check in initViews. Code after initViews may rely on it being set.
     */
    private Conversation mConversation;
    private String chatTitle; //聊天标题，chatId,chatJid 三个为进入聊天界面时必填参数
    /**
     * Stays 1 unless the "chatType" extra is present. The values 1, 2 and 3 pick the message shape
     * in every send method and the button behaviour.
     */
    private int chatType = 1;//聊天类型
    private String chatJid;//聊天jid,好友或者群组的Id
    private String chatId;//聊天Id ，好友Id或者 群组Id

    private RelativeLayout relNoticeTips;
    private ImageView ivNoticeClose;
    private TextView tvNotice;
    /**
     * Created in onCreate, used to beep for incoming message tips, and closed and nulled in
     * onDestroy.
     */
    private BeepManager mBeepManager;
    private RelativeLayout relEditBox;

    /**
     * Holds the 60 emoji field names from getExpressionRes. getGridChildView splits them into
     * three pages of 20.
     */
    private List<String> reslist;
    private Button btnMore;
    private Button btnSmile;
    /**
     * One panel that holds both btnContainer (the attachment buttons) and emojiIconContainer.
     * more() and smile() decide which of the two is visible inside it.
     */
    private View more;
    private LinearLayout btnContainer;
    private LinearLayout emojiIconContainer;
    private ViewPager expressionViewpager;
    private InputMethodManager manager;

    private ImageView headIv;
    private Button sendBtn;

    private TextView tvImportantMsgTip;

    /**
     * Output file for the camera intent. onActivityResult sends it only if the file exists,
     * because the camera returns no data when it writes to EXTRA_OUTPUT.
     */
    private File cameraFile;
    /**
     * 从本地选取图片
     */
    public static final int REQUEST_CODE_LOCAL = 1;

    /**
     * 拍照
     */
    public static final int REQUEST_CODE_CAMERA = 2;
    /**
     * Session id of the last message that produced a top tip. A following message from the same
     * session shows no tip. initChat seeds it with this chat's session, so messages for the open
     * chat show no tip until a tip for another session has replaced it.
     */
    private String mLastSession;

    @Override
    protected void onCreateRightDownDropMenu(String[] strings) {
        super.onCreateRightDownDropMenu(strings);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isShowTopActionBar(true);
        super.onCreate(savedInstanceState);

        mBeepManager = new BeepManager(this);
    }

    /**
     * Created in initViews. The pull, receiver and notice callbacks check it for null before using
     * it.
     */
    private MessageAdapter adapter;


    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_smile:
                //点击表情按钮
                smile(v);
                // Installs a send listener that does the same as the one set in initViews. It is
                // reached only when the emoji button still has a listener, so it never runs for
                // the disabled group case.
                sendBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String s = mSendEditText.getText().toString();
                        sendText(s,false);
                    }
                });
                break;
            case R.id.btn_more:
                //更多按钮
                disableSendBtn();
                more(v);
                break;
            case R.id.HeadRightIV:
                //head action right
                if(chatType == 1) {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("userId", chatId);
                    UIHelper.switchPage(this, 16, params);
                }
                else if(chatType == 2){
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("grid", chatId);
                    UIHelper.switchPage(this, 19, params);
                }
                break;

        }

    }

    /**
     * True only when the login relation type is 4 to 7 and this is a group chat whose local
     * GroupInfo has org type 3. For example, relType 5 in an orgType 3 group gives true, while
     * relType 2, or any one-to-one chat, gives false.
     */
    public boolean isCanSendHomework(){
        boolean canSend = false;

        int rel = RRTApplication.getInstance().getLoginInfo().getRelType();
        switch (rel) {
            case 4:
            case 5:
            case 6:
            case 7:
                if (chatType == 2) {
                    // The lookup uses chatId, the plain id, not chatJid. A group missing from
                    // local data makes the result false.
                    GroupInfo groupInfo = GroupManager.getInstance(mContext).getGroupInfo(chatId);
                    if (groupInfo != null && groupInfo.getOrgType() == 3) {
                            canSend = true;
                    }
                }
                break;
        }
        return  canSend;
    }

    /**
     * Uses the same group test as isCanSendHomework but without the role check. It decides only
     * whether the homework row is shown; the role decides what tapping that row does in
     * onAttachSend.
     */
    public boolean isClassGroup(){
        if (chatType == 2) {
            GroupInfo groupInfo = GroupManager.getInstance(mContext).getGroupInfo(chatId);
            if (groupInfo != null && groupInfo.getOrgType() == 3) {
                return true;
            }
        }
        return false;
    }

    /**
     * 显示或隐藏image,CUSTOMERURL等图标
     */
    private void more(View v) {
        // Works as a three-state toggle. A hidden panel opens showing the attachment buttons; an
        // open panel showing emoji switches to the buttons; an open panel showing the buttons
        // closes. The keyboard is hidden only when the panel opens.
        if (more.getVisibility() == View.GONE) {
            Logger.d("nick", "more gone");
            hideKeyboard();
            more.setVisibility(View.VISIBLE);
            btnContainer.setVisibility(View.VISIBLE);
            if(isClassGroup()){
                // The homework row is only ever made visible here. Nothing in this method hides it
                // again.
                findViewById(R.id.ll_can_send_work).setVisibility(View.VISIBLE);
            }

            if (emojiIconContainer.getVisibility() ==  View.VISIBLE) {
                emojiIconContainer.setVisibility(View.GONE);
            }
        } else {
            if (emojiIconContainer.getVisibility() ==  View.VISIBLE) {
                emojiIconContainer.setVisibility(View.GONE);
                btnContainer.setVisibility(View.VISIBLE);
                if(isClassGroup()){
                    findViewById(R.id.ll_can_send_work).setVisibility(View.VISIBLE);
                }
            } else {
                more.setVisibility(View.GONE);
            }

        }

    }

    /**
     * 显示或隐藏图标按钮页
     */
    private void smile(View v) {
        // Mirrors more() with the emoji container. Opening shows the send button. Switching from
        // the buttons to emoji, or closing, shows the more button even when the edit box holds
        // text.
        if (more.getVisibility() == View.GONE) {
            Logger.d("nick", "smile gone");
            hideKeyboard();
            more.setVisibility(View.VISIBLE);
            emojiIconContainer.setVisibility(View.VISIBLE);
            if (btnContainer.getVisibility() ==  View.VISIBLE) {
                btnContainer.setVisibility(View.GONE);
            }
            showSendBtn();
        } else {
            if (btnContainer.getVisibility() == View.VISIBLE) {
                btnContainer.setVisibility(View.GONE);
                emojiIconContainer.setVisibility(View.VISIBLE);
            } else {
                more.setVisibility(View.GONE);
            }
            disableSendBtn();
        }

    }

    /**
     * 隐藏虚拟的键盘
     */
    private void hideKeyboard() {
        // The decor view can be absent before the window is set up, and manager stays null until
        // initViews assigns it. In either case nothing happens.
        if (getWindow().peekDecorView() != null && manager != null) {
            manager.hideSoftInputFromWindow((getWindow().peekDecorView().getWindowToken()), 0);
        }
    }

    @Override
    protected void initViews() {
        // Priority 1000 makes this receiver run early among receivers of this ordered broadcast,
        // so it can abort the broadcast before lower-priority receivers see it.
        receiver=new NewMessageBroadcastReceiver();
        IntentFilter intentFilter=new IntentFilter("com.brilera.isp.action.IM_MESSAGE");
        intentFilter.setPriority(1000);
        registerReceiver(receiver, intentFilter);
        // Must run first, because initChat, the group lookup and every chatType check below depend
        // on the fields it fills from the intent.
        handIntent();
        initChat();
        // hideKeyboard does nothing until this assignment has run.
        manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        setRightImageView(R.drawable.chatting_header_right, this);

        // A type 3 chat has no profile page to open from the header icon.
        if(chatType == 3){
            disableRightIV();
        }
        /**
         * init Notice
         */

        relNoticeTips = (RelativeLayout) findViewById(R.id.rel_notice);
        ivNoticeClose = (ImageView) findViewById(R.id.iv_close);
        tvNotice = (TextView) findViewById(R.id.tv_notice);
        ivNoticeClose.setOnClickListener(this);

        // Looked up once here. A null result in a group chat disables the whole input area further
        // down.
        GroupInfo groupInfo = GroupManager.getInstance(mContext).getGroupInfo(chatId);

        /**
         *  edit box btn
         */

        relEditBox = (RelativeLayout) findViewById(R.id.edittext_layout);

        btnMore = (Button) findViewById(R.id.btn_more);
        sendBtn = (Button) findViewById(R.id.send_btn);
        // For type 3 the send button stays visible and the more button gets no listener, so
        // attachments cannot be opened.
        if(chatType != 3) {
            disableSendBtn();
            btnMore.setOnClickListener(this);
        }else{
            showSendBtn();
        }
        // Sends the raw, untrimmed text. sendText rejects only a zero-length string.
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = mSendEditText.getText().toString();
                sendText(s,false);
            }
        });

        //init more container layout
        more = findViewById(R.id.more);
        btnContainer = (LinearLayout) findViewById(R.id.ll_btn_container);


        /**
         *  edit text
         */


        mSendEditText = (PasteEditText) findViewById(R.id.et_sendmessage);

        // The hint starts empty and is replaced with the cannot-send text only when a group chat
        // has no local GroupInfo.
        mSendEditText.setHint("");

        // The keyboard's send action closes the panel before sending. Returning true consumes the
        // action so the keyboard does not handle it as well.
        mSendEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    String s = mSendEditText.getText().toString();
                    more.setVisibility(View.GONE);
                    sendText(s,false);
                    return true;
                }
                return false;
            }
        });

        // Touching the edit box closes the panel and re-checks the send button against the
        // untrimmed text. Returning false lets the touch continue, so the box still takes focus
        // and opens the keyboard.
        mSendEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                String text = mSendEditText.getText().toString();
                if (StringUtil.empty(text)) {
                    if(chatType != 3) {
                        disableSendBtn();
                    }
                } else {
                    showSendBtn();
                }
                more.setVisibility(View.GONE);
                return false;
            }
        });

        // Only afterTextChanged acts. It trims first, so text of "  " shows the more button for
        // types 1 and 2, while type 3 keeps the send button.
        mSendEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString().trim();
                if (StringUtil.empty(text)) {
                    if(chatType != 3) {
                        disableSendBtn();
                    }
                } else {
                    showSendBtn();
                }
            }
        });

        /**
         *  init smile
         */



        initSmile();

        headIv = (ImageView) findViewById(R.id.HeadRightIV);
        headIv.setOnClickListener(this);
        // A group chat with no local GroupInfo gets a disabled edit box and no send, more, emoji
        // or header click handling. Messages can still be read.
        if(groupInfo == null && chatType == 2){
            mSendEditText.setHint(getString(R.string.cant_send_hit));
            mSendEditText.setEnabled(false);
            sendBtn.setOnClickListener(null);
            more.setOnClickListener(null);
            btnMore.setOnClickListener(null);
            btnSmile.setOnClickListener(null);
            headIv.setOnClickListener(null);
        }

        //pull to refresh

        mPullToRefreshListView = (PullToRefreshListView)findViewById(R.id.list);
        listView = mPullToRefreshListView.getRefreshableView();
        // ALWAYS_SCROLL makes the list jump to its last row whenever the adapter reports new data.
        listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        // Fetched again here without checking msgSessionId, so the adapter always gets a
        // conversation.
        mConversation = ChatManager.getInstance(mContext).getConversation(chatTitle, msgSessionId);

        adapter = new MessageAdapter(this,mConversation);
        listView.setAdapter(adapter);

        // Opens the chat at the newest message. An empty list skips this, because setSelection(-1)
        // has no meaning.
        int count = adapter.getCount();
        if (count > 0)
            listView.setSelection(count - 1);

        // Only pulling from the top is enabled, and that loads older messages. onPullUpToRefresh
        // is therefore never triggered.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        mPullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("");
        mPullToRefreshListView.getLoadingLayoutProxy().setPullLabel("加载更多会话...");
        mPullToRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("加载更多会话...");
        mPullToRefreshListView.getLoadingLayoutProxy().setReleaseLabel("正在加载更多会话...");
        mPullToRefreshListView.getLoadingLayoutProxy().setLoadingDrawable(null);

        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The first adapter item is the oldest message shown, and its id is the cursor for
                // loadMoreMsgFromDB. Without a usable id the code goes straight to the no-more
                // toast.
                if(adapter != null && adapter.getItem(0) != null &&  ((MessageInfo) adapter.getItem(0)).getId() != null && StringUtil.notEmpty(((MessageInfo) adapter.getItem(0)).getId())) {
                    final  List<MessageInfo> messages = mConversation.loadMoreMsgFromDB(((MessageInfo) adapter.getItem(0)).getId().longValue(), msgSessionId);
                    if(messages != null && messages.size() != 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetInvalidated();
                                // Jumps to row 0, the oldest message now shown, after the list has
                                // been invalidated and redrawn.
                                listView.setSelection(0);
                            }
                        });
                    }
                    // A result of zero or one message counts as the end of the history, so the
                    // toast appears even when one message was just added.
                    if(messages == null || messages.size() == 0 || messages.size() == 1){
                        showButtomToast("没有更多会话了");
                    }
                }else{
                    showButtomToast("没有更多会话了");
                }

                // Posted to the view so the refresh header is reset after this callback returns,
                // not while the pull is still being handled.
                mPullToRefreshListView.post(new Runnable() {
                    @Override
                    public void run() {
                        mPullToRefreshListView.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });

      // Runs after the adapter is attached and the list is scrolled to the bottom, so an unread
      // jump replaces that bottom position.
      showUnreadMsg();


        // Touching the list hides the keyboard and both panels. For types 1 and 2 it shows the
        // more button if there is text. Returning false keeps scrolling working.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                more.setVisibility(View.GONE);
                emojiIconContainer.setVisibility(View.GONE);
                if(StringUtil.notEmpty(mSendEditText.getText().toString()) && chatType != 3) {
                    disableSendBtn();
                }
                return false;
            }
        });

        // Runs last, because sending needs the conversation, adapter, list and edit box set up
        // above.
        sendShareMessage();


    }

    /**
     * Posted 100 ms after onStart and removed in onStop, so the important-message check runs only
     * while the screen is started.
     */
    private Runnable checkImportMsgRunnable = new Runnable() {
        @Override
        public void run() {
            showImportantMsgTips();
        }
    };

    /**
     * Acts only when the intent has a "chatItemType" extra. It sends the Gson-parsed share
     * message, then the optional private text, then a fixed alert text flagged as a share-update
     * alert. Gson returns null for a null string, and sendShare ignores null, so a missing share
     * payload still sends the texts.
     */
    private void sendShareMessage(){

        if(getIntent().hasExtra("chatItemType")){
            Gson gson = new Gson();
            String messageInfoString = getIntent().getStringExtra("shareMessageInfo");
            String  privateShareMsg = getIntent().getStringExtra("shareMsg");
            MessageInfo messageInfo = gson.fromJson(messageInfoString, MessageInfo.class);
            sendShare(messageInfo);
            if(privateShareMsg != null){
                sendText(privateShareMsg,false);
            }
            sendText("您有新的分享消息，请更新知之客户端查看。",true);

        }

    }

    //显示未读消息的位置
    private void showUnreadMsg() {
        // Loads messages from the unread id onward, then finds that message's row. A negative row
        // or one past the end is clamped to the last row: with 30 rows, -1 becomes 29.
        if(StringUtil.notEmpty(lastUnreadMsgId)) {
            mConversation.loadMsgFirstLastUnreadId(lastUnreadMsgId);
            int pos = mConversation.getMsgPos(lastUnreadMsgId);
            if(pos < 0 || pos > adapter.getCount()){
                pos =  adapter.getCount() - 1;
            }
            final int finalPos = pos;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetInvalidated();
                    listView.setSelection(finalPos);
                }
            });
        }
    }

    /**
     * Group chats only. If an unread notice or homework message lies above the first visible row,
     * a labelled tip appears; tapping it loads that message, jumps to it and hides the tip. Read
     * status is updated only after the important message has been looked up.
     */
    private void showImportantMsgTips() {
        if(chatType == 2 && mConversation != null){
            tvImportantMsgTip = (TextView) findViewById(R.id.tv_important_msg_tip);

            final  MessageInfo messageInfo = mConversation.hasImportUnreadMsg();
            if(messageInfo != null) {
                int pos = mConversation.getMsgPos(messageInfo.getMsgId());
                int fistVisible = listView.getFirstVisiblePosition();
                int lastVisible = listView.getLastVisiblePosition();
                Logger.d("nick", "pos:"+pos);
                Logger.d("nick", "first:"+fistVisible);
                Logger.d("nick", "last:"+lastVisible);

                // A row at or below the first visible row counts as already reachable, so the tip
                // is hidden and its click handler removed.
                if(pos < fistVisible ) {
                    if (messageInfo.getMessageType() == 6) {
                        tvImportantMsgTip.setText("群通知");
                    } else if (messageInfo.getMessageType() == 10) {
                        tvImportantMsgTip.setText("作业通知");
                    }
                    tvImportantMsgTip.setVisibility(View.VISIBLE);

                    tvImportantMsgTip.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mConversation.loadImportMsg(messageInfo);
                            int pos = mConversation.getMsgPos(messageInfo.getMsgId());
                            if (pos < 0 || pos > adapter.getCount()) {
                                pos = adapter.getCount() - 1;
                            }
                            final int finalPos = pos;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetInvalidated();
                                    listView.setSelection(finalPos);
                                    // INVISIBLE rather than GONE keeps the tip's space in the
                                    // layout after it is used.
                                    tvImportantMsgTip.setVisibility(View.INVISIBLE);
                                }
                            });
                        }
                    });
                }else{
                    tvImportantMsgTip.setVisibility(View.GONE);
                    tvImportantMsgTip.setOnClickListener(null);
                }
            }else{
                tvImportantMsgTip.setVisibility(View.GONE);
                tvImportantMsgTip.setOnClickListener(null);
            }
            updateReadStatus();
        }
    }

    @Override
    protected void onStart() {
        Logger.d("nick","onStart");
        super.onStart();
        // isConflict comes from the base class. While it is set, the important-message check is
        // neither posted here nor removed in onStop.
        if (!isConflict.get() && checkImportMsgRunnable != null)
            getWindow().getDecorView().postDelayed(checkImportMsgRunnable, 100);

    }

    private void updateReadStatus() {
        mConversation.updateReadStatus();
    }

    //显示群组公告
    private void showGroupNotice() {

        if(chatType == 2){
            GroupInfo groupInfo = GroupManager.getInstance(mContext).getGroupInfo(chatId);
            if (groupInfo != null && StringUtil.notEmpty(groupInfo.getGroupNoticeTitle()))
                showNotice(groupInfo.getGroupNoticeTitle());
        }

    }



    @Override
    protected void onResume() {
        super.onResume();
        // Tells ChatManager which session is on screen while resumed. onPause clears it to an
        // empty string.
        ChatManager.getInstance(mContext).setCurrentSessionId(msgSessionId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ChatManager.getInstance(mContext).setCurrentSessionId("");
    }

    //后台状态
    @Override
    public boolean isAppForground(Context mContext) {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(mContext.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Prefers the locally stored group name, looked up by the part of MGroupId before '@'
     * ("abc@host" gives "abc"). It falls back to the name carried in the message when there is no
     * group id or no local group.
     */
    private String getGroupName(MessageInfo messageInfo){
        String groupName = "";
        if(StringUtil.notEmpty(messageInfo.getMGroupId())){
            GroupInfo groupInfo = GroupManager.getInstance(mContext).getGroupInfo(messageInfo.getMGroupId().split("@")[0]);
            if(groupInfo != null) {
                groupName = groupInfo.getGroupName();
            }else{
                groupName = messageInfo.getMGroupName();
            }
        }else{
            groupName = messageInfo.getMGroupName();
        }
        return groupName;
    }

    //新消息持提示信息
    private void showOtherMsgNotice(final MessageInfo info) {
        // Message code 43, a fromStatus other than 1, and message type 10 show no tip at all.
        int type = info.getMessageType();
        if(info.getMessageCode() == 43 ||info.getFromStatus() != 1 || info.getMessageType() == 10) {
            return;
        }
        // Repeated messages from the same session show only one tip. The session is recorded
        // before the tip is built.
        if(info.getMsgSessionID().equals(mLastSession)){
            return;
        }
        mLastSession = info.getMsgSessionID();
        ServiceNumber.ServiceNumberItem item = null;
        // Service-number types carry their payload in a ServiceNumber list, and only its first
        // entry is used for the tip text.
        if(info.getMessageType() == 5 || info.getMessageType() == 4 ||  info.getMessageType() == 9 || info.getMessageType() == 11 ||  info.getMessageType() == 12){
            ServiceNumber serviceNumber = new ServiceNumber().getServiceNumber(info);
            item =  serviceNumber.getmServiceNumberList().get(0);
        }
        String tipContent = "";
        switch (type) {
            case 2:
                if (46 == info.getMessageCode()) {
                    tipContent = info.getRelationName() + " －[分享]" + SmileUtils.getSmiledString(mContext, info.getMsgContent());
                }
            default:
                tipContent = info.getRelationName() + "-" + SmileUtils.getSmiledString(mContext, info.getMsgContent());

                break;
            // Shares (code 46) are labelled with the sender only. Other group messages get a
            // "group-sender-content" prefix when a group name is known.
            case 3:
                if (46 == info.getMessageCode()) {
                    tipContent = info.getRelationName() + " －[分享]" + SmileUtils.getSmiledString(mContext, info.getMsgContent());
                    break;
                }
                String groupName = getGroupName(info);
                if(StringUtil.notEmpty(groupName)) {
                    tipContent = groupName + "-" + info.getRelationName() + "-" + SmileUtils.getSmiledString(mContext, info.getMsgContent());
                }else{
                    tipContent = info.getRelationName() + "-" + SmileUtils.getSmiledString(mContext, info.getMsgContent());
                }
                break;
            case 6:
                tipContent = "[群通知]" + info.getMsgNoticeTitle();
                break;
            case 5:
                tipContent = "[作业通知]-" + info.getRelationName() + "-[" + item.getTitle() + "]";
                break;
            case 9:
                tipContent = "[小知资讯]-" + item.getTitle();
                break;
            case 4:
                tipContent = "[校园公告]" + item.getTitle();
                break;
            case 10:
                String group = getGroupName(info);
                if(StringUtil.notEmpty(group)) {
                    tipContent = group + "-" + info.getRelationName() + "-[作业通知]" + info.getMsgContent();
                }else{
                    tipContent = info.getRelationName() + "-[作业通知]" + info.getMsgContent();
                }
                break;
            case 11:

                tipContent = "[成绩通知]-" + item.getContent();
                break;
            case 12:
                tipContent = "[招生服务]-" + item.getTitle();
                break;
        }

        // The beep and vibration play only when isAppForground returns false, that is, when this
        // app's package is on top.
        if (!isAppForground(mContext))
            mBeepManager.playBeepSoundAndVibrate(this,info);

        // Tapping the tip opens the message's chat or service page and finishes this screen. Types
        // 2, 3 and 6 reopen this activity with CLEAR_TOP and pass the message id so it opens at
        // that message.
        eableTopTips(tipContent, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, Object> params = new HashMap<String, Object>();
                if (info.getMessageType() == 2) {
                    params.put("chatTitle", info.getRelationName());
                    params.put("chatType", 1);
                    params.put("chatId", info.getRelationId().split("@")[0]);
                    params.put("chatJid", info.getRelationId());
                    params.put("lastUnreadMsgId", info.getMsgId());
                    UIHelper.switchPage(ChattingActivity.this, 15, params, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    finish();
                } else if (info.getMessageType() == 3 || info.getMessageType() == 6) {
                    params.put("chatTitle", info.getMGroupName());
                    params.put("chatType", 2);
                    params.put("chatId", info.getMGroupId().split("@")[0]);
                    params.put("chatJid", info.getMGroupId());
                    params.put("lastUnreadMsgId", info.getMsgId());
                    UIHelper.switchPage(ChattingActivity.this, 15, params, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    finish();
                } else if (info.getMessageType() == 1) {
                    params.put("chatType", 3);
                    params.put("chatTitle", info.getRelationName());
                    params.put("chatId", info.getRelationId().split("@")[0]);
                    params.put("chatJid", info.getRelationId());
                    UIHelper.switchPage(ChattingActivity.this, 15, params);
                    finish();
                } else if (info.getMessageType() == 4) {

                    startServiceNumberPage("校园公告", 4, "schoolNotice");
                    finish();


                } else if (info.getMessageType() == 9) {
                    startServiceNumberPage("教育资讯", 9, "eduInfo");
                    finish();
                } else if (info.getMessageType() == 5) {
                    startServiceNumberPage("作业通知", 5, "homework");
                    finish();
                } else if (info.getMessageType() == 10) {
                    //作业通知
                    UIHelper.switchPage(ChattingActivity.this, 26, null);
                    finish();
                } else if (info.getMessageType() == 11) {
                    //成绩通知
                    startServiceNumberPage("成绩通知", 11, "zzScore");
                    finish();
                } else if (info.getMessageType() == 12) {
                    //招生服务
                    startServiceNumberPage("招生服务", 12, "enrollmentService");
                    finish();
                }
            }
        });
    }

    /**
     * Marks the conversation as fully read and makes this session the one whose messages show no
     * tip.
     */
    private void initChat(){
        if (StringUtil.notEmpty(msgSessionId)) {
            mConversation = ChatManager.getInstance(mContext).getConversation(chatTitle, msgSessionId);
            mConversation.setUnreadMsgCount(0);
            mLastSession = msgSessionId;
        }
    }

    /**
     * The list is refreshed only for messages of the open session. Other sessions are left to the
     * tip shown by the receiver.
     */
    @Override
    protected void receiverMessageNotice(MessageInfo info) {
        super.receiverMessageNotice(info);
        if (adapter != null && listView != null && info.getMsgSessionID().equals(mConversation.getMsgSessionID())){
            adapter.notifyDataSetChanged();
            listView.setSelection(adapter.getCount() - 1);
        }
    }

    @Override
    protected void onStop() {
        Logger.d("nick", "onStop");
        // Removes the delayed check if onStop comes before the 100 ms have passed.
        if (!isConflict.get() && checkImportMsgRunnable != null)
            getWindow().getDecorView().removeCallbacks(checkImportMsgRunnable);
        super.onStop();
    }

    /**
     * init emoji
     */
    private void initSmile() {
        // Builds three emoji pages with a page indicator. btnSmile is assigned here, which
        // initViews relies on before it can clear btnSmile's listener.
        expressionViewpager = (ViewPager) findViewById(R.id.vPager);
        emojiIconContainer = (LinearLayout) findViewById(R.id.ll_face_container);

        btnSmile = (Button) findViewById(R.id.btn_smile);
        btnSmile.setOnClickListener(this);
        // Sixty names give three full pages: rows 0–19, 20–39 and 40–59, each followed by a delete
        // key.
        reslist  = getExpressionRes(60);
        List<View> views = new ArrayList<View>();
        View gv1 = getGridChildView(1);
        View gv2 = getGridChildView(2);
        View gv3 = getGridChildView(3);
        views.add(gv1);
        views.add(gv2);
        views.add(gv3);

        expressionViewpager.setAdapter(new ExpressionPagerAdapter(views));
        relEditBox.requestFocus();

        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(expressionViewpager);

    }
    /**
     * get Grid View
     */

    private View getGridChildView(int i) {
        View view = View.inflate(this,  R.layout.expression_gridview, null);
        CustomGridView gv = (CustomGridView) view.findViewById(R.id.gridview);
        List<String> list = new ArrayList<String>();
        if (i == 1) {
            // Each page takes a fixed slice of reslist, so reslist must have at least 40 entries
            // for page two and three.
            List<String> list1  = reslist.subList(0, 20);
            list.addAll(list1);
            list.add( "del");
        } else if (i == 2) {
            list.addAll(reslist.subList(20, 40));
            list.add("del");
        } else if (i == 3) {
            list.addAll(reslist.subList(40, reslist.size()));
            list.add("del");
        }
        final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this, 1, list);
        gv.setAdapter(expressionAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String filename = expressionAdapter.getItem(position);
                Logger.d("nick",filename);
                try {
                        // This compares references. It matches because the delete entry is the
                        // interned "del" literal added to the list above.
                        if (filename != "del") { // 不是删除键，显示表情
                            // 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
                            Class<?> clz = Class.forName("com.brilera.isp.utils.SmileUtils");
                            Field field = clz.getField(filename);
                            mSendEditText.append(SmileUtils.getSmiledText(ChattingActivity.this,
                                    (String) field.get(null)));

                        } else { // 删除文字或者表情
                            if (!TextUtils.isEmpty(mSendEditText.getText())) {

                                // Deletes what is just before the cursor. If the text from the
                                // last "/f[" up to the cursor is a known smiley key, the whole key
                                // is removed in one step; otherwise one character is removed. With
                                // the cursor at 10 and "/f[" at 4, either characters 4–9 or only
                                // character 9 go.
                                int selectionStart = mSendEditText.getSelectionStart();// 获取光标的位置
                                if (selectionStart > 0) {
                                    String body = mSendEditText.getText().toString();
                                    String tempStr = body.substring(0, selectionStart);
                                    int i = tempStr.lastIndexOf("/f[");// 获取最后一个表情的位置
                                    if (i != -1) {
                                        CharSequence cs = tempStr.substring(i, selectionStart);
                                        if (SmileUtils.containsKey(cs.toString()))
                                            mSendEditText.getEditableText().delete(i, selectionStart);
                                        else
                                            mSendEditText.getEditableText().delete(selectionStart - 1, selectionStart);
                                    } else {
                                        mSendEditText.getEditableText().delete(selectionStart - 1, selectionStart);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        });
        return view;
    }

    /**
     * Names are padded to three digits only for the range 0–99: x=7 gives "f007" and x=42 gives
     * "f042".
     */
    public List<String> getExpressionRes(int getSum) {
        List<String> reslist = new ArrayList<String>();

        for (int x = 0; x < getSum; x++) {
            String filename;
            if(x < 10){
                filename = "f00" + x;
            }else{
                filename = "f0" + x;
            }
            reslist.add(filename);
        }
        return reslist;

    }


    /**
     * handle intent
     */
    private void handIntent() {
        // chatType arrives as a string and is parsed, so a non-numeric value throws. chatJid and
        // chatId are read without a check, and the session id is their plain concatenation onto
        // the user's jid.
        Intent intent = getIntent();
        if(intent.hasExtra("chatType")) {
            String type = intent.getStringExtra("chatType");
            chatType = Integer.parseInt(type);
        }
        if (intent.hasExtra("chatTitle")) {
            chatTitle = intent.getStringExtra("chatTitle");
            setActionBarTitle(chatTitle);
        }
        chatJid = intent.getStringExtra("chatJid");
        chatId  = intent.getStringExtra("chatId");
        msgSessionId = RRTApplication.getInstance().getJid() + chatJid;
        if(intent.hasExtra("lastUnreadMsgId")) {
            lastUnreadMsgId = getIntent().getStringExtra("lastUnreadMsgId");
        }
    }
    /**
     * handle intent
     */
    private void handIntent(Intent intent) {

        if(intent.hasExtra("chatType")) {
            String type = intent.getStringExtra("chatType");
            chatType = Integer.parseInt(type);
        }
        if (intent.hasExtra("chatTitle")) {
            chatTitle = intent.getStringExtra("chatTitle");
            setActionBarTitle(chatTitle);
        }
        chatJid = intent.getStringExtra("chatJid");
        chatId  = intent.getStringExtra("chatId");
        msgSessionId = RRTApplication.getInstance().getJid() + chatJid;
        if(intent.hasExtra("lastUnreadMsgId")) {
            lastUnreadMsgId = intent.getStringExtra("lastUnreadMsgId");
        }
    }

    /**
     * 显示通知栏
     */
    private void showNotice(String content) {
        // Empty content leaves the notice bar in whatever state it is already in.
        if (StringUtil.notEmpty(content)) {
            relNoticeTips.setVisibility(View.VISIBLE);
            tvNotice.setText(content);
        }
    }


    @Override
    protected int layoutId() {
        return R.layout.activity_chatting;
    }



    /**
     * Closes the panel before any action. Homework uses the same request code as the gallery, so
     * its result goes through the gallery branch of onActivityResult. Users who may not send
     * homework are taken to page 26 instead.
     */
    public void onAttachSend(View v){
        more.setVisibility(View.GONE);
        switch (v.getId()){
            case R.id.btn_picture:
                selectPicFromLocal();
                break;
            case R.id.btn_take_picture:
                selectPicFromCamera();
                break;
            case R.id.btn_homework:
                if(isCanSendHomework()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("homeworkType", 100012);
                    bundle.putString("groupID", chatJid);
                    bundle.putString("groupName", chatTitle);
                    bundle.putInt("model", 1001);
                    Intent intent = new Intent(this, HomeworkAddActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_CODE_LOCAL);
                }else{
                    UIHelper.switchPage(this, 26, null);
                }
                break;

        }
    }

    @Override
    protected void onRightActionButtonClick() {
        super.onRightActionButtonClick();
    }

    /**
     * 照相获取图
     */
    public void selectPicFromCamera() {
        // Camera photos are written to external storage, so nothing starts without it.
        if (!CommonUtils.isExitsSdcard()) {
            showButtomToast("SD卡不存在，不能拍照");
            return;
        }
        boolean ret = true;
        // Each shot gets a unique name from the current milliseconds. The folder is created when
        // missing, and if that fails a toast is shown instead of starting the camera.
        cameraFile = new File(AppContants.BASE_CAMERA_IMAGE_PATH, System.currentTimeMillis() + ".jpg");
        if(cameraFile.getParentFile().isDirectory())
            ret = true;
        else
            ret = cameraFile.getParentFile().mkdirs();
        if(ret) {
            startActivityForResult(
                    new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
                            MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)),
                    REQUEST_CODE_CAMERA);
        }else {
            showButtomToast("不能拍照发送图片");
        }
    }

    /**
     * 从图库获取图片
     */
    public void selectPicFromLocal() {
        // SDK 11 and above uses the in-app picker, capped at 4 images. Older versions use the
        // system content chooser, which returns one Uri.
        if (Build.VERSION.SDK_INT > 10) {
            Intent intent = new Intent(this, PhotoPickActivity.class);
            intent.putExtra("EXTRA_MAX", 4);
            startActivityForResult(intent, REQUEST_CODE_LOCAL);
        }else{
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");

            startActivityForResult(intent, REQUEST_CODE_LOCAL);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_LOCAL) {
                // Must use the same SDK split as selectPicFromLocal, because each picker returns a
                // different result shape.
                if (Build.VERSION.SDK_INT > 10) {
                    if (data != null){
                        // 发送选择的图片
                        ArrayList<ImageInfo> imageInfos = (ArrayList<ImageInfo>) data.getSerializableExtra("data");
                        if(imageInfos != null) {
                            for (ImageInfo imageInfo : imageInfos) {
                                String tag = "file://";
                                String fileName = imageInfo.path.substring(tag.length());
                                sendPicture(fileName);
                            }
                        }
                    }
                } else {
                    if (data != null) {
                        Uri selectedImage = data.getData();
                        if (selectedImage != null) {
                            sendPicByUri(selectedImage);
                        }
                    }
                }
            } else if (requestCode == REQUEST_CODE_CAMERA) {  // 发送照片
                // The camera result carries no data, so the file's existence is the only sign that
                // a photo was taken.
                if (cameraFile != null && cameraFile.exists())
                    sendPicture(cameraFile.getAbsolutePath());
            }
        }
    }

    /**
     * 发送分享消息
     */

    private void sendShare(MessageInfo messageInfo){
        // Turns a parsed share message into one sent from this chat. Group chats mark it as a type
        // 3 group message from the user. One-to-one chats address it to the friend, with the
        // friend's avatar if known. Code 46 marks it as a share, the same code the tips test.
        if(messageInfo != null ) {
        if (chatType == 2) {
            messageInfo.setMGroupId(chatJid);
            messageInfo.setMGroupName(chatTitle);
            messageInfo.setRelationId(RRTApplication.getInstance().getJid());
            messageInfo.setRelationName(RRTApplication.getInstance().getUserName());
            messageInfo.setRelationHeadImgUrl(RRTApplication.getInstance().getLoginInfo().getImgSign());
            messageInfo.setMessageType(3);

        } else if(chatType == 3){
            messageInfo = Message.createSendMessage(1);
            messageInfo.setRelationId(chatJid);
            messageInfo.setRelationName(chatTitle);
        }else{
            messageInfo.setMessageType(2);
            messageInfo.setRelationId(chatJid);
            messageInfo.setRelationName(chatTitle);
            UserInfo userInfo = UserInfoManager.getInstance(mContext).getUserInfo(chatId);
            if (userInfo != null && StringUtil.notEmpty(userInfo.getImgSign())) {
                messageInfo.setRelationHeadImgUrl(userInfo.getImgSign());
            }
        }
        messageInfo.setMsgSessionID(msgSessionId);
        // Local and server times are both set to the moment of sending.
        messageInfo.setMsgLacalTime(System.currentTimeMillis());
        messageInfo.setMsgSeverTime(System.currentTimeMillis());
        messageInfo.setMessageCode(46);
        mConversation.sendMessage(messageInfo);
        adapter.notifyDataSetChanged();
        listView.setSelection(adapter.getCount() -1);
        mSendEditText.setText("");
        // RESULT_OK tells the caller that a message was sent from this screen.
        setResult(RESULT_OK);
        }
    }

    /**
     * Builds a text message of type 3 (group, sent as the user), 1 (type 3 chat) or 2 (one-to-one)
     * and gives it code 40. Messages flagged as share-update alerts skip the conversation: type 2
     * goes through the adapter and group ones go straight to IMService. The list and the edit box
     * are left unchanged for them.
     */
    private void sendText(String content,boolean isShareUpdateAlert) {
        if (content.length() > 0) {
            MessageInfo mInfo;
            Logger.d("nick","sendText:"+content);

            if (chatType == 2) {
                mInfo = Message.createGroupSendMessage(3);
                if(isShareUpdateAlert) {
                    mInfo.setIsShareUpdateAlert(true);
                }
                mInfo.setMGroupId(chatJid);
                mInfo.setMGroupName(chatTitle);
                mInfo.setRelationId(RRTApplication.getInstance().getJid());
                mInfo.setRelationName(RRTApplication.getInstance().getUserName());

                mInfo.setRelationHeadImgUrl(RRTApplication.getInstance().getLoginInfo().getImgSign());

            } else if (chatType == 3) {
                mInfo = Message.createSendMessage(1);
                mInfo.setRelationId(chatJid);
                mInfo.setRelationName(chatTitle);
            } else {
                mInfo = Message.createSendMessage(2);
                if(isShareUpdateAlert) {
                    mInfo.setIsShareUpdateAlert(true);
                }
                mInfo.setRelationId(chatJid);
                mInfo.setRelationName(chatTitle);
                UserInfo userInfo = UserInfoManager.getInstance(mContext).getUserInfo(chatId);
                if (userInfo != null && StringUtil.notEmpty(userInfo.getImgSign())) {
                    mInfo.setRelationHeadImgUrl(userInfo.getImgSign());
                }

            }
            mInfo.setMsgSessionID(msgSessionId);
            mInfo.setMsgContent(content);
            mInfo.setMsgLacalTime(System.currentTimeMillis());
            mInfo.setMsgSeverTime(System.currentTimeMillis());
            mInfo.setMessageCode(40);

            if(mInfo.isShareUpdateAlert()){
                if(mInfo.getMessageType() == 2){

                    adapter.sendShareAlertMsg(mInfo);
                }
                if(mInfo.getMessageType() == 3){
                    // Sent straight to IMService with empty callbacks, so success, progress and
                    // errors for this alert are not reported anywhere.
                    IMService.sendGroupTextMessage(mInfo, new IMCallBack() {
                        @Override
                        public void onSuccess(String msgId) {

                        }

                        @Override
                        public void onProgress(String msgId, int process) {

                        }

                        @Override
                        public void onError(String msgId, String errorMsg) {

                        }
                    });

                }

            }else {
                mConversation.sendMessage(mInfo);
                adapter.notifyDataSetChanged();
                listView.setSelection(adapter.getCount() - 1);
                mSendEditText.setText("");
                setResult(RESULT_OK);
            }
        }
    }

    /**
     * The more button and the send button share one spot. Exactly one of them is visible after
     * this call or showSendBtn.
     */
    private void disableSendBtn(){
        btnMore.setVisibility(View.VISIBLE);
        sendBtn.setVisibility(View.GONE);

    }

    private void showSendBtn(){
        btnMore.setVisibility(View.GONE);
        sendBtn.setVisibility(View.VISIBLE);
    }

    /**
     * 发送图片
     */
    private void sendPicture(String filePath) {
        MessageInfo mInfo;
        if (chatType == 2) {
            mInfo = Message.createGroupSendMessage(3);
            mInfo.setMGroupId(chatJid);
            mInfo.setMGroupName(chatTitle);
            mInfo.setRelationId(RRTApplication.getInstance().getJid());
            mInfo.setRelationName(RRTApplication.getInstance().getUserName());
        } else if(chatType == 3){
            mInfo = Message.createSendMessage(1);
            mInfo.setRelationId(chatJid);
            mInfo.setRelationName(chatTitle);
        }else{
            mInfo = Message.createSendMessage(2);
            mInfo.setRelationId(chatJid);
            mInfo.setRelationName(chatTitle);
        }
        mInfo.setMsgSessionID(msgSessionId);
        mInfo.setMsgPicturePath(filePath);
        mInfo.setMsgLacalTime(System.currentTimeMillis());
        mInfo.setMsgSeverTime(System.currentTimeMillis());
        mInfo.setMessageCode(41);
        mConversation.sendMessage(mInfo);
        adapter.notifyDataSetChanged();
        listView.setSelection(adapter.getCount() - 1);
        setResult(RESULT_OK);
    }


    /**
     * 发送图片
     */
    private void sendPicByUri(Uri selectedImage) {
        // Tries the media store first, reading the DATA column as a file path. If the resolver
        // returns no cursor, the Uri's own path is used as a file. Either path is rejected if it
        // is missing or cannot be opened as an image.
        Cursor cursor = getContentResolver().query(selectedImage,
                null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();

            // The string "null" is rejected as well as a real null.
            if (picturePath == null || picturePath.equals("null")) {
                showButtomToast("找不到图片");
                return;
            }
            if(ImageUtils.getImageStream(picturePath) == null){
                showButtomToast("无法加载该图片");
                return;
            }
            sendPicture(picturePath);
        } else {
            File file = new File(selectedImage.getPath());
            if (!file.exists()) {
                showButtomToast("找不到图片");
                return;

            }
            if(ImageUtils.getImageStream(file.getAbsolutePath()) == null){

                showButtomToast("无法加载该图片");
                return;
            }
            sendPicture(file.getAbsolutePath());
        }

    }

    @Override
    protected void onDestroy() {
        // Frees Glide's in-memory cache, then releases the receiver and the beep player and clears
        // extra messages held by the conversation, before the base teardown.
        Glide.get(this).clearMemory();
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
            mLastSession = "";
        }
        if (mBeepManager != null) {
            mBeepManager.close();
            mBeepManager = null;
        }
        mConversation.clearOverMsg();

        super.onDestroy();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Finishes this instance and starts a new one with the new intent, so each chat opens in a
        // fresh activity. handIntent and initChat run first so the new session's conversation is
        // already marked as read.
        finish();
        handIntent(intent);
        initChat();
        startActivity(intent);
    }



    /**
     * Handles the ordered IM broadcast. Messages of types other than 7 and 8 are aborted here,
     * while those two continue to lower-priority receivers. A message for the open session
     * refreshes the list, and any message is then offered to showOtherMsgNotice for a tip.
     */
    private class NewMessageBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final MessageInfo messageInfo = (MessageInfo) intent.getSerializableExtra("data");
            if(messageInfo != null) {
                //判断是否是账户异地登录
                if (messageInfo.getMessageType() != 7 && messageInfo.getMessageType() != 8) {
                    abortBroadcast();
                }

                // Posted to the UI thread so the adapter and list are changed only there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null && listView != null && messageInfo.getMsgSessionID().equals(mConversation.getMsgSessionID())) {
                            adapter.notifyDataSetChanged();
                            listView.setSelection(adapter.getCount() - 1);
                        }
                    }
                });

                showOtherMsgNotice(messageInfo);
            }
        }
    }
}
