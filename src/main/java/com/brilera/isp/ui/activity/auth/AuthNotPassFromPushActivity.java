/*
 * Shows an authentication status page whose OK button detaches its own click listener and then
 * finishes the activity; back presses are consumed. The message text comes from the same resource
 * as the non-push variant and gets two green ranges.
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

public class AuthNotPassFromPushActivity extends CommonBaseActivity {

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
			// Detaching the listener first means further taps while the activity is finishing are
			// not handled, so repeated clicks do not reach finish() again.
			findViewById(R.id.okButton).setOnClickListener(null);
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
		
		
		TextView authNotPassFromPush2 = (TextView)findViewById(R.id.auth_not_pass_from_push2);
		Button button = (Button)findViewById(R.id.okButton);
		
		
		
		String text = AuthNotPassFromPushActivity.this.getString(R.string.auth_not_pass_text2);
		// parseColor yields an opaque ARGB int here, since the string carries no alpha byte.
		int green = Color.parseColor("#85DE1E");
		SpannableStringBuilder sb = new SpannableStringBuilder(text);
		ForegroundColorSpan greenSpan = new ForegroundColorSpan(green);
		ForegroundColorSpan greenSpan2 = new ForegroundColorSpan(green);
		// The ranges are fixed character offsets, so an edit or translation of the resource that
		// shifts the words moves the colour. If the text drops below 20 characters, setSpan
		// throws.
		sb.setSpan(greenSpan, 9, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.setSpan(greenSpan2, 16, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		button.setOnClickListener(this);
		
		authNotPassFromPush2.setText(sb);
	}

	@Override
	protected int layoutId() {
		return R.layout.auth_not_pass_from_push;
	}
}
