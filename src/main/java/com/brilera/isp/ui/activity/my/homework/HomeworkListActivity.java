/*
 * Shows a paged, pull-to-refresh list of homework in one of two modes taken from the intent:
 * school homework for the current user, or homework for one group. initViews reads the extras,
 * builds the header search bar, the adapter and the swipe delete menu, then getHomework sets the
 * title, loads the filter entries for the top drop-down menu and requests the first page. Paging
 * state (pageIndex, pageSize, totalCount) and the filters (mClassCode, mSujectCode, owerflag) are
 * shared by every request. Refresh, menu selection, the "mine" header, back and a returning add
 * screen all reset them before requesting again. Each list response replaces or extends mArrayList
 * and rebuilds the per-row edit flags.
 */
package com.brilera.isp.ui.activity.my.homework;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.brilera.isp.R;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.adapters.HomeworkAdapter;
import com.brilera.isp.common.UIHelper;
import com.brilera.isp.entity.CommonResponseEntity;
import com.brilera.isp.entity.GetClassTreeResponseEntity;
import com.brilera.isp.entity.HomeWork2SubjectResponseEntity;
import com.brilera.isp.entity.HomeWorkListResponseEntity;
import com.brilera.isp.manager.http.CommonHttpManager;
import com.brilera.isp.manager.http.HomeWorkHttpManager;
import com.brilera.isp.ui.activity.BaseActivity;
import com.brilera.isp.ui.activity.CommonBaseActivity;
import com.brilera.isp.utils.BuildConfiguration;
import com.brilera.isp.utils.CommonUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeListView;
import com.handmark.pulltorefresh.library.swipe.SwipeMenu;
import com.handmark.pulltorefresh.library.swipe.SwipeMenuAdapter;
import com.handmark.pulltorefresh.library.swipe.SwipeMenuCreator;
import com.handmark.pulltorefresh.library.swipe.SwipeMenuItem;
import com.handmark.pulltorefresh.library.swipe.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HomeworkListActivity extends CommonBaseActivity
        implements AdapterView.OnItemClickListener {
    /**
     * Mode values compared with mHomeworkType, which is parsed from the "homeworkType" string
     * extra; any other value makes the refresh, load and menu branches that test these two
     * constants do nothing.
     */
    public final static int GROUP_HOMEWORK = 100012;
    public final static int HOMEWORK_ADD = 1;
    public final static int HOMEWORK_EDIT = 2;
    public final static int SCHOOL_HOMEWORK = 100011;
    private boolean isCanSendHomework;
    private boolean isClassAdmin;
    private LinearLayout lay_my_homework;
    private HomeworkAdapter mAdapter;
    /**
     * Backing list handed to HomeworkAdapter; it is only changed in place (clear, addAll, remove)
     * so the adapter keeps seeing the same instance, followed by notifyDataSetChanged.
     */
    private ArrayList<HomeWorkListResponseEntity.ModelEntity.HomeWorkListEntity> mArrayList;
    private String mClassCode;
    private String mGroupID;
    private String mGroupName;
    /**
     * Drop-down entries for non-student users in school mode; menu position p maps to index p - 1
     * because position 0 is the "all" entry.
     */
    private ArrayList<GetClassTreeResponseEntity.ModelEntity> mHomeworkClasses;
    /**
     * Subject entries for the drop-down, indexed the same way as mHomeworkClasses (menu position
     * minus one).
     */
    private ArrayList<HomeWork2SubjectResponseEntity.ModelEntity> mHomeworkSubjects;
    private int mHomeworkType;
    private int mIndex;
    /**
     * One Boolean per row of mArrayList, in the same order, handed to the list view together with
     * the adapter; refilled by findHomeworkItemIsEdits after every list response.
     */
    private ArrayList<Boolean> mIsEditsList;
    private SwipeMenuListView mMenuListView;
    private PullToRefreshListView mPullListView;
    private PullToRefreshSwipeListView mRefreshSwipeListView;
    private String mSujectCode;
    private SwipeMenuAdapter mSwipeMenuAdapter;
    private String mTemp;
    /**
     * Labels passed to the drop-down menu: entry 0 is the "all" label and the rest mirror
     * mHomeworkSubjects or mHomeworkClasses in order.
     */
    private String[] subjuectStrings;
    /**
     * Total item count reported by the server for the current filters; pull-up compares it with
     * pageIndex * pageSize to decide whether another page exists.
     */
    private int totalCount;

    /**
     * Pages are 1-based; page 1 replaces the list and any later page is appended to it.
     */
    private int pageIndex = 1;
    private int pageSize = 15;
    /**
     * 1 restricts group homework to items the user published: it is sent to the server and
     * switches the title and header; 0 shows the whole group.
     */
    private int owerflag = 0;
    /**
     * Pull-down reloads from the first page; pull-up requests the next page. Both pick the request
     * by mode.
     */
    PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> onRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // 下拉刷新从第一页重新加载
            pageIndex = 1;
            if (mHomeworkType == SCHOOL_HOMEWORK) {
                requestHomeworkList();
            } else if (mHomeworkType == GROUP_HOMEWORK) {
                requestGroupHomeworkList();
            }
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Stops when the pages already requested cover the total: with pageIndex 2 and
            // pageSize 15, 30 items are covered, so totalCount 30 ends here, while 31 moves on to
            // page 3. onRefreshComplete is needed because no request will end the footer
            // animation.
            if (pageIndex * pageSize >= totalCount) {
                mRefreshSwipeListView.onRefreshComplete();
                showButtomToast("已加载到最后一页");
            } else {
                // Incremented before the request, so handleHomeworkListResponse sees a page other
                // than 1 and appends.
                pageIndex++;
                if (mHomeworkType == SCHOOL_HOMEWORK) {
                    requestHomeworkList();
                } else if (mHomeworkType == GROUP_HOMEWORK) {
                    requestGroupHomeworkList();
                }
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the choice is in place while the base class runs its own
        // onCreate.
        isShowTopActionBar(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    /**
     * Every extra arrives as a string: "homeworkType" must parse as an integer or parseInt throws
     * NumberFormatException, while Boolean.parseBoolean gives false for null or any text other
     * than "true" (case ignored).
     */
    private void intentData() {
        mGroupID = getIntent().getStringExtra("groupID");
        String noticeType = getIntent().getStringExtra("homeworkType");
        mHomeworkType = Integer.parseInt(noticeType);
        mGroupName = getIntent().getStringExtra("groupName");
        isCanSendHomework = Boolean.parseBoolean(getIntent().getStringExtra("isAddAdmin"));
        isClassAdmin = Boolean.parseBoolean(getIntent().getStringExtra("isClassAdmin"));
    }

    @Override
    protected void initViews() {
        // Must run first, because the header, adapter and title below all branch on mHomeworkType
        // and isCanSendHomework.
        intentData();
        if (mPullListView != null) {
            mPullListView.getLoadingLayoutProxy().setLastUpdatedLabel("");
            mPullListView.getLoadingLayoutProxy().setPullLabel("");
            mPullListView.getLoadingLayoutProxy().setRefreshingLabel("");
            mPullListView.getLoadingLayoutProxy().setReleaseLabel("");
            mPullListView.getLoadingLayoutProxy().setLoadingDrawable(null);
        }
        mRefreshSwipeListView = (PullToRefreshSwipeListView) findViewById(R.id.homework_swipe_list);
        mMenuListView = mRefreshSwipeListView.getRefreshableView();
        // BOTH enables pull-down (refresh) and pull-up (next page) on the same list.
        mRefreshSwipeListView.setMode(PullToRefreshBase.Mode.BOTH);
        mRefreshSwipeListView.setOnRefreshListener(onRefreshListener2);
        if (mRefreshSwipeListView != null) {
            mRefreshSwipeListView.getLoadingLayoutProxy().setLoadingDrawable(null);
            mRefreshSwipeListView.getLoadingLayoutProxy().setPullLabel("松开以刷新");
            mRefreshSwipeListView.getLoadingLayoutProxy().setRefreshingLabel("正在加载...");
            mRefreshSwipeListView.getLoadingLayoutProxy().setReleaseLabel("松开以刷新");
        }
        // Needs mMenuListView, set just above, because the search bar is added to it as a header
        // row.
        addSearchBar();
        // The lists are created before the adapter so that the adapter and list view hold these
        // exact instances, which later code mutates.
        mArrayList = new ArrayList<HomeWorkListResponseEntity.ModelEntity.HomeWorkListEntity>();
        mIsEditsList = new ArrayList<Boolean>();
        mAdapter = new HomeworkAdapter(mContext, mArrayList, mHomeworkType, owerflag);
        mSwipeMenuAdapter = new SwipeMenuAdapter(mContext, mAdapter);
        mMenuListView.setAdapter(mSwipeMenuAdapter, mIsEditsList);
        mMenuListView.setOnItemClickListener(this);
        mHomeworkSubjects = new ArrayList<HomeWork2SubjectResponseEntity.ModelEntity>();
        mIndex = 0;
        // Every row gets a single 80dp delete item, so it arrives as index 0 in the menu click
        // listener below.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        mContext);
                deleteItem.setBackground(getResources().
                        getDrawable(R.drawable.del_text_color));
                deleteItem.setWidth(CommonUtils.dp2px(mContext, 80));
                deleteItem.setTitleColor(Color.WHITE);
                // set item title
                deleteItem.setTitle("删除");
                // set item title fontsize
                deleteItem.setTitleSize(18);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        mMenuListView.setMenuCreator(creator);
        mMenuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                boolean ret = false;
                // Copied into a final local so the dialog callback, which runs later, can use the
                // row position.
                final int p = position;
                switch (index) {
                    case 0://删除
                        // Deletion only starts from the positive button; the negative button has
                        // no listener and just dismisses the dialog.
                        AlertDialog.Builder builder = new AlertDialog.Builder(HomeworkListActivity.this);
                        builder.setTitle("作业删除警告！！");
                        builder.setMessage("是否确定删除这条作业，删除后将无法恢复？？");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                requestDeleteHomework(p);
                            }
                        });
                        builder.setNegativeButton("取消", null);
                        builder.create().show();
                        break;
                }
                return ret;
            }
        });
        // The "new homework" action button appears only for users allowed to send homework.
        if (isCanSendHomework) {
            setRightBtn("新作业");
        }
        // Starts the first load once views, adapter and menu are ready.
        getHomework();
    }

    /**
     * Rebuilds the whole flag list from scratch so it stays index-aligned with the items. In
     * school mode every row is editable for any role code other than 1. In group mode a class
     * admin gets every row, and others get only rows whose creator matches their user id. For
     * example, a non-admin with id 7 and creators [7, 9] gets [true, false]. Any other case adds
     * false.
     */
    private void findHomeworkItemIsEdits(ArrayList<HomeWorkListResponseEntity.ModelEntity.HomeWorkListEntity> homeworkInfos) {
        mIsEditsList.clear();
        for (int i = 0; i < homeworkInfos.size(); i++) {
            HomeWorkListResponseEntity.ModelEntity.HomeWorkListEntity homeworkInfo = homeworkInfos.get(i);
            int roleCode = RRTApplication.getInstance().getLoginInfo().getRoleCode();
            if (mHomeworkType == SCHOOL_HOMEWORK) {
                if (roleCode != 1) {//老师
                    mIsEditsList.add(true);
                    continue;
                }
            } else if (mHomeworkType == GROUP_HOMEWORK) {
                if (isClassAdmin) {
                    mIsEditsList.add(true);
                    continue;
                } else if (homeworkInfo.getCreator() == RRTApplication.getInstance().getUserId_2()) {
                    mIsEditsList.add(true);
                    continue;
                }
            }
            mIsEditsList.add(false);
        }
    }

    //获取所有作业信息
    private void getHomework() {
        // In school mode, role 1 loads subjects into the menu and other roles load classes. The
        // list request is sent at once instead of waiting for the menu data.
        if (mHomeworkType == SCHOOL_HOMEWORK) {
            setActionBarTitle("作业管理");
            if (RRTApplication.getInstance().getUserRole() == 1) {//学生
                requestSubjectList();
            } else {//老师
                requestClassesList();
            }
            requestHomeworkList();
        } else if (mHomeworkType == GROUP_HOMEWORK) {
            // In "mine" mode the menu is built with null labels instead of subjects and only the
            // user's own group homework is requested.
            if (owerflag == 1) {
                setActionBarTitle("我发布的");
                onCreateTopDwonDropMenu(null);
                requestGroupHomeworkList();
            } else {
                setActionBarTitle("群作业");
                requestSubjectList();
                requestGroupHomeworkList();
            }
        }
    }

    /**
     * Builds an 80dp edit item with a white 18-size title, styled like the delete item below.
     */
    private SwipeMenuItem getSwipeMenuItemEdit() {
        SwipeMenuItem editItem = new SwipeMenuItem(mContext);
        editItem.setBackground(getResources().getDrawable(R.drawable.edit_text_color));
        editItem.setWidth(CommonUtils.dp2px(mContext, 80));
        editItem.setTitle("编辑");
        editItem.setTitleSize(18);
        editItem.setTitleColor(Color.WHITE);
        return editItem;
    }

    private SwipeMenuItem getSwipeMenuItemDel() {
        SwipeMenuItem deleteItem = new SwipeMenuItem(
                mContext);
        deleteItem.setBackground(getResources().
                getDrawable(R.drawable.del_text_color));
        deleteItem.setWidth(CommonUtils.dp2px(mContext, 80));
        deleteItem.setTitleColor(Color.WHITE);
        // set item title
        deleteItem.setTitle("删除");
        // set item title fontsize
        deleteItem.setTitleSize(18);
        return deleteItem;
    }

    private void editHomework(int position) {

    }

    //选中下拉菜单条目后进行的操作
    @Override
    protected void onDownDropMenuSelect(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        super.onDownDropMenuSelect(arg0, arg1, arg2, arg3);
        pageIndex = 1;
        if (mHomeworkType == GROUP_HOMEWORK) {
            owerflag = 0;
            if (arg2 == 0) {
                mSujectCode = null;
            } else {
                mSujectCode = mHomeworkSubjects.get(arg2 - 1).getSubjectCode();
            }
            requestGroupHomeworkList();
        } else {
            if (arg2 == 0) {
                mSujectCode = null;
                mClassCode = null;
            } else {
                if (RRTApplication.getInstance().getUserRole() == 1) {
                    mSujectCode = mHomeworkSubjects.get(arg2 - 1).getSubjectCode();
                } else {
                    mClassCode = mHomeworkClasses.get(arg2 - 1).getClasscode();
                }
            }
            requestHomeworkList();
        }
    }

    @Override
    public void onClick(View v) {
        // The search header opens page 20 with a tag naming the mode; group search also passes the
        // group and the current "mine" flag so results can be narrowed the same way.
        if (v.getId() == R.id.rel_search) {
            Map<String, Object> mapParam = new HashMap<String, Object>();
            if (mHomeworkType == GROUP_HOMEWORK) {
                mapParam.put("groupID", mGroupID);
                mapParam.put("overFlag", owerflag);//只传递自己创建 overFlag为1
                mapParam.put("SearchTag", "group_homework");
            } else {
                mapParam.put("SearchTag", "my_homework");
            }
            UIHelper.switchPage(this, 20, mapParam);
            mAdapter.setmOverFlag(0);
        }
        // The "mine" header switches to the user's own group homework from page 1 and hides
        // itself; the back action is what restores it.
        if (v.getId() == R.id.lay_my_homework) {
            mAdapter.setmOverFlag(1);
            owerflag = 1;
            pageIndex = 1;
            setActionBarTitle("我发布的");
            requestGroupHomeworkList();
            lay_my_homework.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onRightActionButtonClick() {
        super.onRightActionButtonClick();
        startAddHomework(1001);
    }

    @Override
    protected void onActionBarBackClick() {
        // In "mine" mode back returns to the whole group list (header shown again, page 1, menu
        // rebuilt by getHomework) instead of leaving the screen.
        if (owerflag == 1) {
            owerflag = 0;
            lay_my_homework.setVisibility(View.VISIBLE);
            pageIndex = 1;
            getHomework();
        } else {
            super.onActionBarBackClick();
        }
    }

    /**
     * Builds the extras for HomeworkAddActivity: the mode, plus the group id and name in group
     * mode, and a "model" value of 1001. Started with request code 1, and the result is handled in
     * onActivityResult.
     */
    private void startAddHomework(int model) {
        Bundle bundle = new Bundle();
        if (mHomeworkType == GROUP_HOMEWORK) {
            bundle.putInt("homeworkType", GROUP_HOMEWORK);
            bundle.putString("groupID", mGroupID);
            bundle.putString("groupName", mGroupName);
        } else {
            bundle.putInt("homeworkType", SCHOOL_HOMEWORK);
        }
        bundle.putInt("model", 1001);
        Intent intent = new Intent(this, HomeworkAddActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1);
    }

    private void addSearchBar() {
        // The inflated bar becomes the first row of the list, so list positions are offset by one;
        // onItemClick relies on the row id rather than the position.
        View searchBar = LayoutInflater.from(mContext).inflate(R.layout.common_search_bar, null); // 添加搜索栏到列表头部
        lay_my_homework = (LinearLayout) searchBar.findViewById(R.id.lay_my_homework);
        mMenuListView.addHeaderView(searchBar);
        searchBar.requestFocus();
        searchBar.findViewById(R.id.rel_search).setOnClickListener(this);

        // The "mine" shortcut is made visible and clickable only in group mode for users who may
        // send homework; school mode always hides it.
        if (mHomeworkType == GROUP_HOMEWORK) {
            if (isCanSendHomework) {
                lay_my_homework.setVisibility(View.VISIBLE);
                lay_my_homework.setOnClickListener(this);
            }
        } else if (mHomeworkType == SCHOOL_HOMEWORK) {
            lay_my_homework.setVisibility(View.GONE);
        }
    }

    /**
     * The swipe position indexes mArrayList directly. The entity is captured before the request
     * and removed by object on success, so a list that changed in the meantime loses that item,
     * not whatever now sits at the position. Failure handling is left to the base listener.
     */
    private void requestDeleteHomework(int postion) {
        final HomeWorkListResponseEntity.ModelEntity.HomeWorkListEntity homeworkInfo = mArrayList.get(postion);
        HomeWorkHttpManager
                .getInstance()
                .delHomeWorkInfo(homeworkInfo.getHId()
                        , new BaseActivity.AbsNetworkLoadedListener<CommonResponseEntity>() {

                            @Override
                            protected void onNetWorkRequestSuccess(CommonResponseEntity response) {
                                super.onNetWorkRequestSuccess(response);
                                showButtomToast("删除作业成功");
                                mArrayList.remove(homeworkInfo);
                                mAdapter.notifyDataSetChanged();
                            }

                        });
    }

    @Override
    protected int layoutId() {
        return R.layout.layout_my_homework;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // The header row reports id -1 and is skipped; any other id is used as the index into
        // mArrayList.
        if (arg3 != -1) {
            HomeWorkListResponseEntity.ModelEntity.HomeWorkListEntity homeworkInfo = mArrayList.get((int) arg3);
            // Builds a passport jump link carrying the session token, whose target is the
            // homework's H5 page under the main site, named by its HId; it is opened as page 6.
            String url = String.format("%s/jump.action?ticket=%s&intoMyCenterUrl=%s/zz/homework/%s.html",
                    BuildConfiguration.H5_PASSPORT_URL,
                    RRTApplication.getInstance().getToken(),
                    BuildConfiguration.H5_MAIN_URL,
                    homeworkInfo.getHId());
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put("baseUrl", url);//H5页面跳转
            UIHelper.switchPage(this, 6, hashMap, true);
        }
    }

    private void requestSubjectList() {
        HomeWorkHttpManager.getInstance().homeWorkToSubject(new BaseActivity.AbsNetworkLoadedListener<HomeWork2SubjectResponseEntity>(false) {

            @Override
            protected void onNetWorkRequestSuccess(HomeWork2SubjectResponseEntity response) {
                super.onNetWorkRequestSuccess(response);
                handleSubjectResponse(response);
            }
        });
    }

    /**
     * Rebuilds the menu labels from the subjects: [Math, English] gives ["全部", "Math", "English"],
     * and menu position 2 then maps to mHomeworkSubjects index 1.
     */
    private void handleSubjectResponse(HomeWork2SubjectResponseEntity response) {
        mHomeworkSubjects.clear();
        mHomeworkSubjects.addAll(response.getModel());
        subjuectStrings = new String[mHomeworkSubjects.size() + 1];
        subjuectStrings[0] = "全部";
        for (int i = 0; i < mHomeworkSubjects.size(); i++) {
            com.brilera.isp.entity.HomeWork2SubjectResponseEntity.ModelEntity homeworkSubject = mHomeworkSubjects.get(i);
            subjuectStrings[i + 1] = homeworkSubject.getSubjectName();
        }
        onCreateTopDwonDropMenu(subjuectStrings);
    }

    private void requestClassesList() {
        CommonHttpManager.getInstance(mContext).getClassTree(new BaseActivity.AbsNetworkLoadedListener<GetClassTreeResponseEntity>(false) {

            @Override
            protected void onNetWorkRequestSuccess(GetClassTreeResponseEntity response) {
                super.onNetWorkRequestSuccess(response);
                handleClassesResponse(response);
            }
        });
    }

    /**
     * Same label layout as handleSubjectResponse, but a new class list replaces the old one
     * instead of being cleared and refilled.
     */
    private void handleClassesResponse(GetClassTreeResponseEntity response) {
        mHomeworkClasses = new ArrayList<GetClassTreeResponseEntity.ModelEntity>();
        mHomeworkClasses.addAll(response.getModel());
        subjuectStrings = new String[mHomeworkClasses.size() + 1];
        subjuectStrings[0] = "全部";
        for (int i = 0; i < mHomeworkClasses.size(); i++) {
            GetClassTreeResponseEntity.ModelEntity classes = mHomeworkClasses.get(i);
            subjuectStrings[i + 1] = classes.getClassname();
        }
        onCreateTopDwonDropMenu(subjuectStrings);
    }

    /**
     * Sends the current class filter, subject filter and page. Success, failure and error all end
     * the refresh indicator so the pull animation never stays stuck.
     */
    private void requestHomeworkList() {
        HomeWorkHttpManager
                .getInstance()
                .getHomeWorkList2User(mClassCode, mSujectCode, null, pageIndex, pageSize
                        , new BaseActivity.AbsNetworkLoadedListener<HomeWorkListResponseEntity>() {

                            @Override
                            protected void onNetWorkRequestSuccess(HomeWorkListResponseEntity response) {
                                super.onNetWorkRequestSuccess(response);
                                handleHomeworkListResponse(response);
                                mRefreshSwipeListView.onRefreshComplete();
                            }

                            @Override
                            protected void onNetWorkRequestFail(int errorCode, String errorMsg) {
                                super.onNetWorkRequestFail(errorCode, errorMsg);
                                mRefreshSwipeListView.onRefreshComplete();
                            }

                            @Override
                            protected void onNetWorkRequestError(VolleyError volleyError) {
                                super.onNetWorkRequestError(volleyError);
                                mRefreshSwipeListView.onRefreshComplete();
                            }

                        });
    }

    /**
     * Group variant: also sends the group id and the "mine" flag, and also ends the refresh
     * indicator on every outcome.
     */
    private void requestGroupHomeworkList() {
        HomeWorkHttpManager.getInstance().getHomeWorkList2Group(mGroupID,
                mSujectCode, null, pageIndex, pageSize, owerflag, new BaseActivity.AbsNetworkLoadedListener<HomeWorkListResponseEntity>() {
                    @Override
                    protected void onNetWorkRequestSuccess(HomeWorkListResponseEntity response) {
                        super.onNetWorkRequestSuccess(response);
                        handleHomeworkListResponse(response);
                        mRefreshSwipeListView.onRefreshComplete();
                    }

                    @Override
                    protected void onNetWorkRequestError(VolleyError volleyError) {
                        super.onNetWorkRequestError(volleyError);
                        mRefreshSwipeListView.onRefreshComplete();
                    }

                    @Override
                    protected void onNetWorkRequestFail(int errorCode, String errorMsg) {
                        super.onNetWorkRequestFail(errorCode, errorMsg);
                        mRefreshSwipeListView.onRefreshComplete();
                    }
                });
    }

    //==================请求网络数据解析=========================
    private void handleClassesResponse(JSONObject response) {
    }

    private void handleSubjectResponse(JSONObject response) {
    }

    private void handleHomeworkListResponse(JSONObject response) {
    }

    /**
     * Page 1 clears the list before adding, and later pages append. totalCount is refreshed from
     * every response and the edit flags are recomputed for the whole list. With a total of 40:
     * pages 1 to 3 bring 15, 15 and 10 items, and the next pull-up stops because 3 * 15 = 45 >=
     * 40.
     */
    private void handleHomeworkListResponse(HomeWorkListResponseEntity response) {
        if (pageIndex == 1) {
            mIndex = 0;
            pageIndex = 1;
            mArrayList.clear();
        }

        totalCount = response.getModel().getTotalNum();
        mArrayList.addAll(response.getModel().getHomeWorkList());
        findHomeworkItemIsEdits(mArrayList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning activity that reports RESULT_OK, whatever its request code, resets paging,
        // empties the list and reloads both the menu and the first page through getHomework.
        if (resultCode == RESULT_OK) {
            mIndex = 0;
            pageIndex = 1;
            mArrayList.clear();
            getHomework();
        }
    }

}
