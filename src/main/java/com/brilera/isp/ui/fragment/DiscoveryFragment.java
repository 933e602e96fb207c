package com.brilera.isp.ui.fragment;

import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.brilera.isp.R;
import com.brilera.isp.common.UIHelper;

public class DiscoveryFragment extends BaseTabFragment {
	private RelativeLayout layout;

	@Override
	public void onClick(View v) {
		// Logs every click on this fragment's views.
		Log.e("zz", v+"------");
		switch (v.getId()) {
		case R.id.studentIDLayout:
			// 17 is the page id passed to UIHelper.switchPage for the student ID entry.
			UIHelper.switchPage(this, 17, null);
			break;
		}
	}

	@Override
	protected View getLoadingTargetView() {
		return null;
	}

	@Override
	public int layoutId() {
		return R.layout.fragment_discovery;
	}

	@Override
	public void setUpViews() {
		// The base setup must run first so headerTextView is bound before initViews uses it.
		super.setUpViews();
		initViews();
	}

	private void initViews() {
		headerTextView.setText(R.string.main_tab_discover);
		// The layout is looked up in this fragment's own view: the view is not attached to the
		// activity yet when setUpViews runs.
		layout = (RelativeLayout) view.findViewById(
				R.id.studentIDLayout);
		layout.setOnClickListener(this);
	}

}
