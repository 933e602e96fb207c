package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.swipe.SwipeMenuListView;

/**
 * Pull-to-refresh around a {@link SwipeMenuListView}.
 */
public class PullToRefreshSwipeListView extends PullToRefreshAdapterViewBase<SwipeMenuListView> {

	public PullToRefreshSwipeListView(Context context) {
		super(context);
	}

	public PullToRefreshSwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		// Final: this wrapper only pulls vertically.
		return Orientation.VERTICAL;
	}

	@Override
	protected SwipeMenuListView createRefreshableView(Context context, AttributeSet attrs) {
		// attrs are passed on, so list attributes set on this view's XML tag also apply to the
		// inner list.
		SwipeMenuListView lv = new SwipeMenuListView(context, attrs);
		// The inner list must not take the id the layout gives this view.
		lv.setId(android.R.id.list);
		return lv;
	}
}
