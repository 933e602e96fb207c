/*
 * Hosts an HTML5 page in a WebView built at runtime, with a bottom row of back, forward, reset and
 * refresh buttons and an action-bar title taken from each page. initViews reads the intent extras,
 * creates the WebView, attaches a chrome client for alerts, progress and titles, attaches
 * MyWebClient for page events, applies the settings and loads baseurl. On every page start
 * MyWebClient decides whether the "H5_NativeUtils" JavaScript bridge stays attached, appends
 * "?xzInfo=pass" to news-topic, news-detail and student-service URLs (reloading when it was
 * missing), and starts a favourite-info fetch. That fetch decides whether the header view or the
 * bottom like/favourite/share menu appears. mCurrentUrl and mEduNewModel are shared between those
 * fetches and the click handlers, and onDestroy unregisters the configuration receiver and
 * dismantles the WebView.
 */
package com.brilera.isp.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.brilera.isp.R;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.common.UIHelper;
import com.brilera.isp.entity.BaseResponseEntity;
import com.brilera.isp.entity.EduNewInfoResponseEntity;
import com.brilera.isp.manager.http.BaseNetworkLoadedListener;
import com.brilera.isp.manager.http.EduNewHttpManager;
import com.brilera.isp.utils.H5_NativeUtils;
import com.brilera.isp.util.Logger;
import com.brilera.isp.utils.StringUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * html5 内嵌页面类
 */
public class WebActivity extends CommonBaseActivity {
	public static final int WEB_TYPE_EDUNEW = 20001;
	public static final int WEB_TYPE_NOTICE = 20002;
	public static final int WEB_TYPE_SCORE = 20003;
	public static final int WEB_TYPE_HELP = 20004;

    /**
     * Tags stored on the refresh button: onClick reads the tag to choose between reload and
     * stopLoading, and updateButton swaps the tag together with the button's drawable.
     */
    private static final int BTN_REFRESH = 0;
    private static final int BTN_STOP = 1;
    /**
     * Null until initViews runs with a non-null baseurl, and null again after onDestroy; the
     * back-key and action-bar handlers check for null before using it.
     */
    private WebView mWebView;
    private Button reset;
    private Button back;
    private Button forword;
    private Button refresh;
    private ProgressBar progressBar;
    private LinearLayout appBottom;
    private View mBottomMenu; //底部分享工具栏
    private boolean isShowBottom;
    /**
     * Starting URL from the "baseUrl" extra. The reset button reloads it, and MyWebClient compares
     * each page's host with its host to decide whether the JavaScript bridge stays attached.
     */
    private String baseurl;
    private String name;
    /**
     * Numeric string from the "prePage" extra: 38 or 15 hides the button bar in initViews, and 1
     * makes processBackEvent return to page 1. A non-numeric value makes Integer.valueOf throw
     * NumberFormatException.
     */
    private String prePage;
    /**
     * Created and registered once in initWebViewSettings on the WebView's context, and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver receiver;
    private int mWebType; //用于区分不同的WEB详情类型
    /**
     * Parsed by the student-service share button as a JSON object with optional "title", "subject"
     * and "icon" keys; while it is null, the button only shows a toast.
     */
    public String mStuServiceShareString;//学生服务分享字符串
    private TranslateAnimation mViewShowAnimation;
    /**
     * Overwritten at every page start, with the "?xzInfo=pass" marker added where needed.
     * Favourite, like and share requests all send this value, not the URL that started the fetch.
     */
    private String mCurrentUrl;//当前跳转的URL
    /**
     * Result of the latest favourite-info fetch. handEduNewDetail resets it to null before each
     * fetch, and the share handlers do nothing while it is null.
     */
    private EduNewInfoResponseEntity.EduNewModel mEduNewModel;
    private CheckedTextView mLikeCheckText;
    private CheckedTextView mFaveriteCheckText;
    private CheckedTextView mShareCheckText;
    private H5_NativeUtils mH5_NativeUtils;

    /**
     * Lower bound for the progress bar in onProgressChanged; it starts at 0.
     */
    private int progressStatus = 0;
    private Thread thread;
	private boolean isProcessbarUpdate = true;
	private static boolean resetfinished = true;
    private final static String TAG = WebActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The action-bar flag is set before super.onCreate runs. The title stays empty until
        // onReceivedTitle supplies one.
        isShowTopActionBar(true);
        super.onCreate(savedInstanceState);
        setHeadActionBarWhiteTheme();
        setActionBarTitle("");
    }

    @Override
    protected View getLoadingTargetView() {
        // No separate loading view is returned; page loading is shown by the progress bar that
        // initViews makes visible.
        return null;
    }

    @Override
    public void onClick(View v) {
        // Steps back through the page history first. Only on the first page does it finish the
        // activity, and unlike the back key and the action-bar back button this path skips
        // processBackEvent.
        if (v == back) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                finish();
            }
        } else if (v == reset) {
            // Clears the back/forward list and returns to the starting URL, then switches the
            // refresh button to its stop state through updateButton(true).
            mWebView.clearHistory();
            mWebView.loadUrl(baseurl);
            resetfinished = false;
            updateButton(true);
        } else if (v == forword) {
            mWebView.goForward();
        } else if (v == refresh) {
            // initViews sets the tag to BTN_REFRESH before any click can happen, so the Integer
            // cast always finds a value here.
            int id = (Integer) refresh.getTag();
            switch (id) {
                case BTN_REFRESH:
                    mWebView.reload();
                    break;
                case BTN_STOP:
                    mWebView.stopLoading();
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver was registered through mWebView.getContext(), so it is unregistered through
        // that same context. If mWebView is already null, the unregister step is skipped; any
        // exception, such as a receiver that was never registered, is only logged.
        if (receiver != null) {
            try {
                if (mWebView != null)
                    mWebView.getContext().unregisterReceiver(receiver);
            } catch (Exception e) {
                Log.e(TAG, "Error unregistering configuration receiver: " + e.getMessage(), e);
            }
        }
        // The WebView is hidden, its cache (disk files included, because of the true flag) and
        // history are cleared, and it is detached from its parent before destroy() is called,
        // since the WebView must leave the view tree first. It is then set to null so the null
        // checks elsewhere treat it as gone.
        if (mWebView != null) {
            mWebView.setVisibility(View.GONE);
            mWebView.clearCache(true);
            mWebView.clearHistory();
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;

        }
        System.gc();
    }

    /**
     * CookieSyncManager.createInstance must run before getInstance, or getInstance throws
     * IllegalStateException. The final sync pushes the new cookie for url into persistent storage.
     */
    public void syncCookies(String url, String value) {
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(url, value);
        CookieSyncManager.getInstance().sync();
    }

    /**
     * 清理cookie
     */
    private void removeCookie() {
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }


    /**
     * 初始化小知资讯的URL
     *
     * @param url
     */
    private String createEduNewUrl(String url) {
        // Adds the marker only when it is absent: "…/tpage/7" becomes "…/tpage/7?xzInfo=pass", and
        // a URL that already has it comes back unchanged. That unchanged result is what lets
        // onPageStarted see equal URLs and stop reloading.
        if (!url.contains("?xzInfo=pass")) {
            url = String.format("%s?xzInfo=pass", url);
        }
        return url;
    }

    @SuppressLint("JavascriptInterface")
    @Override
    protected void initViews() {
        setLeftSecondBtn("");
        // A "from" extra of 1 or 2 becomes the result code returned to the caller; any other value
        // leaves the result unset.
        int temp = getIntent().getIntExtra("from", 0);
        if (temp == 1) {
            setResult(temp);
        }
        if (temp == 2) {
            setResult(2);
        }
        baseurl = getIntent().getStringExtra("baseUrl");
        if (getIntent().hasExtra("H5Type")) {
            // The extra has to be a numeric string: an int extra makes getStringExtra return null,
            // and parseInt then throws NumberFormatException.
            mWebType = Integer.parseInt(getIntent().getStringExtra("H5Type"));
        }
        if (getIntent().hasExtra("prePage")) {
            prePage = getIntent().getStringExtra("prePage");
        }
        // Everything below runs only with a URL; without one no WebView is created, mWebView stays
        // null, and nothing is loaded.
        if (baseurl != null) {
            Logger.d("webActivity", "Html5 URL :" + baseurl);
            // Pages that link into the personal centre need the login token. For example
            // "…?intoMyCenterUrl=x" becomes "…?intoMyCenterUrl=x&ticket=<token>". The step is
            // skipped when "ticket" already appears anywhere in the URL.
            if (baseurl.contains("intoMyCenterUrl=") && !baseurl.contains("ticket")) {
                baseurl = baseurl + "&ticket=" + RRTApplication.getInstance().getToken();
            }
            appBottom = ((LinearLayout) findViewById(R.id.appbottom));
            // A missing prePage maps to -1, which matches none of the special values below.
            int i = prePage == null ? -1 : Integer.valueOf(prePage);
            if (i == 38 || i == 15) {
                appBottom.setVisibility(View.GONE);
            }
            mBottomMenu = findViewById(R.id.webBottomMenu);
            // The bottom menu stays hidden until a news-detail fetch reports status 0.
            mBottomMenu.setVisibility(View.GONE);
            reset = ((Button) findViewById(R.id.webreset));
            back = ((Button) findViewById(R.id.webback));
            refresh = ((Button) findViewById(R.id.webrefresh));
            forword = ((Button) findViewById(R.id.webforw));
            progressBar = (ProgressBar) findViewById(R.id.loadprogress);
            progressBar.setVisibility(View.VISIBLE);
            reset.setOnClickListener(this);
            back.setOnClickListener(this);
            refresh.setOnClickListener(this);
            refresh.setTag(BTN_REFRESH);
            forword.setOnClickListener(this);
            RelativeLayout relWebView = (RelativeLayout) findViewById(R.id.rel_webview);
            // The WebView is built in code and added to rel_webview. The rules place it above the
            // bottom menu and align it to the parent's top; -1 is RelativeLayout.TRUE.
            mWebView = new WebView(this);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.ABOVE, mBottomMenu.getId());
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
            mWebView.setLayoutParams(layoutParams);
            //缓存绘图，如果硬件加速支持，这个属性没有影响
            mWebView.setAlwaysDrawnWithCacheEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // On API 11 and above the WebView draws in a software layer.
                mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            relWebView.addView(mWebView);
            //使弹出框生效
            mWebView.setWebChromeClient(new WebChromeClient() {
                //当JS接收到alert对话框时弹出一个AlertDiaLog，同时用Toast显示alert信息
                @Override
                public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                    // Shows the alert text as a toast, then hands the alert to the default
                    // handling and returns its result.
                    showButtomToast(message);
                    return super.onJsAlert(view, url, message, result);
                }

                @Override
                public void onProgressChanged(WebView view, int progress) {
                    if (progress > 0) {
                        isProcessbarUpdate = false;
                    }
                    // The bar is only ever raised. For example, with the bar at 60 a report of 40
                    // changes nothing, and a report of 75 moves it to 75; a report below
                    // progressStatus lifts the bar to progressStatus at most.
                    if (progressStatus > progress) {
                        Logger.d("nick", "progressStatus:" + progressStatus);
                        if (progressBar.getProgress() < progressStatus) {
                            progressBar.setProgress(progressStatus);
                        }
                    } else {
                        if (progressBar.getProgress() < progress) {
                            Logger.d("nick", "progress:" + progress);
                            progressBar.setProgress(progress);
                        }
                    }
                    super.onProgressChanged(view, progress);
                }

                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    if (StringUtil.notEmpty(title)) {
                        // News-detail pages always get the fixed news title; any other page uses
                        // its own title, and an empty title shows the "no subject" text.
                        if (view.getUrl().contains("/zzinfo/h")) {
                            setActionBarTitle("小知资讯");
                        } else {
                            setActionBarTitle(title);
                        }
                    } else {
                        setActionBarTitle("无主题");
                    }
                }
            });
            mWebView.setWebViewClient(new MyWebClient());
            initWebViewSettings();
            // The bridge is registered before the first loadUrl so the start page can reach it.
            // MyWebClient.onPageStarted then adds it again or removes it on each later navigation.
            mH5_NativeUtils = new H5_NativeUtils(this);
            /**
             * 交互类
             */
            mWebView.addJavascriptInterface(mH5_NativeUtils, "H5_NativeUtils");
            mWebView.loadUrl(baseurl);
            // Holds the start URL until the first onPageStarted overwrites it.
            mCurrentUrl = baseurl;

        }
    }

	private int doWork() {
		try {
			Thread.sleep(1000);
		} catch (Exception e) {
			return progressStatus + 5;
		} catch (Throwable e) {
			return progressStatus + 5;
		}
		return progressStatus + 5;
	}

    /**
     * 显示或者隐藏底部工具栏
     *
     */
    private void startBottomView(boolean isShow) {
        if (isShow) {
            mViewShowAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 1,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, -1,
                    Animation.RELATIVE_TO_SELF, 0);
            mViewShowAnimation.setDuration(500);
            mBottomMenu.startAnimation(mViewShowAnimation);
            mBottomMenu.setVisibility(View.VISIBLE);
            isShowBottom = true;

        } else {
            mViewShowAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, -1);
            mViewShowAnimation.setDuration(200);
            mBottomMenu.startAnimation(mViewShowAnimation);
            mBottomMenu.setVisibility(View.GONE);
            isShowBottom = false;
        }
    }

    @Override
    protected void onActionBarBackClick() {
        // The back arrow steps back through the page history first; only on the first page does it
        // run processBackEvent and the base class's back handling.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            processBackEvent();
            super.onActionBarBackClick();
        }
    }

    @Override
    protected void onSecondFinishClick() {
        processBackEvent();
        super.onSecondFinishClick();
    }

    /**
     * 点击返回键时的处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed (true): it steps back through the page history, or on
        // the first page runs processBackEvent and finishes. Every other key goes to the base
        // class.
        boolean result = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                processBackEvent();
                finish();
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * 更新按钮状态
     *
     * @param isload
     */
    private void updateButton(boolean isload) {
        // Called with true only after reset, which switches the refresh button to stop. The back
        // button is enabled only when the WebView has history to go back to.
        if (!mWebView.canGoBack()) {
            back.setEnabled(false);
            reset.setEnabled(true);
        } else {
            back.setEnabled(true);
            reset.setEnabled(true);
        }
        if (mWebView.canGoForward()) {
            forword.setEnabled(true);
        } else {
            forword.setEnabled(true);
        }
        // isload selects both the drawable and the tag, so the next click on the refresh button
        // either stops or reloads to match what it shows.
        if (isload) {
            refresh.setBackgroundResource(R.drawable.web_stop);
            refresh.setTag(BTN_STOP);
        } else {
            refresh.setBackgroundResource(R.drawable.web_refresh);
            refresh.setTag(BTN_REFRESH);
        }
    }

    /**
     * Handles page lifecycle events: bridge attachment, progress bar, URL marking, header and menu
     * reset, and the error page.
     */
    class MyWebClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The progress bar is hidden once the page finishes and shown again by the next
            // onPageStarted.
            progressBar.setVisibility(View.GONE);
            Logger.d("TAG", url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The native bridge is kept only for pages of the site this screen was opened on.
            if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(baseurl).getHost())) {
                // For example, while baseurl is on host A, any page on host A keeps the bridge,
                // and navigating to host B removes it until a host-A page starts again.
                view.addJavascriptInterface(mH5_NativeUtils, "H5_NativeUtils");
            } else {
                view.removeJavascriptInterface("H5_NativeUtils");
            }
            progressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
            // Each page start hides the bottom menu and the header custom view; the fetch started
            // below shows one of them again only if the page qualifies.
            mBottomMenu.setVisibility(View.GONE);
            disableRightCostomView();
            mCurrentUrl = url;
            // The branches are tested in order, "/tpage/" then "/zzinfo/h" then "/zzinfo/ss", so a
            // URL that contains more than one pattern takes the first. For an unmarked URL the
            // handler runs with the unmarked url, and the reload triggers a second pass with the
            // marked URL, so the handler runs twice.
            if (url.contains("/tpage/")) {
                mCurrentUrl = createEduNewUrl(url);
                if (!mCurrentUrl.equals(url)) {
                    //说明需要重新加载URL
                    view.loadUrl(mCurrentUrl);
                }
                handEduNewTopic(url);

            } else if (url.contains("/zzinfo/h")) {
                mCurrentUrl = createEduNewUrl(url);
                if (!mCurrentUrl.equals(url)) {
                    //说明需要重新加载URL
                    view.loadUrl(mCurrentUrl);
                }
                handEduNewDetail(url);

            } else if (url.contains("/zzinfo/ss")) {
                mCurrentUrl = createEduNewUrl(url);
                if (!mCurrentUrl.equals(url)) {
                    //说明需要重新加载URL
                    view.loadUrl(mCurrentUrl);
                }
                handStuentService(url);
            }
            Logger.d("TAG", url);

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The progress bar, bottom menu and header view are cleared, and the bundled error
            // page replaces the failed one.
            progressBar.setVisibility(View.GONE);
            mBottomMenu.setVisibility(View.GONE);
            disableRightCostomView();
            view.loadUrl("file:///android_asset/error.html");
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Defers to WebViewClient's default handling, which cancels the load.
            super.onReceivedSslError(view, handler, error);
        }
    }

    @Override
    protected int layoutId() {
        return R.layout.layout_webview;
    }

    /**
     * 处理返回事件
     */
    private void processBackEvent() {
        // Called before the activity leaves through the back key or the action bar. A prePage of
        // "1" switches to page 1 with FLAG_ACTIVITY_CLEAR_TOP; any other value does nothing extra.
        int i = prePage == null ? -1 : Integer.valueOf(prePage);
        if (i == 1) {
            UIHelper.switchPage(this, 1, null, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
    }

    /**
     * 初始化WebView的设置
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebViewSettings() {
        //设置WebView属性，能够执行Javascript脚本
        mWebView.setInitialScale(0);
        // setInitialScale(0) above keeps the WebView's default scaling, and the scrollbars are
        // drawn over the content rather than taking width from it.
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings settings = mWebView.getSettings();
        settings.setUseWideViewPort(true); // 设置此属性，可任意比例缩放。大视图模式
        settings.setBuiltInZoomControls(true); // 使网页可以缩放的开关
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setDisplayZoomControls(false); // 是否显示缩放按钮,默认true
        }
        settings.setSupportZoom(true); // 网页是支持缩放
        settings.setLoadsImagesAutomatically(true);  // 支持自动加载图片
        settings.setLoadWithOverviewMode(true);//缩放至屏幕的大小
        // 设置js支持
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        try {
            // setNavDump is looked up by reflection and invoked only on pre-Honeycomb HTC devices.
            // Where the method does not exist, NoSuchMethodException is caught and just logged,
            // and setup continues.
            Method gingerbread_getMethod = WebSettings.class.getMethod("setNavDump", new Class[]{Boolean.TYPE});

            String manufacturer = android.os.Build.MANUFACTURER;
            Log.d(TAG, "CordovaWebView is running on device made by: " + manufacturer);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && Build.MANUFACTURER.contains("HTC")) {
                gingerbread_getMethod.invoke(settings, true);
            }
        } catch (NoSuchMethodException e) {
            Log.d(TAG, "We are on a modern version of Android, we will deprecate HTC 2.3 devices in 2.8");
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "Doing the NavDump failed with bad arguments");
        } catch (IllegalAccessException e) {
            Log.d(TAG, "This should never happen: IllegalAccessException means this isn't Android anymore");
        } catch (InvocationTargetException e) {
            Log.d(TAG, "This should never happen: InvocationTargetException means this isn't Android anymore.");
        }
        //We don't save any form data in the application
        settings.setSaveFormData(false);
        // Form data and passwords are not stored by the WebView.
        settings.setSavePassword(false);

        if (Build.VERSION.SDK_INT >= 16) {
            // This setter exists only from API 16, and setMediaPlaybackRequiresUserGesture below
            // only from API 17, so both are gated by version.
            settings.setAllowUniversalAccessFromFileURLs(true);
        }

        if (Build.VERSION.SDK_INT >= 17) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }

        // Enable database
        String databasePath = mWebView.getContext().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();

        settings.setDatabaseEnabled(true);
        settings.setDatabasePath(databasePath);
        // Turn on remote debugging in debuggable builds
        ApplicationInfo appInfo = mWebView.getContext().getApplicationContext().getApplicationInfo();
        // Remote debugging is turned on only when the app is built debuggable and the device is on
        // KitKat or later, the first release with that API.
        if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            enableRemoteDebugging();
        }

        settings.setGeolocationDatabasePath(databasePath);
        // Enable DOM storage
        settings.setDomStorageEnabled(true);

        // Enable built-in geolocation
        settings.setGeolocationEnabled(true);
        // Enable AppCache
        settings.setAppCacheMaxSize(5 * 1048576);
        settings.setAppCachePath(databasePath);
        settings.setAppCacheEnabled(true);

        /**
         * 监听指定的广播 配置信息
         */
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        // The null check means a second call to initWebViewSettings does not register a second
        // receiver; the one receiver is released in onDestroy.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    settings.getUserAgentString();
                    return;

                }
            };
            mWebView.getContext().registerReceiver(receiver, intentFilter);
        }

    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void enableRemoteDebugging() {
        try {
            // setWebContentsDebuggingEnabled is static, so it applies to every WebView in the
            // process, not only this one.
            WebView.setWebContentsDebuggingEnabled(true);
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "You have one job! To turn on Remote Web Debugging! YOU HAVE FAILED! ");
            e.printStackTrace();
        }
    }

    /**
     * 处理学生服务的分享
     *
     * @param url
     */
    private void handStuentService(String url) {
        // Student-service pages need no fetch: the header view is attached straight away with its
        // favourite toggle hidden, leaving only the share button.
        View view = getLayoutInflater().inflate(R.layout.edunew_head_right_layout, null);
        CheckedTextView checkedTextView = (CheckedTextView) view.findViewById(R.id.faveriteCheckText);
        checkedTextView.setVisibility(View.GONE);
        final ImageButton mshareButton = (ImageButton) view.findViewById(R.id.headShareButton);
        setRightCostomView(view);
        mshareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (mStuServiceShareString == null) {
                        showButtomToast("当前页面暂时无法分享.");
                    } else {
                        // For example, {"title":"T","subject":"S"} gives title "T", content "S"
                        // and imageUrl "", together with the current URL, which are handed to page
                        // 51. Malformed JSON is only printed, and nothing opens.
                        JSONObject jsonObject = new JSONObject(mStuServiceShareString);
                        HashMap<String, Object> param = new HashMap<String, Object>();
                        param.put("title", (jsonObject.has("title") ? jsonObject.get("title") : ""));
                        param.put("content", (jsonObject.has("subject") ? jsonObject.get("subject") : ""));
                        param.put("imageUrl", (jsonObject.has("icon") ? jsonObject.get("icon") : ""));
                        param.put("H5Url", mCurrentUrl);
                        UIHelper.switchPage(WebActivity.this, 51, param);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 处理小知资讯话题的收藏和分享
     *
     * @param url
     */
    private void handEduNewTopic(String url) {
        // The header view is attached only when the fetch succeeds with status 0. A non-zero
        // status, an error or an exception removes it, and a success with a null model leaves the
        // header as onPageStarted set it.
        final View view = getLayoutInflater().inflate(R.layout.edunew_head_right_layout, null);
        final CheckedTextView checkedTextView = (CheckedTextView) view.findViewById(R.id.faveriteCheckText);
        final ImageButton mshareButton = (ImageButton) view.findViewById(R.id.headShareButton);
        EduNewHttpManager.getInstance().findEduNewFavoriteInfo(url, new BaseNetworkLoadedListener<EduNewInfoResponseEntity>() {
            @Override
            public void onSuccess(EduNewInfoResponseEntity data) {
                mEduNewModel = data.getModel();
                if (mEduNewModel != null) {
                    checkedTextView.setChecked(mEduNewModel.isFaverite());
                    if (mEduNewModel.isStatus() == 0) {
                        setRightCostomView(view);
                    } else {
                        disableRightCostomView();
                    }
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                disableRightCostomView();
            }

            @Override
            public void onException(VolleyError volleyError) {
                disableRightCostomView();
            }
        });
        //取消或者收藏 话题
        checkedTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle flips only after the server confirms the add or cancel. A failed
                // request leaves the check state as it was and shows nothing.
                if (!checkedTextView.isChecked()) {
                    //添加收藏
                    EduNewHttpManager.getInstance().addFavorite(mCurrentUrl, new BaseNetworkLoadedListener<BaseResponseEntity>() {
                        @Override
                        public void onSuccess(BaseResponseEntity data) {
                            checkedTextView.setChecked(!checkedTextView.isChecked());
                            showButtomToast("已收藏");
                        }

                        @Override
                        public void onError(int errorCode, String msg) {
                        }

                        @Override
                        public void onException(VolleyError volleyError) {
                        }
                    });
                } else {
                    //取消收藏
                    EduNewHttpManager.getInstance().cancalTopicFavorite(mCurrentUrl, new BaseNetworkLoadedListener<BaseResponseEntity>() {
                        @Override
                        public void onSuccess(BaseResponseEntity data) {
                            checkedTextView.setChecked(!checkedTextView.isChecked());
                            showButtomToast("已取消收藏");
                        }

                        @Override
                        public void onError(int errorCode, String msg) {
                        }

                        @Override
                        public void onException(VolleyError volleyError) {
                        }
                    });
                }

            }
        });
        //分享
        mshareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing waits for the fetch: until mEduNewModel is set, taps are ignored.
                if (mEduNewModel != null) {
                    HashMap<String, Object> param = new HashMap<String, Object>();
                    param.put("title", mEduNewModel.getTitle());
                    param.put("content", (mEduNewModel.getContent() == null ? "" : mEduNewModel.getContent()));
                    param.put("imageUrl", mEduNewModel.getImgUrl());
                    param.put("H5Url", mCurrentUrl);
                    UIHelper.switchPage(WebActivity.this, 51, param);
                }
            }
        });
    }

    /**
     * 处理小知资讯的详情收藏和分享
     *
     * @param url
     */
    private void handEduNewDetail(String url) {
        // Clearing the model first means shares are ignored until this page's fetch returns. The
        // views are looked up again and their listeners replaced on every detail page, so only the
        // latest handlers stay active.
        mEduNewModel = null;
        setActionBarTitle("小知资讯");
        mBottomMenu = findViewById(R.id.webBottomMenu);
        mLikeCheckText = (CheckedTextView) findViewById(R.id.likeText);
        mFaveriteCheckText = (CheckedTextView) findViewById(R.id.faveriteText);
        mShareCheckText = (CheckedTextView) findViewById(R.id.shareText);
        mFaveriteCheckText.setChecked(false);
        mLikeCheckText.setChecked(false);
        EduNewHttpManager.getInstance().findEduNewFavoriteInfo(url, new BaseNetworkLoadedListener<EduNewInfoResponseEntity>() {
            @Override
            public void onSuccess(EduNewInfoResponseEntity data) {
                mEduNewModel = data.getModel();
                mLikeCheckText.setText(String.valueOf(mEduNewModel.getLikeCount()));
                mFaveriteCheckText.setText(String.valueOf(mEduNewModel.getFaveriteCount()));
                mLikeCheckText.setChecked(mEduNewModel.isLike());
                mFaveriteCheckText.setChecked(mEduNewModel.isFaverite());
                // Like and favourite counts come from the fetch, and the menu is shown only when
                // status is 0.
                if (mEduNewModel.isStatus() == 0) {
                    mBottomMenu.setVisibility(View.VISIBLE);
                } else {
                    mBottomMenu.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                mBottomMenu.setVisibility(View.GONE);
            }

            @Override
            public void onException(VolleyError volleyError) {
                mBottomMenu.setVisibility(View.GONE);
            }
        });

        /**
         * 对话题的点赞操作
         */
        mLikeCheckText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Likes can only be added. Once the like is checked, a tap just keeps it checked,
                // and a failed request leaves it unchecked.
                if (!mLikeCheckText.isChecked()) {
                    EduNewHttpManager.getInstance().addLike(mCurrentUrl, new BaseNetworkLoadedListener<BaseResponseEntity>() {
                        @Override
                        public void onSuccess(BaseResponseEntity data) {
                            // The shown count becomes the fetched like count plus one, while the
                            // stored like flag is set to true.
                            mLikeCheckText.setText(String.valueOf(mEduNewModel.getLikeCount() + 1));
                            mEduNewModel.setIsLike(true);
                            mLikeCheckText.setChecked(!mLikeCheckText.isChecked());
                            showButtomToast("已点赞");
                        }

                        @Override
                        public void onError(int errorCode, String msg) {
                        }

                        @Override
                        public void onException(VolleyError volleyError) {
                        }
                    });
                } else {//已经点過次话题，无法取消点赞
                    mLikeCheckText.setChecked(true);
                }
            }
        });

        mFaveriteCheckText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mFaveriteCheckText.isChecked()) {
                    EduNewHttpManager.getInstance().addFavorite(mCurrentUrl, new BaseNetworkLoadedListener<BaseResponseEntity>() {
                        @Override
                        public void onSuccess(BaseResponseEntity data) {
                            // The stored count is updated along with the text, so add and cancel
                            // stay balanced: 3 becomes 4 after adding and 3 again after
                            // cancelling.
                            mFaveriteCheckText.setText(String.valueOf(mEduNewModel.getFaveriteCount() + 1));
                            mEduNewModel.setFaveriteCount(mEduNewModel.getFaveriteCount() + 1);
                            mFaveriteCheckText.setChecked(!mFaveriteCheckText.isChecked());
                            showButtomToast("已收藏");
                        }

                        @Override
                        public void onError(int errorCode, String msg) {
                        }

                        @Override
                        public void onException(VolleyError volleyError) {
                        }
                    });
                } else {
                    EduNewHttpManager.getInstance().cancalNewEduFavorite(mCurrentUrl, new BaseNetworkLoadedListener<BaseResponseEntity>() {
                        @Override
                        public void onSuccess(BaseResponseEntity data) {
                            mFaveriteCheckText.setText(String.valueOf(mEduNewModel.getFaveriteCount() - 1));
                            mEduNewModel.setFaveriteCount(mEduNewModel.getFaveriteCount() - 1);
                            mFaveriteCheckText.setChecked(!mFaveriteCheckText.isChecked());
                            showButtomToast("已取消收藏");
                        }

                        @Override
                        public void onError(int errorCode, String msg) {
                        }

                        @Override
                        public void onException(VolleyError volleyError) {
                        }
                    });
                }
            }
        });

        // Shares the news article with the same four keys as the topic share, using the model from
        // the latest fetch.
        mShareCheckText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //对文章进行分享
                if (mEduNewModel != null) {
                    HashMap<String, Object> param = new HashMap<String, Object>();
                    param.put("title", mEduNewModel.getTitle());
                    param.put("content", (mEduNewModel.getContent() == null ? "" : mEduNewModel.getContent()));
                    param.put("imageUrl", mEduNewModel.getImgUrl());
                    param.put("H5Url", mCurrentUrl);
                    UIHelper.switchPage(WebActivity.this, 51, param);
                }
            }
        });
    }
}
