/*
 * Shows a paged, pull-to-refresh list of either school notices or one group's notices, chosen by
 * the "noticeType" intent extra, and lets a user delete a notice by swiping its row. initViews
 * reads the extras, wires the list, adapter and swipe menu, and then calls getNotice, which picks
 * the school or group request by type. Both requests feed handNoticeResponse, which replaces or
 * appends rows in mNoticeInfo depending on pageIndex and rebuilds mIsSwipes to match. Pull-down
 * refresh and any child activity that returns RESULT_OK reload from page one, and the add button
 * opens NoticeAddActivity.
 */
package com.brilera.isp.ui.activity.my.notice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.android.volley.VolleyError;
import com.brilera.isp.R;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.adapters.NoticeAdapter;
import com.brilera.isp.common.UIHelper;
import com.brilera.isp.entity.CommonResponseEntity;
import com.brilera.isp.entity.NoticeListResponseEntity;
import com.brilera.isp.manager.http.NoticeHttpManager;
import com.brilera.isp.ui.activity.BaseActivity;
import com.brilera.isp.ui.activity.CommonBaseActivity;
import com.brilera.isp.utils.BuildConfiguration;
import com.brilera.isp.utils.CommonUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeListView;
import com.handmark.pulltorefresh.library.swipe.SwipeMenu;
import com.handmark.pulltorefresh.library.swipe.SwipeMenuAdapter;
import com.handmark.pulltorefresh.library.swipe.SwipeMenuCreator;
import com.handmark.pulltorefresh.library.swipe.SwipeMenuItem;
import com.handmark.pulltorefresh.library.swipe.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeListActivity extends CommonBaseActivity implements PullToRefreshBase.OnRefreshListener<ExpandableListView>, AdapterView.OnItemClickListener {

	/**
	 * 校园公告
	 */
	public static final int SCHOOL_NOTICE = 100011;

	public static final int GROUP_NOTICE = 100012;
	
	/**
	 * 新增公告
	 */
	public static final int NOTICE_ADD = 1010;

	/**
	 * 编辑公告
	 */
	public static final int NOTICE_EDIT = 1020;

	/**
	 * 新增信息类型
	 */
	public static final int NOTICE_MODEL_ADD = 101;

	/**
	 * 编辑信息类型
	 */
	public static final int NOTICE_MODEL_EDIT = 102;

	/**
	 * UI
	 */
	private PullToRefreshSwipeListView mPullToRefreshSwipeListView;
	private SwipeMenuListView mSwipeListView;

	/**
	 * 1-based number of the page requested last. Pull-up raises it before the request, and a
	 * failed request lowers it again if it is above 1.
	 */
	private int pageIndex = 1;
	private int pageSize = 15;

	/**
	 * Total notice count reported by the server. It stays 0 until the first response arrives, so a
	 * pull-up before then stops at once.
	 */
	private int mTotalCount;

	private NoticeAdapter mAdapter;
	private SwipeMenuAdapter mSwipeMenuAdapter;
	private List<NoticeListResponseEntity.ModelEntity.NoticesEntity> mNoticeInfo;
	/**
	 * One flag per entry of mNoticeInfo, at the same index. It is handed to the list together with
	 * the adapter and rebuilt by refreshSwipeStatuList whenever the notices change.
	 */
	private List<Boolean> mIsSwipes;
	/**
	 * Read from the "isAddAdmin" extra. The add button appears only when this is true.
	 */
	private boolean isAdmin;// 是否有权限
	
	private String mGroupID;
	private String mGroupName;

	/**
	 * Should hold SCHOOL_NOTICE or GROUP_NOTICE from the intent. getNotice loads nothing for any
	 * other value.
	 */
	private int mNoticeType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isShowTopActionBar(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		// This is the default title. getNotice replaces it with the group title when the type is
		// GROUP_NOTICE.
		setActionBarTitle("校园公告");
		intentData();
		if (isAdmin) {
			setRightBtn("添加");
		}

		mPullToRefreshSwipeListView = (PullToRefreshSwipeListView) findViewById(R.id.notice_list);
		// Mode.BOTH turns on both pull-down (reload page one) and pull-up (load the next page),
		// which onRefreshListener2 handles.
		mPullToRefreshSwipeListView.setMode(PullToRefreshBase.Mode.BOTH);

		if (mPullToRefreshSwipeListView != null) {
			mPullToRefreshSwipeListView.getLoadingLayoutProxy().setLoadingDrawable(null);
			mPullToRefreshSwipeListView.getLoadingLayoutProxy().setPullLabel("松开以刷新");
			mPullToRefreshSwipeListView.getLoadingLayoutProxy().setRefreshingLabel("正在加载...");
			mPullToRefreshSwipeListView.getLoadingLayoutProxy().setReleaseLabel("松开以刷新");
		}

		mSwipeListView = mPullToRefreshSwipeListView.getRefreshableView();

		mPullToRefreshSwipeListView.setOnRefreshListener(onRefreshListener2);
		addSearchBar();

		mNoticeInfo = new ArrayList<NoticeListResponseEntity.ModelEntity.NoticesEntity>();
		mIsSwipes = new ArrayList<Boolean>();
		mAdapter = new NoticeAdapter(mContext, mNoticeInfo);
		mSwipeMenuAdapter = new SwipeMenuAdapter(mContext, mAdapter);
		mSwipeListView.setAdapter(mSwipeMenuAdapter, mIsSwipes);
		mSwipeListView.setOnItemClickListener(this);


		// Every row's menu gets exactly one item, the delete item, so it sits at index 0 in the
		// click listener below.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				menu.addMenuItem(getSwipeMenuItemDel());
			}
		};
		mSwipeListView.setMenuCreator(creator);

		mSwipeListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				Log.d("DEBUG", position + "------------" + index);
				// The notice is captured when the menu is tapped, so a reload before the dialog is
				// confirmed does not change the target.
				final NoticeListResponseEntity.ModelEntity.NoticesEntity notice = mNoticeInfo.get(position);
				// Index 0 is the delete item, the only item the creator adds.
				switch (index) {
				case 0:
					// 删除操作
					AlertDialog.Builder builder = new AlertDialog.Builder(NoticeListActivity.this);
					builder.setTitle("公告删除警告！！");
					builder.setMessage("是否确定删除这条公告，删除后将无法恢复？？");

					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							requestDeleteNotice(notice);
						}
					});

					builder.setNegativeButton("取消", null);
					builder.create().show();

					break;
				default:
					break;
				}

				return true;
			}
		});

		// First load, using page 1.
		getNotice();
	}
	
	/**
	 * All extras arrive as strings. noticeType must be a decimal string because Integer.parseInt
	 * throws on a missing or non-numeric value. A missing isAddAdmin parses to false.
	 */
	private void intentData()
	{
		mGroupID=getIntent().getStringExtra("groupID");
		String noticeType=getIntent().getStringExtra("noticeType");
		mNoticeType=Integer.parseInt(noticeType);
		mGroupName=getIntent().getStringExtra("groupName");
		isAdmin=Boolean.parseBoolean(getIntent().getStringExtra("isAddAdmin"));
	}
	
	private void getNotice()
	{
		// Sets the title and sends the request for the current pageIndex. Nothing is sent for a
		// group type without a group id, or for any other type.
		if(mNoticeType==SCHOOL_NOTICE)
		{
			setActionBarTitle("校园公告");
			requestNoticeList();
		}
		else if(mNoticeType==GROUP_NOTICE)
		{
			setActionBarTitle("群通知");
			if(mGroupID!=null)
			{
				requestGroupNoticeList();
			}
		}	
	}

	private void editNotice(int position) {

	}

	private void requestDeleteNotice(final NoticeListResponseEntity.ModelEntity.NoticesEntity noticeInfo) {

		// The row with the deleted notice's id is removed on success, so rows shifted or reloaded in
		// the meantime do not cause the wrong row to be dropped.
		NoticeHttpManager.getInstance(mContext).delNotice(noticeInfo.getNId(), new BaseActivity.AbsNetworkLoadedListener<CommonResponseEntity>() {
			@Override
			protected void onNetWorkRequestSuccess(CommonResponseEntity response) {
				super.onNetWorkRequestSuccess(response);
				showButtomToast("删除公告成功");
				// mIsSwipes is rebuilt so it stays index-aligned with mNoticeInfo.
				for (int i = mNoticeInfo.size() - 1; i >= 0; i--) {
					if (mNoticeInfo.get(i).getNId() == noticeInfo.getNId()) {
						mNoticeInfo.remove(i);
					}
				}
				refreshSwipeStatuList(mNoticeInfo);
				mAdapter.notifyDataSetChanged();
			}
		});

	}

	private SwipeMenuItem getSwipeMenuItemDel() {

		SwipeMenuItem deleteItem = new SwipeMenuItem(mContext);
		// The width is 80 dp converted to pixels for the current screen density.
		deleteItem.setBackground(getResources().getDrawable(R.drawable.del_text_color));
		deleteItem.setWidth(CommonUtils.dp2px(mContext, 80));
		deleteItem.setTitleColor(Color.WHITE);
		deleteItem.setTitle("删除");
		deleteItem.setTitleSize(18);

		return deleteItem;
	}

	private SwipeMenuItem getSwipeMenuItemEdit() {
		SwipeMenuItem editItem = new SwipeMenuItem(mContext);
		editItem.setBackground(getResources().getDrawable(R.drawable.edit_text_color));
		editItem.setWidth(CommonUtils.dp2px(mContext, 80));
		editItem.setTitle("编辑");
		editItem.setTitleSize(18);
		editItem.setTitleColor(Color.WHITE);

		return editItem;
	}

	/**
	 * Requests page pageIndex of mGroupID's notices and passes a successful result to
	 * handNoticeResponse. On a fail or an error the page counter steps back so the next pull-up
	 * asks for the same page again. For example, pull-up moves it from 2 to 3, and a failure
	 * returns it to 2.
	 */
	private void requestGroupNoticeList() {
		
		NoticeHttpManager.getInstance(mContext).getGroupNoticeList(mGroupID, null, pageIndex, pageSize,
				new BaseActivity.AbsNetworkLoadedListener<NoticeListResponseEntity>() {
					@Override
					protected void onNetWorkRequestSuccess(NoticeListResponseEntity response) {
						super.onNetWorkRequestSuccess(response);
						handNoticeResponse(response);
						mPullToRefreshSwipeListView.onRefreshComplete();
					}

					@Override
					protected void onNetWorkRequestFail(int errorCode, String errorMsg) {
						super.onNetWorkRequestFail(errorCode, errorMsg);
						if (pageIndex > 1) {
							pageIndex--;
						}
						mPullToRefreshSwipeListView.onRefreshComplete();
					}

					@Override
					protected void onNetWorkRequestError(VolleyError volleyError) {
						super.onNetWorkRequestError(volleyError);
						if (pageIndex > 1) {
							pageIndex--;
						}
						mPullToRefreshSwipeListView.onRefreshComplete();
					}
				});
	}

	/**
	 * Same flow as requestGroupNoticeList, but for school notices and with no group id.
	 */
	private void requestNoticeList() {
		NoticeHttpManager.getInstance(mContext).getSchoolNoticeList(null, pageIndex, pageSize, new BaseActivity.AbsNetworkLoadedListener<NoticeListResponseEntity>() {
			@Override
			protected void onNetWorkRequestSuccess(NoticeListResponseEntity response) {
				super.onNetWorkRequestSuccess(response);
				handNoticeResponse(response);
				mPullToRefreshSwipeListView.onRefreshComplete();
			}

			@Override
			protected void onNetWorkRequestFail(int errorCode, String errorMsg) {
				super.onNetWorkRequestFail(errorCode, errorMsg);
				if (pageIndex > 1) {
					pageIndex--;
				}
				mPullToRefreshSwipeListView.onRefreshComplete();
			}

			@Override
			protected void onNetWorkRequestError(VolleyError volleyError) {
				super.onNetWorkRequestError(volleyError);
				if (pageIndex > 1) {
					pageIndex--;
				}
				mPullToRefreshSwipeListView.onRefreshComplete();
			}
		});
	}

	private void handNoticeResponse(JSONObject response) throws JSONException {

	}

	/**
	 * A pageIndex of 1 means a fresh load, so old rows and flags are dropped before the page is
	 * added. Later pages are appended. mTotalCount is refreshed from every response and drives the
	 * end-of-list check on pull-up.
	 */
	private void handNoticeResponse(NoticeListResponseEntity response) {

		if (pageIndex == 1) {
			mNoticeInfo.clear();
			mIsSwipes.clear();
		}
		mTotalCount = response.getModel().getCount();

		mNoticeInfo.addAll(response.getModel().getNotices());
		refreshSwipeStatuList(mNoticeInfo);

		mAdapter.notifyDataSetChanged();
		mPullToRefreshSwipeListView.onRefreshComplete();
	}

	/**
	 * Refills mIsSwipes with one flag per notice. Every flag is true when the login's relType is
	 * 2. Otherwise a flag is true only when the notice's creator equals getUserId_2(). For
	 * example, relType 1 with creators [7, 9] and user 7 gives [true, false].
	 */
	private void refreshSwipeStatuList(List<NoticeListResponseEntity.ModelEntity.NoticesEntity> noticeList) {

		// 按完整列表重建，保持与公告列表一一对应
		mIsSwipes.clear();
		for (int i = 0; i < noticeList.size(); i++) {
			NoticeListResponseEntity.ModelEntity.NoticesEntity noticeInfo = mNoticeInfo.get(i);
			if (RRTApplication.getInstance().getLoginInfo().getRelType() == 2) {
				mIsSwipes.add(true);
			} else if (noticeInfo.getCreator() == RRTApplication.getInstance().getUserId_2()) {
				mIsSwipes.add(true);
			} else {
				mIsSwipes.add(false);
			}
		}
	}

	/**
	 * 下拉刷新和上来加载
	 */
	PullToRefreshBase.OnRefreshListener2<SwipeMenuListView> onRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
			// Resetting to page 1 makes handNoticeResponse clear the list before it adds results.
			pageIndex = 1;
			getNotice();

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
			// 防止多次加载同一页面
			if (pageIndex * pageSize >= mTotalCount) {
				mPullToRefreshSwipeListView.onRefreshComplete();
				showButtomToast("已加载到最后一页");
			} else {
				pageIndex++;
				getNotice();
			}
		}

	};

	@Override
	protected int layoutId() {
		return R.layout.layout_my_notice;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
	}

	/**
	 * 列表点击事件(除过搜索悬浮框)
	 * <p>
	 * id和NoticeInfo列表的值是一致
	 * </p>
	 * 
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The search bar is a ListView header view, and ListView reports id -1 for header rows, so
		// taps on it are skipped. For other rows, id indexes mNoticeInfo, and the page URL is
		// built from the login token and that notice's id.
		if (id != -1) {
			String url = String.format("%s/jump.action?ticket=%s&intoMyCenterUrl=%s/zz/notice/%s.html", BuildConfiguration.H5_PASSPORT_URL, RRTApplication
					.getInstance().getToken(), BuildConfiguration.H5_MAIN_URL, mNoticeInfo.get((int) id).getNId());
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("baseUrl", url);
			UIHelper.switchPage(this, 6, hashMap, true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any child returning RESULT_OK, whatever the request code, reloads the list from page 1.
		if (resultCode == RESULT_OK) {
			// 重新拉取数据
			pageIndex = 1;
			getNotice();
		}
	}

	@Override
	protected void onActionBarBackClick() {
		// Reports RESULT_OK to the caller before closing, so the caller can refresh on its side.
		setResult(RESULT_OK);
		super.onActionBarBackClick();
	}

	@Override
	protected View getLoadingTargetView() {
		return null;
	}

	@Override
	public void onClick(View v) {
		// Opens the search page with a tag that names which notices to search. For group notices
		// it also passes the group id.
		if (v.getId() == R.id.rel_search) {
			Map<String, Object> mapParam = new HashMap<String, Object>();
			if(mNoticeType==GROUP_NOTICE)
			{
				mapParam.put("groupID", mGroupID);
				mapParam.put("SearchTag", "group_notice");
			}
			else
			{
				mapParam.put("SearchTag", "my_notice");
			}
			UIHelper.switchPage(this, 20, mapParam);
		}
	}

	@Override
	protected void onRightActionButtonClick() {
		super.onRightActionButtonClick();
		startAddActivity(NOTICE_MODEL_ADD);
	}

	/**
	 * Passes the type to NoticeAddActivity and, for group notices, the group id and name as well.
	 * It starts with NOTICE_ADD, so the result comes back through onActivityResult.
	 */
	private void startAddActivity(int model) {
		Bundle bundle = new Bundle();
		if(mNoticeType==GROUP_NOTICE)
		{
			bundle.putInt("noticeType", GROUP_NOTICE);
			bundle.putString("groupID", mGroupID);
			bundle.putString("groupName", mGroupName);
		}
		else
		{
			bundle.putInt("noticeType", SCHOOL_NOTICE);
		}
		
		bundle.putInt("model", NOTICE_MODEL_ADD);
		Intent intent = new Intent(this, NoticeAddActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, NOTICE_ADD);
	}

	/**
	 * 添加搜索栏
	 */
	private void addSearchBar() {
		// Adds the search bar as a list header so it scrolls with the rows. Taps on its rel_search
		// child go to onClick.
		View viewSearch = LayoutInflater.from(mContext).inflate(R.layout.common_search_bar, null);
		mSwipeListView.addHeaderView(viewSearch);
		viewSearch.requestFocus();
		viewSearch.findViewById(R.id.rel_search).setOnClickListener(this);
	}

}
