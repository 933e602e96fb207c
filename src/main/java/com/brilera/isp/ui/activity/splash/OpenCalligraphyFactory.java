/*
 * Implements the parallax pager's view-created callback as a pass-through: each view is returned
 * unchanged.
 */
package com.brilera.isp.ui.activity.splash;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.prolificinteractive.parallaxpager.OnViewCreatedListener;

/**
 * 引导页面视图创建回调：字体库(Calligraphy)未引入，视图原样返回
 */
public class OpenCalligraphyFactory implements OnViewCreatedListener {

	@Override
	public View onViewCreated(View view, Context context, AttributeSet attrs) {
		return view;
	}
}
