/*
 * Bridge object whose @JavascriptInterface methods page script can call once the object is added
 * to a WebView. It uses the WebActivity it was built with to open the image previewer and to store
 * share text that the page sends.
 */
package com.brilera.isp.utils;

import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.brilera.isp.ui.activity.ImagePreViewActivity;
import com.brilera.isp.ui.activity.WebActivity;

public class H5_NativeUtils {
    private WebActivity mActivity;

    public H5_NativeUtils(WebActivity activity) {
        mActivity = activity;
    }

    /**
     * 获取当前页面的所有图片并打开预览
     */
    @JavascriptInterface
    public void getCurrentImages(String src, String[] urls, int index) {
        Intent i = new Intent(mActivity, ImagePreViewActivity.class);
        i.putExtra("image_index", index);
        i.putExtra("image_urls", urls);
        mActivity.startActivity(i);
    }
     /**
      * 获取学生服务中要分享的数据
      */
    @JavascriptInterface
    public void getStudentServiceShareData(String s){
        // Stores the raw string on the activity for later reading; this runs on the WebView's
        // JavaScript thread, not the UI thread.
        mActivity.mStuServiceShareString = s;
        Log.d("H5_NativeUtils", s);
    }

}
