/*
 * Sends an account and an ID number and reads the pwdmobile value from the reply as the result
 * string. The constructor builds the message. dataReceived pulls code, desc and pwdmobile from the
 * XML and stops on a non-zero code. Both callbacks count down the latch so the waiting caller can
 * read getResult.
 */
package com.brilera.isp.network.getpass;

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

public class QueryUseridRequest extends IspHttpParams<String> implements
		NetworkListener {

	public static final String URL_PLUS = "/plugins/datacollection/uniqueaccount";
	private static final String TAG = QueryUseridRequest.class.getSimpleName();

	private XmlNode messageNode;

	/**
	 * Holds the pwdmobile text. It is null when the reply failed, had no pwdmobile element, or
	 * carried a non-zero code before pwdmobile.
	 */
	private String result;

	public QueryUseridRequest(String account, String idno, CountDownLatch wait) {
		this.wait = wait;
		messageNode = new XmlNode("message");
		init(account, idno);
	}

	@Override
	public String getUrl() {
		return "http://api.school.example:9196" + URL_PLUS;
	}

	private void init(String account, String idno) {

		setId();
		setType("m1_get_uniqueaccount");
		setVersion();
		messageNode.addChild(new XmlNode("account", account));
		messageNode.addChild(new XmlNode("idno", idno));
		// The inherited code is not preset here, so it keeps the value the superclass gives it
		// until a code element is parsed.
		params.addChild(messageNode);

	}

	@Override
	public void dataReceiveFailed(int code, String message) {
		Logger.logI(TAG, message);
		wait.countDown();
	}

	@Override
	public void dataReceived(InputStream input) {
		if (null == input) {
			dataReceiveFailed(400, "400");
			return;
		}
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(input, "utf-8");

			int eventType = parser.getEventType();
			String tag;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				tag = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("code".equals(tag)) {
						// A non-zero code throws before any later pwdmobile is read, leaving
						// result null.
						code = Integer.parseInt(parser.nextText());
						Logger.logI(TAG, code + "");
						if (0 == code) {

						} else {
							// a non-zero code stops parsing
							throw new IOException();
						}
					} else if ("desc".equals(tag)) {
						parser.nextText();
					} else if ("pwdmobile".equals(tag)) {
						String pwdmobile = parser.nextText();
						// If pwdmobile appears more than once, the last value wins.
						result = pwdmobile;
					}
					break;
				}
				eventType = parser.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// Released whether parsing succeeded, stopped on a code or failed on malformed
				// XML.
				wait.countDown();
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public String getResult() {
		return result;
	}

}
