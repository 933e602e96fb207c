/*
 * Shows an authentication prompt with two choices, each of which finishes this activity
 * afterwards. The later link opens page 28. The auth button opens page 6 with a map holding the
 * authentication URL from the stored login info and prePage 27. Back presses are consumed, and one
 * range of a contact message is coloured green.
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

import java.util.HashMap;

public class AuthTip1Activity extends CommonBaseActivity {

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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// the back key is swallowed on this page
		if(event.getKeyCode() == 4)
			return false;
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.laterAuth){

			UIHelper.switchPage(this,28,null);
			finish();
			
		}else if(v.getId() == R.id.authButton){

			HashMap<String,Object> map = new HashMap<>();
			// getLoginInfo() must be non-null here, or the chained getMAuthUrl() call throws
			// NullPointerException.
			map.put("baseUrl", RRTApplication.getInstance().getLoginInfo().getMAuthUrl());
			// The value is autoboxed to Integer 27, as the map holds Object values keyed by
			// strings.
			map.put("prePage",27);
			UIHelper.switchPage(this, 6, map);
			finish();
		}
	}

	@Override
	protected void initViews() {
		disableLeftBtn();
		setActionBarTitle(getString(R.string.auth_title));
		
		String text2 = getString(R.string.auth_contact);
		
		SpannableStringBuilder sb = new SpannableStringBuilder(text2);
		
		int green = Color.parseColor("#85DE1E");
		ForegroundColorSpan greenSpan = new ForegroundColorSpan(green);
		// Colours indices 16–27 (twelve characters, end exclusive); the contact text must have at
		// least 28 characters.
		sb.setSpan(greenSpan, 16, 28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		 Button button = (Button)findViewById(R.id.authButton);
		 TextView text = (TextView)findViewById(R.id.text2);
		 TextView laterAuthText = (TextView)findViewById(R.id.laterAuth);
		 text.setText(sb);
		
		 button.setOnClickListener(this);
		 laterAuthText.setOnClickListener(this);


	}


	@Override
	protected int layoutId() {
		
		return R.layout.auth_tip1;
	}
	


}
