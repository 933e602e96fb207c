/*
 * Asks the server for the users of one department, sending ispid and departid, and parses the XML
 * reply into a list of DepartmentUserInfo. A user start tag builds an object from its attributes,
 * held in a local until the matching end tag appends it to result. A nonzero code stops parsing
 * and leaves result as it was. The latch is counted down on every path, so a waiting caller can
 * then read getResult.
 */
package com.brilera.isp.network.httpmanager;

import android.util.Xml;

import com.brilera.isp.controller.dao.DepartmentUserInfo;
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

public class DepartUserRequest extends IspHttpParams<ArrayList<DepartmentUserInfo>> implements NetworkListener {
	
	private static final String TAG = DepartUserRequest.class.getSimpleName();
	
	public static final String URL_PLUS = 	"/plugins/appinterface/organization/getdepartuser";
	
	private ArrayList<DepartmentUserInfo> result;
	
	private XmlNode messageNode;
	
	public DepartUserRequest(String ispid, String depart, CountDownLatch wait) {
		this.wait = wait;
		// Created before init, which adds the ispid and departid children to it.
		messageNode = new XmlNode("message");

		init(ispid, depart);
	}

	private void init(String ispid, String depart) {
		setId();
		// This request sends an empty type; only the URL tells it apart from other requests.
		setType("");
		setVersion();

		messageNode.addChild(new XmlNode("ispid", ispid));
		messageNode.addChild(new XmlNode("departid", depart));

		params.addChild(messageNode);
	}
	
	@Override
	public ArrayList<DepartmentUserInfo> getResult() {
		return result;
	}
	
	@Override
	public void clearParams() {
		super.clearParams();
		// Dropped so a reused request does not return users from an earlier reply.
		if (result != null) {
			result = null;
		}
	}

	@Override
	public String getUrl() {
		return URL_HOST_ZHANG + URL_PLUS;
	}

	@Override
	public void dataReceiveFailed(int code, String message) {
		Logger.logI(TAG, message);
		wait.countDown();
	}

	@Override
	public void dataReceived(InputStream inputStream) {
		if (inputStream == null) {
			// A missing stream is handled as a failure so the latch is still released.
			dataReceiveFailed(400, "400");
			return;
		}

		DepartmentUserInfo departmentUserInfo = null;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(inputStream, "utf-8");

			String tag;
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				tag = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("code".equals(tag)) {
						int code = Integer.parseInt(parser.nextText());
						if (code != 0) {// 0 means success
							throw new IOException();
						}

					} else if ("desc".equals(tag)) {
						parser.nextText();

					} else if ("department".equals(tag)) {
						// The dest value is read and discarded. Each department start replaces
						// result with an empty list, so only users after the last department
						// element are kept.
						parser.getAttributeValue(null, "dest");
						result = new ArrayList<DepartmentUserInfo>();

					} else if ("user".equals(tag)) {
						String mIspid = parser.getAttributeValue(null, "ispid");
						String mName = parser.getAttributeValue(null, "name");
						String mFacevalue = parser.getAttributeValue(null, "facevalue");
						// The literal text "null" in facevalue is replaced by "0"; an absent
						// attribute stays null.
						if ("null".equals(mFacevalue)) {
							mFacevalue = "0";
						}
						String mMobile = parser.getAttributeValue(null, "mobile");
						String sex = parser.getAttributeValue(null, "sex");
						int mSex = 0;
						// A missing sex attribute gives 0; a non-numeric value throws, ending the
						// parse with the users collected so far.
						if (sex != null) {
							mSex = Integer.parseInt(sex);
						}
						
						
						departmentUserInfo = new DepartmentUserInfo(mIspid, mName, mFacevalue, mMobile, mSex);
					}
					break;

				case XmlPullParser.END_TAG:
					if ("user".equals(tag)) {
						// Created here when the reply has no department element before its first
						// user.
						if (result == null) {
							result = new ArrayList<DepartmentUserInfo>();
						}
						result.add(departmentUserInfo);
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
				// Counting down before close releases the waiting thread even if closing throws.
				wait.countDown();
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	

}
