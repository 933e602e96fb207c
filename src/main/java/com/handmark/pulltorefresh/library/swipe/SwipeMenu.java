package com.handmark.pulltorefresh.library.swipe;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons that one row shows when it is swiped open, left to right.
 */
public class SwipeMenu {

    private Context mContext;
    /**
     * Items show left to right in the order added. getMenuItems returns this list itself, so
     * changing it changes the menu.
     */
    private List<SwipeMenuItem> mItems;

    public SwipeMenu(Context context) {
        mContext = context;
        mItems = new ArrayList<SwipeMenuItem>();
    }

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }
}
