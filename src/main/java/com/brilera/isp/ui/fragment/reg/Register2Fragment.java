/*
 * Second registration step: takes a mobile number, requests a verification code for it, checks the
 * code the user types, then moves RegisterActivity to step 3 with the phone added to the fragment
 * arguments. GetCodeTask and CheckCodeTask each send one request through NetworkConnector on a
 * background thread, wait on a latch up to 15 seconds, and keep the server's return code in
 * curcode for their callback. A successful code request starts a countdown driven by mHandler,
 * which relabels and disables the get-code button until lefttime reaches zero. The back button
 * returns to step 1 with the same arguments.
 */
package com.brilera.isp.ui.fragment.reg;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.brilera.core.BaseFragment;
import com.brilera.isp.R;
import com.brilera.isp.network.NetworkConnector;
import com.brilera.isp.network.apphttpmanager.CheckCodeRequest;
import com.brilera.isp.network.apphttpmanager.GetCodeRequest;
import com.brilera.isp.ui.activity.RegisterActivity;
import com.brilera.isp.util.ToastUtils;
import com.brilera.knowyou.uiquery.CocoQuery;
import com.brilera.knowyou.uiquery.CocoTask;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 注册输入手机号码的界面
 *
 */
@SuppressWarnings("unused")
public class Register2Fragment extends BaseFragment {

	public String code;

	public String curphone;

	/** 重新获取验证码的剩余秒数 */
	protected int lefttime;

	/** UI线程句柄，以解决子线程不能调用UI线程的问题 */
	private Handler mHandler;

	@Override
	public int layoutId() {
		return R.layout.layout_register2;
	}

	@Override
	@SuppressLint("HandlerLeak")
	protected void setupUI(View view, Bundle savedInstanceState)
			throws Exception {
		// 设置标题
		q.id(R.id.header).text(R.string.register_title);
		q.id(R.id.btn_back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes back to step 1 only when hosted by RegisterActivity, handing over the
				// current arguments unchanged.
				if(getActivity() instanceof RegisterActivity){
					Bundle bundle=Register2Fragment.this.getArguments();
					((RegisterActivity)getActivity()).changeChecked(1,bundle);
				}
		}
			});
		q.id(R.id.btn_cancel).visible().text(R.string.nextbuttontext)
				.clicked(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						String currphone = q.id(R.id.editphone).getText()
								.toString();
						if (TextUtils.isEmpty(currphone)
								|| !PhoneNumberUtils.isGlobalPhoneNumber(currphone) ||currphone.length()!=11) {
							ToastUtils.showLong(context, "请输入正确的手机号！");
							return;
						}
						String code = q.id(R.id.editcodeid).getText().toString();
						if (TextUtils.isEmpty(code)) {
							ToastUtils.showLong(context, "请输入验证码！");
							return;
						}
						// The user name is sent as an empty string; the outcome is decided in
						// CheckCodeTask.callback.
						q.task(new CheckCodeTask(currphone, "", code).dialog(R.string.progress_loading));
					}
				});

		q.id(R.id.getcode).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String currphone = q.id(R.id.editphone).getText().toString();
				if (TextUtils.isEmpty(currphone)
						|| !PhoneNumberUtils.isGlobalPhoneNumber(currphone) ||currphone.length()!=11) {
					ToastUtils.showLong(context, "请输入正确的手机号！");
					return;
				}
				q.task(new GetCodeTask(currphone, "").dialog(R.string.progress_loading));
			}
		});

		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (q == null)
					return;
				// An exception before the next send ends the countdown, leaving the button with
				// its last label and enabled state.
				try {
					// Each tick with time left shows the seconds, decrements and schedules the
					// next tick one second later. Starting from 119, the label runs from 119 down
					// to 1, and the 120th tick restores the text and re-enables the button.
					if (lefttime > 0) {
						String time = getString(
								R.string.register_getpasstime,
								Integer.valueOf(lefttime));
						q.id(R.id.getcode).text(time);
						--lefttime;
						mHandler.sendMessageDelayed(Message.obtain(), 1000);
					} else {
						q.id(R.id.getcode)
								.text(R.string.getpass_btncode);
						q.id(R.id.getcode).enabled(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	class GetCodeTask extends CocoTask<String> {

		String phoneString;
		String userString;
		/**
		 * 该参数为返回码，-101：今日获取次数已达上限
		 */
		private int curcode;
		
		GetCodeTask(String phone, String user) {
			phoneString=phone;
			userString=user;
		}
		
		@Override
		public String backgroundWork() throws Exception {
			NetworkConnector connector=new NetworkConnector();
			// The request counts this latch down when done; after at most 15 seconds the result
			// and code are read whatever they hold.
			CountDownLatch localCountDownLatch = new CountDownLatch(1);
			GetCodeRequest request=new GetCodeRequest(phoneString, userString, localCountDownLatch);
			connector.makeRequest(request.getUrl(),
					request.toString(), request);
			localCountDownLatch.await(15, TimeUnit.SECONDS);
			String result=request.getResult();
			// Captured on the background thread so the callback can tell the daily-limit failure
			// apart from other failures.
			curcode=request.getCode();
			return result;
		}

		@Override
		public void callback(String object) {
			super.callback(object);
			// A null result counts as failure; curcode only picks which message is shown.
			if(object==null){
				if(curcode==-101){
					ToastUtils.showLong(context, "今日获取验证码已到最大次数 ,请明日再试！");
				}else{
					ToastUtils.showLong(context, "获取验证码失败！");
				}
			}else{
				Toast.makeText(context, "获取验证码成功", Toast.LENGTH_LONG).show();
				code = object;
				curphone = phoneString;
				// Starts the countdown: the button stays disabled until the handler has counted
				// lefttime down to zero, about two minutes.
				lefttime = 119;
				q.id(R.id.getcode).enabled(false);
				mHandler.sendMessageDelayed(Message.obtain(), 1000);
			}
		}
	}
	
	/**
	 * 校验验证码
	 */
	class CheckCodeTask extends CocoTask<String>{
		String phoneString;
		String userString;
		String codeString;
		/**
		 * 该参数为返回码：
		 * 错误：
		 * -1：未通过身份认证
		 * -2：验证码校验失败
		 * -104：验证不通过
		 * -105：验证码过期
		 * 
		 * 正确： 0：成功
		 * 
		 */
		private int curcode;
		
		/**
		 * @param phone 手机号
		 * @param user 用户名
		 * @param code 验证码
		 */
		CheckCodeTask(String phone, String user,String code) {
			phoneString=phone;
			userString=user;
			codeString=code;
		}
		@Override
		public String backgroundWork() throws Exception {
			NetworkConnector connector=new NetworkConnector();
			CountDownLatch localCountDownLatch = new CountDownLatch(1);
			// Carries phone, user name and typed code to the server; its return code, not its
			// result string, decides the callback's branch.
			CheckCodeRequest request=new CheckCodeRequest(phoneString, userString,codeString,localCountDownLatch);
			connector.makeRequest(request.getUrl(),
					request.toString(), request);
			localCountDownLatch.await(15, TimeUnit.SECONDS);
			String result=request.getResult();
			curcode=request.getCode();
			return result;
		}

		@Override
		public void callback(String object) {
			super.callback(object);
			// Only curcode decides the outcome and the returned string is ignored: -1 and every
			// other non-zero code show an error toast, while 0 falls through to the navigation
			// below.
			if(curcode==-1){
				ToastUtils.showLong(context, "未通过身份认证！");
			}else if(curcode!=0){
				if(curcode==-2){
					ToastUtils.showLong(context, "验证码校验失败！");
				}else if(curcode==-104){
					ToastUtils.showLong(context, "验证不通过！");
				}else if(curcode==-105){
					ToastUtils.showLong(context, "验证码过期！");
				}else{
					ToastUtils.showLong(context, "验证码校验失败！");
				}
			}
			//跳转到下个界面
			if(curcode==0){
				// Step 3 receives the same argument bundle this fragment was given, now also
				// holding the verified number under phone.
				if(getActivity() instanceof RegisterActivity){
					Bundle bundle=Register2Fragment.this.getArguments();
					bundle.putString("phone", phoneString);
					((RegisterActivity)getActivity()).changeChecked(3,bundle);
				}
			}
			
		}
		
	}
}
