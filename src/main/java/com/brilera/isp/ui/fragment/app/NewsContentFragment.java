/*
 * Shows a web page in a WebView. The "url" extra gets the user's encrypted id, school number and a
 * tag appended as query parameters and is then loaded. Without a URL, a bundled error page is
 * shown instead. Any load error replaces the page with a bundled network warning page.
 */
package com.brilera.isp.ui.fragment.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.brilera.core.BaseFragment;
import com.brilera.isp.ISPApplication;
import com.brilera.isp.R;
import com.ralsarex.uam.jslt.api.util.CommUtil;

public class NewsContentFragment extends BaseFragment implements View.OnClickListener {
	
	private TextView mBackButton;
    private TextView headerName;
	
	private WebView wv;
	
	private String url;
	

	@Override
	public int layoutId() {
		return R.layout.layout_appinfonews;
	}

	@Override
	protected void setupUI(View view, Bundle savebundle) throws Exception {
		init();
		handleIntent(getActivity().getIntent());
	}

	/**
	 * Every click handled here finishes the activity, and only the back button is registered.
	 */
	@Override
	public void onClick(View v) {
		getActivity().finish();
	}

	 @Override
	    public void onDestroy() {
	        // The WebView's history and cache are cleared and it is destroyed before the
	        // superclass teardown. Exceptions are caught so super.onDestroy still runs.
	        try {
	            wv.clearHistory();
	            wv.clearCache(true);
	            wv.destroy();
	            System.gc();
	        }catch( Exception e){
	            e.printStackTrace();
	        }
	        super.onDestroy();
	    }
	private void init () {
		headerName = (TextView)v.findViewById(R.id.header);
		headerName.setText(R.string.consult_info);
		mBackButton = (TextView)v.findViewById(R.id.btn_back);
        mBackButton.setOnClickListener(this);
        wv = (WebView) v.findViewById(R.id.wv);
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // History is cleared before the warning page loads, so the failed page is not kept
                // in the back list.
                wv.clearHistory();
                view.loadUrl("file:///android_asset/network_warning.htm");
            }

        });
        // 0 is View.SCROLLBARS_INSIDE_OVERLAY.
        wv.setScrollBarStyle(0);
        WebSettings settings = wv.getSettings();
        settings.setUseWideViewPort(false);
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setLoadWithOverviewMode(true);
            
	}
	private void handleIntent(Intent intent)  {
		 if (intent != null) {
	            Bundle bundle = intent.getExtras();
	            if (bundle != null) {
	            	url = bundle.getString("url");
	            	if(url == null){
	            		wv.loadUrl("file:///android_asset/error.htm");
	                }else{
	                	String ispid = ISPApplication.getInstance().getJid();
	                	String schoolid = ISPApplication.getInstance().getSchoolId();
	                	// Only the id is encrypted; the school id is appended as it is.
	                	ispid = CommUtil.encrypt("ENCRYPTION_KEY_PLACEHOLDER", ispid);
	                	// Parameters are joined with "&", so the URL must already have a query
	                	// string. For example, "page?a=1" becomes "page?a=1&param=<encrypted
	                	// id>&schoolNo=<school id>&tag=1".
	                	url = url.concat("&param=").concat(ispid).concat("&schoolNo=").concat(schoolid).concat("&tag=1");
	                	wv.loadUrl(url);
	                }
	            	
	            }
		 }
	}


}
