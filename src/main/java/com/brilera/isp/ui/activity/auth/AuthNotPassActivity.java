/*
 * Shows an authentication status page with its own layout and text resource, under a titled action
 * bar whose left button is disabled. OK opens page 1 via UIHelper and finishes, and back presses
 * are consumed. Two fixed ranges of the message are coloured green.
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

public class AuthNotPassActivity extends CommonBaseActivity {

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
			// switchPage runs before finish(), so the new page is launched while this one is still
			// the caller; finishing then removes this page, so back from the next page skips it.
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
		
		
		TextView authNotPass2 = (TextView)findViewById(R.id.auth_notpass2);
		Button button = (Button)findViewById(R.id.okButton);
		
		
		
		String text = AuthNotPassActivity.this.getString(R.string.auth_not_pass_text2);
		int green = Color.parseColor("#85DE1E");
		SpannableStringBuilder sb = new SpannableStringBuilder(text);
		ForegroundColorSpan greenSpan = new ForegroundColorSpan(green);
		ForegroundColorSpan greenSpan2 = new ForegroundColorSpan(green);
		sb.setSpan(greenSpan, 9, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.setSpan(greenSpan2, 16, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		button.setOnClickListener(this);
		
		authNotPass2.setText(sb);
	}

	@Override
	protected int layoutId() {
		
		return R.layout.auth_not_pass;
	}
	


}
