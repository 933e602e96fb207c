/*
 * Shows one Fragment in the window's content view: its class name is the Intent action and its
 * arguments are the Intent extras.
 */
package com.brilera.core;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * 只承载一个 Fragment 的页面：Intent 的 action 为 Fragment 类名，extras 作为其参数
 */
public class SinglePaneActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation; after recreation the fragment manager restores the fragment, and
        // adding here again would stack a second copy.
        if (savedInstanceState == null) {
            Fragment fragment = Fragment.instantiate(this, getIntent().getAction(), getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment).commit();
        }
    }
}
