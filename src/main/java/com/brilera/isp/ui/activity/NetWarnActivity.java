/*
 * Shows a network-warning HTML page bundled in the app's assets inside a WebView under a fixed
 * header, and closes when the back text is tapped.
 */
package com.brilera.isp.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.brilera.isp.ISPActivity;
import com.brilera.isp.R;

public class NetWarnActivity extends ISPActivity implements View.OnClickListener {

	private WebView webView;

	private TextView gotolast;
	/* 标题头 */
	private TextView headerTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_newerror);
		initView();
		initData();
	}

	private void initData() {
		webView.loadUrl("file:///android_asset/network_warning.htm");
	}

	private void initView() {
		webView = (WebView) findViewById(R.id.tiaokuancontent);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		gotolast = (TextView) findViewById(R.id.btn_back);
		gotolast.setOnClickListener(this);
		headerTextView = (TextView) findViewById(R.id.header);
		headerTextView.setText(R.string.messages_header);
	}

	@Override
	public void onClick(View v) {
		if (v == gotolast) {
			finish();
		}
	}

}
