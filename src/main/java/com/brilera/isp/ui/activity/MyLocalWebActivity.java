/*
 * Shows a page in a WebView, loading the "baseUrl" extra, and puts the page's own title into the
 * action bar once the WebView reports it.
 */
package com.brilera.isp.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brilera.isp.R;
import com.brilera.isp.utils.StringUtil;

/**
 * 本地网页：显示随应用打包的页面（如服务协议 file:///android_asset/agreement.html）
 */
public class MyLocalWebActivity extends CommonBaseActivity {

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isShowTopActionBar(true);
		// 注册流程中未登录也会打开此页，不做im状态判断
		setIsChecked(false);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		// The title stays empty until the page supplies one.
		setActionBarTitle("");
		mWebView = (WebView) findViewById(R.id.localWebView);
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// Empty titles are ignored, so the bar keeps the last non-empty title.
				if (StringUtil.notEmpty(title)) {
					setActionBarTitle(title);
				}
			}
		});
		String baseUrl = getIntent().getStringExtra("baseUrl");
		// Without a "baseUrl" extra, nothing is loaded and the WebView stays blank.
		if (baseUrl != null) {
			mWebView.loadUrl(baseUrl);
		}
	}

	@Override
	protected View getLoadingTargetView() {
		return null;
	}

	@Override
	protected int layoutId() {
		return R.layout.activity_local_web;
	}

	/**
	 * The click callback required by the base class has no buttons to handle here.
	 */
	@Override
	public void onClick(View v) {
	}
}
