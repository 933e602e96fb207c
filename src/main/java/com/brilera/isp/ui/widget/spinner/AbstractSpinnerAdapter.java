/*
 * Base adapter for a dropdown list; every row inflates the same item layout and shows the item's
 * text. refreshData swaps in a new list and a clamped selected position, then redraws. KeyValue
 * items show their value, and other items show their string form. The selected position is marked
 * with the row's selected state, so a state-aware style can highlight it.
 */
package com.brilera.isp.ui.widget.spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilera.isp.R;
import com.brilera.isp.entity.KeyValue;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉选择框的列表适配器, 每行显示一项的文字
 */
public abstract class AbstractSpinnerAdapter<T> extends BaseAdapter {

    /**
     * 下拉列表中一项被选中
     */
    public interface IOnItemSelectListener {
        void onItemClick(int pos);
    }

    private Context mContext;
    private List<T> mObjects = new ArrayList<T>();
    private int mSelectItem = 0;
    private LayoutInflater mInflater;

    public AbstractSpinnerAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void refreshData(List<T> objects, int selIndex) {
        // The list is kept by reference, so the caller's later changes to it show after the next
        // redraw.
        mObjects = objects;
        if (selIndex < 0) {
            selIndex = 0;
        }
        if (selIndex >= mObjects.size()) {
            // An empty list leaves the position at -1, so no row is marked.
            selIndex = mObjects.size() - 1;
        }
        mSelectItem = selIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public T getItem(int pos) {
        return mObjects.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup arg2) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.spiner_item_layout, null);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.textView);
        T item = getItem(pos);
        textView.setText(item instanceof KeyValue ? ((KeyValue) item).getValue() : String.valueOf(item));
        // setSelected drives the selected state that a state-based style uses to highlight this
        // row.
        textView.setSelected(pos == mSelectItem);
        return convertView;
    }
}
