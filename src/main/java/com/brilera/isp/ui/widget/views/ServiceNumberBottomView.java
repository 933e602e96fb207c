/*
 * Builds a row of equally weighted text buttons separated by thin dividers, optionally with a
 * popup list of sub-entries under each button. Callers pass labels and a click listener through
 * initBottomViewDataByType for a flat row, or addBottomViewDataByType for buttons with submenus;
 * both rebuild the row from scratch and hide the view when there is nothing to show. Clicks report
 * a button position and a sub-entry position, where -1 means the button itself. One popup is kept
 * at a time in popupWindow, shared between the button and sub-entry handlers.
 */
package com.brilera.isp.ui.widget.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brilera.isp.R;

public class ServiceNumberBottomView extends LinearLayout {

    /**
     * GroupIndex is the button's position in the row; ChildIndex is the popup entry's position, or
     * -1 when the button has no submenu.
     */
    public interface onBottomItemClickLisenter {
        void onItemClick(final int GroupIndex, final int ChildIndex, final View view);
    }

    private PopupWindow popupWindow;
    private onBottomItemClickLisenter mBaseClickListener;

    public ServiceNumberBottomView(Context context) {
        super(context);
        init(context);
    }

    public ServiceNumberBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ServiceNumberBottomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void initBottomViewDataByType(String[] items, onBottomItemClickLisenter lisenter) {
        if ((items == null) || (items.length == 0)) {
            this.setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            this.mBaseClickListener = lisenter;
            initBottomView(items,null);
        }
    }
    
    /**
     * Visibility depends on items, the submenu table, not on menuString; a button whose position
     * is beyond items.length gets no popup and reports -1 directly.
     */
    public void addBottomViewDataByType(String[] menuString, String[][] items, onBottomItemClickLisenter lisenter) {
        removeAllViews();
        if ((items == null) || (items.length == 0)) {
            this.setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            this.mBaseClickListener = lisenter;
            initBottomView(menuString,items);
        }
    }

    private TextView createItemView(String bottomText) {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.weight = 1;
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setLayoutParams(layoutParams);
        view.setTextColor(Color.parseColor("#FFa1a1a1"));
        view.setTextSize(15);
        view.setText(bottomText);
        return view;
    }

    private TextView createSecondItemView(String bottomText) {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
        layoutParams.gravity = Gravity.CENTER;
        // Fifteen pixels above and below give each popup entry vertical spacing inside the list.
        layoutParams.setMargins(0, 15, 0, 15);
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setLayoutParams(layoutParams);
        view.setTextColor(Color.parseColor("#FFa1a1a1"));
        view.setTextSize(15);
        view.setText(bottomText);
        return view;
    }

    private View createLineView() {
        View v = new View(getContext());
        v.setBackgroundColor(getResources().getColor(R.color.line_bg));
        // One pixel wide and full height, drawn between neighbouring buttons.
        LayoutParams layoutParams = new LayoutParams(1, LayoutParams.MATCH_PARENT);
        v.setLayoutParams(layoutParams);
        return v;
    }
    
    private View createHorizontalLineView() {
        View v = new View(getContext());
        v.setBackgroundColor(getResources().getColor(R.color.line_bg));
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,1);
        v.setLayoutParams(layoutParams);
        return v;
    }

    private void initBottomView(final String[] items, final String[][] secondItems) {
        removeAllViews();
        // For n labels this adds n buttons and n-1 dividers, so child positions do not match label
        // positions; each button's own position is captured in index instead.
        for (int i = 0; i < items.length; i++) {
            final View view = createItemView(items[i]);
            final int index = i;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A missing or too-short submenu table falls back to reporting the button
                    // click directly.
                    if (secondItems != null && secondItems.length > index) {
                        showSecondWindow(v, index, secondItems[index]);
                    } else {
                        mBaseClickListener.onItemClick(index, -1, view);
                    }
                }
            });
            addView(view);
            if (i < items.length - 1) {
                addView(createLineView());
            }
        }
    }

    private void showSecondWindow(View view, int index, String[] secondMenu) {
        // Acts as a toggle: a tap while a popup is open only closes it, and the next tap builds a
        // fresh one.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            int heigth = secondMenu.length * 64;
            // The popup is 20 px narrower than its button and shifted 10 px right and down, so a
            // 200 px button gets a 180 px popup with 10 px left clear on each side.
            int width = view.getWidth() - 20;
            View popView = initSecondView(secondMenu, index);
            popupWindow = new PopupWindow(popView, width, LayoutParams.WRAP_CONTENT, true);
            // A background drawable lets the focusable popup be dismissed by touches outside it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.showAsDropDown(view, 10, 10);
        }
    }

    private View initSecondView(final String[] secondMenu, final int index) {
        LinearLayout popView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.edunews_menu_item_layout,
                null);
        for (int i = 0; i < secondMenu.length; i++) {
            View childView = createSecondItemView(secondMenu[i]);
            popView.addView(childView);
            final int secondIndex = i;
            childView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mBaseClickListener != null) {
                        // Reports the pair of positions first and then closes the popup; nothing
                        // happens when no listener is set.
                        mBaseClickListener.onItemClick(index, secondIndex, v);
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                }
            });
            if(i < secondMenu.length - 1){
                popView.addView(createHorizontalLineView());
            }
        }
        return popView;
    }
}
