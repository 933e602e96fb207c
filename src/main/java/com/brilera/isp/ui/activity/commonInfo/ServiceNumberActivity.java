/*
 * Shows one message session as a scrolling list, with a bottom menu that depends on the "SMType"
 * extra passed in. On start the activity reads its intent extras and builds the menu labels and
 * tips for that type. It then opens the conversation keyed by user id plus session type and turns
 * each stored MessageInfo into a ServiceNumber row in mServiceList, which the adapter shares.
 * Pulling down loads older messages from the database and puts them at the top, and broadcast
 * messages are added at the bottom. Type 9 also loads its menu from a cache and the network, and
 * rewrites legacy message states before display.
 */
package com.brilera.isp.ui.activity.commonInfo;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.brilera.isp.R;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.adapters.ServiceNumberAdapter;
import com.brilera.isp.common.AccountInfo;
import com.brilera.isp.common.UIHelper;
import com.brilera.isp.db.entity.MessageInfo;
import com.brilera.isp.db.entity.ServiceNumber;
import com.brilera.isp.entity.GetUserTopicInfoListResponseEntity;
import com.brilera.isp.manager.chat.ChatManager;
import com.brilera.isp.manager.chat.Conversation;
import com.brilera.isp.manager.http.EduNewHttpManager;
import com.brilera.isp.ui.activity.BaseActivity;
import com.brilera.isp.ui.activity.CommonBaseActivity;
import com.brilera.isp.ui.activity.WebActivity;
import com.brilera.isp.ui.activity.my.homework.HomeworkAddActivity;
import com.brilera.isp.ui.activity.my.notice.NoticeAddActivity;
import com.brilera.isp.ui.widget.views.ServiceNumberBottomView;
import com.brilera.isp.utils.BuildConfiguration;
import com.brilera.isp.utils.StringUtil;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * 公告、作业、成绩、教务通知等
 *
 */
public class ServiceNumberActivity extends CommonBaseActivity{
    private final static String TAG = ServiceNumberActivity.class.getSimpleName();

    private PullToRefreshListView pullToRefreshListView;
    private ListView mListView;
    private ServiceNumberAdapter mAdapter;
    private TextView mNoListTipsText;    //暂无数据提醒
    /**
     * Labels for the first-level bottom menu, chosen per type in initViews; it stays null for
     * types not listed in that switch.
     */
    private String[] itemStrings = null;      //下半部分布局数据
    private String mHeadTips;
    private String mNoDataTips;
    private TextView mMoreTipsText;

    /**
     * Value of the "SMType" extra; it selects the menu labels, the tips, the click targets in
     * bottomEvent and whether legacy type-9 parsing runs.
     */
    private int mSMType;        //消息类型
    private String mSessionType;//单聊或者群聊
    /**
     * Built as the user id with mSessionType appended, and used both as the conversation key and
     * as the ChatManager current session.
     */
    private String session;     //单聊或者群聊  sessionId

    /**
     * Backing list handed to ServiceNumberAdapter, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private List<ServiceNumber> mServiceList;

    private Conversation conversation;
    private ServiceNumberBottomView mBottomLayout;

    /**
     * Key under which AccountInfo caches the type-9 menu response between launches.
     */
    private String menuEduNews = "menu_edu_news";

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
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            default:
                break;
        }
    }

    @Override
    protected void initViews() {
        // 初始话需要获取的数据
        initIntentData();
        // initIntentData must run before this point, because the switch below reads mSMType and
        // the action bar title comes from the extras.
        mNoListTipsText = (TextView)findViewById(R.id.noDataTips);
        mBottomLayout = (ServiceNumberBottomView)findViewById(R.id.bottomEditLayout);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.publicNoList);
        mListView = pullToRefreshListView.getRefreshableView();
        // A zero-value ColorDrawable is fully transparent, so pressed rows show no selector
        // highlight.
        mListView.setSelector(new ColorDrawable(0));
        // Only pulling from the top is enabled; it loads older messages rather than refreshing
        // newer ones.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        pullToRefreshListView.getLoadingLayoutProxy().setPullLabel("加载更多...");
        pullToRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("加载更多...");
        pullToRefreshListView.getLoadingLayoutProxy().setReleaseLabel("正在加载更多...");
        pullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("");
        pullToRefreshListView.getLoadingLayoutProxy().setLoadingDrawable(null);

        View v = getLayoutInflater().inflate(R.layout.layout_more_head, null);
        mMoreTipsText = (TextView)v.findViewById(R.id.tipContentText);
        // The header view is index 0 of the ListView, so list positions run one ahead of
        // mServiceList indexes.
        mListView.addHeaderView(v);

        mServiceList = new ArrayList<ServiceNumber>();
        // The adapter must exist before initServiceNumberData, which fills mServiceList and calls
        // notifyDataSetChanged.
        mAdapter = new ServiceNumberAdapter(this, mServiceList);

        int relType = (RRTApplication.getInstance().getUserRelType());
        // The role value only changes the labels and tips for types 4 and 5; the same role checks
        // decide the isAdmin flags in bottomEvent.
        switch (mSMType){
            case 9:
                // Type 9 builds its menu from topic data instead: the cached copy is shown at
                // once, then replaced when the network reply arrives.
                itemStrings = new String[]{};
                setLastDefaultEduNewsMenu();
                requestBottomEduNewsMenu();
                break;
            case 11:
                itemStrings = new String[]{"全部成绩"};
                break;
            case 12:
                itemStrings = new String[]{"申请进度提醒", "学校招生信息"};
                break;
            case 4:
                mHeadTips = "更多公告, 请到全部公告中查看";
                itemStrings = (relType == 2 || relType == 3 ) ?
                        new String[]{"全部公告", "发送公告"} :
                        new String[]{"全部公告"};
                mNoDataTips = (relType == 2 || relType == 3) ?
                        "您还没有布置新的校园公告,点击\"发布公告\"可以编辑发布新公告。更多公告请到\"全部公告\"中查看。" :
                        "您还没有新的校园公告，更多公告请到\"全部公告\"中查看。";
                break;
            case 5:
                mHeadTips = "更多作业, 请到全部作业中查看";
                itemStrings =  (relType == 4 || relType == 5 || relType == 6 || relType == 7 ) ?
                        new String[]{"全部作业", "布置作业"} :
                        new String[]{"全部作业"};
                mNoDataTips = (relType == 4 || relType == 5 || relType == 6 || relType == 7 ) ?
                        "您还没有布置新的作业，点击\"布置作业\"可以编辑发布新作业。更多作业请到\"全部作业\"中查看。" :
                        "老师还没有布置新作业哦！快去喊老师布置作业吧！更多作业请到\"全部作业\"中查看。";
                break;
            default:
                break;
        }

        // Type 9 gets its menu only through setEduNewsMenuInfo, so the fixed-label menu is skipped
        // for it.
        if(mSMType != 9) {
            initBottomMenu();
        }

        // 下拉从数据库加载更早的消息
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With an empty list there is no oldest id to page from, so the spinner is stopped
                // at once.
                if (mServiceList.size() == 0) {
                    pullToRefreshListView.onRefreshComplete();
                } else {
                    // The id of the current first row is the cursor; older messages before it come
                    // back through the callback.
                    conversation.loadMoreMsgFromDB(
                            mServiceList.get(0).getmId(),
                            new Conversation.LoadMoreCallBack() {
                                @Override
                                public void callBack(List<MessageInfo> messageInfos) {
                                    if (messageInfos != null
                                            && messageInfos.size() > 0) {
                                        // Clearing the selection first lets refreshServiceNumber
                                        // set the scroll position itself after the rows are
                                        // prepended.
                                        mListView.setSelection(AdapterView.INVALID_POSITION);
                                        // Index 0 makes updateAdapterData insert the older rows at
                                        // the front of the list.
                                        refreshServiceNumber(messageInfos, 0);
                                    } else {
                                        showButtomToast("没有更多了");
                                    }
                                    // Posted to the view queue so the refresh indicator is
                                    // dismissed only after the list has been updated.
                                    pullToRefreshListView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            pullToRefreshListView
                                                    .onRefreshComplete();
                                        }
                                    });
                                }
                            });
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

        // Always-scroll transcript mode keeps the view pinned to the bottom as new rows arrive.
        mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        mListView.setAdapter(mAdapter);
        initServiceNumberData();
        // Starts the screen at the newest message, the last row.
        mListView.setSelection(mListView.getCount() - 1);
    }

    /**
     * Fixed-label menus have no second level, so only clicks with a negative second index are
     * handled.
     */
    private void initBottomMenu(){
        mBottomLayout.initBottomViewDataByType(itemStrings, new ServiceNumberBottomView.onBottomItemClickLisenter() {
            @Override
            public void onItemClick(int postion, int secondPistion, View v) {
                if(secondPistion < 0 ){
                    bottomEvent(postion);
                }
            }
        });
    }

    /**
     * 获取最新的菜单项  然后进行解析
     */
    private void requestBottomEduNewsMenu(){
        // The listener is built with false; a reply that is not null is first cached under
        // menuEduNews and then shown, so the next launch starts with this menu.
        EduNewHttpManager.getInstance().getUserTopicInfoMenu(new BaseActivity.AbsNetworkLoadedListener<GetUserTopicInfoListResponseEntity>(false) {
            @Override
            protected void onNetWorkRequestSuccess(GetUserTopicInfoListResponseEntity response) {
                if(response != null){
                    AccountInfo.saveMenuInfo(getApplicationContext(), menuEduNews, response);
                    setEduNewsMenuInfo(response);
                }
            }

            @Override
            protected void onNetWorkRequestFail(int errorCode, String errorMsg) {
                // Failure and error go only to the base handlers, so the cached menu, if any,
                // stays on screen.
                super.onNetWorkRequestFail(errorCode, errorMsg);
            }

            @Override
            protected void onNetWorkRequestError(VolleyError volleyError) {
                super.onNetWorkRequestError(volleyError);
            }
        });
    }

    /**
     * 先设置上次获取的菜单缓存
     */
    private void setLastDefaultEduNewsMenu(){
        // Reads the last cached menu reply; when nothing is cached, the menu stays empty until the
        // network call succeeds.
        GetUserTopicInfoListResponseEntity responseEntity = AccountInfo.getMenuInfo(mContext, menuEduNews, GetUserTopicInfoListResponseEntity.class);
        if(responseEntity != null){
            setEduNewsMenuInfo(responseEntity);
        }
    }

    /**
     * 解析一并设置菜单 数据
     * @param response   菜单数据
     */
    private void setEduNewsMenuInfo(GetUserTopicInfoListResponseEntity response){
        List<GetUserTopicInfoListResponseEntity.ModelEntity> modelEntity_list = response.getModel();
        if(modelEntity_list != null){
            if (modelEntity_list.size() != 0) {
                // One slot more than the categories, for the favorites entry at the end; it has no
                // second-level row.
                String[] firstItems = new String[modelEntity_list.size() + 1];
                // Second-level labels per category; a category with null topics leaves its row
                // null.
                String[][] seconds = new String[modelEntity_list.size()][];
                for (int i = 0; i < modelEntity_list.size(); i++) {
                    GetUserTopicInfoListResponseEntity.ModelEntity entity = modelEntity_list.get(i);
                    firstItems[i] = entity.getTopicCategoryName();
                    List<GetUserTopicInfoListResponseEntity.ModelEntity.TopicsEntity> topicsEntity_list = entity.getTopics();
                    if (topicsEntity_list != null) {
                        String[] secondItems = new String[topicsEntity_list.size()];
                        for (int j = 0; j < topicsEntity_list.size(); j++) {
                            secondItems[j] = topicsEntity_list.get(j).getTopicName();
                        }
                        seconds[i] = secondItems;
                    }
                }
                // Example: categories A and B give firstItems {A, B, " 我的收藏"}, so a click at
                // position 2 reaches bottomEvent, where type 9 ignores the position.
                firstItems[firstItems.length - 1] = " 我的收藏";
                mBottomLayout.addBottomViewDataByType(firstItems, seconds, new ServiceNumberBottomView.onBottomItemClickLisenter() {
                    @Override
                    public void onItemClick(int postion, int secondPistion, View v) {
                        // A negative second index is a first-level click; otherwise the pair
                        // indexes the topic whose URL opens in WebActivity.
                        if (secondPistion < 0) {// 一级菜单
                            bottomEvent(postion);
                        } else {
                            Intent intent = new Intent(ServiceNumberActivity.this, WebActivity.class);
                            // Reads from modelEntity_list as captured here, so a later menu reply
                            // builds a new listener with its own list.
                            intent.putExtra("baseUrl", modelEntity_list.get(postion).getTopics().get(secondPistion).getTopicUrl());
                            startActivity(intent);
                        }
                    }
                });
            }
        }
    }


    /**
     * 教务通知初始化布局数据
     */
    private void initServiceNumberData() {
        // Session key example: user id 1001 and session type "X" give "1001X".
        session =RRTApplication.getInstance().getUserId_2()+mSessionType;

        conversation = ChatManager.getInstance(this).getConversation(session);
        // Marks this session as the one in view; onDestroy resets it to an empty string.
        ChatManager.getInstance(this).setCurrentSessionId(session);
        registerNewMessageBroadcast(session);
        List<MessageInfo> messageInfos = conversation.getAllMessages();
        // Messages are marked read as soon as they are loaded for display.
        conversation.updateReadStatus();

        // For type 9, removeEduNews is called on the conversation after loading and before the
        // rows are built.
        if(mSMType == 9){
            conversation.removeEduNews();
        }

        // Index -1 appends, since updateAdapterData only prepends for index 0, and no scroll
        // position is restored.
        refreshServiceNumber(messageInfos, -1);
    }


    private void initIntentData() {
        // getExtras is used as it is, so the activity expects "SMTitle", "SMType" and
        // "sessionType" extras to be supplied.
        Bundle bundle = this.getIntent().getExtras();
        String title = bundle.getString("SMTitle");
        mSMType = bundle.getInt("SMType");
        mSessionType = bundle.getString("sessionType");
        setActionBarTitle(title);
    }

    /**
     *
     * 底部事件
     */
    private void bottomEvent(int postion) {
        Bundle bundle;
        Intent intent;
        HashMap<String, Object> hashMap ;
        switch (mSMType) {
            case 11:
                switch (postion){
                    case 0:
                        intent = new Intent(ServiceNumberActivity.this, WebActivity.class);
                        intent.putExtra("baseUrl",createH5Url("/zz/score/0.action"));
                        startActivity(intent);
                        break;
                }
                break;
            case 12://教务中心
                switch (postion) {
                    case 0://申请进度提醒
                        intent = new Intent(ServiceNumberActivity.this, WebActivity.class);
                        intent.putExtra("baseUrl",createH5Url("/quality/recruitProcess.html"));
                        startActivity(intent);
                        break;
                    case 1://学校招生信息
                        intent = new Intent(ServiceNumberActivity.this, WebActivity.class);
                        intent.putExtra("baseUrl",createH5Url("/quality/recruitList.html"));
                        startActivity(intent);
                        break;
                }
                break;
            case 9:
                hashMap = new HashMap<String, Object>();
                // For type 9 every first-level position, favorites included, opens the same page
                // 50 with an empty map.
                UIHelper.switchPage(ServiceNumberActivity.this, 50, hashMap);
                break;
            case 4://校园公告
                switch (postion) {
                    case 0://全部公告
                        hashMap = new HashMap<String, Object>();
                        // isAdmin passes the role check on to the list page, so only roles 2 and 3
                        // get publishing rights there.
                        hashMap.put("noticeType", 100011);
                        hashMap.put("isAdmin", isCanSendSchoolNotice());
                        UIHelper.switchPage(ServiceNumberActivity.this, 3, hashMap, true);
                        break;
                    case 1:// 发布公告
                        bundle = new Bundle();
                        bundle.putInt("noticeType", 100011);
                        bundle.putInt("model", 101);
                        intent = new Intent(this, NoticeAddActivity.class);
                        intent.putExtras(bundle);
                        // Started with request code 3, unlike the homework editor, which is
                        // started without a result.
                        startActivityForResult(intent, 3);
                        break;
                }
                break;

            case 5://作业咨询tip
                switch (postion) {
                    case 0:
                        hashMap = new HashMap<String, Object>();
                        hashMap.put("homeworkType", 100011);
                        // Roles 4 to 7 mark the homework list as admin, matching the roles shown
                        // the assign option.
                        hashMap.put("isAdmin", isCanSendHomework());
                        UIHelper.switchPage(ServiceNumberActivity.this, 4, hashMap);
                        break;
                    case 1://布置作业
                        bundle = new Bundle();
                        bundle.putInt("homeworkType", 100011);
                        bundle.putInt("model", 1001);
                        intent = new Intent(this, HomeworkAddActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                }
                break;
            default:
                break;
        }
    }


    /**
     * Wraps an H5 page in the passport jump URL with the session token as ticket. Example: page
     * "/quality/recruitList.html" gives passportPrefix + "/jump.action?ticket=" + token +
     * "&intoMyCenterUrl=" + mainH5 + "/quality/recruitList.html". The target URL is concatenated
     * as is, without encoding.
     */
    public String createH5Url(String page) {
        String passportPrefix = BuildConfiguration.H5_PASSPORT_URL;
        String token = RRTApplication.getInstance().getToken();
        String mainH5 = BuildConfiguration.H5_MAIN_URL;
        return String.format("%s/jump.action?ticket=%s&intoMyCenterUrl=%s%s", passportPrefix, token, mainH5, page);
    }

    @Override
    protected int layoutId() {
        return R.layout.zz_sm_layout;
    }


    @Override
    protected void onDestroy() {

        // Undo what initServiceNumberData set up: the broadcast receiver, the current session id
        // and the conversation's held messages.
        unRsgisterNewMessageBroadcast();
        ChatManager.getInstance(this).setCurrentSessionId("");
        conversation.clearOverMsg();
        // Clears Glide's memory cache, which the application context shares with the rest of the
        // app.
        Glide.get(getApplicationContext()).clearMemory();
        super.onDestroy();
    }

    /**
     * 校园公告发布是否可见
     */
    private boolean isCanSendSchoolNotice() {
        // Reads the role from the login info, while initViews reads it through getUserRelType.
        int rel_type = (RRTApplication.getInstance().getLoginInfo().getRelType());
        if (rel_type == 2
                || rel_type == 3) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 是否可以布置作业
     */
    public  boolean isCanSendHomework() {
        int rel_type = (RRTApplication.getInstance().getLoginInfo().getRelType());
        if (rel_type == 4
                || rel_type == 5
                || rel_type == 6
                || rel_type == 7) {
            return true;
        } else {
            return false;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void receiverMessageNotice(MessageInfo messageInfo) {
        super.receiverMessageNotice(messageInfo);
        // Broadcasts can arrive before initViews has built these; the update is skipped in that
        // case.
        if (mAdapter == null || mListView == null)
            return;
        if (mNoListTipsText != null) {
            mNoListTipsText.setVisibility(View.GONE);
        }

        if (mMoreTipsText != null) {
            mMoreTipsText.setVisibility(View.VISIBLE);
        }

        // The single new message goes through the same path as a batch, index -1, so it is
        // appended at the bottom.
        List<MessageInfo> messageInfos = new ArrayList<MessageInfo>();
        messageInfos.add(messageInfo);
        refreshServiceNumber(messageInfos, -1);
        mAdapter.notifyDataSetChanged();
        // Jumps to the newest row, then marks it read and clears the unread count, since the user
        // is looking at it.
        mListView.setSelection(mListView.getCount() - 1);
        conversation.updateReadStatus();
        conversation.setUnreadMsgCount(0);
    }


    /**
     * Converts messages one by one in order; a null message becomes a null entry in the result.
     */
    public List<ServiceNumber> wrapperMessageInfos(
            List<MessageInfo> messageInfos) {
        List<ServiceNumber> serviceNumbers = new ArrayList<ServiceNumber>();
        for (int i = 0; i < messageInfos.size(); i++) {
            MessageInfo messageInfo = messageInfos.get(i);
            serviceNumbers.add(wrapperServiceNumber(messageInfo));
        }
        return serviceNumbers;
    }

    /**
     * 修改旧版推送的消息
     */
    public List<MessageInfo> parseOldEduNewData( List<MessageInfo> messageInfos) {

        if (messageInfos == null || messageInfos.size() == 0) {
            return messageInfos;
        }
        List<MessageInfo> mutilMessages = null;
        int size = messageInfos.size();
        // Removing an element shifts later ones left, so each removal lowers i and size to visit
        // the next element at the same index.
        for (int i = 0; i < size && i < messageInfos.size(); i++) {
            MessageInfo messageInfo = messageInfos.get(i);
            if (messageInfo.getSendState() == 0) {
                continue;
            }
            if (mutilMessages == null) {
                mutilMessages = new ArrayList<MessageInfo>();
            }
            // Example: states [46, 49, 48]. m0 is collected and removed; m1 is appended and
            // removed; m2 then holds JSON for all three, with state 0 and code 49, leaving [m2].
            if (messageInfo.getSendState() == 47) {// 旧版推送的消息，转换为新格式

                // Clearing starts a fresh group, so earlier collected messages do not leak into
                // this single-item conversion.
                mutilMessages.clear();
                mutilMessages.add(messageInfo);
                String json = updateOldEduNewListToJson(mutilMessages);
                messageInfo.setMsgContent(json);
                messageInfo.setMessageFlag(1);
                // Setting state 0 and saving means later loads skip this message here and show the
                // converted content.
                messageInfo.setSendState(0);
                messageInfo.setMessageCode(49);
                conversation.updateMessage(messageInfo);
            } else if (messageInfo.getSendState() == 46) {// 旧版推送的消息，不显示在列表

                mutilMessages.clear();
                mutilMessages.add(messageInfo);
                messageInfos.remove(messageInfo);
                conversation.removeMessageInfo(messageInfo);
                i--;
                size--;
            } else if (messageInfo.getSendState() == 48) {// 旧版推送的消息，与之前收集的合并后转换为新格式

                mutilMessages.add(messageInfo);
                String json = updateOldEduNewListToJson(mutilMessages);
                messageInfo.setMsgContent(json);
                messageInfo.setMessageFlag(1);
                messageInfo.setSendState(0);
                messageInfo.setMessageCode(49);
                conversation.updateMessage(messageInfo);
            } else if (messageInfo.getSendState() == 49) {// 旧版推送的消息，不显示在列表

                mutilMessages.add(messageInfo);
                messageInfos.remove(messageInfo);
                conversation.removeMessageInfo(messageInfo);
                i--;
                size--;
            }
        }

        return messageInfos;

    }

    /**
     * 修改旧版推送的消息-多条
     */
    public String updateOldEduNewListToJson(List<MessageInfo> messageInfos) {
        List<ServiceNumber.ServiceNumberItem> newMessage = new ArrayList<ServiceNumber.ServiceNumberItem>();

        for (int i = 0; i < messageInfos.size(); i++) {
            MessageInfo messageInfo = messageInfos.get(i);
            // ServiceNumberItem is an inner class, so each item is created through a new outer
            // ServiceNumber instance.
            ServiceNumber.ServiceNumberItem sNItem = new ServiceNumber().new ServiceNumberItem();
            sNItem.setImage(messageInfo.getMsgPictureUrl());
            sNItem.setTitle(StringEscapeUtils.unescapeHtml4(messageInfo.getMsgNoticeTitle()));
            sNItem.setContent(StringEscapeUtils.unescapeHtml4(messageInfo.getMsgContent()));
            sNItem.setUrl(messageInfo.getEduNewsUrl());
            newMessage.add(sNItem);
        }
        Gson gson = new Gson();
        return gson.toJson(newMessage);
    }
    /**
     * Same per-message conversion as wrapperMessageInfos.
     */
    public List<ServiceNumber> wrapperEduNewMessageInfos(
            List<MessageInfo> messageInfos) {
        List<ServiceNumber> serviceNumbers = new ArrayList<ServiceNumber>();
        for (int i = 0; i < messageInfos.size(); i++) {
            MessageInfo messageInfo = messageInfos.get(i);
            serviceNumbers.add(wrapperServiceNumber(messageInfo));
        }
        return serviceNumbers;
    }

    /**
     * Same per-message conversion as wrapperMessageInfos.
     */
    public List<ServiceNumber> wrapperEudMessageInfos(
            List<MessageInfo> messageInfos) {
        List<ServiceNumber> serviceNumbers = new ArrayList<ServiceNumber>();
        for (int i = 0; i < messageInfos.size(); i++) {
            MessageInfo messageInfo = messageInfos.get(i);
            serviceNumbers.add(wrapperServiceNumber(messageInfo));
        }
        return serviceNumbers;
    }

    private ServiceNumber wrapperServiceNumber(MessageInfo messageInfo) {
        ServiceNumber mServiceNumber;
        if (messageInfo == null) {
            return null;
        }
        // The ServiceNumber built from the message holds the item list whose subtitles are
        // relabeled below.
        mServiceNumber = new ServiceNumber().getServiceNumber(messageInfo);

        if (messageInfo.getMessageType().intValue() == 4) {
            for (ServiceNumber.ServiceNumberItem item : mServiceNumber.getmServiceNumberList()) {
                // When the relation id equals the current user id, the item is labeled with its
                // recipient; otherwise the sender from subTitle2 is shown.
                if (String.valueOf(RRTApplication.getInstance().getUserId_2())
                        .equals(messageInfo.getRelationId())) {
                    if (StringUtil.notEmpty(item.getSubTitle()))
                        item.setSubTitle("接收人:" + item.getSubTitle());
                } else {
                    if (StringUtil.notEmpty(item.getSubTitle2()))
                        item.setSubTitle("发送者:" + item.getSubTitle2());
                }
            }

        } else if (messageInfo.getMessageType().intValue() == 5) {
            // Same labeling as type 4, except an empty source sets the subtitle to an empty string
            // instead of leaving the old value.
            for (ServiceNumber.ServiceNumberItem item : mServiceNumber.getmServiceNumberList()) {
                if (String.valueOf(RRTApplication.getInstance().getUserId_2())
                        .equals(messageInfo.getRelationId())) {
                    if (StringUtil.notEmpty(item.getSubTitle()))
                        item.setSubTitle("接收人:" + item.getSubTitle());
                    else
                        item.setSubTitle("");

                } else {
                    if (StringUtil.notEmpty(item.getSubTitle2()))
                        item.setSubTitle("发送者:" + item.getSubTitle2());
                    else
                        item.setSubTitle("");

                }
            }
        }
        return mServiceNumber;
    }

    private void refreshServiceNumber(List<MessageInfo> messageInfos, int index) {
        // Captured before the data changes, so the position can be shifted by the number of rows
        // inserted above it.
        int currentItem = mListView.getFirstVisiblePosition();
        if (messageInfos != null) {
            if(mSMType == 9){//接下来的处理是处理旧版的推送过来的消息格式的
                // Reassigned to the parsed list, so the scroll offset below counts only rows that
                // remain after legacy removal.
                messageInfos = parseOldEduNewData(messageInfos);
            }
            List<ServiceNumber> serviceNumberList = wrapperMessageInfos(messageInfos);
            updateAdapterData(serviceNumberList, index);
        }
        // The empty-list tip shows only when no rows exist, and the header tip only when some do;
        // types without tips set get null text.
        mNoListTipsText.setText(mServiceList.size() == 0 ? mNoDataTips : "");
        mMoreTipsText.setText(mServiceList.size() > 0 ? mHeadTips : "");
        // Example: with rows present and mHeadTips null (types 9, 11, 12), the text is empty and
        // the header is hidden.
        mMoreTipsText.setVisibility(mServiceList.size() > 0 ? (StringUtil.notEmpty(mMoreTipsText.getText()) ? View.VISIBLE : View.GONE) : View.GONE);

        mAdapter.notifyDataSetChanged();
        if (index >= 0) {
            // Keeps the same row in view after a prepend. Example: first visible 3 and 5 rows
            // inserted above give a selection of 8.
            final int pos = currentItem + messageInfos.size();
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    mListView.setSelection(pos);
                }
            });
        }
    }

    private synchronized void updateAdapterData(
            List<ServiceNumber> serviceNumberList, int index) {
        // Only index 0 prepends, used for older pages; any other index, including -1, appends.
        if (index != 0) {
            mServiceList.addAll(serviceNumberList);
        } else {
            mServiceList.addAll(index, serviceNumberList);
        }
    }

}
