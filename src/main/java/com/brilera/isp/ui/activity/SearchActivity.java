/*
 * Search screen that runs in one of five modes chosen by the "SearchTag" intent extra: contacts,
 * group homework, group notices, personal homework or school notices. handIntent reads the extras
 * and runs one init method, which binds an adapter to the shared result ListView and registers the
 * listeners for that mode. Contacts mode searches local group and contact data on every keystroke.
 * The other four modes send one network query when the keyboard's search action fires, then refill
 * the list the adapter already holds and call notifyDataSetChanged. Tapping a row opens a detail
 * page through UIHelper.switchPage and passes the row's id.
 */
package com.brilera.isp.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilera.isp.R;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.adapters.ContactSearchAdapter;
import com.brilera.isp.adapters.HomeworkAdapter;
import com.brilera.isp.adapters.NoticeAdapter;
import com.brilera.isp.common.UIHelper;
import com.brilera.isp.db.entity.GroupInfo;
import com.brilera.isp.db.entity.UserInfo;
import com.brilera.isp.entity.ContactSearchResultInfo;
import com.brilera.isp.entity.HomeWorkListResponseEntity;
import com.brilera.isp.entity.NoticeListResponseEntity;
import com.brilera.isp.manager.data.ContactManager;
import com.brilera.isp.manager.data.GroupManager;
import com.brilera.isp.manager.http.HomeWorkHttpManager;
import com.brilera.isp.manager.http.NoticeHttpManager;
import com.brilera.isp.ui.widget.views.DeleteEditText;
import com.brilera.isp.utils.StringUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import opensource.jpinyin.PinyinFormat;
import opensource.jpinyin.PinyinHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索页
 */
public class SearchActivity extends CommonBaseActivity implements TextView.OnEditorActionListener, AdapterView.OnItemClickListener {

    // 联系人
    public static final String SEARCH_CONTACTS = "contacts";
    // 班级作业
    public static final String SEARCH_GROUP_HOMEWORK = "group_homework";
    // 班级公告
    public static final String SEARCH_GROUP_NOTICE = "group_notice";
    // 个人作业
    public static final String SEARCH_MY_HOMEWORK = "my_homework";
    // 学校公告
    public static final String SEARCH_SCHOOL_NOTICE = "my_notice";


    /**
     * 联系人集合
     */
    private List<ContactSearchResultInfo> mContactList = new ArrayList<>();
    /**
     * 作业适配器
     */
    private HomeworkAdapter mHomeworkAdapter;
    /**
     * 作业列表
     */
    private ArrayList<HomeWorkListResponseEntity.ModelEntity.HomeWorkListEntity> mHomeworkList = new ArrayList<>();

    /**
     * 联系人适配器
     */
    private ContactSearchAdapter mContactSearchAdapter;
    /**
     * 公告适配器
     */
    private NoticeAdapter mNoticeAdapter;

    /**
     * 公告列表
     */
    private ArrayList<NoticeListResponseEntity.ModelEntity.NoticesEntity> mNoticeList = new ArrayList<>();
    /**
     * Mode read from the "SearchTag" extra. handIntent, requestSearch and onItemClick all compare
     * it against the five SEARCH_* constants, so any other value sets no adapter and no listeners.
     */
    private String mSearchTag;

    /**
     * Pull-to-refresh wrapper around the result list. initViews blanks its labels, and rows are
     * shown in its inner ListView.
     */
    private PullToRefreshListView mPullToRefreshListView;
    private ListView searchResultListView;
    private DeleteEditText searchContentEditText;
    /**
     * Value of the "groupID" extra. It is sent with group homework and group notice queries, and
     * it is added to the notice page parameters when not empty.
     */
    private String mGroupID;
    /**
     * "Not found" tip that every init method looks up. It is shown whenever the current result
     * list is empty.
     */
    private TextView tipTextView;
    /**
     * 班级作业状态
     */
    private int overFlag = 0;

    /**
     * searchResultListView and searchContentEditText must be assigned before handIntent runs,
     * because each init method attaches its adapter and listeners to them.
     */
    @Override
    protected void initViews() {
        findViewById(R.id.tv_cancel).setOnClickListener(this);

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.search_result_list);
        if (mPullToRefreshListView != null) {
            // Empty labels and a null drawable leave the pull-to-refresh header with no text or
            // icon.
            mPullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("");
            mPullToRefreshListView.getLoadingLayoutProxy().setPullLabel("");
            mPullToRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("");
            mPullToRefreshListView.getLoadingLayoutProxy().setReleaseLabel("");
            mPullToRefreshListView.getLoadingLayoutProxy().setLoadingDrawable(null);
        }
        searchResultListView = mPullToRefreshListView.getRefreshableView();
        searchResultListView.setDivider(null);
        searchContentEditText = (DeleteEditText) findViewById(R.id.search_box);
        handIntent();
        searchContentEditText.requestFocus();


    }

    /**
     * Reads the mode, the group id and the optional overFlag extra, then runs the matching init
     * method. overFlag arrives as a string and is parsed, so "1" gives 1; if the extra is absent
     * it stays 0.
     */
    private void handIntent() {
        mSearchTag = getIntent().getStringExtra("SearchTag");
        mGroupID = getIntent().getStringExtra("groupID");
        if (getIntent().hasExtra("overFlag"))
            overFlag = Integer.valueOf(getIntent().getStringExtra("overFlag"));
        if (mSearchTag.equals(SEARCH_CONTACTS)) {
            initMyContactsSearch();
        } else if (mSearchTag.equals(SEARCH_GROUP_HOMEWORK)) {
            initGroupHomeworkSearch();
        } else if (mSearchTag.equals(SEARCH_GROUP_NOTICE)) {
            initGroupNoticeSearch();
        } else if (mSearchTag.equals(SEARCH_MY_HOMEWORK)) {
            initSchoolHomeworkSearch();
        } else if (mSearchTag.equals(SEARCH_SCHOOL_NOTICE)) {
            initSchoolNoticeSearch();
        }
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel empties all three result lists before closing the screen.
            case R.id.tv_cancel:
                clearSearchResult();
                finish();
                break;
        }
    }


    /**
     * 清除搜索结果
     */
    private void clearSearchResult() {
        mContactList.clear();
        mHomeworkList.clear();
        mNoticeList.clear();
    }



    /**
     * 初始化界面数据，设置适配器
     */
    private void initSchoolHomeworkSearch() {
        // Personal homework mode builds its adapter with 100011, the same value onItemClick sends
        // as homeworkType for this mode. The search runs only on the keyboard's search action, not
        // on each keystroke.
        mHomeworkList.clear();
        tipTextView = (TextView) findViewById(R.id.no_find_tip);
        mHomeworkAdapter = new HomeworkAdapter(mContext, mHomeworkList, 100011, 0);
        searchResultListView.setAdapter(mHomeworkAdapter);
        searchContentEditText.setOnEditorActionListener(this);
        searchResultListView.setOnItemClickListener(this);
    }

    /**
     * 初始化界面数据，设置适配器
     */
    private void initSchoolNoticeSearch() {
        // School notice mode: the adapter wraps mNoticeList itself, so later refills of that list
        // only need notifyDataSetChanged.
        mNoticeList.clear();
        tipTextView = (TextView) findViewById(R.id.no_find_tip);
        mNoticeAdapter = new NoticeAdapter(mContext, mNoticeList);
        searchResultListView.setAdapter(mNoticeAdapter);
        searchContentEditText.setOnEditorActionListener(this);
        searchResultListView.setOnItemClickListener(this);
    }

    /**
     * 班级作业
     */
    private void initGroupHomeworkSearch() {
        mHomeworkList.clear();
        tipTextView = (TextView) findViewById(R.id.no_find_tip);
        // Group homework mode matches the personal mode except for 100012, which is also the
        // homeworkType onItemClick sends for this mode.
        mHomeworkAdapter = new HomeworkAdapter(mContext, mHomeworkList, 100012, 0);
        searchResultListView.setAdapter(mHomeworkAdapter);
        searchContentEditText.setOnEditorActionListener(this);
        searchResultListView.setOnItemClickListener(this);
    }

    /**
     * 班级公告
     */
    private void initGroupNoticeSearch() {
        // Group notice mode shares its adapter type and list with school notice mode. The two
        // differ only in the query sent and in the noticeType passed on a click.
        mNoticeList.clear();
        tipTextView = (TextView) findViewById(R.id.no_find_tip);
        mNoticeAdapter = new NoticeAdapter(mContext, mNoticeList);
        searchResultListView.setAdapter(mNoticeAdapter);
        searchContentEditText.setOnEditorActionListener(this);
        searchResultListView.setOnItemClickListener(this);
    }


    /**
     * 我的联系人
     */
    private void initMyContactsSearch() {
        // Contacts mode searches on every text change and does not register this activity as
        // editor action listener. The keyboard's search key therefore never reaches requestSearch
        // in this mode.
        mContactSearchAdapter = new ContactSearchAdapter(this, mContactList);
        tipTextView = (TextView) findViewById(R.id.no_find_tip);
        searchResultListView.setAdapter(mContactSearchAdapter);
        searchContentEditText = (DeleteEditText) findViewById(R.id.search_box);
        searchContentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change rebuilds the list from scratch. Empty input runs no search, so the
                // list stays empty and the tip shows.
                mContactList.clear();
                String content = s.toString();
                if (StringUtil.notEmpty(content))
                    searchUser(content);
                // The adapter receives the raw input as highlight text, including empty input.
                mContactSearchAdapter.setColorText(content);
                mContactSearchAdapter.notifyDataSetChanged();
                // searchUser runs synchronously on local data, so this size check already sees the
                // finished result.
                if (mContactList.size() == 0)
                    tipTextView.setVisibility(View.VISIBLE);
                else
                    tipTextView.setVisibility(View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are read at position - 1. This guard skips positions past the end of
                // mContactList.
                if (position - 1 < mContactList.size()) {
                    ContactSearchResultInfo info = mContactList.get(position - 1);
                    if (info != null) {
                        Map<String, Object> params = new HashMap<>();
                        // Type 0 rows are users and open page 16 with "userId". Other rows are
                        // groups and open page 19 with "grid". The search screen closes after the
                        // page is opened.
                        if (info.getType() == 0) {
                            params.put("userId", info.getId());
                            UIHelper.switchPage(SearchActivity.this, 16, params);
                        } else {
                            params.put("grid", info.getId());
                            UIHelper.switchPage(SearchActivity.this, 19, params);
                        }
                        finish();
                    }
                }
            }
        });
    }

    /**
     * 搜索联系人及班级
     *
     * @param content 关键字
     */
    protected void searchUser(String content) {
        // Clears the list so results are not appended to older ones. Users are added first, sorted
        // by pinyin initial, and matching groups follow.
        mContactList.clear();
        searchContact(content);
        searchGroup(content);
    }

    /**
     * Emits one type-1 row for each GroupManager group with a member whose nickname or login
     * account contains the keyword. The matching names and accounts are joined into the info text.
     * Example: keyword "Da" and member "Dan" with account "dan01": only the nickname matches, so
     * info becomes "包含:Dan". With keyword "an", both match and info becomes "包含:Dan,dan01".
     */
    private void searchGroup(String content) {
        List<ContactSearchResultInfo> groupList = new ArrayList<>();
        List<GroupInfo> gList = GroupManager.getInstance(mContext).getGroupList();
        for (GroupInfo gInfo : gList) {
            String ret = "";
            List<UserInfo> uList = gInfo.getMemberList();
            for (UserInfo userInfo : uList) {
                // search name
                if (StringUtil.notEmpty(userInfo.getNickName()) && userInfo.getNickName().contains(content) && !groupList.contains(userInfo)) {
                    ret += (userInfo.getNickName() + ",");
                }

                // search account
                if (StringUtil.notEmpty(userInfo.getLoginAccount()) && userInfo.getLoginAccount().contains(content) && !groupList.contains(userInfo)) {
                    ret += (userInfo.getLoginAccount() + ",");
                }
            }

            if (StringUtil.notEmpty(ret)) {
                ContactSearchResultInfo contactSearchResultInfo = new ContactSearchResultInfo();
                contactSearchResultInfo.setName(gInfo.getGroupName());
                // ret is not empty here, so dropping its last character removes only the trailing
                // comma.
                contactSearchResultInfo.setInfo("包含:" + ret.substring(0, ret.length() - 1));
                contactSearchResultInfo.setType(1);
                contactSearchResultInfo.setId(gInfo.getGroupId());
                if (!groupList.contains(contactSearchResultInfo))
                    groupList.add(contactSearchResultInfo);
            }
        }

        // Group rows are not sorted and keep the order of GroupManager's list.
        mContactList.addAll(groupList);
    }

    private void searchContact(String content) {
        List<ContactSearchResultInfo> userList = new ArrayList<>();
        List<GroupInfo> gList;
        // Role 1 searches ContactManager's student contact list. Every other role searches
        // GroupManager's contact list.
        if (RRTApplication.getInstance().getUserRole() == 1) {
            gList = ContactManager.getInstance(mContext).getStudentContactList();
        } else {
            gList = GroupManager.getInstance(mContext).getContactList();
        }
        for (GroupInfo gInfo : gList) {
            List<UserInfo> uList = gInfo.getMemberList();
            for (UserInfo userInfo : uList) {
                // A member can match by nickname, by account, or by both. Both branches build
                // identical rows, and the contains check drops the second one when equals treats
                // them as equal.
                if (StringUtil.notEmpty(userInfo.getNickName()) && userInfo.getNickName().contains(content)) {
                    ContactSearchResultInfo contactSearchResultInfo = new ContactSearchResultInfo();
                    contactSearchResultInfo.setImgUrl(userInfo.getImgSign());
                    contactSearchResultInfo.setName(userInfo.getNickName());
                    contactSearchResultInfo.setUserName(userInfo.getLoginAccount());
                    contactSearchResultInfo.setInfo(userInfo.getAuthInfo());
                    contactSearchResultInfo.setType(0);
                    contactSearchResultInfo.setId(userInfo.getUserId());
                    if (!userList.contains(contactSearchResultInfo))
                        userList.add(contactSearchResultInfo);
                }
                if (StringUtil.notEmpty(userInfo.getLoginAccount()) && userInfo.getLoginAccount().contains(content)) {
                    ContactSearchResultInfo contactSearchResultInfo = new ContactSearchResultInfo();
                    contactSearchResultInfo.setImgUrl(userInfo.getImgSign());
                    contactSearchResultInfo.setName(userInfo.getNickName());
                    contactSearchResultInfo.setUserName(userInfo.getLoginAccount());
                    contactSearchResultInfo.setInfo(userInfo.getAuthInfo());
                    contactSearchResultInfo.setType(0);
                    contactSearchResultInfo.setId(userInfo.getUserId());
                    if (!userList.contains(contactSearchResultInfo))
                        userList.add(contactSearchResultInfo);
                }
            }
        }
        // Collections.sort is stable, so rows with the same pinyin initial keep the order in which
        // they were scanned.
        Collections.sort(userList, new PinyinComparator());
        mContactList.addAll(userList);
    }

    /**
     * 搜索班级公告
     *
     * @param content 关键字
     */
    private void searchGroupNotice(String content) {
        // Asks for page 1 with size 10000 so that all matches arrive in one response. Only the
        // success callback is overridden, and super runs before the list is refilled.
        NoticeHttpManager.getInstance(mContext).getGroupNoticeList(mGroupID, content, 1, 10000, new AbsNetworkLoadedListener< NoticeListResponseEntity>() {
            @Override
            protected void onNetWorkRequestSuccess(NoticeListResponseEntity response)  {
                super.onNetWorkRequestSuccess(response);
                handleNotice(response);
            }
        });
    }


    /**
     * 搜索学校公告
     *
     * @param content 关键字
     */
    private void searchMyNotice(String content) {
        // Same flow as the group notice search but without a group id. Results also go through
        // handleNotice.
        NoticeHttpManager.getInstance(mContext).getSchoolNoticeList(content, 1, 10000, new AbsNetworkLoadedListener<NoticeListResponseEntity>() {
            @Override
            protected void onNetWorkRequestSuccess(NoticeListResponseEntity response)  {
                super.onNetWorkRequestSuccess(response);
                handleNotice(response);
            }
        });
    }

    /**
     * Replaces the list's contents in place rather than assigning a new list, because the adapter
     * keeps a reference to mNoticeList. The tip text is set here so it names notices.
     */
    private void handleNotice(NoticeListResponseEntity response) {
        mNoticeList.clear();
        mNoticeList.addAll(response.getModel().getNotices());
        if (mNoticeList.size() == 0){
            tipTextView.setVisibility(View.VISIBLE);
            tipTextView.setText("没有搜索到相关的公告");
        } else
            tipTextView.setVisibility(View.GONE);
        mNoticeAdapter.notifyDataSetChanged();
    }


    private void handleNotice(JSONObject jsonObject) throws JSONException {
    }

    /**
     * 搜索个人作业
     *
     * @param content 关键字
     */
    private void searchMyHomework(String content) {
        // Personal homework is queried only for non-empty input. The first two arguments are null,
        // and paging is 1 and 10000 as in the other queries.
        if (StringUtil.notEmpty(content)) {
            HomeWorkHttpManager.getInstance().getHomeWorkList2User(null, null, content, 1, 10000, new AbsNetworkLoadedListener<HomeWorkListResponseEntity>() {
                @Override
                protected void onNetWorkRequestSuccess(HomeWorkListResponseEntity response)  {
                    super.onNetWorkRequestSuccess(response);
                    handleHomeworkListResponse(response);
                }
            });
        }
    }

    private void handleHomeworkListResponse(JSONObject response) throws JSONException {
    }

    /**
     * 搜索班级作业
     *
     * @param content 关键字
     */
    private void searchGroupHomework(String content) {
        // Sends the overFlag read from the intent along with the group id and keyword.
        HomeWorkHttpManager.getInstance().getHomeWorkList2Group(mGroupID, null, content, 1, 10000, overFlag, new AbsNetworkLoadedListener<HomeWorkListResponseEntity>() {
            @Override
            protected void onNetWorkRequestSuccess(HomeWorkListResponseEntity response)  {
                super.onNetWorkRequestSuccess(response);
                handleHomeworkListResponse(response);
            }
        });
    }
    /**
     * Refills mHomeworkList in place for the adapter built in the init method. When nothing
     * matches, the tip shows homework-specific text.
     */
    private void handleHomeworkListResponse(HomeWorkListResponseEntity response) {
        mHomeworkList.clear();
        mHomeworkList.addAll(response.getModel().getHomeWorkList());
            if (mHomeworkList.size() == 0){
                tipTextView.setVisibility(View.VISIBLE);
                tipTextView.setText("没有搜索到相关的作业");
            } else
                tipTextView.setVisibility(View.GONE);
        mHomeworkAdapter.notifyDataSetChanged();
    }

    /**
     * 执行搜索
     */
    private void requestSearch() {
        // Empty input does nothing, so earlier results stay on screen. Otherwise the mode decides
        // which query runs.
        String content;
        content = searchContentEditText.getText().toString();
        if (StringUtil.notEmpty(content)) {
            if (mSearchTag.equals(SEARCH_CONTACTS)) {
                searchUser(content);
            } else if (mSearchTag.equals(SEARCH_GROUP_HOMEWORK)) {
                searchGroupHomework(content);
            } else if (mSearchTag.equals(SEARCH_GROUP_NOTICE)) {
                searchGroupNotice(content);
            } else if (mSearchTag.equals(SEARCH_MY_HOMEWORK)) {
                searchMyHomework(content);
            } else if (mSearchTag.equals(SEARCH_SCHOOL_NOTICE)) {
                searchMyNotice(content);
            }
        }
    }

    /**
     * Consumes only IME_ACTION_SEARCH. It returns false for any other action so the default
     * handling still applies.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // 搜索响应
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            requestSearch();
            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every mode opens page 6 with the row at position - 1. The type is 100012 for group modes
        // and 100011 for personal and school modes, matching the values given to the homework
        // adapters.
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        if (mSearchTag.equals(SEARCH_GROUP_HOMEWORK)) {
            hashMap.put("homeworkID", mHomeworkList.get(position - 1).getHId());
            hashMap.put("homeworkType", 100012);
            UIHelper.switchPage(this, 6, hashMap, true);
        } else if (mSearchTag.equals(SEARCH_GROUP_NOTICE)) {
            NoticeListResponseEntity.ModelEntity.NoticesEntity info = mNoticeList.get(position - 1);
            hashMap.put("noticeType", 100012);
            hashMap.put("noticeId", info.getNId());
            // "groupID" is added only when the intent supplied a non-empty group id.
            if (StringUtil.notEmpty(mGroupID))
                hashMap.put("groupID", mGroupID);
            UIHelper.switchPage(this, 6, hashMap, true);
        } else if (mSearchTag.equals(SEARCH_MY_HOMEWORK)) {
            hashMap.put("homeworkID", mHomeworkList.get(position - 1).getHId());
            hashMap.put("homeworkType", 100011);
            UIHelper.switchPage(this, 6, hashMap, true);
        } else if (mSearchTag.equals(SEARCH_SCHOOL_NOTICE)) {
            NoticeListResponseEntity.ModelEntity.NoticesEntity info = mNoticeList.get(position - 1);
            hashMap.put("noticeType", 100011);
            hashMap.put("noticeId", info.getNId());
            if (StringUtil.notEmpty(mGroupID))
                hashMap.put("groupID", mGroupID);
            UIHelper.switchPage(this, 6, hashMap, true);
        }
    }

    /**
     * Orders rows by the uppercased first letter of each name's toneless pinyin and ignores the
     * rest of the name. Example: "张三" gives "Z" and "李四" gives "L", so 李四 sorts first. "#" (code
     * 35) sorts before every letter from "A" (65) up.
     */
    private static class PinyinComparator implements Comparator<ContactSearchResultInfo> {
        @Override
        public int compare(ContactSearchResultInfo o1, ContactSearchResultInfo o2) {

            String str1 = PinyinHelper.convertToPinyinString(o1.getName(), "", PinyinFormat.WITHOUT_TONE);
            // A name that converts to an empty string sorts as "#".
            str1 = str1.length() > 0 ? str1.substring(0, 1).toUpperCase() : "#";
            String str2 = PinyinHelper.convertToPinyinString(o2.getName(), "", PinyinFormat.WITHOUT_TONE);
            str2 = str2.length() > 0 ? str2.substring(0, 1).toUpperCase() : "#";

            return str1.compareTo(str2);
        }
    }

}
