/*
 * First step of the password reset flow: it takes a user name, card number or phone number,
 * fetches the matching user records in a background task, and passes them on to the next step. The
 * list is stored on the application singleton. The selected single record is cleared before the
 * hosting ResetPassActivity is switched with changeChecked(2, null), so later steps start with no
 * user chosen.
 */
package com.brilera.isp.ui.fragment.resetpass;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.brilera.core.BaseFragment;
import com.brilera.isp.ISPApplication;
import com.brilera.isp.R;
import com.brilera.isp.controller.dao.ResetUserInfo;
import com.brilera.isp.network.NetworkConnector;
import com.brilera.isp.network.getpass.GetUserlistRequest;
import com.brilera.isp.ui.activity.ResetPassActivity;
import com.brilera.isp.util.ToastUtils;
import com.brilera.knowyou.uiquery.CocoTask;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 忘记密码
 */
public class ResetPassFragment extends BaseFragment {

	@Override
	public int layoutId() {
		return R.layout.layout_resetpass1;
	}

	@Override
	protected void setupUI(View rootView, Bundle savedInstanceState)
			throws Exception {
		q.id(R.id.header).text(R.string.resetpass_title);
		
		q.id(R.id.btn_back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		// The cancel button is reused as the next button: it shows the next label and starts the
		// lookup only when the input is not empty.
		q.id(R.id.btn_cancel).visible()
				.text(R.string.nextbuttontext).clicked(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String account = q.id(R.id.edituserid).getText().toString();
						if (TextUtils.isEmpty(account)) {
							ToastUtils.showLong(context, "请输入用户名、教育卡号或手机号！");
							return;
						}
						q.task(new GetUserlistTask(account).dialog(R.string.progress_loading));
					}
		});
	}
	
	class GetUserlistTask extends CocoTask<List<ResetUserInfo>>{

		private String account;
		
		public GetUserlistTask(String account) {
			this.account = account;
		}

		/**
		 * Returns null when the request throws IOException or the latch wait is interrupted. After
		 * a 15-second timeout it still returns whatever getResult() holds. clearParams runs on
		 * every path.
		 */
		@Override
		public List<ResetUserInfo> backgroundWork() throws Exception {
			NetworkConnector networkConnector = new NetworkConnector();
			CountDownLatch localCountDownLatch = new CountDownLatch(1);
			GetUserlistRequest request = new GetUserlistRequest(
					account, localCountDownLatch);
			try {
				networkConnector.makeRequest(request.getUrl(), request.toString(), request);
				localCountDownLatch.await(15l, TimeUnit.SECONDS);
				
				List<ResetUserInfo> result = request.getResult();
				
				return result;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}finally{
				request.clearParams();
			}
			return null;
		}
		
		@Override
		public void callback(List<ResetUserInfo> object) {
			super.callback(object);
			// A null list, whether from a caught exception or from getResult itself, shows the
			// same toast.
			if (null == object) {
				/* 回调为空，显示消息 */
				ToastUtils.showLong(context, "获取用户信息失败");
				return;
			}else{
				ISPApplication.getInstance().setResetUserInfos(object);
				if(getActivity() instanceof ResetPassActivity){
					ISPApplication.getInstance().setResetUserInfo(null);
					((ResetPassActivity)getActivity()).changeChecked(2, null);
				}
			}
		}
	}

}
