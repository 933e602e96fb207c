/*
 * Base adapter using the holder pattern. getView asks newView for a holder only when no view is
 * recycled, keeps it as the content view's tag, refreshes its position and parent, then lets
 * fillView bind the row. The list changes through add, append, updateList and refresh, none of
 * which notify. notifyDataChange does notify, and also ends the loading state that keeps isEmpty
 * false.
 */
package com.brilera.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brilera.knowyou.uiquery.CocoQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter to limit boiler plate code
 * 
 */
public abstract class SimpleListAdapter<T> extends BaseAdapter {

    private final LayoutInflater mInflater;

    private List<T> dataList;
    protected CocoQuery q;
    /**
     * Starts true so isEmpty reports false, and an AdapterView keeps its empty view hidden, until
     * notifyDataChange is first called.
     */
    private boolean loading = true;
    protected View.OnClickListener onViewClickInListListener;

    protected Context context;

    public SimpleListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        dataList = new ArrayList<T>();
        q = new CocoQuery(context);
    }

    public SimpleListAdapter(Context context, List<T> dataList) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        // A null list becomes an empty one; any other list is kept, not copied, so later changes
        // made by the caller show in the adapter.
        this.dataList = dataList == null ? new ArrayList<T>(0) : dataList;
        q = new CocoQuery(context);
    }
    
    protected boolean notEmptyView(View v, Object s){
    	if (s == null) {
			v.setVisibility(View.GONE);
			return false;
		} else{
			v.setVisibility(View.VISIBLE);
			return true;
		}
    }
    
    public abstract ViewHolder newView(int position);

    public abstract void fillView(ViewHolder holder, int position,
            ViewGroup root);

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public T getItem(int position) {
        // Callers pass -1 or a non-negative position; -1 and positions at or past the end give
        // null.
        boolean isValidPosition = (position != -1)
                & (position < dataList.size());
        return isValidPosition ? dataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = newView(position);
            // The tag lets a recycled convertView hand back its holder below, so convertView must
            // come from this adapter.
            holder.contentView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Overwritten on every call because a recycled holder still carries the previous row's
        // values.
        holder.position = position;
        holder.parent = parent;
        q.recycle(holder.contentView);
        fillView(holder, position, parent);
        return holder.contentView;
    }

    protected Context getContext() {
        return context;
    }

    /**
     * Inflate layout for list item
     * 
     * @param layout layout resource to use
     * @return view inflated from <code>layout</code>
     */
    public View inflate(int layout) {
        return mInflater.inflate(layout, null);
    }

    protected List<T> getDataList() {
        return dataList;
    }

    public void updateList(List<T> dataList) {
        this.dataList = dataList;
    }

    public void add(List<T> dataList) {
        if (dataList != null) {
            this.dataList.addAll(dataList);
        }
    }
    
    public void add(T obj) {
        if (obj != null) {
            this.dataList.add(obj);
        }
    }
    
    /**
     * Inserts at the front in the given order, so [c, d] with [a, b] becomes [a, b, c, d]; unlike
     * add, a null list is not skipped.
     */
    public void append(List<T> dataList) {
        this.dataList.addAll(0,dataList);
    }
    
    public void append(T obj) {
        this.dataList.add(0, obj);
    }

    public void notifyDataChange() {
        loading = false;
        notifyDataSetChanged();
    }
    
    public boolean contains(T objCmp) {
        return getDataList().contains(objCmp);
    }
    
    public void setListWatch(View.OnClickListener onViewClickInListListener) {
        this.onViewClickInListListener = onViewClickInListListener;
    }
    
    /**
     * Empties the list in place, including a list the caller passed in, without notifying or
     * resetting loading.
     */
    public void refresh() {
        getDataList().clear();
    }
    
    @Override
    public boolean isEmpty() {
        // True only when the list is empty and notifyDataChange has run at least once.
        return (getDataList().size() == 0) & !loading;
    }
    
    public T getLastItem() {
        return dataList.isEmpty() ? null : dataList.get(dataList.size() - 1);
    }
    
    public T getFirstItem() {
        return dataList.isEmpty() ? null : dataList.get(0);
    }
}
