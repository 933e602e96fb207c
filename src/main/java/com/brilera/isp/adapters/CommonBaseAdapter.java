/*
 * Base adapter over a List held by reference: count, item and id come straight from that list, so
 * subclasses only inflate and bind rows, and changes to the list show after a notify.
 */
package com.brilera.isp.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类: 数据放在mList中,子类只需实现getView
 */
public abstract class CommonBaseAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mList;

    public CommonBaseAdapter(Context mContext, List<T> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids do not stay attached to an item when the list is
        // reordered.
        return position;
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);
}
