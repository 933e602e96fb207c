/*
 * Runs the card-loss flow. The user requests a verification code for the passed "number" and types
 * it in, and the server checks it. Only a check result of 0 lets doNext send the loss request, and
 * a successful loss returns to MainTabActivity. Each network step is a CocoTask whose
 * backgroundWork blocks on a single-count CountDownLatch for up to 15 seconds while
 * NetworkConnector runs the request; callback then acts on the outcome under a loading dialog.
 * CheckCodeTask writes checkResult in its background work, and doNext reads it from the callback.
 */
package com.brilera.isp.ui.fragment.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.brilera.core.BaseFragment;
import com.brilera.isp.ISPApplication;
import com.brilera.isp.R;
import com.brilera.isp.network.NetworkConnector;
import com.brilera.isp.network.apphttpmanager.CardLossRequest;
import com.brilera.isp.network.apphttpmanager.CheckCodeRequest;
import com.brilera.isp.network.apphttpmanager.GetCodeRequest;
import com.brilera.isp.ui.activity.MainTabActivity;
import com.brilera.isp.util.ToastUtils;
import com.brilera.knowyou.uiquery.CocoTask;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 
 * 挂失教育卡
 */
public class ERecordLossFragment extends BaseFragment {

	/**
	 * Holds the result returned by the last successful code request.
	 */
	private String code;
	/**
	 * Last server code from the code check, where 0 means the code was accepted. The default 0 is
	 * never read before a check runs, because doNext is only called from CheckCodeTask.callback.
	 */
	private int checkResult;

	@Override
	public int layoutId() {
		return R.layout.layout_erecordloss;
	}

	@Override
	protected void setupUI(View view, Bundle savedInstanceState) throws Exception {
		String number = getArguments().getString("number");

		q.id(R.id.header).text("挂失教育卡");

		q.id(R.id.btn_back).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		q.id(R.id.number).text(number);

		q.id(R.id.getcode).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				q.task(new CocoTask<String>() {
					
					private int curcode;

					@Override
					public String backgroundWork() throws Exception {
						NetworkConnector connector = new NetworkConnector();
						CountDownLatch localCountDownLatch = new CountDownLatch(1);
						GetCodeRequest request = new GetCodeRequest(number,
								number, localCountDownLatch);
						connector.makeRequest(request.getUrl(),
								request.toString(), request);
						// The await returns once the request counts the latch down or after 15
						// seconds, whichever comes first. A timeout is not reported separately, so
						// the result is read as it stands.
						localCountDownLatch.await(15, TimeUnit.SECONDS);
						String result = request.getResult();
						curcode = request.getCode();
						return result;
					}

					@Override
					public void callback(String object) {
						super.callback(object);
						if (object == null) {
							// -101 means the day's quota of code requests is used up; any other
							// failure with a null result shows the generic message.
							if (curcode == -101) {
								ToastUtils.showLong(context, "您近日获取验证码次数已用完！");
							}else
							ToastUtils.showLong(context, "获取验证码失败！");
						} else {
							q.toast("获取成功", 1);
							code = object;
						}
					}

				}.dialog(R.string.progress_loading));
			}
		});

		q.id(R.id.next_button).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				/**
				 * 验证码校验
				 * 
				 */
				String editcode = q.id(R.id.editcodeid).getText().toString();
				// An empty code field does nothing: no task runs and no toast is shown.
				if (!TextUtils.isEmpty(editcode)) {
					CheckCodeTask task = new CheckCodeTask(number,
							number, editcode);
					q.task(task.dialog(R.string.progress_loading));
				}
			}
		});

		String name = getString(R.string.codehelp);
		// Colours characters 28 to 32 and 34 to 41 of the codehelp string green, since end indices
		// are exclusive; these offsets depend on that string's exact text.
		SpannableStringBuilder style = getColortext(name, 28, 33,
				getResources().getColor(R.color.green));
		style = getColortext(style, 34, 42,
				getResources().getColor(R.color.green));

		ClickableSpan click = new ClickableSpan() {

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(getResources().getColor(R.color.scn_blue));
				ds.setUnderlineText(false);
			}

			@Override
			public void onClick(View widget) {
				try {
					Uri uri = Uri.parse("smsto:10690000");
					Intent it = new Intent(Intent.ACTION_SENDTO, uri)
							.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					it.putExtra("sms_body", "dgjyk");
					// Opens the SMS composer with a preset recipient and body; if no app can
					// handle it, the exception is caught and only logged.
					startActivity(it);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		};

		// The clickable part runs from offset 57 to the end, so the codehelp string must be at
		// least 57 characters long or setSpan throws.
		style.setSpan(click, 57, name.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			TextView helptext = (TextView)v.findViewById(R.id.helptext);
			helptext.setText(style);
			helptext.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * 校验码校验
	 * 
	 * 
	 */
	class CheckCodeTask extends CocoTask<String> {
		private int curcode;

		String phoneString;
		String userString;
		String codeString;

		CheckCodeTask(String phone, String user, String code) {
			this.phoneString = phone;
			this.userString = user;
			this.codeString = code;
		}

		@Override
		public String backgroundWork() throws Exception {
			NetworkConnector connector = new NetworkConnector();
			CountDownLatch localCountDownLatch = new CountDownLatch(1);
			CheckCodeRequest request = new CheckCodeRequest(phoneString, userString, codeString,
					localCountDownLatch);
			connector.makeRequest(request.getUrl(),
					request.toString(), request);
			localCountDownLatch.await(15, TimeUnit.SECONDS);
			String result = request.getResult();
			curcode = request.getCode();
			checkResult = curcode;
			return result;
		}

		@Override
		public void callback(String object) {
			super.callback(object);
			// 0 means success and shows no toast. -1 means the user has not passed identity
			// verification, and -2, -104 and -105 each get their own message.
			if(curcode ==-1)
			{
				ToastUtils.showLong(context, "未通过身份认证！");
			}
			else if(curcode!=0)
			{
				
				if(curcode ==-2)
				{
					ToastUtils.showLong(context, "验证码校验失败！");
				}
				else if(curcode ==-104)
				{
					ToastUtils.showLong(context, "验证不通过！");
				}
				else if(curcode ==-105)
				{
					ToastUtils.showLong(context, "验证码过期！");
				}
				else
					ToastUtils.showLong(context, "验证码校验失败！");
			}
			// doNext is called for every outcome, and it proceeds only when checkResult is 0.
			doNext();
		}
	}

	private void doNext() {
		if (checkResult == 0) {
			q.task(new CocoTask<Integer>() {

				@Override
				public Integer backgroundWork() throws Exception {
					NetworkConnector connector = new NetworkConnector();
					CountDownLatch localCountDownLatch = new CountDownLatch(1);

					String userid = ISPApplication.getInstance()
							.getDcollectionuserid();
					String publicid = ISPApplication.getInstance()
							.getPublicid();
					int identity = ISPApplication.getInstance()
							.getidentity();
					CardLossRequest request = new CardLossRequest(userid,
							publicid, String.valueOf(identity),
							localCountDownLatch);
					connector.makeRequest(request.getUrl(),
							request.toString(), request);
					localCountDownLatch.await(15, TimeUnit.SECONDS);
					int result = request.getResult();
					return result;
				}

				@Override
				public void callback(Integer object) {
					super.callback(object);
					// A result of 0 clears the activities above MainTabActivity and finishes this
					// one; any other result leaves the user on this screen with no message.
					if(object ==0)
					{
						Intent intent = new Intent(getActivity(), MainTabActivity.class);
						startActivity(intent.addFlags(
								Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(
										Intent.FLAG_ACTIVITY_NO_USER_ACTION));
						getActivity().finish();
						
					}
				}

			}.dialog(R.string.progress_loading));
		}
	}

}
