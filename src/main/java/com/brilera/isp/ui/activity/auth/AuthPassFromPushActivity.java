/*
 * Shows an authentication status page with its own layout and the auth_pass_text2 message,
 * colouring two fixed ranges green. OK detaches its click listener and finishes, returning to
 * whatever activity lies beneath. Back presses are consumed.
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
import com.brilera.isp.ui.activity.CommonBaseActivity;

public class AuthPassFromPushActivity extends CommonBaseActivity {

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
			// Clearing the listener makes any further OK taps before the activity closes do
			// nothing.
			findViewById(R.id.okButton).setOnClickListener(null);
			finish();
		}
		
	}

	@Override
	protected void initViews() {
		disableLeftBtn();
		setActionBarTitle(getString(R.string.auth_title));
		
		
		TextView authPassFromPush2 = (TextView)findViewById(R.id.auth_pass_from_push2);
		Button button = (Button)findViewById(R.id.okButton);
		
		
		String text = AuthPassFromPushActivity.this.getString(R.string.auth_pass_text2);
		int green = Color.parseColor("#85DE1E");
		SpannableStringBuilder sb = new SpannableStringBuilder(text);
		ForegroundColorSpan greenSpan = new ForegroundColorSpan(green);
		ForegroundColorSpan greenSpan2 = new ForegroundColorSpan(green);
		// Indices are character offsets into the resource text, counted in UTF-16 units, and the
		// end is exclusive: 9–11 covers two characters.
		sb.setSpan(greenSpan, 9, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.setSpan(greenSpan2, 16, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		authPassFromPush2.setText(sb);
		button.setOnClickListener(this);
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// the back key is swallowed on this page
		if(event.getKeyCode() == 4)
			return false;
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected int layoutId() {
		
		return R.layout.auth_pass_from_push;
	}
	


}
