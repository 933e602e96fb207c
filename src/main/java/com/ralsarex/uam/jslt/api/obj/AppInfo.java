package com.ralsarex.uam.jslt.api.obj;

/**
 * 交叉验证响应的应用
 */
public class AppInfo {

	private String appId;
	private String appName;
	private String appSSOURL;
	private String appType;
	private String appIndex;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppSSOURL() {
		return appSSOURL;
	}

	public void setAppSSOURL(String appSSOURL) {
		this.appSSOURL = appSSOURL;
	}

	public String getAppType() {
		return appType;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	public String getAppIndex() {
		return appIndex;
	}

	public void setAppIndex(String appIndex) {
		this.appIndex = appIndex;
	}
}
