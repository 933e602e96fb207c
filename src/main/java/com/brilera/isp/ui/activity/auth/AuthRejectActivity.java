/*
 * Shows an authentication status page with the auth_reject layout but the same message resource
 * the in-process page uses, colouring two fixed ranges green. OK opens page 1 via UIHelper and
 * finishes, and back presses are consumed.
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

public class AuthRejectActivity extends CommonBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The flag is set first so it is already in place when the base onCreate runs.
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
		
		
		TextView authReject = (TextView)findViewById(R.id.auth_reject2);
		Button button = (Button)findViewById(R.id.okButton);
		
		
		String text = AuthRejectActivity.this.getString(R.string.auth_in_process_text2);
		int green = Color.parseColor("#85DE1E");
		SpannableStringBuilder sb = new SpannableStringBuilder(text);
		ForegroundColorSpan greenSpan = new ForegroundColorSpan(green);
		ForegroundColorSpan greenSpan2 = new ForegroundColorSpan(green);
		// Each setSpan needs 0 ≤ start ≤ end ≤ text length; shorter text throws
		// IndexOutOfBoundsException.
		sb.setSpan(greenSpan, 9, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.setSpan(greenSpan2, 16, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		// Attaching the listener and setting the text are independent, so their order here does
		// not matter.
		button.setOnClickListener(this);
		authReject.setText(sb);
	}

	@Override
	protected int layoutId() {
		
		return R.layout.auth_reject;
	}
	


}
