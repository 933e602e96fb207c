/*
 * Shows one fragment whose class name comes from the "fragmentname" extra, and passes the whole
 * Intent extras bundle to it as its arguments.
 */
package com.brilera.isp.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brilera.isp.ISPActivity;
import com.brilera.isp.R;

/**
 * 承载 Fragment 的页面：显示 extra "fragmentname" 指定的 Fragment，Intent 的 extras 作为其参数
 */
public class ContainerActivity extends ISPActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_fragmentcontainer);
		// On recreation the fragment manager restores the fragment itself, so replacing it only
		// when there is no saved state avoids a second instance.
		if (savedInstanceState == null) {
			String fragmentname = getIntent().getStringExtra("fragmentname");
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.frame, Fragment.instantiate(this, fragmentname, getIntent().getExtras()))
					.commit();
		}
	}

}
