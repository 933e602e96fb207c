/*
 * Asks the server for the status of a list of member IDs and collects the memberid values returned
 * inside the members element. The constructor puts one memberid child per input ID into the
 * message node before attaching it to params. dataReceived parses the reply, and both it and
 * dataReceiveFailed count down the shared latch once, so a waiting caller can then read getResult.
 */
package com.brilera.isp.network.httpmanager;

import android.util.Xml;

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

public class QueryUserStatusRequest extends IspHttpParams<ArrayList<String>> implements
		NetworkListener {

	private static final String TAG = QueryUserStatusRequest.class
			.getSimpleName();

	public static final String URL_PLUS = "/plugins/imuserservice/getuserstatus";

	private static final String TYPE = "m1_get_userstatus";

	private XmlNode messageNode;

	private ArrayList<String> result;

	/**
	 * messageNode must exist before init, because setIspIds fills it. An empty list sends a
	 * message with no memberid children.
	 */
	public QueryUserStatusRequest(ArrayList<String> list, CountDownLatch c) {
		wait = c;
		messageNode = new XmlNode("message");
		init(list);
	}

	private void init(ArrayList<String> list) {
		setId();
		setType(TYPE);
		setVersion();
		setIspIds(list);
		params.addChild(messageNode);
	}

	private void setIspIds(ArrayList<String> list) {
		for (String s : list) {
			messageNode.addChild(new XmlNode("memberid", s));
		}
	}

	@Override
	public ArrayList<String> getResult() {
		return result;
	}

	@Override
	public String getUrl() {
		return URL_HOST_ZHANG + URL_PLUS;
	}

	@Override
	public void dataReceiveFailed(int code, String resString) {
		Logger.logI(TAG, resString);
		wait.countDown();
	}

	@Override
	public void clearParams() {
		super.clearParams();
		// Clearing result along with the params makes getResult return null until the next members
		// element is parsed.
		if (result != null) {
			result = null;
		}
	}

	@Override
	public void dataReceived(InputStream ins) {

		if (ins == null) {
			dataReceiveFailed(400, "400");
			return;
		}

		try {
			int eventType;
			XmlPullParser pullParser = Xml.newPullParser();
			pullParser.setInput(ins, "utf-8");
			eventType = pullParser.getEventType();

			ArrayList<String> list = null;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				String name = pullParser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("code".equals(name)) {
						// Declared locally, so the inherited code field is not updated here. Any
						// nonzero value ends parsing with result unchanged.
						int code = Integer.parseInt(pullParser.nextText());
						if (code != 0) {
							throw new IOException();
						}
					} else if ("memberid".equals(name)) {
						String memberid;
						memberid = pullParser.nextText();
						list.add(memberid);
					} else if ("members".equals(name)) {
						list = new ArrayList<String>();
					} else if ("time".equals(name)) {
						pullParser.nextText();
					}
					break;

				case XmlPullParser.END_TAG:
					if ("members".equals(name)) {
						// result is set only when members closes. Without that element, getResult
						// stays null, or keeps an earlier value that clearParams did not reset.
						result = list;
					}
					break;
				}

				eventType = pullParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// Counting down first releases the caller even if close throws.
				wait.countDown();
				ins.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
