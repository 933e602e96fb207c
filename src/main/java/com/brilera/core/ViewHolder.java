/*
 * Holds a list row's root view and helpers that look up child views inside that root; position and
 * parent are public fields for callers to fill.
 */
package com.brilera.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilera.knowyou.uiquery.CocoQuery;

/**
 * SimpleListAdapter 的列表项：持有该项的根视图，子类在字段初始化时用 view/imageView/textView 取子视图
 */
public class ViewHolder {
    public View contentView;
    public int position;
    public ViewGroup parent;
    protected CocoQuery q;

    public ViewHolder(CocoQuery q, View view) {
        this.q = q;
        this.contentView = view;
    }

    /**
     * Searches only under contentView; imageView and textView cast the result and throw
     * ClassCastException if the id names another view type.
     */
    protected View view(int id) {
        return contentView.findViewById(id);
    }

    protected ImageView imageView(int id) {
        return (ImageView) view(id);
    }

    protected TextView textView(int id) {
        return (TextView) view(id);
    }

    protected void gone(View view) {
        view.setVisibility(View.GONE);
    }
}
