/*
 * Final step of the reset flow: its button opens another page through UIHelper and closes the host
 * activity.
 */
package com.brilera.isp.ui.activity.forget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.brilera.isp.R;
import com.brilera.isp.common.UIHelper;
import com.brilera.isp.ui.fragment.BaseTabFragment;

/**
 * 忘记密码的第四个界面：修改完成，重新登录
 */
public class Forget4Fragment extends BaseTabFragment {
	private Button mReLoginBtn;// 重新登录按钮

	private Forget1Activity mForget1Activity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setIsChecked(false);
		super.onCreate(savedInstanceState);
	}

	@Override
	public int layoutId() {
		return R.layout.forget4;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mForget1Activity = (Forget1Activity) activity;
	}

	@Override
	public void setUpViews() {
		super.setUpViews();

		mReLoginBtn = (Button) view.findViewById(R.id.next_button);
		mReLoginBtn.setOnClickListener(this);
	}

	protected View getLoadingTargetView() {
		return null;
	}

	@Override
	public void onFragmentSwitchClickRightButton() {
		super.onFragmentSwitchClickRightButton();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_button:
			UIHelper.switchPage(this, 22, null);
			// Finishing the host activity after switching pages means back does not return to the
			// completed reset flow.
			mForget1Activity.finish();
			break;
		}
	}
}
