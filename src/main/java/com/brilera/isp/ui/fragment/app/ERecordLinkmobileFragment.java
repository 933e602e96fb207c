/*
 * Loads the URL passed in the "url" argument into a WebView with JavaScript and DOM storage on and
 * caching off. The header's back control is relabelled "关闭" and stripped of its icons. Load errors
 * are handled by MyWebClient, and onDestroy tears the view down in two steps.
 */
package com.brilera.isp.ui.fragment.app;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.brilera.core.BaseFragment;
import com.brilera.isp.R;

public class ERecordLinkmobileFragment extends BaseFragment {
	private WebView webView;
	@Override
	public int layoutId() {
		return R.layout.layout_appinfonews;
	}

	@Override
	protected void setupUI(View view, Bundle savedInstanceState) throws Exception {
		q.id(R.id.header).text("教育通讯卡");
		webView = (WebView) v.findViewById(R.id.wv);
		TextView back = (TextView) v.findViewById(R.id.btn_back);
		back.setText("关闭");
		// Passing null for every side removes all compound drawables, so only the text remains.
		back.setCompoundDrawables(null, null, null, null);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
		Bundle bundle = getArguments();
		// Requires arguments; with no bundle, getString is called on null and throws.
		String url = bundle.getString("url");

		initWebview(url);
	}

	/**
	 * 销毁时延迟释放WebView
	 * 
	 */
	@Override
	public void onDestroy() {

		if (webView != null) {
			webView.setVisibility(View.GONE);
			webView.clearHistory();// 清除历史记录
			// The WebView is destroyed only after the zoom-controls timeout has passed. The
			// Runnable also sets the field to null, so nothing may use webView once onDestroy has
			// run.
			long timeout = ViewConfiguration.getZoomControlsTimeout();
			Handler handler = new Handler();
			Runnable run = new Runnable() {
				public void run() {
					webView.destroy();// 删除WebView
					webView = null;
				}
			};
			handler.postDelayed(run, timeout);
		}
		super.onDestroy();
	}

	/**
	 * 方法说明：加载webview的方法定义
	 * 
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebview(String url) {
		webView.setWebViewClient(new MyWebClient());
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings webSettings = webView.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setAppCacheEnabled(false);
		// LOAD_NO_CACHE, together with the app cache being off, makes each load go to the network.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDomStorageEnabled(true);

		webView.loadUrl(url);// 加载url的界面
	}



	/**
	 * 
	 * 加载失败时显示本地网络提示页
	 */
	class MyWebClient extends WebViewClient {

		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
				String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			view.stopLoading();
			// 加载本地页面
			view.loadUrl("file:///android_asset/network_warning.htm");
			// Clears history on the outer webView field, the view this client is attached to in
			// initWebview.
			webView.clearHistory();
		}

	}
}
