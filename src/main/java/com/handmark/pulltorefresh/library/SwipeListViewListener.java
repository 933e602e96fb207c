package com.handmark.pulltorefresh.library;

/**
 * Receives swipe, click, dismiss and multiple-choice events for list items. As an interface
 * without default methods, every callback must be implemented, even if empty. onChangeSwipeMode is
 * the only one that returns a value, the swipe mode for a position; it is public like the rest,
 * since interface methods always are. If onDismiss receives positions in descending order, as its
 * parameter name says, removing them in array order keeps the remaining indices valid.
 */
public interface SwipeListViewListener {
    /**
     * Called when opening a list item
     *
     * @param position
     *            Item position
     * @param toRight
     *            Whether it goes to right or left
     */
    public void onOpened(int position, boolean toRight);
    /**
     * Called when closing a list item
     *
     * @param position
     *            Item position
     * @param fromRight
     *            Whether it handles right layout or left layout
     */
    public void onClosed(int position, boolean fromRight);
    /**
     * Called when moving a list item
     *
     * @param position
     *            Current position
     * @param x
     *            Current action x
     */
    public void onMove(int position, float x);
    /**
     * Called when starting open a list item
     *
     * @param position
     *            Current position
     * @param action
     *            Current action
     * @param right
     *            Whether open from right or left
     */
    public void onStartOpen(int position, int action, boolean right);
    /**
     * Called when starting close a list item
     *
     * @param position
     *            Current position
     * @param right
     *            Whether closes from right or left
     */
    public void onStartClose(int position, boolean right);
    /**
     * Called when click show front view
     *
     * @param position
     */
    public void onClickFrontView(int position);
    /**
     * Called when click back view
     *
     * @param position
     */
    public void onClickBackView(int position);
    /**
     * Called when dismiss a list item
     *
     * @param reverseSortedPositions
     *            All dismissed positions
     */
    public void onDismiss(int[] reverseSortedPositions);
    /**
     * Called when user makes his choice during multiple choice required by dialog
     */
    public void onChoiceStarted();
    /**
     * Called when ending user selection during multiple choice required
     */
    public void onChoiceEnded();
    /**
     * Called when choosing an item during multiple choice required
     *
     * @param position
     *            Position changed
     * @param selected
     *            If item is selected or not
     */
    public void onChoiceChanged(int position, boolean selected);
    /**
     * Called when closes the first opened item, so any dialog could be showed
     */
    public void onFirstListItem();
    /**
     * Called when closes the last opened item, so any dialog could be showed
     */
    public void onLastListItem();
    /**
     * Returns the swipe mode for the item
     * @param position
     */
    int onChangeSwipeMode(int position);
    /**
     * on List Changed
     */
    public void onListChanged();
}
