/*
 * Builds an m1_check_identitycode request carrying the mobile number, account and identity code,
 * and parses the XML reply for its code element. The request goes to a host written out in getUrl
 * rather than URL_HOST_ZHANG. Parsing stores the reply code in the inherited code field and stops
 * at a nonzero code. The CountDownLatch passed in is counted down whether the reply is parsed,
 * fails, or arrives as a null stream.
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

public class CheckCodeRequest extends IspHttpParams<String> implements
		NetworkListener {
	public static final String URL_PLUS = "/plugins/datacollection/checkidentitycode";
	public static final String TYPE = "m1_check_identitycode";
	private static final String TAG = CheckCodeRequest.class.getSimpleName();
	private String result;
	private XmlNode messageNode;

	public CheckCodeRequest(String pwdmobile, String account, String identitycode, CountDownLatch wait) {
		this.wait = wait;
		messageNode = new XmlNode("message");
		init(pwdmobile, account, identitycode);
	}

	private void init(String pwdmobile, String account, String identitycode) {
		setId();
		setType(TYPE);
		setVersion();
		messageNode.addChild(new XmlNode("pwdmobile", pwdmobile));
		messageNode.addChild(new XmlNode("account", account));
		messageNode.addChild(new XmlNode("identitycode", identitycode));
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

		// A null stream goes through dataReceiveFailed so the waiting thread is still released.
		if (data == null) {
			dataReceiveFailed(400, "400");
			return;
		}

		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(data, "utf-8");
			int eventName = parser.getEventType();
			while (eventName != XmlPullParser.END_DOCUMENT) {
				String nodeName = parser.getName();
				switch (eventName) {

				case XmlPullParser.START_TAG:
					if ("code".equals(nodeName)) {
						code = Integer.parseInt(parser.nextText());
						Logger.logI(TAG, code + "");
						// A nonzero code abandons the rest of the document; the IOException is
						// caught below and only logged.
						if (code != 0) {
							throw new IOException();
						}
					} else if ("desc".equals(nodeName)) {
						// nextText consumes the desc text so the loop moves on past its end tag.
						parser.nextText();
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
				// The latch is counted down first so waiters resume even if closing the stream
				// throws.
				wait.countDown();
				data.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public String getUrl() {
		// The host is spelled out here instead of coming from URL_HOST_ZHANG.
		return "http://inter.school-service.example:9196" + URL_PLUS;
	}
}
