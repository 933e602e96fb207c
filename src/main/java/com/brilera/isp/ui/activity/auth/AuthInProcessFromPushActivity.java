/*
 * Shows the same kind of authentication status page as the non-push variant, with its own layout.
 * OK simply finishes the activity without opening another page, returning to whatever lies beneath
 * it in the back stack. The back key is consumed, and the message gets the same two green ranges.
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

public class AuthInProcessFromPushActivity extends CommonBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate, so the flag is set while the base class's onCreate runs.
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
			finish();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// the back key is swallowed on this page
		if(event.getKeyCode() == 4)
			return false;

		// Every key other than back goes to the base class unchanged.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void initViews() {
		disableLeftBtn();
		setActionBarTitle(getString(R.string.auth_title));

		TextView authInProcessFromPush2 = (TextView)findViewById(R.id.auth_in_process2);
		Button button = (Button)findViewById(R.id.okButton);

		String text = AuthInProcessFromPushActivity.this.getString(R.string.auth_in_process_text2);
		int green = Color.parseColor("#85DE1E");
		SpannableStringBuilder sb = new SpannableStringBuilder(text);
		ForegroundColorSpan greenSpan = new ForegroundColorSpan(green);
		ForegroundColorSpan greenSpan2 = new ForegroundColorSpan(green);
		// Index pairs are start-inclusive and end-exclusive: 9–11 colours two characters and 16–20
		// colours four.
		sb.setSpan(greenSpan, 9, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.setSpan(greenSpan2, 16, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		authInProcessFromPush2.setText(sb);

		button.setOnClickListener(this);

	}

	@Override
	protected int layoutId() {
		return R.layout.auth_in_process_from_push;
	}
}
