/*
 * Shows education-news messages from a chat conversation keyed to a per-user session, above two
 * topic-category menus and a favorites entry. initViews binds the session to ChatManager and
 * registers for new-message broadcasts. It then builds the menu views and the list, fills the
 * menus from the cached menu response, and requests fresh menus whose response is cached and
 * applied again. Tapping a category opens a popup of up to four topics, and tapping a topic opens
 * its URL through UIHelper. The isfirstMenu flag, set on the category tap, decides which topic
 * list both the popup and the topic clicks read.
 */
package com.brilera.isp.ui.activity.commonInfo;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.brilera.isp.R;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.adapters.EduNewsAdapter;
import com.brilera.isp.common.AccountInfo;
import com.brilera.isp.common.UIHelper;
import com.brilera.isp.db.entity.MessageInfo;
import com.brilera.isp.entity.GetUserTopicInfoListResponseEntity;
import com.brilera.isp.manager.chat.ChatManager;
import com.brilera.isp.manager.chat.Conversation;
import com.brilera.isp.manager.http.EduNewHttpManager;
import com.brilera.isp.ui.activity.BaseActivity;
import com.brilera.isp.ui.activity.CommonBaseActivity;
import com.brilera.isp.util.Logger;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Also acts as the click listener of the menu views and popup rows through its onClick override;
 * the touch listener only observes the category menus.
 */
@Deprecated
public class EduNewsActivity extends CommonBaseActivity implements View.OnTouchListener {

    private static final String TAG = CampusBulletinActivity.class.getSimpleName();
    private ListView mListView;
    private EduNewsAdapter mAdapter;
    private PopupWindow popupWindow;
    private PullToRefreshListView pullToRefreshListView;
    private Conversation conversation;
    /**
     * Built in initViews from the user id plus a fixed suffix, for example user id "42" gives
     * "42eduInfo"; it selects the conversation, scopes the broadcast registration and filters
     * older messages loaded from the database.
     */
    private String session;
    private TextView firstMenu, secondMenu, my_favorite_tv;

    /**
     * Written by the category click cases just before showDialog, then read by showDialog and by
     * every topic-row click case to choose firstMenuList or secondMenuList.
     */
    boolean isfirstMenu;
    /**
     * Same key for saving the network menu response and for reading the cached one, so a launch
     * shows the last response received.
     */
    String menuEduNews = "menu_edu_news";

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
    protected void initViews() {
        // Must run first, because initListView uses this session to fetch the conversation.
        session = RRTApplication.getInstance().getUserId_2() + "eduInfo";
        ChatManager.getInstance(mContext).setCurrentSessionId(session);
        // Paired with unRsgisterNewMessageBroadcast in onDestroy; incoming messages reach
        // receiverMessageNotice.
        registerNewMessageBroadcast(session, 9);
        setActionBarTitle(getString(R.string.msg_edu_news));
        // initMenuView must precede setLastDefaultMenu, since setMenuInfo writes to the menu text
        // views and topic lists created there.
        initMenuView();
        initListView();
        setLastDefaultMenu();
        // Runs after the cached menus are applied, so they stay visible until a successful
        // response replaces them.
        requestUserTopicInfoMenu();
    }


    /**
     * 请求教育类目西乡
     */
    private void requestUserTopicInfoMenu(){
        // Failure and error only delegate to the base listener, leaving the menus as the cache set
        // them.
        EduNewHttpManager.getInstance().getUserTopicInfoMenu(new BaseActivity.AbsNetworkLoadedListener<GetUserTopicInfoListResponseEntity>(false){
            @Override
            protected void onNetWorkRequestSuccess(GetUserTopicInfoListResponseEntity response) {
                // Saved before being applied so the next setLastDefaultMenu call shows this
                // response.
                AccountInfo.saveMenuInfo(getApplicationContext(), menuEduNews, response);
                setMenuInfo(response);
            }

            @Override
            protected void onNetWorkRequestFail(int statusCode, String errorMsg) {
                super.onNetWorkRequestFail(statusCode, errorMsg);
            }

            @Override
            protected void onNetWorkRequestError(VolleyError volleyError) {
                super.onNetWorkRequestError(volleyError);
            }
        });
    }

    /**
     * 设置给用户最新的次分类菜单
     */
    private void setLastDefaultMenu(){
        // May give null when nothing is cached; setMenuInfo then changes nothing.
        GetUserTopicInfoListResponseEntity responseEntity = AccountInfo.getMenuInfo(this, menuEduNews, GetUserTopicInfoListResponseEntity.class);
        setMenuInfo(responseEntity);
    }

    private void setMenuInfo(GetUserTopicInfoListResponseEntity responseEntity){
        // Null response, null model or empty model leaves both menus as they are; only the first
        // two categories are used, so a third or later one is never shown.
        if (responseEntity != null && responseEntity.getModel() != null && responseEntity.getModel().size() > 0){
            GetUserTopicInfoListResponseEntity.ModelEntity firstMenuRsp = responseEntity.getModel().get(0);
            firstMenu.setVisibility(View.VISIBLE);
            firstMenu.setText(firstMenuRsp.getTopicCategoryName());
            // Clearing before adding makes the network call replace the cached topics instead of
            // appending to them.
            firstMenuList.clear();
            firstMenuList.addAll(firstMenuRsp.getTopics());

            // With a single category, the second menu keeps whatever an earlier call, such as the
            // cached one, put there.
            if (responseEntity.getModel().size() > 1) {
                GetUserTopicInfoListResponseEntity.ModelEntity secondMenuRsp = responseEntity.getModel().get(1);
                secondMenu.setVisibility(View.VISIBLE);
                secondMenu.setText(secondMenuRsp.getTopicCategoryName());
                secondMenuList.clear();
                secondMenuList.addAll(secondMenuRsp.getTopics());
            }
        }
    }

    private void initListView() {
        String username = RRTApplication.getInstance().getUserName();
        // removeEduNews is called on the conversation before the adapter is built from it, and
        // again after older messages load.
        conversation = ChatManager.getInstance(mContext).getConversation(username, session);
        conversation.removeEduNews();
        mAdapter = new EduNewsAdapter(this, conversation);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
        mListView = pullToRefreshListView.getRefreshableView();
        mListView.setDivider(null);
        mListView.setDividerHeight(0);
        // Only pull-from-start is enabled, which is why onPullUpToRefresh has no body.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.getLoadingLayoutProxy().setLoadingDrawable(null);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The id of the topmost shown message is the anchor for loading older messages of
                // this session; an empty list skips loading.
                if (mAdapter.getCount() > 0 &&
                        mAdapter.getItem(0) != null) {
                    List<MessageInfo> messages = conversation
                            .loadMoreMsgFromDB(((MessageInfo) mAdapter.getItem(0)).getId().longValue(), session);
                    if (messages == null || messages.size() == 0) {
                    } else {
                        conversation.removeEduNews();
                    }
                    // The adapter is invalidated and the list jumps to the top only when older
                    // messages were found.
                    if (messages != null && messages.size() != 0) {
                        mAdapter.notifyDataSetInvalidated();
                        mListView.setSelection(0);
                    }
                }
				// Posted so it runs after this callback returns; it runs whether or not anything
				// loaded, so every pull ends its refresh state.
				pullToRefreshListView.post(new Runnable() {
					@Override
					public void run() {
						pullToRefreshListView.onRefreshComplete();
					}
				});
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });

        // Always-scroll transcript mode keeps the list at the bottom as new items arrive.
        mListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        mListView.setAdapter(mAdapter);
        int count = mAdapter.getCount();
        if (count > 0) {
            // Deferred to the list's queue so the jump to the last position happens after the
            // adapter is attached.
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    mListView.setSelection(mAdapter.getCount());
                }
            });
        }
    }

    /**
     * Rebuilt each time the popup opens; entry b of meunViewId is a row container and entry b of
     * textViewId is the text view inside it.
     */
    private int [] meunViewId ;
    private int [] textViewId ;

    private void initMenuView() {
        firstMenu = (TextView) findViewById(R.id.menu01);
        secondMenu = (TextView) findViewById(R.id.menu02);
        my_favorite_tv = (TextView) findViewById(R.id.menu03);

        // Created here so setMenuInfo and onClick can rely on non-null lists even before any menu
        // response exists.
        firstMenuList = new ArrayList<>();
        secondMenuList = new ArrayList<>();

        firstMenu.setOnClickListener(this);
        secondMenu.setOnClickListener(this);
        my_favorite_tv.setOnClickListener(this);
        // menu03 gets a click listener only, with no touch listener.
        firstMenu.setOnTouchListener(this);
        secondMenu.setOnTouchListener(this);
    }

    @Override
    protected int layoutId() {
        return R.layout.edunews_activity;
    }

    @Override
    protected void onDestroy() {
        unRsgisterNewMessageBroadcast();
        // Clearing the current session id ends the binding made in initViews.
        ChatManager.getInstance(mContext).setCurrentSessionId("");
        super.onDestroy();
    }

	@Override
	protected void receiverMessageNotice(MessageInfo info){
		super.receiverMessageNotice(info);
		// Both are set in initListView; the guard skips a notice that arrives before then, and
		// otherwise the list scrolls to the last item.
		if (mAdapter != null && mListView != null){
            mAdapter.notifyDataSetChanged();
            mListView.setSelection(mAdapter.getCount() - 1);
        }
	}

    private ArrayList<GetUserTopicInfoListResponseEntity.ModelEntity.TopicsEntity> firstMenuList;
    private ArrayList<GetUserTopicInfoListResponseEntity.ModelEntity.TopicsEntity> secondMenuList;


    private void showDialog(View view){

        // Tapping a category while the popup is open only closes it.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {

            int i = firstMenuList.size()*64;

            // The popup is 20 px narrower than the tapped menu and offset by 10,10, so a 200 px
            // menu gives a 180 px popup with 10 px margins on each side.
            int deleteWidth = view.getWidth()-20;
            View popView = LayoutInflater.from(this).inflate(R.layout.edu_news_menu, null);

            meunViewId = new int[] {R.id.edu_news_menu01_01,R.id.edu_news_menu02_02,R.id.edu_news_menu03_03,R.id.edu_news_menu04_04};

            textViewId = new int[]{R.id.text_01_01,R.id.text_02_02,R.id.text_03_03,R.id.text_04_04};
            for (int id : meunViewId) {
                popView.findViewById(id).setOnClickListener(this);
            }

            // Rows are shown for the first min(4, size) topics and the rest are hidden; with 2
            // topics rows 0 and 1 get names and rows 2 and 3 are GONE. Topics past the fourth
            // never appear.
            if (isfirstMenu){
                if (firstMenuList != null && firstMenuList.size() >0){
                    for (int b=0;b<textViewId.length;b++){
                        if (b < firstMenuList.size()){
                            popView.findViewById(meunViewId[b]).setVisibility(View.VISIBLE);
                            ((TextView)popView.findViewById(textViewId[b])).setText(firstMenuList.get(b).getTopicName());
                        }else {
                            popView.findViewById(meunViewId[b]).setVisibility(View.GONE);
                        }

                    }
                }
            }else{
                if (secondMenu != null && secondMenuList.size() > 0){
                    for (int b=0;b<textViewId.length;b++){
                        if (b < secondMenuList.size()){
                            popView.findViewById(meunViewId[b]).setVisibility(View.VISIBLE);
                            ((TextView)popView.findViewById(textViewId[b])).setText(secondMenuList.get(b).getTopicName());
                        }else {
                            popView.findViewById(meunViewId[b]).setVisibility(View.GONE);
                        }
                    }
                }

            }

            // Created as focusable, and a new window is built each time it is opened.
            popupWindow = new PopupWindow(popView, deleteWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());

            popupWindow.showAsDropDown(view,10,10);
        }
    }

    @Override
    public void onClick(final View v) {
        HashMap<String, Object> params = null;
        switch (v.getId()) {
            // Each topic case reads index 0 to 3 of the list chosen by isfirstMenu and opens page
            // 6 with the topic URL as baseUrl; a row is visible only when that index exists, so a
            // visible row's get stays in range.
            case R.id.edu_news_menu01_01:

                if (isfirstMenu){
                    params = new HashMap<String, Object>();
                    params.put("H5Type", String.valueOf(20001));
                    params.put("baseUrl",firstMenuList.get(0).getTopicUrl());
                    UIHelper.switchPage(this, 6, params);
                    Logger.d("test", "firstMenu : edu_news_menu01_01");
                }else{
                    params = new HashMap<String, Object>();
                    params.put("H5Type", String.valueOf(20001));
                    params.put("baseUrl", secondMenuList.get(0).getTopicUrl());
                    UIHelper.switchPage(this, 6, params);
                    Logger.d("test", "secondMenu : edu_news_menu01_01");
                }

                // The popup is closed after navigation; topic rows exist only inside a shown
                // popup, so popupWindow is set whenever these cases run.
                popupWindow.dismiss();


                break;
            case R.id.edu_news_menu02_02:

                if (isfirstMenu){
                    params = new HashMap<String, Object>();
                    params.put("H5Type", String.valueOf(20001));
                    params.put("baseUrl",firstMenuList.get(1).getTopicUrl());
                    UIHelper.switchPage(this, 6, params);
                    Logger.d("test", "firstMenu : edu_news_menu02_02");
                }else{
                    params = new HashMap<String, Object>();
                    params.put("H5Type", String.valueOf(20001));
                    params.put("baseUrl", secondMenuList.get(1).getTopicUrl());
                    UIHelper.switchPage(this, 6, params);
                    Logger.d("test", "secondMenu : edu_news_menu02_02");
                }
                popupWindow.dismiss();

                break;
            case R.id.edu_news_menu03_03:

                if (isfirstMenu){
                    params = new HashMap<String, Object>();
                    params.put("H5Type", String.valueOf(20001));
                    params.put("baseUrl",firstMenuList.get(2).getTopicUrl());
                    UIHelper.switchPage(this, 6, params);
                    Logger.d("test", "firstMenu : edu_news_menu03_03");
                }else{
                    params = new HashMap<String, Object>();
                    params.put("H5Type", String.valueOf(20001));
                    params.put("baseUrl", secondMenuList.get(2).getTopicUrl());
                    UIHelper.switchPage(this, 6, params);
                    Logger.d("test", "secondMenu : edu_news_menu03_03");
                }
                popupWindow.dismiss();
                break;
            case R.id.edu_news_menu04_04:

                if (isfirstMenu){
                    params = new HashMap<String, Object>();
                    params.put("H5Type", String.valueOf(20001));
                    params.put("baseUrl",firstMenuList.get(3).getTopicUrl());
                    UIHelper.switchPage(this, 6, params);
                    Logger.d("test", "firstMenu : edu_news_menu04_04");
                }else{
                    params = new HashMap<String, Object>();
                    params.put("H5Type", String.valueOf(20001));
                    params.put("baseUrl", secondMenuList.get(3).getTopicUrl());
                    UIHelper.switchPage(this, 6, params);

                    Logger.d("test", "secondMenu : edu_news_menu04_04");
                }
                popupWindow.dismiss();

                break;
            // An empty list shows a bottom toast instead of the popup; otherwise the flag is set
            // before showDialog because showDialog reads it.
            case R.id.menu01:
                if (firstMenuList == null || firstMenuList.size() == 0){
                    showButtomToast("\u6ca1\u6709\u66f4\u591a\u4e3b\u9898\u4e86");
                }else {
                    isfirstMenu = true;
                    showDialog(v);
                }
                break;
            case R.id.menu02:
                if (secondMenuList == null || secondMenuList.size() == 0){
                    showButtomToast("\u6ca1\u6709\u66f4\u591a\u4e3b\u9898\u4e86");
                }else{
                    isfirstMenu = false;
                    showDialog(v);
                }
                break;
            case R.id.menu03:
                // Favorites opens page 50 with an empty parameter map and no popup.
                params = new HashMap<String, Object>();
                UIHelper.switchPage(this, 50, params);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.menu02:
                // Only logs on press of menu02 while the popup is showing.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        Logger.d("TEST", "onTouch() popupWindow.isShowing = " + popupWindow.isShowing());
                    }
                }
                break;
        }
        // Returning false leaves the event unconsumed, so the click listener still fires.
        return false;
    }
}
