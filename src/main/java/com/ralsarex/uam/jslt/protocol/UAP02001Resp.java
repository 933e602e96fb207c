package com.ralsarex.uam.jslt.protocol;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * UAP02001 交叉验证（授权）的响应：
 * &lt;Body&gt;&lt;AppInfo&gt;&lt;SystemInfo&gt;&lt;AppId/&gt;&lt;AppName/&gt;&lt;SsoURL/&gt;&lt;AppType/&gt;&lt;AppIndex/&gt;&lt;/SystemInfo&gt;...&lt;/AppInfo&gt;&lt;/Body&gt;
 */
public class UAP02001Resp extends UAPResp {

	private List<SystemInfo> appInfo = new ArrayList<SystemInfo>();

	public List<SystemInfo> getAppInfo() {
		return appInfo;
	}

	@Override
	protected void parseBody(Element body) {
		NodeList list = body.getElementsByTagName("SystemInfo");
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			SystemInfo info = new SystemInfo();
			info.appId = text(e, "AppId");
			info.appName = text(e, "AppName");
			info.ssoURL = text(e, "SsoURL");
			info.appType = text(e, "AppType");
			info.appIndex = text(e, "AppIndex");
			appInfo.add(info);
		}
	}

	/**
	 * 用户拥有的应用
	 */
	public static class SystemInfo {
		private String appId;
		private String appName;
		private String ssoURL;
		private String appType;
		private String appIndex;

		public String getAppId() {
			return appId;
		}

		public String getAppName() {
			return appName;
		}

		public String getSsoURL() {
			return ssoURL;
		}

		public String getAppType() {
			return appType;
		}

		public String getAppIndex() {
			return appIndex;
		}
	}
}
