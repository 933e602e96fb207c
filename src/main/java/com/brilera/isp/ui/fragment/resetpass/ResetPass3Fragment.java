/*
 * Final step of the password reset flow: it checks a new password typed twice, encrypts the reset
 * user's id, and posts both to the server off the UI thread. Two text watchers give live feedback
 * by setting an icon and a tag on the passok and passokagain views. Any edit to the first field
 * empties the second, so the confirmation must be typed again. The submit handler applies its own
 * checks and does not read those tags. When the server returns 0, the hosting ResetPassActivity is
 * switched with changeChecked(4, null); any other result shows a failure toast.
 */
package com.brilera.isp.ui.fragment.resetpass;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.brilera.core.BaseFragment;
import com.brilera.isp.ISPApplication;
import com.brilera.isp.R;
import com.brilera.isp.network.NetworkConnector;
import com.brilera.isp.network.getpass.ResetPasswordRequest;
import com.brilera.isp.ui.activity.ResetPassActivity;
import com.brilera.isp.util.DESencode;
import com.brilera.isp.util.ToastUtils;
import com.brilera.knowyou.uiquery.CocoTask;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 忘记密码——重置密码
 */
public class ResetPass3Fragment extends BaseFragment {

	/**
	 * Both fields are assigned in setupUI after the click handlers are registered, and each
	 * watcher reads the other field through them.
	 */
	private EditText pass;
	private EditText pass2;
	
	@Override
	public int layoutId() {
		return R.layout.layout_resetpass3;
	}

	/**
	 * Returns true when strName holds at least one character in the range U+4E00 to U+9FA5. The
	 * possessive pattern can match empty text, so find also yields empty matches at other
	 * positions, and only a non-empty group sets the flag. For example, "ab中" gives empty matches
	 * at 0 and 1 and "中" at 2, so the result is true.
	 */
	public static boolean hasChinese(String strName) {  
       String reg_charset = "([\\u4E00-\\u9FA5]*+)";  
       Pattern p = Pattern.compile(reg_charset);  
       Matcher m = p.matcher(strName);  
       boolean flag = false;  
       while(m.find()) {  
            if(!"".equals(m.group(1))) {  
                flag = true;  
            }  
       }  
       return flag;  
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
					((ResetPassActivity) getActivity()).changeChecked(2, bundle);
				}
			}
		});
		q.id(R.id.next_button).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pass = q.id(R.id.edituserpass).getText().toString();
				if (TextUtils.isEmpty(pass)) {
					ToastUtils.showLong(context, "请输入登录密码！");
					return;
				}
				// Accepts 6 to 16 characters. The byte check rejects any non-ASCII character
				// because the platform's default UTF-8 encoding uses more than one byte for it:
				// "abc字" has length 4 but 6 bytes.
				if (pass.length()>16||pass.length()<6||hasChinese(pass)||pass.getBytes().length!=pass.length()) {
					ToastUtils.showLong(context, "登录密码格式不正确！");
					return;
				}
				String passagain = q.id(R.id.editpassagain).getText().toString();
				if (TextUtils.isEmpty(passagain)) {
					ToastUtils.showLong(context, "请输入确认密码！");
					return;
				}
				if (!pass.equals(passagain)) {
					ToastUtils.showLong(context, "密码输入不一致！");
					return;
				}
				String userid = ISPApplication.getInstance().getResetUserInfo().getIspid();
				/* 进行加密 */
				String useridEncode = "";
				// If encryption throws, the plain id is sent instead, so the request still goes
				// out.
				try {
					useridEncode = DESencode.encrypt(userid, "DES_KEY_PLACEHOLDER");
				} catch (Exception e) {
					e.printStackTrace();
					useridEncode = userid;
				}
				
				doRequest(useridEncode, pass);
			}
		});
		
		pass = (EditText) v.findViewById(R.id.edituserpass);
		pass.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// The tag is reset to error first and switched to success only in the branch where
				// every check passes, so it reflects the latest text.
				q.id(R.id.passok).tag(R.drawable.prompt_error);
				String passstr = pass.getText().toString();
				if (!TextUtils.isEmpty(passstr) && passstr.length()>=6 && !hasChinese(passstr)) {
					if (passstr.getBytes().length!=passstr.length()) {
						q.id(R.id.passok).visible().image(R.drawable.prompt_error);
					}else{
						q.id(R.id.passok).tag(R.drawable.prompt_success);
						q.id(R.id.passok).visible().image(R.drawable.prompt_success);
					}					
				}else{
					q.id(R.id.passok).visible().image(R.drawable.prompt_error);
				}
				// Emptying the confirmation field fires its own watcher, which marks it as error,
				// so a changed password has to be confirmed again.
				pass2.setText("");
				q.id(R.id.passokagain).tag(R.drawable.prompt_error);
			}
		});
		pass2 = (EditText) v.findViewById(R.id.editpassagain);
		pass2.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				q.id(R.id.passokagain).tag(R.drawable.prompt_error);
				String passstr = pass2.getText().toString();
				if (!TextUtils.isEmpty(passstr) && passstr.length()>=6 ) {
					// Compares against the first field's current text, so the icon shows success
					// only for an exact match of at least 6 characters.
					if (passstr.equals(pass.getText().toString())) {
						q.id(R.id.passokagain).visible().image(R.drawable.prompt_success);
						q.id(R.id.passokagain).tag(R.drawable.prompt_success);
					}else{
						q.id(R.id.passokagain).visible().image(R.drawable.prompt_error);
					}

				}else{
					q.id(R.id.passokagain).visible().image(R.drawable.prompt_error);
				}
			}
		});
	}

	/**
	 * Blocks the background thread for up to 15 seconds on a latch handed to the request, then
	 * reads getResult() whether or not the wait ended early. The callback treats 0 as success.
	 */
	protected void doRequest(final String userid, final String pass) {
		q.task(new CocoTask<Integer>() {

			@Override
			public Integer backgroundWork() throws Exception {
				NetworkConnector networkConnector = new NetworkConnector();
				CountDownLatch localCountDownLatch = new CountDownLatch(1);
				ResetPasswordRequest request = new ResetPasswordRequest(
						userid, pass, localCountDownLatch);
				networkConnector.makeRequest(request.getUrl(), request.toString(), request);
				localCountDownLatch.await(15l, TimeUnit.SECONDS);
				
				int result = request.getResult();
				
				return result;
			}
			
			@Override	
			public void callback(Integer object) {
				super.callback(object);
				if (object.intValue() != 0) {
					/* 重置失败，显示消息 */
					ToastUtils.showLong(context, "密码重置失败！");
					return;
				}else{
					if (getActivity() instanceof ResetPassActivity) {
						((ResetPassActivity) getActivity()).changeChecked(4, null);
					}
				}
			}
		}.dialog(R.string.progress_loading));
	}

}
