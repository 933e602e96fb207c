/*
 * Completion screen of the reset flow: back asks the hosting ResetPassActivity to switch with
 * changeChecked(3, arguments), and the next button closes the activity.
 */
package com.brilera.isp.ui.fragment.resetpass;

import android.os.Bundle;
import android.view.View;

import com.brilera.core.BaseFragment;
import com.brilera.isp.R;
import com.brilera.isp.ui.activity.ResetPassActivity;

/**
 * 忘记密码——重置完成
 */
public class ResetPass4Fragment extends BaseFragment {

	@Override
	public int layoutId() {
		return R.layout.layout_resetpass4;
	}

	@Override
	protected void setupUI(View rootView, Bundle savedInstanceState)
			throws Exception {
		q.id(R.id.header).text(R.string.resetpass_title);
		q.id(R.id.btn_back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() instanceof ResetPassActivity) {
					Bundle bundle = getArguments();
					((ResetPassActivity) getActivity()).changeChecked(3, bundle);
				}
			}
		});
		q.id(R.id.next_button).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Finishing the activity ends the whole flow instead of returning to an earlier
				// step.
				getActivity().finish();
			}
		});
	}
	
}
