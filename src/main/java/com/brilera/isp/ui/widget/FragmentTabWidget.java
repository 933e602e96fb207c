/*
 * A LinearLayout whose orientation both constructors set to horizontal, so child indicator views
 * are laid out in a single row.
 */
package com.brilera.isp.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * FragmentTabHost 的标签栏：横向排列各标签的指示视图
 */
public class FragmentTabWidget extends LinearLayout {

	public FragmentTabWidget(Context context) {
		this(context, null);
	}

	public FragmentTabWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

}
