/*
 * First registration step. It validates the user name and password fields, then checks the name on
 * the server in a background CocoTask that waits on a latch for the UniqueNameRequest result. A
 * result of 0 moves the host RegisterActivity to step 2, with the name and password added to the
 * registration bundle; other results show a toast. When the fragment is shown again with
 * arguments, the earlier name and password are put back into the fields.
 */
package com.brilera.isp.ui.fragment.reg;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.brilera.core.BaseFragment;
import com.brilera.isp.R;
import com.brilera.isp.network.NetworkConnector;
import com.brilera.isp.network.reg.UniqueNameRequest;
import com.brilera.isp.ui.activity.RegisterActivity;
import com.brilera.isp.util.ToastUtils;
import com.brilera.knowyou.uiquery.CocoTask;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * 注册第一步：输入用户名和密码
 *
 */
public class RegisterFragment extends BaseFragment {

	@Override
	public int layoutId() {
		return R.layout.layout_register1;
	}

	@Override
	protected void setupUI(View view, Bundle savedInstanceState)
			throws Exception {
		// 设置标题
		q.id(R.id.header).text(R.string.register_title);
		q.id(R.id.btn_back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		q.id(R.id.btn_cancel).visible().text(R.string.nextbuttontext)
				.clicked(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final String userstr = q.id(R.id.editusername).getText().toString();
						final String passstr = q.id(R.id.edituserpass).getText().toString();
						String passagain = q.id(R.id.editpassagain).getText().toString();
						// Examples: "user_1" passes. "12345" is rejected as digits only, "abc" as
						// shorter than 5, and "ab-cd1" because "-" is outside the allowed set.
						if (TextUtils.isEmpty(userstr) || TextUtils.isDigitsOnly(userstr)
								|| !Pattern.matches("^[a-zA-Z0-9_]{5,25}$", userstr)) {
							ToastUtils.showLong(context, "请输入5到25位字母、数字或下划线的用户名！");
							return;
						}
						// The password needs at least 6 characters and must not be one that
						// Reg2Fragment.hasChinese returns true for; both failures share one
						// message.
						if (TextUtils.isEmpty(passstr) || passstr.length() < 6 || Reg2Fragment.hasChinese(passstr)) {
							ToastUtils.showLong(context, "请输入至少6位的密码！");
							return;
						}
						if (!passstr.equals(passagain)) {
							ToastUtils.showLong(context, "两次输入的密码不一致！");
							return;
						}
						q.task(new CocoTask<Integer>() {
							@Override
							public Integer backgroundWork() throws Exception {
								NetworkConnector connector = new NetworkConnector();
								CountDownLatch localCountDownLatch = new CountDownLatch(1);
								UniqueNameRequest request = new UniqueNameRequest(userstr, localCountDownLatch);
								connector.makeRequest(request.getUrl(),
										request.toString(), request);
								// Waits at most 15 seconds; after a timeout the request's current
								// result is returned.
								localCountDownLatch.await(15, TimeUnit.SECONDS);
								return request.getResult();
							}

							@Override
							public void callback(Integer object) {
								super.callback(object);
								if (object == 0) {
									//进入第二个页面
									if (getActivity() instanceof RegisterActivity) {
										// user and pass are written into whatever bundle
										// getRegBundle returns, so any other keys it holds travel
										// on to step 2.
										Bundle bundle = getRegBundle();
										bundle.putString("user", userstr);
										bundle.putString("pass", passstr);
										((RegisterActivity)getActivity()).changeChecked(2, bundle);
									}
								} else if (object == -100) {
									ToastUtils.showLong(context, "该用户已被使用,请重新输入");
								} else {
									ToastUtils.showLong(context, "用户名校验失败！");
								}
							}
						}.dialog(R.string.progress_loading));
					}
				});

		// 返回本页时带回之前的输入
		if (getArguments() != null) {
			String useridold = getArguments().getString("user");
			String passold = getArguments().getString("pass");
			if (!TextUtils.isEmpty(useridold)) {
				q.id(R.id.editusername).text(useridold);
			}
			// The saved password fills both boxes, so the match check passes unchanged.
			if (!TextUtils.isEmpty(passold)) {
				q.id(R.id.edituserpass).text(passold);
				q.id(R.id.editpassagain).text(passold);
			}
		}
	}

	/**
	 * 注册信息：返回本页时的参数，否则是启动注册界面时带来的参数（身份证注册带有 idno、isg、fid、ftype）
	 */
	private Bundle getRegBundle() {
		Bundle bundle = getArguments();
		if (bundle == null) {
			bundle = getActivity().getIntent().getExtras();
		}
		// Never returns null: it tries the arguments, then the activity's intent extras, then a
		// new empty bundle.
		if (bundle == null) {
			bundle = new Bundle();
		}
		return bundle;
	}
}
