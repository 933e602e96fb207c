package com.handmark.pulltorefresh.library.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * A ListView whose rows slide left under a horizontal swipe to show a menu of buttons built by its
 * {@link SwipeMenuCreator}. Releasing past half the menu width leaves it open; a touch anywhere else
 * closes it. {@link #setAdapter(ListAdapter, List)} takes one flag per row of the adapter: only rows
 * whose flag is true can be swiped.
 */
public class SwipeMenuListView extends ListView {

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private List<Boolean> mSwipes;

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private int mDownOffset;
    private SwipeMenuAdapter.MenuRow mTouchRow;
    private SwipeMenuAdapter.MenuRow mOpenRow;
    private boolean mSwiping;
    private boolean mClosing;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Sets the adapter; every row can be swiped.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        SwipeMenuAdapter menuAdapter = adapter instanceof SwipeMenuAdapter
                ? (SwipeMenuAdapter) adapter : new SwipeMenuAdapter(getContext(), adapter);
        menuAdapter.mListView = this;
        mOpenRow = null;
        super.setAdapter(menuAdapter);
    }

    /**
     * Sets the adapter with the swipe-enabled flags of its rows. The list is kept, not copied: the
     * caller changes it in place as its rows change.
     */
    public void setAdapter(ListAdapter adapter, List<Boolean> swipes) {
        mSwipes = swipes;
        setAdapter(adapter);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    SwipeMenuCreator getMenuCreator() {
        return mMenuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        mOnMenuItemClickListener = onMenuItemClickListener;
    }

    OnMenuItemClickListener getOnMenuItemClickListener() {
        return mOnMenuItemClickListener;
    }

    private boolean isSwipeEnabled(int position) {
        return mSwipes == null || position >= mSwipes.size() || mSwipes.get(position);
    }

    private SwipeMenuAdapter.MenuRow findRow(float x, float y) {
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof SwipeMenuAdapter.MenuRow ? (SwipeMenuAdapter.MenuRow) child : null;
    }

    private boolean startsSwipe(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        return mTouchRow != null && mTouchRow.getMenuWidth() > 0
                && isSwipeEnabled(mTouchRow.getPosition())
                && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = ev.getX();
            mDownY = ev.getY();
            mSwiping = false;
            mClosing = false;
            mTouchRow = findRow(mDownX, mDownY);
            mDownOffset = mTouchRow == null ? 0 : mTouchRow.getOffset();
            if (mOpenRow != null && mOpenRow.isOpen()) {
                boolean onOpenMenu = mOpenRow == mTouchRow
                        && mDownX >= mOpenRow.getWidth() - mOpenRow.getOffset();
                if (!onOpenMenu) {
                    // A touch outside the open menu only closes it.
                    mOpenRow.smoothClose();
                    mOpenRow = null;
                    mClosing = true;
                    return true;
                }
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (startsSwipe(ev)) {
                mSwiping = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
            break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (mClosing) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mClosing = false;
            }
            return true;
        }
        if (action == MotionEvent.ACTION_MOVE && !mSwiping && startsSwipe(ev)) {
            mSwiping = true;
            getParent().requestDisallowInterceptTouchEvent(true);
            // The list stops its own press and scroll handling for this gesture.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (!mSwiping) {
            return super.onTouchEvent(ev);
        }
        switch (action) {
        case MotionEvent.ACTION_MOVE:
            mTouchRow.setOffset(mDownOffset + (int) (mDownX - ev.getX()));
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mSwiping = false;
            if (mTouchRow.getOffset() > mTouchRow.getMenuWidth() / 2) {
                mTouchRow.smoothOpen();
                mOpenRow = mTouchRow;
            } else {
                mTouchRow.smoothClose();
                mOpenRow = null;
            }
            break;
        }
        return true;
    }

    public interface OnMenuItemClickListener {
        /**
         * @param position the row's position in the adapter given to setAdapter
         * @param menu the row's menu
         * @param index the index of the clicked item in the menu
         * @return true if handled; false closes the menu
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }
}
