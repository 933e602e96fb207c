package com.brilera.isp.ui.activity.app;

import com.brilera.isp.ui.activity.WebViewActitivy;

/**
 * Web 应用页面（action APPCONTENTVIEW）：以 name 为标题打开 url
 */
public class WebAppContentActivity extends WebViewActitivy {
}
