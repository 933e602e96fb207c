/*
 * Final registration step. It shows the user name and phone from the arguments and opens the
 * bundled agreement page on request. On submit, with the agreement box ticked, it builds a RegInfo
 * from the arguments and sends it in a background CocoTask. The callback turns the request's
 * result code into a toast.
 */
package com.brilera.isp.ui.fragment.reg;

import android.os.Bundle;
import android.view.View;

import com.brilera.core.BaseFragment;
import com.brilera.isp.R;
import com.brilera.isp.controller.dao.RegInfo;
import com.brilera.isp.network.NetworkConnector;
import com.brilera.isp.network.reg.RegRequest;
import com.brilera.isp.ui.activity.WebViewActitivy;
import com.brilera.isp.util.ToastUtils;
import com.brilera.knowyou.uiquery.CocoTask;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 注册第三步：同意服务协议后提交注册
 *
 */
public class Register3Fragment extends BaseFragment {

	@Override
	public int layoutId() {
		return R.layout.layout_register3;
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
		// Every RegInfo value below comes from these arguments; a missing identity reads as 0.
		final Bundle bundle = getArguments();
		q.id(R.id.text).text(getString(R.string.register3_info,
				bundle.getString("user"), bundle.getString("phone")));
		// 打开条约的网页
		q.id(R.id.helptext).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebViewActitivy.open(getActivity(), "教育卡服务协议", "file:///android_asset/agreement.html");
			}
		});
		q.id(R.id.btn_cancel).visible().text(R.string.register_submit)
				.clicked(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The box is read at click time, so nothing is sent until it is ticked.
						if (!q.id(R.id.check).getCheckBox().isChecked()) {
							ToastUtils.showLong(context, "您还未同意江苏省中小学教育卡服务协议！");
							return;
						}
						final RegInfo info = new RegInfo();
						info.setUserid(bundle.getString("user"));
						info.setPass(bundle.getString("pass"));
						info.setPhone(bundle.getString("phone"));
						info.setIdentity(bundle.getInt("identity"));
						// A missing idno becomes "" and a missing isg becomes "n"; the other
						// strings stay null.
						info.setIdno(bundle.getString("idno", ""));
						info.setIsg(bundle.getString("isg", "n"));
						info.setFid(bundle.getString("fid"));
						info.setFtype(bundle.getString("ftype"));
						q.task(new CocoTask<Integer>() {
							@Override
							public Integer backgroundWork() throws Exception {
								NetworkConnector connector = new NetworkConnector();
								CountDownLatch localCountDownLatch = new CountDownLatch(1);
								RegRequest request = new RegRequest(info, localCountDownLatch);
								connector.makeRequest(request.getUrl(),
										request.toString(), request);
								// The request is given the latch. await blocks this background
								// thread for at most 15 seconds and its outcome is ignored, so
								// after a timeout whatever result the request holds is returned.
								localCountDownLatch.await(15, TimeUnit.SECONDS);
								return request.getResult();
							}

							@Override
							public void callback(Integer object) {
								super.callback(object);
								// 0 closes the activity; -100 and -103 each have their own
								// message; any other code is a general failure.
								if (object == 0) {
									ToastUtils.showLong(context, "注册成功！");
									getActivity().finish();
								} else if (object == -100) {
									ToastUtils.showLong(context, "用户名已经存在！");
								} else if (object == -103) {
									ToastUtils.showLong(context, "您的手机注册帐号太多，请更换手机号!");
								} else {
									ToastUtils.showLong(context, "注册失败!");
								}
							}
						}.dialog(R.string.progress_loading));
					}
				});
	}
}
