/*
 * A web page screen whose back button opens the login screen before it closes. After the base
 * class handles an intent, it swaps the title-tracking WebChromeClient for a plain one. open
 * builds the intent with the title and URL extras.
 */
package com.brilera.isp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;

import com.brilera.isp.R;

/**
 * 活动
 * 
 */
public class RollWebActivity extends WebViewActitivy {

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_back){
			goToLogin();
			finish();
		}
	}
	
	private void goToLogin() {
		// Implicit intent: the login screen is found through this action string.
		Intent intent = new Intent("com.brilera.isp.action.LOGIN").addFlags(
				Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		startActivity(intent);
	}
	
	@Override
	protected void handleIntent(Intent intent) {
		super.handleIntent(intent);
		// Replaces the client set in initWebview, so page titles no longer update the header; this
		// also happens when no URL was given.
		webView.setWebChromeClient(new WebChromeClient());
	}

	public static void open(Activity act,String value,String url){
		act.startActivity(new Intent(act,RollWebActivity.class)
		.putExtra(TITLE, value).putExtra(URL, url)
		.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION));
	}
}
