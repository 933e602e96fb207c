/*
 * Forwards every ListAdapter query to the wrapped adapter except getView. getView places the
 * wrapped item view in a reusable MenuRow and attaches a menu built by the list's creator. A row
 * moves by one offset, from 0 (closed) to its menu width (open), set directly or animated with a
 * Scroller; layout and drawing both read it. Each getView rebinds the row closed, and menu clicks
 * return through onMenuItemClick to the list's listener.
 */
package com.handmark.pulltorefresh.library.swipe;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * Wraps a list adapter so that each of its rows sits in a {@link MenuRow}: the item's own view, with
 * the row's {@link SwipeMenu} hidden to its right. {@link SwipeMenuListView} slides the item left to
 * show the menu.
 */
public class SwipeMenuAdapter implements WrapperListAdapter {

    private final Context mContext;
    private final ListAdapter mAdapter;
    /**
     * Null until assigned from outside; while it is null, rows get an empty menu and clicks reach
     * no listener.
     */
    SwipeMenuListView mListView;

    public SwipeMenuAdapter(Context context, ListAdapter adapter) {
        mContext = context;
        mAdapter = adapter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuRow row;
        if (convertView instanceof MenuRow) {
            row = (MenuRow) convertView;
            View oldContent = row.getContentView();
            // The old content is passed as convertView, so the wrapped adapter recycles its own
            // view; it is swapped only if the adapter returns a different one.
            View content = mAdapter.getView(position, oldContent, row);
            if (content != oldContent) {
                row.setContentView(content);
            }
        } else {
            row = new MenuRow(mContext);
            row.setContentView(mAdapter.getView(position, null, row));
        }
        // A menu is rebuilt only when the row has none yet or the creator instance changed, so
        // recycled rows keep their existing item views.
        SwipeMenuCreator creator = mListView == null ? null : mListView.getMenuCreator();
        if (!row.hasMenuFrom(creator)) {
            SwipeMenu menu = new SwipeMenu(mContext);
            if (creator != null) {
                creator.create(menu);
            }
            row.setMenu(menu, creator);
        }
        // bind has to come after setMenu, because it resets the offset, which is clamped to the
        // menu width.
        row.bind(position);
        return row;
    }

    void onMenuItemClick(MenuRow row, int index) {
        boolean handled = false;
        if (mListView != null && mListView.getOnMenuItemClickListener() != null) {
            // The position reported is the one from the row's last bind.
            handled = mListView.getOnMenuItemClickListener().onMenuItemClick(row.getPosition(),
                    row.getMenu(), index);
        }
        // false closes the menu; true leaves it open until the rows are bound again.
        if (!handled) {
            row.smoothClose();
        }
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return mAdapter;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return mAdapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return mAdapter.isEnabled(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mAdapter.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        return mAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return mAdapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return mAdapter.hasStableIds();
    }

    @Override
    public int getItemViewType(int position) {
        // Passing view types through makes the list recycle rows by the wrapped adapter's type, so
        // the content handed back in getView is of the type that adapter expects.
        return mAdapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return mAdapter.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return mAdapter.isEmpty();
    }

    /**
     * One list row: the item's view, and the menu laid out just past its right edge. The offset
     * (0 = closed, menu width = open) moves both to the left.
     */
    class MenuRow extends ViewGroup {

        private View mContentView;
        private LinearLayout mMenuView;
        private SwipeMenu mMenu;
        private SwipeMenuCreator mCreator;
        /**
         * Kept apart from mCreator because null is a valid creator: it yields an empty menu that
         * must still count as set.
         */
        private boolean mHasMenu;
        private int mPosition;
        /**
         * Pixels the row is shifted left, kept between 0 and the menu width.
         */
        private int mOffset;
        private final Scroller mScroller;

        MenuRow(Context context) {
            super(context);
            mScroller = new Scroller(context);
            mMenuView = new LinearLayout(context);
            mMenuView.setOrientation(LinearLayout.HORIZONTAL);
            // Added once here; setContentView inserts the content at index 0, so the menu stays
            // the last child.
            addView(mMenuView);
        }

        View getContentView() {
            return mContentView;
        }

        void setContentView(View content) {
            if (mContentView != null) {
                removeView(mContentView);
            }
            mContentView = content;
            LayoutParams params = content.getLayoutParams();
            if (params == null) {
                // Without layout params, the content fills the row's width and wraps its height.
                params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
            addView(content, 0, params);
        }

        boolean hasMenuFrom(SwipeMenuCreator creator) {
            return mHasMenu && mCreator == creator;
        }

        void setMenu(SwipeMenu menu, SwipeMenuCreator creator) {
            mMenu = menu;
            mCreator = creator;
            mHasMenu = true;
            mMenuView.removeAllViews();
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                mMenuView.addView(createItemView(menu.getMenuItems().get(i), i));
            }
        }

        private View createItemView(SwipeMenuItem item, final int index) {
            LinearLayout itemView = new LinearLayout(getContext());
            itemView.setOrientation(LinearLayout.VERTICAL);
            itemView.setGravity(Gravity.CENTER);
            // Each item gets its own fixed width and the full row height; the widths add up to the
            // menu width.
            itemView.setLayoutParams(new LinearLayout.LayoutParams(item.getWidth(),
                    LayoutParams.MATCH_PARENT));
            itemView.setBackgroundDrawable(item.getBackground());
            if (item.getIcon() != null) {
                ImageView icon = new ImageView(getContext());
                icon.setImageDrawable(item.getIcon());
                itemView.addView(icon);
            }
            if (item.getTitle() != null) {
                TextView title = new TextView(getContext());
                title.setText(item.getTitle());
                title.setGravity(Gravity.CENTER);
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                title.setTextColor(item.getTitleColor());
                itemView.addView(title);
            }
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is the item's place in the menu, fixed when the view was created.
                    onMenuItemClick(MenuRow.this, index);
                }
            });
            return itemView;
        }

        SwipeMenu getMenu() {
            return mMenu;
        }

        /**
         * Shows the row closed for the item at this position of the wrapped adapter.
         */
        void bind(int position) {
            mPosition = position;
            // Stopping the scroller first keeps an animation still running on a recycled row from
            // reopening it after the reset.
            mScroller.forceFinished(true);
            setOffset(0);
        }

        int getPosition() {
            return mPosition;
        }

        int getMenuWidth() {
            // Items of 90 and 120 px give 210; this reads mMenu, so setMenu must have run first.
            int width = 0;
            for (SwipeMenuItem item : mMenu.getMenuItems()) {
                width += item.getWidth();
            }
            return width;
        }

        int getOffset() {
            return mOffset;
        }

        boolean isOpen() {
            return mOffset > 0;
        }

        void setOffset(int offset) {
            // After clamping, both children move by the difference: going from 0 to 100 gives
            // delta -100, shifting content and menu 100 px left without a new layout.
            offset = Math.max(0, Math.min(offset, getMenuWidth()));
            int delta = mOffset - offset;
            mOffset = offset;
            if (delta != 0 && mContentView != null) {
                mContentView.offsetLeftAndRight(delta);
                mMenuView.offsetLeftAndRight(delta);
                invalidate();
            }
        }

        void smoothOpen() {
            smoothTo(getMenuWidth());
        }

        void smoothClose() {
            smoothTo(0);
        }

        private void smoothTo(int offset) {
            mScroller.forceFinished(true);
            // Animates from the current offset to the target over 250 ms; x carries the offset and
            // y is unused.
            mScroller.startScroll(mOffset, 0, offset - mOffset, 0, 250);
            invalidate();
        }

        @Override
        public void computeScroll() {
            if (mScroller.computeScrollOffset()) {
                // Each frame applies the Scroller's current value and invalidates again, so frames
                // keep coming until the animation ends.
                setOffset(mScroller.getCurrX());
                invalidate();
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            LayoutParams params = mContentView.getLayoutParams();
            int contentWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            // A fixed content height is honored; MATCH_PARENT or WRAP_CONTENT measures
            // unspecified, so the row is as tall as its content.
            int contentHeightSpec = params.height >= 0
                    ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            mContentView.measure(contentWidthSpec, contentHeightSpec);
            int height = mContentView.getMeasuredHeight();
            // The menu gets exactly its summed width and the content's height, so its items line
            // up with the row.
            mMenuView.measure(MeasureSpec.makeMeasureSpec(getMenuWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            // Layout reapplies the offset, so a later layout pass keeps the row where setOffset
            // put it: width 720 and offset 100 place the content at -100..620 and a 210 px menu at
            // 620..830.
            mContentView.layout(-mOffset, 0, width - mOffset, height);
            mMenuView.layout(width - mOffset, 0, width - mOffset + mMenuView.getMeasuredWidth(),
                    height);
        }
    }
}
