/*
 * Shows an authentication status page under a top action bar with the left button disabled. It
 * colours two fixed character ranges of a message green. On OK it opens page 1 through UIHelper
 * and finishes itself. Back presses are consumed, so OK is how the page is left.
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
import com.brilera.isp.common.UIHelper;
import com.brilera.isp.ui.activity.CommonBaseActivity;

public class AuthInProcessActivity extends CommonBaseActivity {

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
		
		
		TextView authInProcess2 = (TextView)findViewById(R.id.auth_in_process2);
		Button button = (Button)findViewById(R.id.okButton);
		
		
		
		String text = AuthInProcessActivity.this.getString(R.string.auth_in_process_text2);
		int green = Color.parseColor("#85DE1E");
		SpannableStringBuilder sb = new SpannableStringBuilder(text);
		ForegroundColorSpan greenSpan = new ForegroundColorSpan(green);
		// A second span object is needed because setting the same span again moves it rather than
		// adding another range.
		ForegroundColorSpan greenSpan2 = new ForegroundColorSpan(green);
		// Colours indices 9–10 and 16–19, since the end index is exclusive; the text must have at
		// least 20 characters or setSpan throws.
		sb.setSpan(greenSpan, 9, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.setSpan(greenSpan2, 16, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		authInProcess2.setText(sb);
		
		button.setOnClickListener(this);
		
	}


	@Override
	protected int layoutId() {
		
		return R.layout.auth_in_process;
	}
	


}
