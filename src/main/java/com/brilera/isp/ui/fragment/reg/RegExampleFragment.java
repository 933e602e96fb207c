/*
 * Shows the ID card sample screen, with a header title and a back button that finishes the host
 * activity.
 */
package com.brilera.isp.ui.fragment.reg;

import android.os.Bundle;
import android.view.View;

import com.brilera.core.BaseFragment;
import com.brilera.isp.R;
import com.brilera.knowyou.uiquery.CocoQuery;

/**
 * 身份证样例展示界面
 */
public class RegExampleFragment extends BaseFragment {

    @Override
    public int layoutId() {
        return R.layout.layout_regexample;
    }

    @Override
    protected void setupUI(View view, Bundle savedInstanceState) throws Exception {
        


        // 设置标题
		q.id(R.id.header).text("身份证样例");
		q.id(R.id.btn_back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing the activity closes this screen and returns to whatever screen started
				// it.
				RegExampleFragment.this.getActivity().finish();
			}
		});
		
	}
}
