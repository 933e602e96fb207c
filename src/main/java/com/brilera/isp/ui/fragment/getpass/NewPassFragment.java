/*
 * Runs the first recovery step: the user enters a user name and, optionally, an ID card number,
 * and the server is asked for the phone number linked to them. A non-null phone number is packed
 * with the user id under the keys "phone" and "userid", the same keys NewPass2Fragment reads, and
 * passed to step 2 of GetPassActivity.
 */
package com.brilera.isp.ui.fragment.getpass;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.brilera.core.BaseFragment;
import com.brilera.isp.R;
import com.brilera.isp.network.NetworkConnector;
import com.brilera.isp.network.getpass.QueryUseridRequest;
import com.brilera.isp.ui.activity.GetPassActivity;
import com.brilera.isp.util.IDNumberUtil;
import com.brilera.isp.util.ToastUtils;
import com.brilera.knowyou.uiquery.CocoTask;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class NewPassFragment extends BaseFragment 
{
	
	
	@Override
	public int layoutId() 
	{
		return R.layout.layout_newpass1;
	}

	@Override
	protected void setupUI(View v, Bundle savedInstanceState) throws Exception 
	{
		q.id(R.id.editcardid);

		
		q.id(R.id.next_button).clicked(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				final String userid = q.id(R.id.edituserid).getText().toString();
				final String cardid = q.id(R.id.editcardid).getText().toString();
				
				// The user name is required. The card number may be left empty, but if given it
				// must pass IDNumberUtil.IDCardValidate before any request is sent.
				if(TextUtils.isEmpty(userid)){
					ToastUtils.showLong(context, "请输入用户名！");
				}else if(!TextUtils.isEmpty(cardid) && !IDNumberUtil.IDCardValidate(cardid)){
					ToastUtils.showLong(context, "请输入正确的身份证号！");
				}else{				
					q.task(new CocoTask<String>(){
						
						@Override
						public String backgroundWork() throws Exception 
						{
							NetworkConnector connector = new NetworkConnector();
							CountDownLatch doneSignal = new CountDownLatch(1);
							QueryUseridRequest request = new QueryUseridRequest(userid, cardid, doneSignal);
							connector.makeRequest(request.getUrl(),request.toString(), request);
							// Waits at most 15 seconds and returns the result either way; the
							// callback treats a null result as a failure to find the linked phone
							// number.
							doneSignal.await(15, TimeUnit.SECONDS);
							return request.getResult();
						}
						
						@Override
						public void callback(String result) {
							super.callback(result);
							if(result==null){
								ToastUtils.showLong(context,"获取关联手机号码失败！");
							}else{
								//跳转到下一个界面
								Bundle bundle = new Bundle();
								bundle.putString("phone", result);
								bundle.putString("userid", userid);
								if(getActivity() instanceof GetPassActivity){
									((GetPassActivity)getActivity()).changeChecked(2, bundle);
								}
							}
						}
					}.dialog(R.string.progress_loading));
					
				}
			}
		});
	}
}
