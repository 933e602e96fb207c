/*
 * Plain stand-in for ParallaxPager's ParallaxContextWrapper (com.prolificinteractive:parallaxpager, not served).
 * It wraps the activity's base context only: it does not replace the layout inflater, so views are inflated
 * as usual, the listeners are not called and no parallax tags (R.id.parallax_view_tag) are set.
 */
package com.prolificinteractive.parallaxpager;

import android.content.Context;
import android.content.ContextWrapper;

public class ParallaxContextWrapper extends ContextWrapper {

    public ParallaxContextWrapper(Context base, OnViewCreatedListener... listeners) {
        super(base);
    }
}
