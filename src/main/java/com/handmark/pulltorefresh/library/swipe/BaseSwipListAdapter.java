/*
 * Base adapter where each row can be swiped unless a subclass overrides getSwipEnableByPosition.
 */
package com.handmark.pulltorefresh.library.swipe;

import android.widget.BaseAdapter;

public abstract class BaseSwipListAdapter extends BaseAdapter {
    public boolean getSwipEnableByPosition(int position) {
        return true;
    }
}
