/*
 * Step three of the reset flow. It reads the new password and its confirmation and checks them
 * locally. A valid password goes to the host activity, which submits it with the user id, phone
 * and captcha stored in step two and moves to step four on success.
 */
package com.brilera.isp.ui.activity.forget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.brilera.isp.R;
import com.brilera.isp.ui.fragment.BaseTabFragment;
import com.brilera.isp.ui.widget.views.DeleteEditText;
import com.brilera.isp.utils.RegexUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 忘记密码的第三个界面：设置新密码
 */
public class Forget3Fragment extends BaseTabFragment {
	private DeleteEditText mEditPassword;
	private DeleteEditText mEditPwdAgain;
	private Button mforgetBtn;// 提交密码
	Bundle mBundle;
	private Forget1Activity mForget1Activity;
	
	private String mPwd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setIsChecked(false);
		super.onCreate(savedInstanceState);
	}

	@Override
	public int layoutId() {
		return R.layout.forget3;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mForget1Activity = (Forget1Activity) activity;
	}

	@Override
	public void setUpViews() {
		super.setUpViews();

		mEditPassword = (DeleteEditText) view
				.findViewById(R.id.edituserpass);
		mEditPwdAgain = (DeleteEditText) view
				.findViewById(R.id.editpassagain);
		mforgetBtn = (Button) view.findViewById(R.id.next_button);

		mforgetBtn.setOnClickListener(this);
	}

	protected View getLoadingTargetView() {
		return null;
	}

	@Override
	public void onFragmentSwitchClickRightButton() {
		super.onFragmentSwitchClickRightButton();
		mForget1Activity.goForwardFragment();
	}

	@Override
	public void onClick(View v) {
		// Only mforgetBtn has this listener, so any click here is the submit.
		final String pwd = mEditPassword.getText().toString();
		String pwdagain = mEditPwdAgain.getText().toString();
		if (checkPwd(pwd, pwdagain)) {
			mForget1Activity.requestChangePassword(pwd);
		}
	}

	/**
	 * Checks run in order: empty password, the RegexUtil check, empty confirmation, mismatch, then
	 * isPassword. The first failure shows its toast and returns false; true is returned only when
	 * none fails.
	 */
	private boolean checkPwd(String pwd, String pwdagain) {

		if ("".equals(pwd)) {
			mForget1Activity.showButtomToast("请输入密码!!");
		} else if (RegexUtil.isValidPassword(pwd)) {
			mForget1Activity.showButtomToast("请输入有效的密码(字母，数字，符号)");
		} else if ("".equals(pwdagain)) {
			mForget1Activity.showButtomToast("请输入确认密码!!");
		} else if (!pwd.equals(pwdagain)) {
			mForget1Activity.showButtomToast("两次输入的密码不一致!!");
		} else if (!isPassword(pwd)) {
			mForget1Activity.showButtomToast("密码输入不合法!!");
		} else {
			return true;
		}
		return false;
	}

	private boolean isPassword(String password) {
		// Whole-string match of 6 to 16 ASCII letters or digits. Examples: abc123 passes, abc12 is
		// too short, and abc_123 fails on the underscore.
		String regex = "[0-9A-Za-z]{6,16}";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(password);
		return matcher.matches();
	}
}
