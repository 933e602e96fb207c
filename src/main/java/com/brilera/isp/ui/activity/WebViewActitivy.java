/*
 * Shows one web page whose header title and URL come from the intent extras "name" and "url"; open
 * builds that intent. onCreate inflates the layout, finds the WebView, and then passes the
 * launching intent to handleIntent, which onNewIntent also calls. The page is loaded, with
 * JavaScript on and caching off, only when a URL is present. After that, the page's own title
 * replaces the header. A load error swaps in a bundled warning page. onDestroy hides the view at
 * once but destroys it only after a short delay.
 */
package com.brilera.isp.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brilera.isp.ISPActivity;
import com.brilera.isp.R;
import com.brilera.isp.notification.IspNotificationManager;

/**
 * 校园活动
 * 
 */
public class WebViewActitivy extends ISPActivity implements OnClickListener {
	private static final String TAG = WebViewActitivy.class.getSimpleName();
	/**
	 * Extra keys shared by open, subclasses and handleIntent.
	 */
	protected static final String TITLE = "name";
	protected static final String URL = "url";
	private String name;
    private String baseurl;
    protected WebView webView;
    
   
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_appinfoweb);
        init();
        handleIntent(getIntent());
    }
    
    private void init(){
		q.id(R.id.appbottom).gone();
    	webView = (WebView) findViewById(R.id.webcontent);
        // This activity is the click listener, so onClick finishes it.
        setBack(this);
    	
    }
    
    
    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes getIntent return the newest intent, which onUserLeaveHint reads.
        setIntent(intent);
        handleIntent(intent);
        super.onNewIntent(intent);
    }
    

    @SuppressLint("SetJavaScriptEnabled")
	private void initWebview(){
    	
    	webView.setWebChromeClient(new WebChromeClient(){
			
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// The page's own title replaces the header that handleIntent set from the extras.
				setHeader(title);
			}
        	
        	
        	
        });	
    	webView.setWebViewClient(new MyWebClient());
    	webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    	 WebSettings webSettings = webView.getSettings();
         // The wide viewport and overview mode fit the page to the screen width; both zoom options
         // are off.
         webSettings.setUseWideViewPort(true);  
         webSettings.setBuiltInZoomControls(false);
         webSettings.setSupportZoom(false); 
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        // No app cache and LOAD_NO_CACHE, so each load goes to the network.
        webSettings.setAppCacheEnabled(false); 
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); 
        webSettings.setLoadWithOverviewMode(true);
        // Runs on each handleIntent that has a URL, setting the clients again and reloading.
        webView.loadUrl(baseurl);
    }
    
    protected void handleIntent(Intent intent) {
        if(intent != null) {
            Bundle bundle = intent.getExtras();
            if(bundle != null) {
            	name = bundle.getString(TITLE);
            	// The header is set even when the name extra is missing, so it may be null.
            	setHeader(name);
            	baseurl = bundle.getString(URL);
            	// Without a URL the web view is left unconfigured and nothing loads.
            	if(baseurl!=null){
            		initWebview();
            	} 
            }
        }
    }
    
    @Override
    protected void onUserLeaveHint() {
        // Shows a running notification built from the current intent's extras and action.
        IspNotificationManager.getInstance().showRunningNotification(this, getIntent().getExtras(), getIntent().getAction());
    }

    
    
    class MyWebClient extends WebViewClient{

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			view.stopLoading();
			// Replaces the failed page with a bundled asset and clears the navigation history.
			view.loadUrl("file:///android_asset/network_warning.htm");
			webView.clearHistory();
		}
    	
		
    }
    
    @Override
    public void onDestroy() {
    	if(webView!=null){
    		 webView.setVisibility(View.GONE);
 	         webView.clearHistory();
 	        // Destruction waits for the zoom controls timeout after the view has been hidden and
 	        // its history cleared.
 	        long delayMillis = ViewConfiguration.getZoomControlsTimeout();
 	        new Handler().postDelayed(new Runnable(){
    			@Override
    			public void run() {
    				webView.destroy();
    				// The field is null once the delayed destroy has run.
    				webView = null;
    			}
    		}, delayMillis);
    	}
       
        super.onDestroy();
    }

    @Override
	public void onClick(View v) {
		// Any click routed to this listener finishes the activity.
		finish();
	}
    
    public static void open(Activity act,String value,String url){
		act.startActivity(new Intent(act,WebViewActitivy.class)
		.putExtra(TITLE, value).putExtra(URL, url)
		.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION));
	}
   
}
