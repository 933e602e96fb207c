/*
 * Pager over expression pages; the given page views go unchanged to ViewPagerAdapter, and nothing
 * is added here.
 */
package com.brilera.isp.adapters;

import android.view.View;

import com.brilera.isp.ui.adapter.ViewPagerAdapter;

import java.util.List;

/**
 * 表情翻页: 每页一个表情网格
 */
public class ExpressionPagerAdapter extends ViewPagerAdapter {

    public ExpressionPagerAdapter(List<View> views) {
        super(views);
    }
}
