/*
 * Final registration step: it puts the user name from the arguments and a comma before the text
 * view's existing message, so "abc12" and "X" give "abc12,X". The button finishes the activity.
 */
package com.brilera.isp.ui.fragment.reg;

import android.os.Bundle;
import android.view.View;

import com.brilera.core.BaseFragment;
import com.brilera.isp.R;

public class Reg4Fragment extends BaseFragment {
	@Override
	public int layoutId() {
		return R.layout.layout_reg4;
	}

	@Override
	protected void setupUI(View view, Bundle savedState) throws Exception {
		// 设置完成按钮
		q.id(R.id.next_button).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		String user = getArguments().getString("user");
		String result = q.id(R.id.text).getText().toString();
		result = user.concat(",").concat(result);
		q.id(R.id.text).text(result);
	}
}
