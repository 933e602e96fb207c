/*
 * Shows an authentication tips page under its own title, colouring two fixed ranges of the tip
 * text green. OK opens page 1 via UIHelper with FLAG_ACTIVITY_CLEAR_TOP and finishes, and back
 * presses are consumed.
 */
package com.brilera.isp.ui.activity.auth;

import android.content.Intent;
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

public class AuthTip2Activity extends CommonBaseActivity {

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
			// FLAG_ACTIVITY_CLEAR_TOP, once on the launch intent, closes the activities stacked
			// above an existing instance of the target in the task.
			UIHelper.switchPage(this,1,null,Intent.FLAG_ACTIVITY_CLEAR_TOP);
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
		setActionBarTitle(getString(R.string.auth_tips_title));
		
		Button ok = (Button)findViewById(R.id.okButton);
		TextView tip = (TextView)findViewById(R.id.tipTextView);
		String tipText = getString(R.string.auth_tip2);
		int green = Color.parseColor("#85DE1E");
		SpannableStringBuilder sb = new SpannableStringBuilder(tipText);
		ForegroundColorSpan greenSpan = new ForegroundColorSpan(green);
		ForegroundColorSpan greenSpan2 = new ForegroundColorSpan(green);
		sb.setSpan(greenSpan, 9, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// These are the same offsets the status pages use, 9–11 and 16–20, applied here to the tip
		// text.
		sb.setSpan(greenSpan2, 16, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		ok.setOnClickListener(this);
		tip.setText(sb);
	}


	@Override
	protected int layoutId() {
		
		return R.layout.auth_tip2;
	}
	


}
