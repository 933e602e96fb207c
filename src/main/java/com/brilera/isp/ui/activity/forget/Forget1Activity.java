/*
 * Hosts a four-step password reset flow as four fragments kept together in one container. All four
 * are added once, and changeFragment shows the current step and hides the others. The step index
 * mCurrentTabValue is moved by goForwardFragment, backFragment, the back key and the action bar
 * back button, and the top-bar buttons are updated to match each step. Fragments call back into
 * this activity for network work: looking up users by account, sending and checking a captcha, and
 * changing the password. Success callbacks advance the step. Values gathered in step two are kept
 * in mValueMap and read when the password is submitted.
 */
package com.brilera.isp.ui.activity.forget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.brilera.isp.R;
import com.brilera.isp.entity.CommonResponseEntity;
import com.brilera.isp.entity.UserListInfoResponseEntity;
import com.brilera.isp.manager.http.CaptchaHttpManager;
import com.brilera.isp.manager.http.UserHttpManager;
import com.brilera.isp.ui.activity.BaseActivity;
import com.brilera.isp.ui.activity.CommonBaseActivity;
import com.brilera.isp.ui.fragment.BaseTabFragment;

import java.util.HashMap;

/**
 * 忘记密码Activity
 * 
 */
public class Forget1Activity extends CommonBaseActivity {

	private ForgetFragment forgetFragment;
	private Forget2Fragment forget2Fragment;
	private Forget3Fragment forget3Fragment;
	private Forget4Fragment forget4Fragment;

	/**
	 * Fragments in step order, so an index from 0 to 3 is both the array position and one of the
	 * FRAGMENT_FORGET constants.
	 */
	private Fragment[] fragments;
	/**
	 * Index of the step on screen. It is compared against the FRAGMENT_FORGET constants to decide
	 * how back and forward navigation behave.
	 */
	private int mCurrentTabValue;

	/**
	 * Values shared across steps. Forget2Fragment fills the keys userId, phone and captcha, and
	 * requestChangePassword reads them. The map is created in initViews.
	 */
	public HashMap<String, Object> mValueMap;

	/**
	 * Step indexes. Their order matters because navigation compares them with <, <= and >=.
	 */
	public static final int FRAGMENT_FORGET_1 = 0;
	public static final int FRAGMENT_FORGET_2 = 1;
	public static final int FRAGMENT_FORGET_3 = 2;
	public static final int FRAGMENT_FORGET_4 = 3;

	@Override
	protected View getLoadingTargetView() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both flags are set before super.onCreate, so they are already in place while the base
		// class's onCreate runs.
		isShowTopActionBar(true);
		setIsChecked(false);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void initViews() {
		setActionBarTitle("忘记密码");
		// The map is created here, so addValue and requestChangePassword must not run before
		// initViews.
		mValueMap = new HashMap<String, Object>();
		initFragment();
		mCurrentTabValue = FRAGMENT_FORGET_1;
		changeFragment(mCurrentTabValue, false);
	}

	public void addValue(String key, Object value) {
		mValueMap.put(key, value);
	}

	/**
	 * Adds all four fragments to the same container in one transaction. After that they are only
	 * shown or hidden, so each keeps its views and fields while the user moves between steps.
	 * commitAllowingStateLoss lets the commit go through even after the activity state has been
	 * saved.
	 */
	private void initFragment() {
		forgetFragment = new ForgetFragment();
		forget2Fragment = new Forget2Fragment();
		forget3Fragment = new Forget3Fragment();
		forget4Fragment = new Forget4Fragment();

		fragments = new Fragment[] { forgetFragment, forget2Fragment,
				forget3Fragment, forget4Fragment };

		FragmentTransaction fragmentManagerTransaction = getSupportFragmentManager()
				.beginTransaction();

		fragmentManagerTransaction.add(R.id.fragment_container, forgetFragment);
		fragmentManagerTransaction
				.add(R.id.fragment_container, forget2Fragment);
		fragmentManagerTransaction
				.add(R.id.fragment_container, forget3Fragment);
		fragmentManagerTransaction
				.add(R.id.fragment_container, forget4Fragment);

		fragmentManagerTransaction.commitAllowingStateLoss();
	}

	/**
	 * Shows the fragment at index and hides the other three in one transaction, then updates the
	 * top bar. isBack picks the animations: true uses slide_right_in/scale_left_out and false uses
	 * slide_left_in/scale_right_out. They are set before each show or hide because a transaction
	 * applies them to the operations added after the call.
	 */
	public void changeFragment(int index, boolean isBack) {

		this.mCurrentTabValue = index;
		FragmentTransaction fragmentManagerTransaction = getSupportFragmentManager()
				.beginTransaction();

		for (int i = 0; i < fragments.length; i++) {
			BaseTabFragment fragment = (BaseTabFragment) fragments[i];
			if (i == index) {
				if (isBack) {
					fragmentManagerTransaction.setCustomAnimations(
							R.anim.slide_right_in, R.anim.scale_left_out);
				} else {
					fragmentManagerTransaction.setCustomAnimations(
							R.anim.slide_left_in, R.anim.scale_right_out);
				}
				fragmentManagerTransaction.show(fragment);
			} else {
				if (isBack) {
					fragmentManagerTransaction.setCustomAnimations(
							R.anim.slide_right_in, R.anim.scale_left_out);
				} else {
					fragmentManagerTransaction.setCustomAnimations(
							R.anim.slide_left_in, R.anim.scale_right_out);
				}
				fragmentManagerTransaction.hide(fragment);
			}
		}
		fragmentManagerTransaction.commitAllowingStateLoss();
		updateTopActionBar(index);
	}

	/**
	 * Steps 1 and 2 label the right button with the next-step text. Step 3 disables the right
	 * button, since that step submits through its own button. Step 4 also disables the left
	 * button.
	 */
	private void updateTopActionBar(int index) {
		switch (index) {
		case FRAGMENT_FORGET_1:
		case FRAGMENT_FORGET_2:
			setRightBtn("下一步");
			break;
		case FRAGMENT_FORGET_3:
			disableRightBtn();
			break;
		case FRAGMENT_FORGET_4:
			disableRightBtn();
			disableLeftBtn();
			break;
		default:
			break;
		}
	}

	@Override
	protected int layoutId() {
		return R.layout.activity_main_forget;
	}

	@Override
	protected void onActionBarBackClick() {

		if (mCurrentTabValue >= FRAGMENT_FORGET_3) {
			super.onActionBarBackClick();
		}

		// backFragment moves one step back. When it returns false because the user was already on
		// the first step, the base class handles the click.
		if (backFragment()) {
		} else {
			super.onActionBarBackClick();
		}
	}

	@Override
	protected void onRightActionButtonClick() {
		super.onRightActionButtonClick();
		// Forwards the click to the fragment of the current step, which decides whether to
		// advance.
		if (mCurrentTabValue <= FRAGMENT_FORGET_4) {
			BaseTabFragment fragment = (BaseTabFragment) fragments[mCurrentTabValue];
			fragment.onFragmentSwitchClickRightButton();
		}
	}

	/**
	 * Decrements the step first, then checks it. From step 0 the index becomes -1 and false is
	 * returned without switching. Otherwise the previous fragment is shown with the back
	 * animation. Example: on index 2 it shows index 1 and returns true.
	 */
	public boolean backFragment() {
		mCurrentTabValue--;
		if (mCurrentTabValue < FRAGMENT_FORGET_1) {
			return false;
		}
		changeFragment(mCurrentTabValue, true);
		return true;
	}

	public boolean goForwardFragment() {
		// Increments first. From index 3 the index becomes 4, nothing is shown and false is
		// returned.
		mCurrentTabValue++;
		if (mCurrentTabValue <= FRAGMENT_FORGET_4) {
			changeFragment(mCurrentTabValue, false);
			return true;
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// On steps 3 and 4 the back key goes to the default handling instead of moving back a
			// step.
			if (mCurrentTabValue >= FRAGMENT_FORGET_3) {
				return super.onKeyDown(keyCode, event);
			}
			// From steps 1 and 2 the key moves one step back. From the first step the index drops
			// below 0 and the key falls through to the default handling.
			mCurrentTabValue--;
			if (mCurrentTabValue >= FRAGMENT_FORGET_1) {
				changeFragment(mCurrentTabValue, true);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * @Description: 通过帐号得到用户列表
	 * 
	 * @param userID
	 */
	public void getUserList(String userID) {
		UserHttpManager.getInstance(mContext).getUserListWithAccout(userID,
				new BaseActivity.AbsNetworkLoadedListener<UserListInfoResponseEntity>() {

					@Override
					protected void onNetWorkRequestSuccess(
							UserListInfoResponseEntity result) {
						// The user list goes to the step-two fragment before advancing, so its
						// account and phone fields are filled by the time it is shown.
						forget2Fragment.handleUserInfo(result);
						goForwardFragment();
					}
				});
	}

	/**
	 * @Description: 请求验证码
	 * @param phoneNumber
	 * @param listener
	 */
	public void reqeustCode(String phoneNumber,
			final BaseTabFragment.OnFragmentRequestListener<CommonResponseEntity> listener) {

		CaptchaHttpManager.getInstance().sendCaptcha(phoneNumber,
				String.valueOf(2),
				new BaseActivity.AbsNetworkLoadedListener<CommonResponseEntity>() {

					@Override
					protected void onNetWorkRequestSuccess(
							CommonResponseEntity result) {
						listener.onFragmentRequestSuccess(result);
					}
				});
	}

	/**
	 * @Description: 校验验证码是否正确
	 * 
	 * @param phoneNumber
	 * @param validCode
	 * @param listener
	 */
	public void captchaValidaCode(String phoneNumber, String validCode,
			final BaseTabFragment.OnFragmentRequestListener<CommonResponseEntity> listener) {
		CaptchaHttpManager.getInstance().validCaptcha(
				phoneNumber,
				String.valueOf(2),
				validCode, new BaseActivity.AbsNetworkLoadedListener<CommonResponseEntity>() {

					@Override
					protected void onNetWorkRequestSuccess(
							CommonResponseEntity result) {
						listener.onFragmentRequestSuccess(result);
					}
				});
	}

	/**
	 * @Description: 请求改变用户密码
	 * @param pwd
	 */
	public void requestChangePassword(String pwd) {
		// String.valueOf turns a missing map entry into the text "null", so step two must store
		// these keys first.
		String userId = String.valueOf(mValueMap.get("userId"));
		String phone = String.valueOf(mValueMap.get("phone"));
		String captcha = String.valueOf(mValueMap.get("captcha"));
		UserHttpManager.getInstance(mContext).updatePasswd(userId, pwd, phone,
				captcha,
				new BaseActivity.AbsNetworkLoadedListener<CommonResponseEntity>() {

					@Override
					protected void onNetWorkRequestSuccess(
							CommonResponseEntity result) {
						// Only a successful update advances to the final step.
						goForwardFragment();
					}
				});
	}
}
