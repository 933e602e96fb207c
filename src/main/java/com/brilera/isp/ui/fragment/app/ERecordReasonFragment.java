/*
 * Shows the back reason from the identity info held by QueryIdentityController, under a "退回原因"
 * header with a back button that finishes the activity.
 */
package com.brilera.isp.ui.fragment.app;

import android.os.Bundle;
import android.view.View;

import com.brilera.core.BaseFragment;
import com.brilera.isp.R;
import com.brilera.isp.controller.control.QueryIdentityController;

/**
 * 
 * 退回原因
 */
public class ERecordReasonFragment extends BaseFragment {

	@Override
	public int layoutId() {
		return R.layout.layout_erecordreason;
	}

	@Override
	protected void setupUI(View view, Bundle savedInstanceState) throws Exception {

		q.id(R.id.header).text("退回原因");

		q.id(R.id.btn_back).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
		String backreason = QueryIdentityController.getInstance().getIdentityAuthInfo().getBackreason();
		q.id(R.id.text).text(backreason);
	}

}
