/*
 * Requests the app list with type m1_get_appinfo, sending ispid, a fixed client type, app version,
 * iptype and systype, and turns the XML reply into AppInfo objects. dataReceived walks the
 * pull-parser events. Start tags fill the update fields or a fresh AppInfo, or they put sort
 * values into local variables. The app end tag copies those sort values into the AppInfo and
 * appends it to the list. The list becomes the result only when the apps end tag is reached. The
 * CountDownLatch passed in is counted down on every path, and after that getResult, getIsupdate
 * and getAppversion hold whatever was parsed.
 */
package com.brilera.isp.network.apphttpmanager;

import android.util.Xml;

import com.brilera.isp.controller.dao.AppInfo;
import com.brilera.isp.network.IspHttpParams;
import com.brilera.isp.network.NetworkListener;
import com.brilera.isp.network.XmlNode;
import com.brilera.isp.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetApplistRequest extends IspHttpParams<ArrayList<AppInfo>> implements NetworkListener {

	public static final String URL_PLUS = "/plugins/login/appinfo";

	// 客户端类型
	private static final String CLIENT_TYPE = "1";

	private static final String TAG = GetApplistRequest.class.getSimpleName();

	private XmlNode messageNode;

	private ArrayList<AppInfo> result;

	/**
	 * init sets this to -1; it changes only if the reply contains an isupdate element.
	 */
	private int isupdate;
	/**
	 * Text of the reply's appversion element; null until that element is parsed.
	 */
	private String appversion;

	public GetApplistRequest(String ispid,String appversion, String iptype, String systype, String systypedetail, CountDownLatch wait) {
		this.wait = wait;
		messageNode = new XmlNode("message");
		init(ispid,appversion, iptype, systype, systypedetail);
	}

	/**
	 * 初始化
	 *
	 * @param ispid
	 * @param appversion
	 * @param iptype
	 * @param systye
	 * @param systypedetail
	 */
	private void init(String ispid,String appversion, String iptype, String systye, String systypedetail) {
		setId();
		setType("m1_get_appinfo");
		setVersion();
		messageNode.addChild(new XmlNode("ispid", ispid));
		messageNode.addChild(new XmlNode("clienttype", CLIENT_TYPE));
		messageNode.addChild(new XmlNode("appversion", appversion));
		messageNode.addChild(new XmlNode("iptype", iptype));
		messageNode.addChild(new XmlNode("systype", systye));
		params.addChild(messageNode);
		// These sentinels leave an unparsed reply distinct from real values such as code 0.
		isupdate = -1;
		code = -1000;
	}

	public int getIsupdate() {
		return isupdate;
	}

	public String getAppversion() {
		return appversion;
	}

	@Override
	public ArrayList<AppInfo> getResult() {
		return result;
	}

	@Override
	public String getUrl() {
		return URL_HOST_ZHANG + URL_PLUS;
	}

	@Override
	public void dataReceiveFailed(int errorCode, String errorMsg) {
		Logger.logI(TAG, errorMsg);
		wait.countDown();
	}

	@Override
	public void dataReceived(InputStream data) {
		if (data == null) {
			dataReceiveFailed(400, "400");
			return;
		}

		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(data, "utf-8");
			int eventName = parser.getEventType();

			// These locals live across the whole loop and the sort values are not reset at each
			// app start tag. If the first app has appsortname "A" and the second has none, the
			// second also gets "A".
			ArrayList<AppInfo> appList = null;
			AppInfo currentApp = null;
			String currentSortname = null;
			String currentSorttype = null;
			int currentSortorder = 0;

			while (eventName != XmlPullParser.END_DOCUMENT) {
				String nodeName = parser.getName();

				switch (eventName) {
				case XmlPullParser.START_TAG:
					if ("code".equals(nodeName)) {
						code = Integer.parseInt(parser.nextText());
						Logger.logI(TAG, code + "");
						if (code != 0) {
							// A nonzero code stops parsing; the exception is caught below, so
							// nothing after the code element is read.
							throw new IOException();
						}
					} else if ("desc".equals(nodeName)) {
						parser.nextText();
					} else if ("isupdate".equals(nodeName)) {
						isupdate = Integer.parseInt(parser.nextText());
					} else if ("appversion".equals(nodeName)) {
						appversion = parser.nextText();
					} else if ("apps".equals(nodeName)) {
						// The list is created at the apps start tag but exposed only when the
						// matching end tag arrives.
						appList = new ArrayList<AppInfo>();
					} else if ("app".equals(nodeName)) {
						// The appid through appmarking branches write into this object, so those
						// tags must sit inside an app element.
						currentApp = new AppInfo();
					} else if ("appid".equals(nodeName)) {
						String value = parser.nextText();
						currentApp.setAppid(value);
					} else if ("appname".equals(nodeName)) {
						String value = parser.nextText();
						currentApp.setAppname(value);
					} else if ("appsign".equals(nodeName)) {
						String value = parser.nextText();
						currentApp.setAppsign(value);
					} else if ("logo".equals(nodeName)) {
						String value = parser.nextText();
						currentApp.setLogo(value);
					} else if ("logodw".equals(nodeName)) {
						String value = parser.nextText();
						currentApp.setLogow(value);
					} else if ("ssourl".equals(nodeName)) {
						String value = parser.nextText();
						currentApp.setSsourl(value);
					} else if ("showtype".equals(nodeName)) {
						String value = parser.nextText();
						currentApp.setShowtype(value);
					} else if ("appseq".equals(nodeName)) {
						String value = parser.nextText();
						currentApp.setAppseq(value);
					} else if ("apptype".equals(nodeName)) {
						String value = parser.nextText();
						currentApp.setApptype(value);
					} else if ("appsort".equals(nodeName)) {
						String value = parser.nextText();
						currentSorttype = value;
					} else if ("appsortname".equals(nodeName)) {
						String value = parser.nextText();
						currentSortname = value;
					} else if ("appsortorder".equals(nodeName)) {
						// A non-numeric order such as "x" falls back to 0 instead of aborting the
						// whole parse.
						try {
							int value = Integer.parseInt(parser.nextText());
							currentSortorder = value;
						} catch (NumberFormatException e) {
							currentSortorder = 0;
						}
					} else if ("ssoservertype".equals(nodeName)) {
						String value = parser.nextText();
						currentApp.setSsoservertype(value);
					} else if ("logoservertype".equals(nodeName)) {
						String value = parser.nextText();
						currentApp.setLogoservertype(value);
					} else if ("appmarking".equals(nodeName)) {
						String value = parser.nextText();
						currentApp.setAppmark(value);
					}

					break;
				case XmlPullParser.END_TAG:
					if ("apps".equals(nodeName)) {
						// If the document stops before the apps end tag, result keeps its earlier
						// value, null for a new request.
						result = appList;
					} else if ("app".equals(nodeName)) {
						// Sort values are applied at the end tag, so their tags may come before or
						// after the other fields within the app element.
						currentApp.setSortname(currentSortname);
						currentApp.setSortorder(currentSortorder);
						currentApp.setSorttype(currentSorttype);
						appList.add(currentApp);
					}
					break;
				default:
					break;
				}
				eventName = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// Counting down before close releases the waiting thread even if close throws.
				wait.countDown();
				data.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
