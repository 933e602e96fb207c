/*
 * Runs the third recovery step, where the user enters a new password twice and the server resets
 * it. Two TextWatchers update a success or error icon beside each field while the user types, and
 * any edit to the first field clears the second so it must be confirmed again. The next button
 * repeats the checks, adds a 16-character limit, and then calls doRequest, which moves
 * GetPassActivity to step 4 when the result is zero.
 */
package com.brilera.isp.ui.fragment.getpass;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.brilera.core.BaseFragment;
import com.brilera.isp.R;
import com.brilera.isp.network.NetworkConnector;
import com.brilera.isp.network.getpass.ResetPasswordRequest;
import com.brilera.isp.ui.activity.GetPassActivity;
import com.brilera.isp.util.ToastUtils;
import com.brilera.knowyou.uiquery.CocoTask;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewPass3Fragment extends BaseFragment 
{
	private EditText pass,pass2;
	
	@Override
	public int layoutId() 
	{
		return R.layout.layout_newpass3;
	}
	
	/**
	 * The pattern can match an empty string, so find() also returns empty matches between
	 * characters; only a non-empty group, which is a run of characters in U+4E00–U+9FA5, sets the
	 * flag. For "ab中c" the matches are "", "", "中", "" and "", so the result is true.
	 */
	public static boolean hasChinese(String source){
		String reg_charset = "([\\u4E00-\\u9FA5]*+)";
		Pattern p = Pattern.compile(reg_charset);
		Matcher m = p.matcher(source);
		boolean hasChina = false;
		while( m.find() ){
			if(!"".equals(m.group(1))){
				hasChina = true;
			}
		}
		return hasChina;
		
	}

	@Override
	protected void setupUI(View v, Bundle savedInstanceState) throws Exception 
	{
		final String userid = getArguments().getString("userid");
		pass = (EditText)v.findViewById(R.id.edituserpass);
		pass.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) 
            {
            	// The tag is set to error first and is only raised to success when the password is
            	// non-empty, at least six characters long and free of Chinese characters; the tag
            	// follows the icon shown.
            	q.id(R.id.passok).tag(R.drawable.prompt_error);
    			String passstr = pass.getText().toString();
    			if(!TextUtils.isEmpty(passstr) && passstr.length()>=6 && !hasChinese(passstr)){
    				q.id(R.id.passok).tag(R.drawable.prompt_success);
    				q.id(R.id.passok).visible().image(R.drawable.prompt_success);
    			}else{
    				q.id(R.id.passok).visible().image(R.drawable.prompt_error);
    				
    			}
    			// pass2 is assigned below this listener, but the watcher only runs on later edits,
    			// when pass2 is already set. Clearing pass2 triggers its own watcher, which shows
    			// the error icon.
    			pass2.setText("");
    			q.id(R.id.passokagain).tag(R.drawable.prompt_error);
            }
        });
		
		pass2 = (EditText)v.findViewById(R.id.editpassagain);
		pass2.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) 
            {
            	q.id(R.id.passokagain).tag(R.drawable.prompt_error);
    			String passstr = pass2.getText().toString();
    			// The confirmation only gets the success icon when it has six or more characters
    			// and equals the first field exactly.
    			if(!TextUtils.isEmpty(passstr) && passstr.length()>=6){
    				if(passstr.equals(pass.getText().toString()))
    				{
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
		
		q.id(R.id.next_button).clicked(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				String passone = q.id(R.id.edituserpass).getText().toString();
				if(!TextUtils.isEmpty(passone))
				{
					// The accepted length is 6 to 16 inclusive. Only a mismatch between the two
					// fields shows a toast; the other failed checks return without a message.
					if(passone.length()<=16 && passone.length()>=6 && !hasChinese(passone)){
						String password = q.id(R.id.editpassagain).getText().toString();
						if(passone.equals(password))
						{
							doRequest(userid,passone);
						}else{
							ToastUtils.showLong(context,"密码输入不一致！");
						}
					}
				}
			}
		});
	}
	
	protected void doRequest(final String userid, final String passNew) 
	{
		q.task(new CocoTask<Integer>() {

			@Override
			public Integer backgroundWork() throws Exception {
				NetworkConnector connector = new NetworkConnector();
				CountDownLatch doneSignal = new CountDownLatch(1);
				ResetPasswordRequest request = new ResetPasswordRequest(userid, passNew, doneSignal);
				connector.makeRequest(request.getUrl(),request.toString(), request);
				// The wait lasts at most 15 seconds, after which the integer result is read either
				// way. A result of 0 advances to step 4 with no arguments.
				doneSignal.await(15, TimeUnit.SECONDS);
				int ret = request.getResult();
				return ret;
			}

			@Override
			public void callback(Integer result) {
				super.callback(result);
				if(result==0)
				{
					if(getActivity() instanceof GetPassActivity){
						((GetPassActivity)getActivity()).changeChecked(4, null);
					}
				}else{
					ToastUtils.showLong(context,"密码重置失败！");
				}
			}
		}.dialog(R.string.progress_loading));
	}
}
