/*
 * Plain stand-in for ParallaxPager's OnViewCreatedListener (com.prolificinteractive:parallaxpager, not served):
 * the listener type ParallaxContextWrapper takes.
 */
package com.prolificinteractive.parallaxpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public interface OnViewCreatedListener {

    View onViewCreated(View view, Context context, AttributeSet attrs);
}
