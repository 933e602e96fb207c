/*
 * Lets the user change their password through a screen with three text fields and a confirm button
 * in the action bar. Tapping confirm reads the fields, runs checkPassword, and sends the change
 * request only if the check passes. On success, stored login data is cleared, the app logs out,
 * and a page is opened in a new, cleared task before this activity finishes.
 */
package com.brilera.isp.ui.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.volley.VolleyError;
import com.brilera.isp.R;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.common.UIHelper;
import com.brilera.isp.entity.CommonResponseEntity;
import com.brilera.isp.manager.http.UserHttpManager;
import com.brilera.isp.ui.activity.BaseActivity;
import com.brilera.isp.ui.activity.CommonBaseActivity;
import com.brilera.isp.ui.widget.views.DeleteEditText;
import com.brilera.isp.utils.RegexUtil;
import com.brilera.isp.utils.ShareUtils;

public class PasswordChangeActivity extends CommonBaseActivity {
	/**
	 * Set in initViews, so they are null until that runs; onRightActionButtonClick reads all
	 * three.
	 */
	private DeleteEditText mOldPassEdit;
	private DeleteEditText mNewPassEdit;
	private DeleteEditText mNewAgainPassEdit;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		isShowTopActionBar(true);
		super.onCreate(savedInstanceState);
		setActionBarTitle("修改密码");
		setRightBtn("确认");
	}

	@Override
	protected View getLoadingTargetView() {
		return null;
	}

	@Override
	protected int layoutId() {
		return R.layout.layout_my_changepassword;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void initViews() 
	{
		mOldPassEdit = (DeleteEditText)findViewById(R.id.oldEditText);
		mNewPassEdit = (DeleteEditText)findViewById(R.id.newEditText);
		mNewAgainPassEdit = (DeleteEditText)findViewById(R.id.newAgainEditText);
		
	}
	
	/**
	 * Sends all three values to UserHttpManager; the confirmation value is passed along even
	 * though checkPassword has already matched it against newpwd.
	 */
	private void requestModifyPassword(String oldpwd, String newpwd, String confirmpwd) 
	{
		UserHttpManager.getInstance(mContext).modifyPassword(oldpwd, newpwd, confirmpwd, new BaseActivity.AbsNetworkLoadedListener<CommonResponseEntity>() {
			@Override
			protected void onNetWorkRequestSuccess(
					CommonResponseEntity response) {
				super.onNetWorkRequestSuccess(response);
				showButtomToast("密码修改成功");
				
				//清除登录信息
				ShareUtils.getInstance().clearLoginInfo(mContext);
				// Stored credentials are cleared before the logout, and both happen before the
				// page switch. NEW_TASK with CLEAR_TASK removes the back stack, so the user cannot
				// return to this screen.
				RRTApplication.getInstance().logout();
				
				//切换登录页面到登录界面
				UIHelper.switchPage(PasswordChangeActivity.this, 22, null, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				
				finish();
			}

			// The fail and error callbacks only delegate to the base listener and add nothing
			// here.
			@Override
			protected void onNetWorkRequestFail(int errorCode,
					String errorMsg) {
				super.onNetWorkRequestFail(errorCode, errorMsg);
			}

			@Override
			protected void onNetWorkRequestError(VolleyError volleyError) {
				super.onNetWorkRequestError(volleyError);
			}	
			
		});
	}

	/**
	 * Checks run in a fixed order and only the first failure is shown as a toast. The result is
	 * true only when every check passes.
	 */
	private boolean checkPassword(String oldpwd, String newpwd,	String confirmpwd) 
	{
		
		boolean validatedPassword = false;
		
		if("".equals(oldpwd)) 
		{
			showButtomToast("请输入当前登录密码");
		} 
		else if ("".equals(newpwd)) 
		{
			showButtomToast("请输入新登录密码");
		} 
		else if (RegexUtil.isValidPassword(newpwd)) 
		{
			// This branch runs whenever RegexUtil.isValidPassword returns true. A length of 19 or
			// more shows the too-long message; any other length shows the too-short message.
			if (newpwd.length() > 18) 
			{
				showButtomToast("密码超出长度，请输入正确的密码");
			}
			else
			{
				showButtomToast("密码不足6位，请输入正确的密码");
			}
			
		} 
		else if ("".equals(confirmpwd)) 
		{
			showButtomToast("请再次输入新登录密码");
		} 
		else if(!newpwd.equals(confirmpwd)) 
		{
			showButtomToast("新密码两次输入不一致");
		}
		else
		{
			validatedPassword = true;
		}
		return validatedPassword;
	}

	@Override
	protected void onRightActionButtonClick() 
	{
		super.onRightActionButtonClick();
		
		String oldpwd = mOldPassEdit.getText().toString();
		String newpwd = mNewPassEdit.getText().toString();
		String newAgainpwd = mNewAgainPassEdit.getText().toString();
		
		boolean isOk = checkPassword(oldpwd, newpwd, newAgainpwd);
		
		// The request is sent only if checkPassword returned true, so an empty or mismatched entry
		// never reaches the network.
		if(isOk)
		{
			requestModifyPassword(oldpwd,newpwd,newAgainpwd);
		}
	}
}
