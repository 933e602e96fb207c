/*
 * Builds an m1_get_losscard request whose message node carries the collection user id, public user
 * id and identity number, then reads the XML reply for its code element. The CountDownLatch passed
 * in is counted down by dataReceiveFailed and by every path through dataReceived. A thread waiting
 * on that latch can then read the parsed code through getResult.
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

public class CardLossRequest extends IspHttpParams<Integer> implements
		NetworkListener {
	public static final String URL_PLUS = "/plugins/datacollection/losscard";
	private static final String TAG = CardLossRequest.class.getSimpleName();
	/**
	 * Reply code from the code element; init sets it to -1, and it keeps that value until a code
	 * element is parsed.
	 */
	private int result;
	private XmlNode messageNode;

	public CardLossRequest(String dcollectioinuserid, String publicuserid,
			String identitynumber, CountDownLatch wait) {
		this.wait = wait;
		messageNode = new XmlNode("message");
		init(dcollectioinuserid, publicuserid, identitynumber);
	}

	private void init(String dcollectioinuserid, String publicuserid,
			String identitynumber) {
		setId();
		setType("m1_get_losscard");
		setVersion();
		messageNode.addChild(new XmlNode("dcollectionuserid",
				dcollectioinuserid));
		messageNode.addChild(new XmlNode("publicuserid", publicuserid));
		messageNode.addChild(new XmlNode("useridentity", identitynumber));
		params.addChild(messageNode);
		// -1 marks "no code read yet", so a reply without a code element cannot be mistaken for
		// code 0.
		result = -1;
	}

	@Override
	public void dataReceiveFailed(int errorCode, String errorMsg) {
		Logger.logI(TAG, errorMsg);
		wait.countDown();
	}

	@Override
	public Integer getResult() {
		return result;
	}

	@Override
	public void dataReceived(InputStream data) {

		// A null stream is routed to dataReceiveFailed, so the latch is still counted down.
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
						// The code is stored before the check below, so a nonzero code such as 3
						// is still returned by getResult.
						result = code;
						Logger.logI(TAG, code + "");
						if (code != 0) {
							// A nonzero code ends parsing early; the exception is caught and only
							// logged, and finally still runs.
							throw new IOException();
						}
					} else if ("desc".equals(nodeName)) {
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
				// Counting down before closing releases the waiting thread even if close throws.
				wait.countDown();
				data.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public String getUrl() {
		return URL_HOST_ZHANG + URL_PLUS;
	}

}
