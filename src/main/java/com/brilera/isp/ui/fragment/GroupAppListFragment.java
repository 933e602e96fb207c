/*
 * Shows a paged list of XML rows fetched from the server for one group, with pull-to-refresh at
 * both ends, and leaves row views, the request path segment and item clicks to subclasses. Every
 * load goes through loader 0: the pull handlers restart it with a bundle whose pullup flag picks
 * the direction, and pendingData builds the URL and runs the request synchronously on the loader.
 * onLoadFinished then reads the bundle back from the loader. A pull-up appends rows and advances
 * pageNum. A pull-down replaces the list only when its first row changed. setupUI must have set
 * url, grid and the adapter before a load completes.
 */
package com.brilera.isp.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.util.XmlDom;
import com.brilera.core.BaseFragment;
import com.brilera.core.CocoBundle;
import com.brilera.core.CocoLoader;
import com.brilera.core.SimpleListAdapter;
import com.brilera.core.SinglePaneActivity;
import com.brilera.core.ThrowableLoader;
import com.brilera.core.ViewHolder;
import com.brilera.isp.ISPApplication;
import com.brilera.isp.R;
import com.brilera.isp.util.ISPDbUtils;
import com.github.kevinsawicki.wishlist.Toaster;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralsarex.uam.jslt.api.util.CommUtil;

import java.util.Date;
import java.util.List;

/**
 * Subclasses supply the request path segment, the row view holder of type T, how a row is filled
 * and what a click does.
 */
public abstract class GroupAppListFragment<T extends ViewHolder> extends
		BaseFragment implements com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2<ListView>, CocoLoader<List<XmlDom>>,
		OnItemClickListener, OnPullEventListener<ListView> {
	protected final String CDATA = "content";
	protected final String URL = "url";
	protected final String RECID = "recid";
	private static final String PULLUP = "pullup";
	private static final String CYKAY = "ENCRYPTION_KEY_PLACEHOLDER";
	private String grid;
	/**
	 * The eight format arguments are, in order: the server base, the subclass segment, the
	 * encrypted jid, the group id, the group type, the page, the last seen recid and the school
	 * id. Each page asks for 8 rows.
	 */
	private static final String strTmp = "%1$s/plugins/appinterface/groupapp/%2$s?param=%3$s&groupid=%4$s&grouptype=%5$s&page=%6$s&rowcount=8&recid=%7$s&schoolno=%8$s&tag=1";
	protected PullToRefreshListView mPullRefreshListView;
	/**
	 * The adapter holds the rows shown. Its last item gives the recid for the next pull-up, and
	 * its first item is compared on pull-down.
	 */
	private GroupAppListFragment<T>.ListAdapter mAdapter;
	private ThrowableLoader<List<XmlDom>> loader;

	private String url;
	/**
	 * This is the time of the last successful load, shown as a relative "last updated" label while
	 * pulling.
	 */
	private long laststamp = new Date().getTime();

	/**
	 * This is the next page a pull-up requests. It starts at 1, goes up by one after each appended
	 * page, and is reset to 2 after a pull-down has reloaded page 1.
	 */
	protected int pageNum = 1;

	/**
	 * The intent opens SinglePaneActivity and carries the class name as its action, so that
	 * activity can tell which screen to show.
	 */
	protected static Intent getIntent(Class clz, Context context, Intent extras) {
		return new Intent(context, SinglePaneActivity.class).putExtras(extras)
				.setAction(clz.getName());
	}

	/**
	 * 根据参数组装url
	 */
	private String buildUrl(Bundle arg) {
		String grtype = String.valueOf(ISPDbUtils.getGroupTypeByGrid(
				getActivity(), grid));
		String url;
		// A missing pullup flag counts as true, so the empty bundle from the first load is treated
		// like a pull-up: page 1, and recid "-1" while the adapter is empty.
		if (!arg.getBoolean(PULLUP, true)) {
			// A pull-down always asks for page 1 with recid "-1", which fetches the newest rows
			// regardless of what is already shown.
			url = String.format(strTmp, this.url, url(),
					CommUtil.encrypt(CYKAY, ISPApplication.getInstance()
							.getJid()), this.grid, grtype, 1, "-1",
					ISPApplication.getInstance().getSchoolId());
			q.v(url);
		} else {
			url = String.format(strTmp, this.url, url(),
					CommUtil.encrypt(CYKAY, ISPApplication.getInstance()
							.getJid()), this.grid, grtype, pageNum,
					getLastRecID(), ISPApplication.getInstance().getSchoolId());
			q.v(url);
		}
		return url;
	}

	/**
	 * XmlDom是否相同
	 */
	protected boolean equalXmlDom(XmlDom a, XmlDom b) {
		// Returning false for a null row means a pull-down result is never dropped as "no update"
		// when either side is missing.
		if (a == null || b == null) {
			return false;
		}
		return a.toString().equals(b.toString());
	}

	/**
	 * 获取异常
	 */
	protected Exception getException(Loader<?> loader) {
		// Only a ThrowableLoader carries a stored exception, so any other loader reports none.
		if (loader instanceof ThrowableLoader)
			return ((ThrowableLoader) loader).clearException();
		else
			return null;
	}

	/**
	 * 获取最后一条数据的recid
	 */
	protected String getLastRecID() {
		if (mAdapter != null && mAdapter.getLastItem() != null) {
			return mAdapter.getLastItem().attr(RECID);
		}
		return "-1";
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The empty bundle makes the first load behave as a pull-up of page 1.
		getLoaderManager().initLoader(0, new Bundle(), this);
	}

	@Override
	public Loader<List<XmlDom>> onCreateLoader(int id, Bundle args) {
		// The loader is kept in a field so pendingData can attach the request bundle to it, and
		// onLoadFinished later reads that bundle back to learn the direction.
		loader = new ThrowableLoader<List<XmlDom>>(getActivity(), null) {
			@Override
			public List<XmlDom> loadData() throws Exception {
				return pendingData(args);
			}
		};
		return loader;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter index is one less than the list position, so position 1 maps to row 0. A
		// null item is ignored.
		int last = position - 1;
		XmlDom item = mAdapter.getItem(last);
		q.v(item);
		if (item != null)
			onListItemClick(item, position, view);
	}

	@Override
	public void onLoaderDone(List<XmlDom> item) {
		mPullRefreshListView.onRefreshComplete();
		laststamp = new Date().getTime();
	}

	@Override
	public void onLoaderReset(Loader<List<XmlDom>> arg0) {

	}

	@Override
	public void onLoadFinished(Loader<List<XmlDom>> loader, List<XmlDom> item) {
		// This guards against a load finishing before setupUI has created the adapter.
		if (mAdapter == null)
			return;

		Exception exception = getException(loader);
		if (exception != null) {
			showError(exception);
			// On error the spinner is stopped here and the timestamp is not updated.
			mPullRefreshListView.onRefreshComplete();
		} else {
			if (item == null || item.isEmpty()) {
				Toaster.showShort(getActivity(), "没有更新");
			} else {
				if (loader instanceof ThrowableLoader) {
					Bundle bundle = ((ThrowableLoader) loader).clearBundle();

					if (bundle == null || bundle.getBoolean(PULLUP, true)) {
						// 上拉刷新
						mAdapter.add(item);
						pageNum++;
					} else if (bundle != null
							&& !bundle.getBoolean(PULLUP, true)) {
						// 判断与上次请求的返回的数据是否相同 ，相同则不替换
						XmlDom first = item.get(0); // 获取第一条数据
						XmlDom adfirst = mAdapter.getItem(0); // 获取第一条数据
						if (equalXmlDom(first, adfirst)) {
							Toaster.showShort(getActivity(), "没有更新");
						} else {
							mAdapter.updateList(item);
							// Page 1 has just been reloaded, so the next pull-up must request page
							// 2.
							pageNum = 2;
						}
					}
				}
			}
			// This runs on success even when there were no rows, so the refresh spinner always
			// stops. On error onLoaderDone is skipped and the error branch stops the spinner.
			mAdapter.notifyDataChange();
			onLoaderDone(item);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getLoaderManager().restartLoader(0,
				new CocoBundle().put(PULLUP, false).getBundle(), this);
	}

	@Override
	public void onPullEvent(PullToRefreshBase<ListView> arg0, State arg1,
			com.handmark.pulltorefresh.library.PullToRefreshBase.Mode arg2) {
		// The label is refreshed on every pull event, so the relative time stays current.
		mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
				getString(R.string.lastupdate)
						+ DateUtils.getRelativeTimeSpanString(laststamp));

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		getLoaderManager().restartLoader(0,
				new CocoBundle().put(PULLUP, true).getBundle(), this);
	}

	@Override
	public int layoutId() {
		return R.layout.layout_grapplist;
	}

	@Override
	public List<XmlDom> pendingData(Bundle arg) throws Exception {
		// The bundle is stored before the request so that onLoadFinished sees which direction this
		// load was for.
		loader.setBundle(arg);
		AjaxCallback<XmlDom> cb = new AjaxCallback<XmlDom>();
		cb.url(buildUrl(arg)).type(XmlDom.class);
		q.sync(cb);
		// Any error text from the request becomes an exception, which the loader hands back
		// through getException.
		if (!TextUtils.isEmpty(cb.getStatus().getError())) {
			throw new Exception(cb.getStatus().getError());
		} else {
			// Only the "row" elements of the response are returned, and null when the response is
			// empty.
			return cb.getResult() != null ? cb.getResult().tags("row") : null;
		}

	}

	@Override
	protected void setupUI(View view, Bundle savedInstanceState)
			throws Exception {
		context.getSharedPreferences("servershare", 0);
		url = ISPApplication.getInstance().getHttpUrl(1);
		// grid must be in the arguments: buildUrl uses it both for the group type lookup and as
		// the groupid parameter.
		grid = getArguments().getString("grid");

		mPullRefreshListView = (PullToRefreshListView) v
				.findViewById(R.id.frag_ptr_list);
		// BOTH enables pull-down, which reloads the newest rows, and pull-up, which loads the next
		// page.
		mPullRefreshListView.setMode(Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(this);
		mPullRefreshListView.setOnPullEventListener(this);
		mPullRefreshListView.setEmptyView(q.id(android.R.id.empty).getView());
		q.id(R.id.emptyText).text("没有消息,请稍后刷新");

		ListView actualListView = mPullRefreshListView.getRefreshableView();
		mAdapter = new ListAdapter(getActivity());
		actualListView.setAdapter(mAdapter);
		actualListView.setOnItemClickListener(this);
		// The (false, true) arguments set this label only on the pull-up loading layout.
		mPullRefreshListView.getLoadingLayoutProxy(false, true)
				.setPullLabel(getText(R.string.pulluptorefresh));
	}

	@Override
	public void showError(Exception e) {
		// The message goes into the empty view's text, so it is seen only while the list has no
		// rows.
		q.id(R.id.emptyText).text("出错了，请稍后重试");
	}

	/**
	 * 子类实现，获取类的url
	 */
	protected abstract String url();

	protected abstract T newView(int position);

	/**
	 * List item点击事件委托给子类实现
	 */
	protected abstract void onListItemClick(final XmlDom element, int position,
			View view);

	/**
	 * 委托给子类，填充view内容
	 */
	protected abstract void fillView(XmlDom element, T holder);

	/**
	 * The adapter passes view creation and filling back to the fragment's abstract methods, and
	 * casts the holder to T.
	 */
	class ListAdapter extends SimpleListAdapter<XmlDom> {

		public ListAdapter(Context context) {
			super(context);

		}

		@Override
		public void fillView(ViewHolder viewHolder, int position, ViewGroup group) {

			GroupAppListFragment.this.fillView(getItem(position),
					(T) viewHolder);
		}

		@Override
		public T newView(int position) {
			return GroupAppListFragment.this.newView(position);
		}
	}


}
