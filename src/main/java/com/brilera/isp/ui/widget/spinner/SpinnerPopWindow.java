/*
 * A PopupWindow holding a ListView. setAdatper puts rows in the list, and a tap on a row closes
 * the window before the item listener gets its position. The window sizes itself to its content
 * and takes focus.
 */
package com.brilera.isp.ui.widget.spinner;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.brilera.isp.R;

/**
 * 下拉选择框弹出的列表, 点中一项后关闭并回调IOnItemSelectListener
 */
public class SpinnerPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {

    private Context mContext;
    private ListView mListView;
    private AbstractSpinnerAdapter mAdapter;
    private AbstractSpinnerAdapter.IOnItemSelectListener mItemSelectListener;

    public SpinnerPopWindow(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public void setItemListener(AbstractSpinnerAdapter.IOnItemSelectListener listener) {
        mItemSelectListener = listener;
    }

    /**
     * Must be called before the window is shown, or the list has no rows.
     */
    public void setAdatper(AbstractSpinnerAdapter adapter) {
        mAdapter = adapter;
        mListView.setAdapter(mAdapter);
    }

    private void init() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.spiner_window_layout, null);
        setContentView(view);
        setWidth(LayoutParams.WRAP_CONTENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        // A focusable popup takes key and touch focus while shown, so the back key and outside
        // touches go to the popup.
        setFocusable(true);
        // A background drawable, here fully transparent, is what PopupWindow needs to dismiss on
        // outside touch or the back key.
        setBackgroundDrawable(new ColorDrawable(0x00000000));

        mListView = (ListView) view.findViewById(R.id.listview);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int pos, long arg3) {
        // The window is closed before the callback, so the listener can safely open another popup.
        dismiss();
        if (mItemSelectListener != null) {
            mItemSelectListener.onItemClick(pos);
        }
    }
}
