/*
 * Builds an XML password-change message and reads the server's reply code from the response. The
 * constructor fills the inherited params tree once with id, type, version and a message node
 * holding the app token, user id and the three passwords. dataReceived and dataReceiveFailed are
 * the listener callbacks, and each path through them counts down the latch given at construction,
 * so a caller waiting on it can then read getResult.
 */
package com.brilera.isp.network.getpass;

import android.util.Xml;

import com.brilera.isp.ISPApplication;
import com.brilera.isp.network.IspHttpParams;
import com.brilera.isp.network.NetworkListener;
import com.brilera.isp.network.XmlNode;
import com.brilera.isp.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ChangePasswordRequest extends IspHttpParams<Integer> implements
		NetworkListener {

	public static final String URL_PLUS = "/plugins/datacollection/loginuppwd";
	private static final String TAG = ChangePasswordRequest.class
			.getSimpleName();

	private XmlNode messageNode;

	/**
	 * Reply code as parsed. It stays at the -1 set in init when no code element is read or the
	 * reply fails.
	 */
	private int result;

	public ChangePasswordRequest(String userid, String oldpwd, String newpwd,
			String confirmpwd, CountDownLatch wait) {
		this.wait = wait;
		messageNode = new XmlNode("message");
		init(userid, oldpwd, newpwd, confirmpwd);
	}

	@Override
	public String getUrl() {
		// Joins the inherited host constant with the path; the empty string adds nothing.
		return URL_HOST_ZHANG + "" + URL_PLUS;
	}

	private void init(String userid, String oldpwd, String newpwd,
			String confirmpwd) {

		setId();
		setType("m1_get_loginuppwd");
		setVersion();
		// The token is read from the application singleton at construction time, so the request
		// carries whatever token was current then.
		String token = ISPApplication.getInstance().getApptoken();
		messageNode.addChild(new XmlNode("token", token));
		messageNode.addChild(new XmlNode("ispid", userid));
		messageNode.addChild(new XmlNode("oldpwd", oldpwd));
		messageNode.addChild(new XmlNode("newpwd", newpwd));
		messageNode.addChild(new XmlNode("confirmpwd", confirmpwd));
		params.addChild(messageNode);
		result = -1;
	}

	@Override
	public void dataReceiveFailed(int code, String message) {
		Logger.logI(TAG, message);
		// Releases the waiting caller while result is left at -1.
		wait.countDown();
	}

	@Override
	public void dataReceived(InputStream input) {
		// A null stream goes to the failure callback, which counts down. The return comes before
		// the try, so the finally block does not count down a second time.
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
				// getName is null for text and end events, so the equals checks below simply fail
				// for them.
				tag = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("code".equals(tag)) {
						// nextText reads the element's text and leaves the parser on its end tag.
						// A non-numeric value throws NumberFormatException, which the generic
						// handler below catches.
						code = Integer.parseInt(parser.nextText());
						// Stored before the zero check, so a reply with code 5 still gives 5 from
						// getResult even though parsing stops.
						result = code;
						Logger.logI(TAG, code + "");
						if (0 == code) {

						} else {
							// a non-zero code stops parsing
							throw new IOException();
						}
					} else if ("desc".equals(tag)) {
						// The desc text is consumed and dropped.
						parser.nextText();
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
				// Counting down in finally releases the caller on success, on a non-zero code and
				// on parse errors alike.
				wait.countDown();
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public Integer getResult() {
		return result;
	}

}
