/*
 * Shows two paged, swipe-to-delete lists on one screen, favorited articles and followed topics,
 * and a radio group switches which pull-to-refresh list is visible. initViews gives both lists one
 * shared swipe menu creator, sets their listeners and loads the first favorites page. Topics load
 * only when their tab is chosen while the topic list is empty. Each list keeps its own page index,
 * page size and running total, which pull-up compares to decide whether to request another page;
 * the response handlers clear and restart on page 1 and append otherwise. Tapping a row opens
 * WebActivity for a result, and onActivityResult reloads page 1 of the matching list.
 */
package com.brilera.isp.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import com.android.volley.VolleyError;
import com.brilera.isp.R;
import com.brilera.isp.adapters.ConcernArticleAdapter;
import com.brilera.isp.adapters.FavoriteArticleAdapter;
import com.brilera.isp.entity.CommonResponseEntity;
import com.brilera.isp.entity.GetAttentionTopicListResponseEntity;
import com.brilera.isp.entity.GetMyFaveriteListResponseEntity;
import com.brilera.isp.manager.http.EduNewHttpManager;
import com.brilera.isp.utils.CommonUtils;
import com.brilera.isp.util.Logger;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeListView;
import com.handmark.pulltorefresh.library.swipe.SwipeMenu;
import com.handmark.pulltorefresh.library.swipe.SwipeMenuAdapter;
import com.handmark.pulltorefresh.library.swipe.SwipeMenuCreator;
import com.handmark.pulltorefresh.library.swipe.SwipeMenuItem;
import com.handmark.pulltorefresh.library.swipe.SwipeMenuListView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 我的关注 我的收藏
 */
public class FavoriteTabActivity extends CommonBaseActivity {

    private RadioGroup radioGroup;
    private SwipeMenuListView mConcernListView;
    private SwipeMenuListView mFavoriteListView;
    private PullToRefreshSwipeListView mFavoritePullRefreshListView;
    private PullToRefreshSwipeListView mConcernPullRefreshListView;
    /**
     * Backing data for favoriteArticleAdapter; the same instance is cleared and filled in place,
     * so the adapter built over it keeps seeing the current rows.
     */
    private ArrayList<GetMyFaveriteListResponseEntity.ModelEntity.InfoCollectionsEntity> mFavoriteList;
    private ArrayList<GetAttentionTopicListResponseEntity.ModelEntity.InfoCollectionsEntity>mConcernList;
    /**
     * Per-row flags handed to the favorites list view together with its adapter; one true is
     * appended for each favorite item a response adds.
     */
    private ArrayList<Boolean> mIsFavoriteDeleteList;
    private ArrayList<Boolean> mIsConcernDeleteList;
    /**
     * Built once in initItemMenuCreator and given to both list views, so it must exist before
     * initFavoriteView and initConcernView run.
     */
    private SwipeMenuCreator creator;
    private SwipeMenuAdapter mConcernSwipeMenuAdapter;
    private SwipeMenuAdapter mFavoriteSwipeMenuAdapter;
    private FavoriteArticleAdapter favoriteArticleAdapter;
    private ConcernArticleAdapter concernArticleAdapter;
    /**
     * Keeps the largest total any favorites response has reported and never shrinks; totals of 30
     * then 28 leave it at 30.
     */
    private int favoriteTotalCount;
    private int concernTotalCount;
    /**
     * 1-based page last asked for by pull-up; a page-1 response sets it back to 1.
     */
    private int pageFavoriteIndex = 1;
    private int pageFavoriteSize = 10;
    private int pageCorcernIndex = 1;
    /**
     * Topics come 15 per page and favorites 10; pull-up multiplies the page index by this size to
     * tell whether every row is already loaded.
     */
    private int pageCorcernSize = 15;
    private boolean isNeedLoading;// 从关注的H5页返回后，切换到收藏时需要重新加载收藏
    private final static int TO_FAVORITE_WEB = 1;// 跳转到收藏文章H5页的请求码
    private final static int TO_CONCERN_WEB = 2;// 跳转到关注话题H5页的请求码
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_favorite_tab;
    }

    @Override
    protected void initViews() {
        findViewById(R.id.favoriteHeadLeftBtn).setOnClickListener(this);
        radioGroup = (RadioGroup) findViewById(R.id.farorite_header_radiogroup);
        initItemMenuCreator();
        initFavoriteView();
        initConcernView();
        setRadioGroupListener();
        requestFavoriteArticles(pageFavoriteIndex);
    }
    /**
     * Switching tabs only swaps the visibility of the two pull-to-refresh views; neither list is
     * rebuilt, so loaded rows and page indexes survive a switch.
     */
    private void setRadioGroupListener(){
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                Logger.d("favorite", " radioGroup i = " + checkedId);
                switch (radioGroup.getCheckedRadioButtonId()){
                    case R.id.farorite_radio_btn:
                        mConcernPullRefreshListView.setVisibility(View.GONE);
                        mFavoritePullRefreshListView.setVisibility(View.VISIBLE);
                        // isNeedLoading is set only when returning from a topic page, and it is
                        // cleared right after the reload, so favorites reload once per such
                        // return.
                        if (isNeedLoading) {
                            requestFavoriteArticles(1);
                            isNeedLoading = false;
                        }
                        break;
                    case R.id.concern_radio_btn:
                        // Topics are fetched only while their list is empty: the first visit loads
                        // page 1 and later visits reuse what is loaded. A list emptied by deletes
                        // is also reloaded on the next visit.
                        if (mConcernList != null && mConcernList.size() == 0) {
                            requestCorcernArticles(1);
                        }
                        mFavoritePullRefreshListView.setVisibility(View.GONE);
                        mConcernPullRefreshListView.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
    }

    /**
     * Each row in both lists gets the same single swipe item: 90dp wide, with a red background and
     * a delete icon. The menu-click handlers therefore ignore the item index.
     */
    private void initItemMenuCreator(){ creator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu) {
            SwipeMenuItem deleteItem = new SwipeMenuItem(
                    mContext);
            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                    0x3F, 0x25)));
            deleteItem.setWidth(CommonUtils.dp2px(mContext, 90));
            deleteItem.setIcon(R.drawable.ic_delete);
            menu.addMenuItem(deleteItem);
        }
    };
    }

    /**
     * The topic list wraps ConcernArticleAdapter over mConcernList in a SwipeMenuAdapter. That
     * adapter and the flag list go to the list view inside the pull-to-refresh container.
     */
    private void initConcernView(){
        mConcernList = new ArrayList<GetAttentionTopicListResponseEntity.ModelEntity.InfoCollectionsEntity>();
        mIsConcernDeleteList = new ArrayList<Boolean>();
        concernArticleAdapter = new ConcernArticleAdapter(this,mConcernList);
        mConcernSwipeMenuAdapter = new SwipeMenuAdapter(mContext,concernArticleAdapter);
        mConcernPullRefreshListView = (PullToRefreshSwipeListView) findViewById(R.id.concern_list);
        mConcernListView = mConcernPullRefreshListView.getRefreshableView();
        mConcernListView.setAdapter(mConcernSwipeMenuAdapter,mIsConcernDeleteList);
        mConcernListView.setMenuCreator(creator);
        mConcernListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view,
                                            int position, long id) {
                        Intent intent = new Intent();
                        intent.setClass(FavoriteTabActivity.this,WebActivity.class);
                        intent.putExtra("H5Type", String.valueOf(20001));
                        // The row id, cast to int, is used as the index into mConcernList, so this
                        // relies on the adapter's ids matching list positions.
                        intent.putExtra("baseUrl", mConcernList.get((int) id).getInfoURL());
                        startActivityForResult(intent, TO_CONCERN_WEB);
                    }
                });
        mConcernListView
                .setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(int position, SwipeMenu swipeMenu, int index) {
                        // Only the delete request is sent here; the row leaves the list when the
                        // server's success callback removes it.
                        requestDeleteConcernArticle(position);
                        return true;
                    }
                });

        // BOTH turns on pull-down, which reloads page 1, and pull-up, which asks for the next
        // page.
        mConcernPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mConcernPullRefreshListView.getLoadingLayoutProxy().setPullLabel("加载更多关注话题...");
        mConcernPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("加载更多关注话题...");
        mConcernPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("正在加载更多关注话题...");
        mConcernPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("");
        mConcernPullRefreshListView.getLoadingLayoutProxy().setLoadingDrawable(null);
        mConcernPullRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                        requestCorcernArticles(1);
                        // onRefreshComplete is posted to run after this callback returns; the
                        // request's own callbacks call it again when a response or failure
                        // arrives.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                mConcernPullRefreshListView.onRefreshComplete();
                            }
                        });
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                        // With index 2 and size 15 the product is 30: a total of 30 means nothing
                        // is left, so only the spinner is stopped. A total of 31 moves the index
                        // to 3 and requests page 3.
                        if (pageCorcernIndex * pageCorcernSize >= concernTotalCount) {
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    mConcernPullRefreshListView.onRefreshComplete();
                                }
                            });
                        } else {
                            pageCorcernIndex = pageCorcernIndex + 1;
                            requestCorcernArticles(pageCorcernIndex);

                        }
                    }
                });
    }

    /**
     * Builds the favorites list in the same way as the topic list, with the same shared swipe menu
     * and its own labels, adapter and paging listener.
     */
    private void initFavoriteView(){
        mFavoriteList = new ArrayList<GetMyFaveriteListResponseEntity.ModelEntity.InfoCollectionsEntity>();
        mIsFavoriteDeleteList = new ArrayList<Boolean>();
        mFavoritePullRefreshListView = (PullToRefreshSwipeListView) findViewById(R.id.favorite_list);
        mFavoriteListView = mFavoritePullRefreshListView.getRefreshableView();

            // BOTH gives pull-down a page-1 reload and pull-up the next page.
            mFavoritePullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
            mFavoritePullRefreshListView.getLoadingLayoutProxy().setLoadingDrawable(null);
            mFavoritePullRefreshListView.getLoadingLayoutProxy().setPullLabel("加载更多收藏文章...");
            mFavoritePullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("加载更多收藏文章...");
            mFavoritePullRefreshListView.getLoadingLayoutProxy().setReleaseLabel("正在加载更多收藏文章...");

        favoriteArticleAdapter = new FavoriteArticleAdapter(this,mFavoriteList);
        mFavoriteSwipeMenuAdapter = new SwipeMenuAdapter(mContext,favoriteArticleAdapter);
        mFavoriteListView.setAdapter(mFavoriteSwipeMenuAdapter, mIsFavoriteDeleteList);
        mFavoriteListView.setMenuCreator(creator);
        // A swipe-delete tap asks the server to remove the favorite at that row position.
        mFavoriteListView
                .setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(int position, SwipeMenu swipeMenu, int index) {
                        requestDeleteFavoriteArticle(position);
                        return true;
                    }
                });
        mFavoriteListView
                .setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(int position, SwipeMenu swipeMenu, int index) {
                        requestDeleteFavoriteArticle(position);
                        return true;
                    }
                });
        mFavoriteListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        Intent intent = new Intent(FavoriteTabActivity.this,WebActivity.class);
                        intent.putExtra("H5Type", String.valueOf(20001));
                        // As in the topic list, the row id cast to int indexes mFavoriteList
                        // directly.
                        intent.putExtra("baseUrl", mFavoriteList.get((int) id).getInfoURL());
                        // Only the favorites path adds this extra, so WebActivity can tell a page
                        // opened from favorites from one opened from topics.
                        intent.putExtra("from_favorite",1);//跳转来自我的收藏
                        startActivityForResult(intent,TO_FAVORITE_WEB);
                    }
                });
        mFavoritePullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<SwipeMenuListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                requestFavoriteArticles(1);
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        mFavoritePullRefreshListView.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
                Logger.e("pullup","----------------");
                // With size 10, index 3 and total 25, 30 >= 25, so no request is made and only the
                // refresh spinner is stopped.
                if (pageFavoriteIndex * pageFavoriteSize >= favoriteTotalCount) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            mFavoritePullRefreshListView.onRefreshComplete();
                        }
                    });
                } else {
                    pageFavoriteIndex = pageFavoriteIndex + 1;
                    requestFavoriteArticles(pageFavoriteIndex);
                }
            }
        });
    }


    // 请求收藏文章
    public void requestFavoriteArticles(final int index) {
        // Every request uses the current pageFavoriteSize, and the index is captured so the
        // handler knows whether to replace the list (page 1) or append to it.
        EduNewHttpManager.getInstance().getFavoriteArticles(index, pageFavoriteSize, new AbsNetworkLoadedListener<GetMyFaveriteListResponseEntity>() {
            @Override
            protected void onNetWorkRequestSuccess(GetMyFaveriteListResponseEntity response) {
                // The list is updated before the base listener's success handling and before the
                // refresh spinner is stopped.
                handleFavoriteArticlesResponse(response, index);

                super.onNetWorkRequestSuccess(response);
                mFavoritePullRefreshListView.onRefreshComplete();
            }


            @Override
            protected void onNetWorkRequestFail(int errorCode, String errorMsg) {
                super.onNetWorkRequestFail(errorCode, errorMsg);
                mFavoritePullRefreshListView.onRefreshComplete();
            }

            @Override
            protected void onNetWorkRequestError(VolleyError volleyError) {
                super.onNetWorkRequestError(volleyError);
                mFavoritePullRefreshListView.onRefreshComplete();
            }
        });
    }

    // 删除收藏文章
    private void requestDeleteFavoriteArticle(final int position) {
        // Taking the item now means an out-of-range position throws before any request is sent;
        // the server is told which favorite to delete by its info URL.
        final GetMyFaveriteListResponseEntity.ModelEntity.InfoCollectionsEntity favoriteInfo = mFavoriteList.get(position);
        EduNewHttpManager.getInstance().deleteFavoriteArticleById(
                favoriteInfo.getInfoURL(),
                new AbsNetworkLoadedListener<CommonResponseEntity>() {
                    @Override
                    protected void onNetWorkRequestSuccess(CommonResponseEntity response) {
                        showButtomToast("删除收藏成功");
                        // Removes the object captured when the delete was requested; the delete flag
                        // list is not shortened.
                        mFavoriteList.remove(favoriteInfo);
                        favoriteArticleAdapter.notifyDataSetChanged();
                    }

                    @Override
                    protected void onNetWorkRequestError(VolleyError volleyError) {
                        super.onNetWorkRequestError(volleyError);
                    }

                    @Override
                    protected void onNetWorkRequestFail(int errorCode, String errorMsg) {
                        super.onNetWorkRequestFail(errorCode, errorMsg);
                    }
                });
    }

    private void handleFavoriteArticlesResponse(JSONObject response, int index){
    }

    // 处理收藏数据
    private void handleFavoriteArticlesResponse(GetMyFaveriteListResponseEntity data, int index) {
        // getModel() must not return null here, or this line throws before the list is touched.
        int totalCount = data.getModel().getTotal();
        if (totalCount > favoriteTotalCount) {
            favoriteTotalCount = totalCount;
        }
        // A page-1 response clears the rows and resets the page index; for example, a page-2
        // response keeps the first 10 rows and adds the next ones after them.
        if (index == 1) {
            pageFavoriteIndex = 1;
            mFavoriteList.clear();
        }
        // As in the concern handler, a response without the item collection adds nothing.
        if (data.getModel().getInfoCollections() != null) {
        mFavoriteList.addAll(data.getModel().getInfoCollections());
        for(int i =0;i<data.getModel().getInfoCollections().size();i++){
            mIsFavoriteDeleteList.add(true);
        }
        }
        // Notifying the inner adapter is how the wrapping SwipeMenuAdapter and the list view learn
        // of the new rows.
        favoriteArticleAdapter.notifyDataSetChanged();
    }


    // 获取关注文章
    public void requestCorcernArticles(final int index) {
        // Same request flow as favorites, but with the topic endpoint and pageCorcernSize; the
        // captured index picks replace or append in the handler.
        EduNewHttpManager.getInstance().getConcernArticles(index, pageCorcernSize, new AbsNetworkLoadedListener<GetAttentionTopicListResponseEntity>() {
            @Override
            protected void onNetWorkRequestSuccess(GetAttentionTopicListResponseEntity response) {
                // The list is updated before the spinner is stopped, so the refreshed rows are in
                // place when the header closes.
                handleCorcernArticlesResponse(response, index);
                mConcernPullRefreshListView.onRefreshComplete();
            }
            @Override
            protected void onNetWorkRequestFail(int errorCode, String errorMsg) {
                super.onNetWorkRequestFail(errorCode, errorMsg);
                mConcernPullRefreshListView.onRefreshComplete();
            }

            @Override
            protected void onNetWorkRequestError(VolleyError volleyError) {
                super.onNetWorkRequestError(volleyError);
                mConcernPullRefreshListView.onRefreshComplete();
            }
        });
    }

    // 处理关注数据
    private void handleCorcernArticlesResponse(GetAttentionTopicListResponseEntity data, int index) {

        // Like the favorites total, this only grows; pull-up compares pageCorcernIndex times 15
        // against it.
        int totalCount = data.getModel().getTotal();
        if (totalCount > concernTotalCount) {
            concernTotalCount = totalCount;
        }
        // Only a page-1 response clears the topics; any other page is appended after the rows
        // already shown.
        if (index == 1) {
            pageCorcernIndex = 1;
            mConcernList.clear();
        }
        // A null collection adds nothing; the adapter is still notified. The total
        // and page reset above have already been applied.
        if(data.getModel().getInfoCollections() != null){
            mConcernList.addAll(data.getModel().getInfoCollections());
            for(int i =0;i<data.getModel().getInfoCollections().size();i++){
                mIsConcernDeleteList.add(true);
            }
        }
        concernArticleAdapter.notifyDataSetChanged();

    }

    // 删除关注文章
    private void requestDeleteConcernArticle(final int postion) {
        // Taken by reference before the request, so the success callback removes this same object
        // even if rows have moved meanwhile.
        final GetAttentionTopicListResponseEntity.ModelEntity
                .InfoCollectionsEntity concernArticlesInfo = mConcernList.get(postion);
        // The topic to delete is identified to the server by its info URL.
        EduNewHttpManager.getInstance().deleteConcernArticleById(concernArticlesInfo.getInfoURL(), new AbsNetworkLoadedListener<CommonResponseEntity>() {
            @Override
            protected void onNetWorkRequestSuccess(CommonResponseEntity response) {
                showButtomToast("删除话题成功");
                // On success the object is removed by equality rather than by position, and the
                // adapter is then told to redraw.
                mConcernList.remove(concernArticlesInfo);
                concernArticleAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onNetWorkRequestFail(int errorCode, String errorMsg) {
                super.onNetWorkRequestFail(errorCode, errorMsg);
            }

            @Override
            protected void onNetWorkRequestError(VolleyError volleyError) {
                super.onNetWorkRequestError(volleyError);
            }
        });
    }
    @Override
    public void onClick(View view) {
        // Only the header's left button is handled, and it closes the screen; any other clicked id
        // falls through with no effect.
        switch (view.getId()) {
            case R.id.favoriteHeadLeftBtn:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == TO_FAVORITE_WEB){// 从收藏文章页返回
            // Coming back from a favorite article reloads favorites page 1 straight away, which
            // also resets pageFavoriteIndex when the response arrives.
            requestFavoriteArticles(1);
        }
        if(requestCode == TO_CONCERN_WEB){// 从关注话题页返回
            // Coming back from a topic reloads topics now and marks favorites for a page-1 reload
            // on the next switch to that tab.
            isNeedLoading = true;
            requestCorcernArticles(1);
        }
    }
}
