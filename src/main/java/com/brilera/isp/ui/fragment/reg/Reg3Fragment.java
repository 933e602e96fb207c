/*
 * Third registration step: it takes a phone number, requests a verification code for it, checks
 * the code the user types, and then submits the registration. Values from earlier steps come from
 * the fragment arguments, and GetCodeTask and CheckCodeTask each run a blocking request in a
 * background task. CheckCodeTask stores its server code in checkResult. doNext, called from its
 * callback, registers only when that code is 0 and sends the phone saved by the last successful
 * GetCodeTask. A handler counts down on the get-code button before it can be pressed again.
 */
package com.brilera.isp.ui.fragment.reg;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.brilera.core.BaseFragment;
import com.brilera.isp.R;
import com.brilera.isp.controller.dao.RegInfo;
import com.brilera.isp.network.NetworkConnector;
import com.brilera.isp.network.apphttpmanager.CheckCodeRequest;
import com.brilera.isp.network.apphttpmanager.GetCodeRequest;
import com.brilera.isp.network.reg.RegRequest;
import com.brilera.isp.ui.activity.RegActivity;
import com.brilera.isp.ui.activity.WebViewActitivy;
import com.brilera.isp.util.ToastUtils;
import com.brilera.knowyou.uiquery.CocoTask;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class Reg3Fragment extends BaseFragment {
	private String userid;
	private String pass;
	private String curphone;
	private int identity;
	private String idno;
	private String isg;
	private String code;
	/**
	 * Last code from the verification check; doNext proceeds only when it is 0.
	 */
	private int checkResult;
	/**
	 * Seconds still shown on the get-code button; set to 59 on each request and decremented by the
	 * handler.
	 */
	private int lefttime;
	private Handler mHandler;

	@Override
	public int layoutId() {
		return R.layout.layout_reg3;
	}

	@Override
	protected void setupUI(View view, Bundle savedState) throws Exception {
		// 倒计时
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Returning here ends the countdown, since no further message is posted.
				if (q == null) return;
				try {
					// Each message shows the remaining seconds and posts the next one a second
					// later. With lefttime starting at 59, the button shows 59 down to 1 and is
					// restored on the sixtieth message, about 60 seconds after the click.
					if (lefttime > 0) {
						String leftTimeHint = getString(R.string.login_getpasstime, lefttime);
						q.id(R.id.getcode).text(leftTimeHint);
						lefttime--;
						mHandler.sendMessageDelayed(Message.obtain(), 1000);
					} else {
						q.id(R.id.getcode).text(R.string.getpass_btncode);
						q.id(R.id.getcode).enabled(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		Bundle bundle = getArguments();
		userid = bundle.getString("user");
		pass = bundle.getString("pass");
		identity = bundle.getInt("identity");
		idno = bundle.getString("idno");
		isg = bundle.getString("isg");

		// 设置下一步点击事件
		q.id(R.id.next_button).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String editcode = q.id(R.id.editcodeid).getText().toString();
				// Only the presence of a code and the agreement checkbox are checked locally; the
				// code is sent with the phone currently in the field.
				if (TextUtils.isEmpty(editcode)) {
					ToastUtils.showLong(context, "验证码输入错误！");
					return;
				} else if (!q.id(R.id.check).getCheckBox().isChecked()) {
					ToastUtils.showLong(context, "您还未同意江苏省中小学教育卡服务协议！");
					return;
				} else {
					String phone = q.id(R.id.editphone).getText().toString();
					q.task(new CheckCodeTask(phone, userid, editcode).dialog(R.string.progress_loading));
				}
			}
		});
		// 设置获取验证码的事件
		q.id(R.id.getcode).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phone = q.id(R.id.editphone).getText().toString();
				// The number must be non-empty, accepted by PhoneNumberUtils.isGlobalPhoneNumber
				// and exactly 11 characters long.
				if (TextUtils.isEmpty(phone) || !PhoneNumberUtils.isGlobalPhoneNumber(phone) || phone.length() != 11) {
					ToastUtils.showLong(context, "请输入正确的手机号！");
					return;
				} else {
					// The countdown and the disabled button start right away, before the request's
					// outcome is known, so the button stays locked for the full minute whatever
					// the result.
					lefttime = 59;
					q.id(R.id.getcode).enabled(false);
					mHandler.sendMessageDelayed(Message.obtain(), 1000);
					q.task(new GetCodeTask(phone, userid).dialog(R.string.progress_loading));
				}
			}
		});
		// 打开条约的网页
		q.id(R.id.helptext).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				WebViewActitivy.open(getActivity(), "教育卡服务协议", "file:///android_asset/agreement.html");

			}
		});
	}

	/**
	 * 跳转页面
	 */
	private void doNext() {
		if (checkResult == 0) {
			String fid = null;
			String ftype = null;
			// fid and ftype are read from the arguments only when isg is exactly "y"; otherwise
			// they are sent as null.
			if ("y".equals(isg)) {
				final Bundle bundle = getArguments();
				fid = bundle.getString("fid");
				ftype = bundle.getString("ftype");
			}
			final RegInfo info = new RegInfo();
			info.setUserid(userid);
			info.setPass(pass);
			info.setIdentity(identity);
			info.setIdno(idno);
			info.setIsg(isg);
			info.setFid(fid);
			info.setFtype(ftype);
			// curphone is set only by a successful GetCodeTask, so it holds the number the code
			// was requested for.
			info.setPhone(curphone);
			q.task(new CocoTask<Integer>() {
				@Override
				public Integer backgroundWork() throws Exception {
					final NetworkConnector networkConnector = new NetworkConnector();
					final CountDownLatch latch = new CountDownLatch(1);
					final RegRequest request = new RegRequest(info, latch);
					networkConnector.makeRequest(request.getUrl(), request.toString(), request);
					latch.await(15L, TimeUnit.SECONDS);
					return request.getResult();
				}

				@Override
				public void callback(Integer object) {
					super.callback(object);
					// 0 moves RegActivity to step 4 with the unchanged arguments. -100 and -103
					// have their own messages, and any other code shows a general failure.
					if (object == 0) {
						if (getActivity() instanceof RegActivity) ((RegActivity)getActivity()).changeChecked(4, getArguments());
					} else if (object == -100) {
						ToastUtils.showLong(context, "用户名已经存在！");
					} else if (object == -103) {
						ToastUtils.showLong(context, "您的手机注册帐号太多，请更换手机号!");
					} else {
						ToastUtils.showLong(context, "注册失败!");
						return;
					}
				}
			}.dialog(R.string.progress_loading));
		}
	}

	// 验证验证码的任务
	class CheckCodeTask extends CocoTask<String> {
		String phoneString;
		String userString;
		String codeString;
		private int curcode;

		CheckCodeTask(String phone, String user, String code) {
			this.phoneString = phone;
			this.userString = user;
			this.codeString = code;
		}

		@Override
		public String backgroundWork() throws Exception {
			final NetworkConnector networkConnector = new NetworkConnector();
			final CountDownLatch latch = new CountDownLatch(1);
			final CheckCodeRequest request = new CheckCodeRequest(phoneString, userString, codeString, latch);
			networkConnector.makeRequest(request.getUrl(), request.toString(), request);
			latch.await(15L, TimeUnit.SECONDS);
			String result = request.getResult();
			curcode = request.getCode();
			// Written on the background thread into the fragment field that doNext reads after the
			// callback.
			checkResult = curcode;
			return result;
		}

		@Override
		public void callback(String object) {
			super.callback(object);
			// 身份认证未通过
			if (curcode == -1) {
				ToastUtils.showLong(context, "未通过身份认证！");
			} else if (curcode == 0) {
			} else if (curcode == -2) {
				ToastUtils.showLong(context, "验证码校验失败！");
			} else if (curcode == -104) {
				ToastUtils.showLong(context, "验证不通过！");
			} else if (curcode == -105) {
				ToastUtils.showLong(context, "验证码过期！");
			} else {
				ToastUtils.showLong(context, "验证码校验失败！");
			}
			doNext();
		}
	}

	/**
	 * 获取验证码的任务
	 */
	class GetCodeTask extends CocoTask<String> {
		String phoneString;
		String userString;
		private int curcode;

		GetCodeTask(String phone, String user) {
			this.phoneString = phone;
			this.userString = user;
		}

		@Override
		public String backgroundWork() throws Exception {
			final NetworkConnector networkConnector = new NetworkConnector();
			final CountDownLatch latch = new CountDownLatch(1);
			final GetCodeRequest request = new GetCodeRequest(phoneString, userString, latch);
			networkConnector.makeRequest(request.getUrl(), request.toString(), request);
			latch.await(15L, TimeUnit.SECONDS);
			String result = request.getResult();
			curcode = request.getCode();
			return result;
		}

		@Override
		public void callback(String object) {
			super.callback(object);
			// A null result means failure, and -101 is reported as the request limit. A non-null
			// result is kept in code, and the phone is remembered for the registration.
			if (object == null) {
				if (curcode == -101) {
					ToastUtils.showLong(context, "获取验证码超过次数限制！");
				} else {
					ToastUtils.showLong(context, "获取验证码失败！");
				}
			} else {
				Toast.makeText(context, "获取验证码成功", Toast.LENGTH_LONG).show();
				code = object;
				curphone = phoneString;
			}
		}
	}

}
