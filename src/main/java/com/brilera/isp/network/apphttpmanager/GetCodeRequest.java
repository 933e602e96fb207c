/*
 * Requests an identity code with type m1_get_identitycode for a mobile number and account, and
 * reads the code and identitycode elements of the XML reply. A code of 0 lets parsing continue,
 * and the identitycode text becomes the result. Any other code stops parsing, so an identitycode
 * after it is never read. The CountDownLatch passed in is counted down on every path, so getResult
 * should be read only after waiting on it.
 */
package com.brilera.isp.network.apphttpmanager;

import android.util.Xml;

import com.brilera.isp.network.IspHttpParams;
import com.brilera.isp.network.NetworkListener;
import com.brilera.isp.network.XmlNode;
import com.brilera.isp.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetCodeRequest extends IspHttpParams<String> implements NetworkListener {

	public static final String URL_PLUS = "/plugins/datacollection/getidentitycode";

	private static final String TAG = GetCodeRequest.class.getSimpleName();

	private XmlNode messageNode;
	private String result;

	public GetCodeRequest(String pwdMobile, String account, CountDownLatch wait) {
		this.wait = wait;
		messageNode = new XmlNode("message");
		init(pwdMobile, account);
	}

	/**
	 * 初始化
	 *
	 * @param pwdMobile
	 * @param account
	 */
	private void init(String pwdMobile, String account) {
		setId();
		setType("m1_get_identitycode");
		setVersion();
		messageNode.addChild(new XmlNode("pwdmobile", pwdMobile));
		messageNode.addChild(new XmlNode("account", account));
		params.addChild(messageNode);
	}

	@Override
	public void dataReceiveFailed(int errorCode, String errorMsg) {
		Logger.logI(TAG, errorMsg);
		wait.countDown();
	}

	@Override
	public String getResult() {
		return result;
	}

	@Override
	public void dataReceived(InputStream data) {

		// A null stream goes through the failure path, which still counts the latch down.
		if (data == null) {
			dataReceiveFailed(400, "400");
			return;
		}
		XmlPullParser parser = null;
		try {
			parser = Xml.newPullParser();
			parser.setInput(data, "utf-8");
			int eventName = parser.getEventType();
			String nodeName;
			while (eventName != XmlPullParser.END_DOCUMENT) {
				nodeName = parser.getName();
				switch (eventName) {

				case XmlPullParser.START_TAG:
					if ("code".equals(nodeName)) {
						code = Integer.parseInt(parser.nextText());
						Logger.logI(TAG, code + "");
						// Nonzero codes abandon the document; the exception is caught and logged,
						// and result stays as it was.
						if (code != 0) {
							throw new IOException();
						}
					} else if ("desc".equals(nodeName)) {
						parser.nextText();
					} else if ("identitycode".equals(nodeName)) {
						// Each identitycode element overwrites result, so only the last one read
						// is kept.
						result = parser.nextText();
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
				// The latch is counted down before close so waiters resume even if close throws.
				wait.countDown();
				data.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public String getUrl() {
		// The host is written out here rather than taken from URL_HOST_ZHANG.
		return "http://inter.school-service.example:9196" + URL_PLUS;
	}

}
