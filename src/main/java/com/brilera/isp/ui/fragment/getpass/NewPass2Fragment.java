/*
 * Runs the second step of password recovery: it shows the masked phone number from its arguments,
 * asks the server to send a verification code, and sends the typed code for checking. A Handler
 * posts itself a message once a second to count down a lockout on the get-code button, with the
 * lefttime field as the state shared with the click handlers. A passed check sets lefttime to -1
 * so the next tick restores the button, then passes the same arguments to step 3 through
 * GetPassActivity. A help text below is partly colored and ends in a link that opens an SMS
 * compose screen.
 */
package com.brilera.isp.ui.fragment.getpass;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.brilera.core.BaseFragment;
import com.brilera.isp.R;
import com.brilera.isp.network.NetworkConnector;
import com.brilera.isp.network.apphttpmanager.CheckCodeRequest;
import com.brilera.isp.network.apphttpmanager.GetCodeRequest;
import com.brilera.isp.ui.activity.GetPassActivity;
import com.brilera.isp.util.ToastUtils;
import com.brilera.knowyou.uiquery.CocoTask;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class NewPass2Fragment extends BaseFragment 
{
	private String code;
	/**
	 * lefttime holds the remaining countdown seconds, which the Handler reads and decrements.
	 * checkResult holds the server code of the last check: the check task writes it in
	 * backgroundWork and reads it in callback.
	 */
	private int lefttime,checkResult;
	private Handler mHandler;
	
	@Override
	public int layoutId() 
	{
		return R.layout.layout_newpass2;
	}

	@Override
	protected void setupUI(View v, Bundle savedInstanceState) throws Exception 
	{
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) 
			{
				super.handleMessage(msg);
				if(q!=null)
				{
					try {
						// Each tick shows the current value and then decrements it. After a click
						// sets 59, the button reads 59 down to 1 over 59 ticks, and the 60th tick,
						// at 0, restores the label and enables the button. Any value at or below
						// zero, including -1, ends the loop.
						if(lefttime>0){
							String str = getString(R.string.login_getpasstime, lefttime);
							q.id(R.id.getcode).text(str);
							lefttime--;
							mHandler.sendMessageDelayed(Message.obtain(), 1000);
						}else{
							q.id(R.id.getcode).text(R.string.getpass_btncode);
							q.id(R.id.getcode).enabled(true);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}
		};

		// Keeps the first three characters and everything from index 7 around four asterisks; for
		// example, "12345678901" gives "123" + "****" + "8901" = "123****8901". The number needs
		// at least seven characters for substring(7).
		final String phone = getArguments().getString("phone");
		String temp = phone.substring(0, 3);
		String tempp = temp.concat("****");
		final String phonestr = tempp.concat(phone.substring(7, phone.length()));
		final String userid = getArguments().getString("userid");
		q.id(R.id.cid).text(phonestr);
		q.id(R.id.getcode).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// Disables the button and starts the countdown before the request is sent, so
				// further taps do nothing until the countdown ends.
				lefttime = 59;
				q.id(R.id.getcode).enabled(false);
				//启动计时器
				mHandler.sendMessageDelayed(Message.obtain(), 1000);
				
				q.task(new CocoTask<String>() {
					private int curcode;
					
					@Override
					public String backgroundWork() throws Exception 
					{
						NetworkConnector connector = new NetworkConnector();
						// The request is given the latch; this thread waits on it for at most 15
						// seconds, then reads the result and code whether or not the latch was
						// released.
						CountDownLatch doneSignal = new CountDownLatch(1);
						GetCodeRequest request = new GetCodeRequest(phone, userid, doneSignal);
						connector.makeRequest(request.getUrl(),request.toString(), request);
						doneSignal.await(15, TimeUnit.SECONDS);
						String adtest = request.getResult();
						curcode = request.getCode();
						return adtest;
					}
					@Override
					public void callback(String result) 
					{
						super.callback(result);
						// A null result means no code was issued: code -101 selects the message
						// that the daily quota is used up, and any other code selects a generic
						// failure.
						if(result==null)
						{
							if(curcode==-101){
								ToastUtils.showLong(context,"您近日获取验证码次数已用完！");
							}else{
								ToastUtils.showLong(context,"获取验证码失败！");
							}
						}else{
							ToastUtils.showLong(context,"获取验证码成功！");
							code = result;
						}
					}
				}.dialog(R.string.progress_loading));
			}
		});
		
		q.id(R.id.next_button).clicked(new View.OnClickListener() 
		{
			public void onClick(View v) {
				String getCode = q.id(R.id.editcodeid).getText().toString();
				if(!TextUtils.isEmpty(getCode))
				{
					q.task(new CheckCodeTask(phone,userid,getCode).dialog(R.string.progress_loading));
				}
			}
		});
		
		// These offsets are character positions in the codehelp string: 28–33 and 34–42 turn
		// green, and 57 to the end becomes the link, so changing that text means changing these
		// numbers.
		String hcontent = getString(R.string.codehelp);
		SpannableStringBuilder text = getColortext(hcontent, 28, 33, this.getResources().getColor(R.color.green));
		text = getColortext(text, 34, 42, this.getResources().getColor(R.color.green));
		ClickableSpan clickableSpan = new ClickableSpan() {
			  public void onClick(View view) {
				  try 
					{
						String phone = "10620785";
					    Uri smsToUri = Uri.parse("smsto:"+phone); 
					    Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					    mIntent.putExtra("sms_body", "dgjyk");
					    startActivity(mIntent); 
					} catch (Exception e) {
						e.printStackTrace();
					}
			  }
			  public void updateDrawState(TextPaint ds) {
				  ds.setColor(getResources().getColor(R.color.scn_blue));
				  ds.setUnderlineText(false);
			  }
			};
		text.setSpan(clickableSpan, 57, hcontent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		final TextView mContent = (TextView)v.findViewById(R.id.helptext);
		mContent.setText(text);
		// Without LinkMovementMethod, the TextView would not pass taps on to the ClickableSpan.
		mContent.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	class CheckCodeTask extends CocoTask<String>
	{
		String phoneString;
		String userString;
		String codeString;
		private int curcode;
		CheckCodeTask(String phone,String userid,String code)
		{
			phoneString = phone;
			userString = userid;
			codeString = code;
		}
		
		@Override
		public String backgroundWork() throws Exception 
		{
			NetworkConnector connector = new NetworkConnector();
			CountDownLatch doneSignal = new CountDownLatch(1);
			CheckCodeRequest request = new CheckCodeRequest(phoneString, userString,codeString, doneSignal);
			connector.makeRequest(request.getUrl(),request.toString(), request);
			doneSignal.await(15, TimeUnit.SECONDS);
			String adtest = request.getResult();
			curcode = request.getCode();
			checkResult = curcode;
			return adtest;
		}
		
		@Override
		public void callback(String result) 
		{
			super.callback(result);
			// -1, -2, -104 and -105 each have their own toast, and any other nonzero code falls
			// back to the generic failure message; 0 shows nothing here.
			if(curcode==-1)
			{//身份未通过验证
				ToastUtils.showLong(context,"未通过身份认证！");
			}else if(curcode!=0){
				if(curcode==-2){
					ToastUtils.showLong(context,"验证码校验失败！");
				}else if(curcode==-104){
					ToastUtils.showLong(context,"验证不通过！");
				}else if(curcode==-105){
					ToastUtils.showLong(context,"验证码过期！");
				}else{
					ToastUtils.showLong(context,"验证码校验失败！");
				}
			}
			// Setting lefttime to -1 makes the next Handler tick take the reset branch instead of
			// posting again, and the original arguments, phone and userid, go on to step 3.
			if(checkResult==0){
				lefttime = -1;
				//跳转到下一个界面
				if(getActivity() instanceof GetPassActivity){
					Bundle bundle = getArguments();
					((GetPassActivity)getActivity()).changeChecked(3, bundle);
				}
			}
		}
	}
}
