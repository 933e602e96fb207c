package com.handmark.pulltorefresh.library.swipe;

/**
 * Fills the menu that a row of a {@link SwipeMenuListView} shows when swiped open.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
