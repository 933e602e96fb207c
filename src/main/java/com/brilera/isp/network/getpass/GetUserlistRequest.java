/*
 * Asks the server for the user records tied to an account and parses them into a sorted list of
 * ResetUserInfo. The constructor builds a message holding only the account. dataReceived walks the
 * XML reply, building one ResetUserInfo per userinfo element and collecting them in a list opened
 * by userinfos. That list becomes the result only when userinfos closes. Either callback counts
 * down the shared latch so the waiter can then read getResult.
 */
package com.brilera.isp.network.getpass;

import android.util.Xml;

import com.brilera.isp.controller.dao.ResetUserInfo;
import com.brilera.isp.network.IspHttpParams;
import com.brilera.isp.network.NetworkListener;
import com.brilera.isp.network.XmlNode;
import com.brilera.isp.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetUserlistRequest extends IspHttpParams<List<ResetUserInfo>> implements
		NetworkListener {

	public static final String URL_PLUS = "/plugins/datacollection/getUserListWithAccout";
	private static final String TAG = GetUserlistRequest.class.getSimpleName();

	private XmlNode messageNode;
	/**
	 * Stays null unless the closing userinfos tag is reached, so a non-zero code or a parse
	 * failure leaves it null.
	 */
	private List<ResetUserInfo> result;

	public GetUserlistRequest(String userid, CountDownLatch wait) {
		this.wait = wait;
		messageNode = new XmlNode("message");
		init(userid);
	}

	@Override
	public String getUrl() {
		// The host is fixed in this string rather than taken from the inherited host constant.
		return "http://api.school.example:9196" + URL_PLUS;
	}

	private void init(String userid) {

		setId();
		setType("m1_get_user");
		setVersion();
		messageNode.addChild(new XmlNode("account", userid));
		params.addChild(messageNode);
		// The inherited code starts at -1000 and keeps that value when no code element is parsed,
		// for example when the reply fails.
		code = -1000;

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
			// nodes and node carry state across loop iterations. userinfos opens the list,
			// userinfo opens a record, the field tags fill the current record, and the end tags
			// commit them.
			ArrayList<ResetUserInfo> nodes = null;
			ResetUserInfo node = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				tag = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("code".equals(tag)) {
						code = Integer.parseInt(parser.nextText());
						Logger.logI(TAG, code + "");
						if (0 == code) {

						} else {
							// a non-zero code stops parsing
							throw new IOException();
						}
					} else if ("desc".equals(tag)) {
						parser.nextText();
					} else if ("userinfos".equals(tag)) {
						nodes = new ArrayList<ResetUserInfo>();
					} else if ("userinfo".equals(tag)) {
						node = new ResetUserInfo();
					} else if ("ispid".equals(tag)) {
						String text = parser.nextText();
						node.setIspid(text);
					} else if ("loginname".equals(tag)) {
						String text = parser.nextText();
						node.setLoginname(text);
					} else if ("username".equals(tag)) {
						String text = parser.nextText();
						node.setUsername(text);
					} else if ("contactphone".equals(tag)) {
						String text = parser.nextText();
						node.setContactphone(text);
					}
					break;
				case XmlPullParser.END_TAG:
					if ("userinfos".equals(tag)) {
						// Sorting uses ResetUserInfo's natural ordering and happens once, after
						// every record has been collected. Only then is result assigned.
						Collections.sort(nodes);
						result = nodes;
					} else if ("userinfo".equals(tag)) {
						// The record is added at its end tag, after all of its fields have been
						// filled.
						nodes.add(node);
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
				// Runs on every outcome, including a non-zero code or a malformed reply, so the
				// waiter is never left blocked by this path.
				wait.countDown();
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public List<ResetUserInfo> getResult() {
		return result;
	}

}
