/*
 * Runs a three-step registration flow inside one activity by swapping three fragments into one
 * container, with mCurrentTabValue (10001 to 10003) tracking the step. The fragments call its
 * request methods to send a captcha, check an account name, validate the captcha (which advances a
 * step on success) and register. After registration it logs in with the same credentials and opens
 * another page, or opens the login page if that login fails. The back key and the action-bar back
 * button step back through the fragments before leaving, and the right action button is forwarded
 * to the current fragment.
 */
package com.brilera.isp.ui.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.android.volley.VolleyError;
import com.brilera.isp.R;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.common.UIHelper;
import com.brilera.isp.entity.CommonResponseEntity;
import com.brilera.isp.entity.LoginInfoResponseEntity;
import com.brilera.isp.manager.http.CaptchaHttpManager;
import com.brilera.isp.manager.http.UserHttpManager;
import com.brilera.isp.ui.activity.BaseActivity;
import com.brilera.isp.ui.activity.CommonBaseActivity;
import com.brilera.isp.ui.fragment.BaseTabFragment;
import com.brilera.isp.utils.DesEncrypt;
import com.brilera.isp.utils.ShareUtils;
import com.tencent.bugly.crashreport.CrashReport;

public class Register1Activity extends CommonBaseActivity {
	private RegisterFragment mRegisterFragment;
	private Register2Fragment mRegisterFragment2;
	private Register3Fragment mRegisterFragment3;
	
	/**
	 * The values are consecutive (10001, 10002, 10003), so incrementing or decrementing
	 * mCurrentTabValue moves one step at a time.
	 */
	public static final int FRAGMENT_TAB1 = 10000 + 1;
	public static final int FRAGMENT_TAB2 = 10000 + 2;
	public static final int FRAGMENT_TAB3 = 10000 + 3;
	private int mCurrentTabValue;
	private String mValidCode;
	
	private int mUseRole;
	private String userPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isShowTopActionBar(true);
		setIsChecked(false);
		super.onCreate(savedInstanceState);
		setActionBarTitle("注册");
	}

	@Override
	protected View getLoadingTargetView() {
		return null;
	}

	/**
	 * Sends a captcha for the phone number with type "1". Only success reaches the fragment's
	 * listener; failures and network errors get the base listener handling only.
	 */
	public void reqeustCode(final String phoNum,
			final BaseTabFragment.OnFragmentRequestListener<CommonResponseEntity> listener) {
		CaptchaHttpManager.getInstance().sendCaptcha(phoNum,
				String.valueOf(1),
				new BaseActivity.AbsNetworkLoadedListener<CommonResponseEntity>() {

					@Override
					protected void onNetWorkRequestSuccess(
							CommonResponseEntity entity) {
						listener.onFragmentRequestSuccess(entity);
					}

					@Override
					protected void onNetWorkRequestFail(int reponseErrCode,
							String errorMes) {
						super.onNetWorkRequestFail(reponseErrCode, errorMes);
					}

					@Override
					protected void onNetWorkRequestError(VolleyError volleyError) {
						super.onNetWorkRequestError(volleyError);
					}
				});
	}

	/**
	 * Forwards both success and server-side failure to the fragment; network errors get the base
	 * handling only.
	 */
	public void requestValidateUserName(final String userName,
			final BaseTabFragment.OnFragmentRequestListener<CommonResponseEntity> lisenter) {
		UserHttpManager.getInstance(mContext).checkAccount(userName,
				new BaseActivity.AbsNetworkLoadedListener<CommonResponseEntity>() {

					@Override
					protected void onNetWorkRequestFail(int reponseErrCode,
							String errorMes) {
						super.onNetWorkRequestFail(reponseErrCode, errorMes);
						lisenter.onFragmentRequestFail(reponseErrCode, errorMes);
					}

					@Override
					protected void onNetWorkRequestSuccess(
							CommonResponseEntity entity) {
						lisenter.onFragmentRequestSuccess(entity);
					}

					@Override
					protected void onNetWorkRequestError(VolleyError volleyError) {
						super.onNetWorkRequestError(volleyError);
					}
				});
	}

	/**
	 * On success it advances straight to the next step instead of notifying the listener; other
	 * outcomes use the base listener defaults.
	 */
	public void captchaValidaCode(String phoNum, String validCode,
			final BaseTabFragment.OnFragmentRequestListener<CommonResponseEntity> lisenter) {
		CaptchaHttpManager.getInstance().validCaptcha(phoNum,
				String.valueOf(1),
				validCode,
				new BaseActivity.AbsNetworkLoadedListener<CommonResponseEntity>() {

					@Override
					protected void onNetWorkRequestSuccess(
							CommonResponseEntity entity) {
						goForwardFragment();
					}
				});
	}

	/**
	 * Reads the role from step one and the phone from step two, so both fragments must already
	 * hold their values. The password goes to register as given, whereas requestLogin passes it
	 * through DesEncrypt.encrypt.
	 */
	public void requestRegister(final String userName, final String pwd) {
		mUseRole = mRegisterFragment.getUserRole();
		userPhone = mRegisterFragment2.getUserPhone();
		UserHttpManager.getInstance(mContext).register(userName, pwd,userPhone, String.valueOf(mUseRole),
				new BaseActivity.AbsNetworkLoadedListener<CommonResponseEntity>() {
					@Override
					protected void onNetWorkRequestSuccess(
							CommonResponseEntity entity) {
						showButtomToast("注册成功");
						Handler handler = new Handler();
						// Login is posted 100 ms after registration succeeds, using the same
						// credentials.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								requestLogin(userName, pwd);
							}
						},100);
					}
				});
	}
	
	private void requestLogin(final String userName,final String password) {
		UserHttpManager.getInstance(mContext).login(userName,
				DesEncrypt.encrypt(password),
				new BaseActivity.AbsNetworkLoadedListener<LoginInfoResponseEntity>() {
					@Override
					protected void onNetWorkRequestSuccess(
							LoginInfoResponseEntity entity) {
						super.onNetWorkRequestSuccess(entity);
						// Stores the login model in the application, saves the first-login flag
						// and the user name with the encrypted password, then opens page 1 with
						// FLAG_ACTIVITY_CLEAR_TOP.
						RRTApplication.getInstance().setLoginInfo(
								entity.getModel());
						// login successful ...
						// save login user(s) ...
						ShareUtils.getInstance().saveIsFirstLogin(mContext, true);
						ShareUtils.getInstance().saveUserInfo(mContext, userName,DesEncrypt.encrypt(password));
						makeRRTWelcomeMsgInfo(entity.getModel());
						UIHelper.switchPage(Register1Activity.this,
								1, null,
								Intent.FLAG_ACTIVITY_CLEAR_TOP);

						// report the user id to Bugly
						CrashReport.setUserId(userName);
					}
					
					@Override
					protected void onNetWorkRequestFail(int reponseErrCode,
							String errorMes) {
						super.onNetWorkRequestFail(reponseErrCode, errorMes);
						// If the automatic login fails, opens page 22 and finishes this activity.
						gotoLoginPage();
					}
				});

	}

	private void gotoLoginPage() {
		UIHelper.switchPage(Register1Activity.this,
				22, null);
		finish();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onActionBarBackClick() {
		// Steps back one fragment; only on the first step does the default back action run.
		if (!backFragment()) {
			super.onActionBarBackClick();
		}
	}

	@Override
	protected void onRightActionButtonClick() {
		super.onRightActionButtonClick();
		BaseTabFragment fragment = findFragment(mCurrentTabValue);
		if (fragment != null) {
			fragment.onFragmentSwitchClickRightButton();
		}
	}

	public boolean backFragment() {
		// Decrements before checking. From TAB1 the counter becomes 10000, which is below 10001,
		// so it returns false and the counter stays at 10000.
		mCurrentTabValue--;
		if (mCurrentTabValue < FRAGMENT_TAB1) {
			return false;
		} else {
			switchFragment(findFragment(mCurrentTabValue), true);
			return true;
		}
	}

	public boolean goForwardFragment() {
		// From TAB3 the counter becomes 10004, so nothing is switched and it returns false.
		mCurrentTabValue++;
		if (mCurrentTabValue <= FRAGMENT_TAB3) {
			switchFragment(findFragment(mCurrentTabValue), false);
			return true;
		}
		return false;
	}

	@Override
	protected void initViews() {
		mRegisterFragment = new RegisterFragment();
		mRegisterFragment2 = new Register2Fragment();
		mRegisterFragment3 = new Register3Fragment();

		// initViews creates all three fragments before the first switch, because findFragment
		// returns these fields.
		mCurrentTabValue = FRAGMENT_TAB1;
		switchFragment(findFragment(mCurrentTabValue), false);
	}

	@Override
	protected int layoutId() {
		return R.layout.activity_main_register;
	}

	private BaseTabFragment findFragment(int fragmentFlag) {
		BaseTabFragment fragment = null;
		// Looking up a fragment also refreshes the right button, so every switch made through here
		// updates it. Flags outside 10001 to 10003 return null.
		updateTopActionBar(fragmentFlag);
		switch (fragmentFlag) {
		case FRAGMENT_TAB1:
			fragment = mRegisterFragment;
			break;
		case FRAGMENT_TAB2:
			fragment = mRegisterFragment2;
			break;
		case FRAGMENT_TAB3:
			fragment = mRegisterFragment3;
			break;
		default:
			break;
		}

		return fragment;
	}

	private void switchFragment(BaseTabFragment fragment, boolean isBack) {
		try {
			if (fragment == null) {
				throw new Exception("Fragment 为空值！");
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		FragmentTransaction fragmentManagerTransaction = getSupportFragmentManager()
				.beginTransaction();

		// Back moves slide in from the right; forward moves slide in from the left.
		if (isBack) {
			fragmentManagerTransaction.setCustomAnimations(
					R.anim.slide_right_in, // 新元素进入动画
					R.anim.scale_left_out // 老元素退出动画
			);
		} else {
			fragmentManagerTransaction.setCustomAnimations(
					R.anim.slide_left_in, R.anim.scale_right_out);
		}
		fragmentManagerTransaction
				.replace(R.id.fragment_container, fragment);
		// commitAllowingStateLoss lets the replace go ahead even after state has been saved, at
		// the cost of losing it if the activity is restored.
		fragmentManagerTransaction.commitAllowingStateLoss();
	}

	private void updateTopActionBar(int fragmentFlag) {
		// Steps one and two show a "下一步" right button; step three disables it.
		switch (fragmentFlag) {
		case FRAGMENT_TAB1:
		case FRAGMENT_TAB2:
			setRightBtn("下一步");
			break;
		case FRAGMENT_TAB3:
			disableRightBtn();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Does the same as backFragment. It returns true when an earlier step was shown; otherwise
		// the key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mCurrentTabValue--;
			if (mCurrentTabValue >= FRAGMENT_TAB1) {
				switchFragment(findFragment(mCurrentTabValue),
						true);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
