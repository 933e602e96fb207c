/*
 * Shows an authentication status page that greets the user by formatting the logged-in user name
 * from RRTApplication into one message. It also colours two ranges of a second message green. OK
 * opens page 1 via UIHelper and finishes, and back presses are consumed.
 */
package com.brilera.isp.ui.activity.auth;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brilera.isp.R;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.common.UIHelper;
import com.brilera.isp.ui.activity.CommonBaseActivity;

public class AuthPassActivity extends CommonBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isShowTopActionBar(true);
		super.onCreate(savedInstanceState);
	}
	
	
	@Override
	protected View getLoadingTargetView() {
		return null;
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.okButton){
			UIHelper.switchPage(this,1,null);
			finish();
		}
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// the back key is swallowed on this page
		if(event.getKeyCode() == 4)
			return false;
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void initViews() {
		disableLeftBtn();
		setActionBarTitle(getString(R.string.auth_title));
		
		
		TextView authPass1 = (TextView)findViewById(R.id.auth_pass1);
		TextView authPass2 = (TextView)findViewById(R.id.auth_pass2);
		Button button = (Button)findViewById(R.id.okButton);
		
		
		String text1 = getString(R.string.auth_pass_text1);
		String text2 = getString(R.string.auth_pass_text2);
		
		// Read from the application singleton; if it is null, a %s in the format text prints the
		// word null.
		String userName = RRTApplication.getInstance().getUserName();
		
		int green = Color.parseColor("#85DE1E");
		SpannableStringBuilder sb = new SpannableStringBuilder(text2);
		ForegroundColorSpan greenSpan = new ForegroundColorSpan(green);
		// Separate span instances are used, since reusing one would move its range instead of
		// adding one.
		ForegroundColorSpan greenSpan2 = new ForegroundColorSpan(green);
		sb.setSpan(greenSpan, 9, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.setSpan(greenSpan2, 16, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		// text1 is a format string: with "Hello %s" and user name "user1", the view shows "Hello
		// user1"; the extra argument is ignored if the resource has no specifier.
		authPass1.setText(String.format(text1, userName));
		authPass2.setText(sb);
		button.setOnClickListener(this);
		
	}

	@Override
	protected int layoutId() {
		
		return R.layout.auth_pass;
	}
	


}
