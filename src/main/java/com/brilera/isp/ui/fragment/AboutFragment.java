/*
 * Shows the about screen: the header gets its title, the back button finishes the hosting
 * activity, and a version line is built from a string resource.
 */
package com.brilera.isp.ui.fragment;

import android.os.Bundle;
import android.view.View;

import com.brilera.core.BaseFragment;
import com.brilera.isp.R;
import com.brilera.knowyou.uiquery.CocoQuery;

/**
 * 关于我们
 */
public class AboutFragment extends BaseFragment {

	@Override
	public int layoutId() {
		return R.layout.layout_about;
	}

	@Override
	protected void setupUI(View view, Bundle savedInstanceState)
			throws Exception {
		q.id(R.id.header).text(R.string.more_about);
		q.id(R.id.btn_back).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		CocoQuery mCocoQuery = q.id(R.id.vertext);
		// The version resource is shown as is, with a leading "V", so a value of 1.2 appears as
		// V1.2.
		mCocoQuery.text("V" + getString(R.string.isp_version));
	}

}
