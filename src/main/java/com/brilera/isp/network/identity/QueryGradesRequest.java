/*
 * Asks the server for the grades and classes of a school, given its code and type, and builds a
 * Gradeinfo tree from the reply. Start tags create Grade and ClassInfo objects from their
 * attributes. End tags link them: each class goes into the grade being read and each grade into
 * result. The shared latch is counted down once on every response path, and getResult then gives
 * the tree, or null if no grade element was read.
 */
package com.brilera.isp.network.identity;

import android.util.Xml;

import com.brilera.isp.controller.dao.identity.ClassInfo;
import com.brilera.isp.controller.dao.identity.Grade;
import com.brilera.isp.controller.dao.identity.Gradeinfo;
import com.brilera.isp.network.IspHttpParams;
import com.brilera.isp.network.NetworkListener;
import com.brilera.isp.network.XmlNode;
import com.brilera.isp.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class QueryGradesRequest extends IspHttpParams<Gradeinfo> implements
		NetworkListener {

	private static final String TAG = QueryGradesRequest.class.getSimpleName();

	public static final String URL_PLUS = "/plugins/datacollection/getgradeclass";

	private Gradeinfo result;

	private XmlNode messageNode;

	public QueryGradesRequest(String schoolcode, String schooltype,
			CountDownLatch wait) {
		this.wait = wait;
		messageNode = new XmlNode("message");
		init(schoolcode, schooltype);
	}

	private void init(String schoolcode, String schooltype) {
		setId();
		setType("m1_get_gradeclass");
		setVersion();
		messageNode.addChild(new XmlNode("schoolcode", schoolcode));
		messageNode.addChild(new XmlNode("schooltype", schooltype));
		params.addChild(messageNode);
	}

	@Override
	public void dataReceiveFailed(int responseCode, String errorMessage) {
		Logger.logI(TAG, errorMessage);
		wait.countDown();
	}

	@Override
	public void dataReceived(InputStream stream) {
		if (stream == null) {
			// A null stream goes to the failure path, which releases the latch; the return skips
			// the finally below.
			dataReceiveFailed(400, "400");
			return;
		}
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(stream, "utf-8");
			int eventType = parser.getEventType();
			Grade grade = null;
			ClassInfo classInfo = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String nodename = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("code".equals(nodename)) {
						// Stored in the inherited code field. Any value but 0 throws to the catch
						// and ends parsing, keeping any grades already added.
						code = Integer.parseInt(parser.nextText());
						Logger.logI(TAG, "code=" + code);
						if (code != 0) {
							throw new IOException();
						}
					} else if ("desc".equals(nodename)) {
						parser.nextText();
					} else if ("grade".equals(nodename)) {
						// Result is created on the first grade, so a reply with no grades leaves
						// it null.
						if (result == null) {
							result = new Gradeinfo();
						}
						grade = new Grade();
						// getAttributeValue returns null for a missing attribute, so an absent
						// code or name is stored as null.
						String gradecode = parser.getAttributeValue(null,
								"gradecode");
						String gradename = parser.getAttributeValue(null,
								"gradename");
						grade.setGradecode(gradecode);
						grade.setGradename(gradename);
					} else if ("class".equals(nodename)) {
						String classcode = parser.getAttributeValue(null,
								"classcode");
						String classname = parser.getAttributeValue(null,
								"classname");
						String classid = parser.getAttributeValue(null,
								"classid");
						classInfo = new ClassInfo();
						classInfo.setClasscode(classcode);
						classInfo.setClassname(classname);
						classInfo.setClassid(classid);
					}
					break;
				case XmlPullParser.END_TAG:
					if ("grade".equals(nodename)) {
						// A grade is added at its end tag, after its classes were attached; the
						// next grade start tag creates a fresh Grade.
						result.addGrade(grade);
					} else if ("class".equals(nodename)) {
						// A class is attached to the grade opened most recently.
						grade.addClass(classInfo);
					}
					break;
				default:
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
			// Counting down here releases the caller after any parse outcome, including a non-zero
			// code.
			wait.countDown();
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public Gradeinfo getResult() {
		return result;
	}

	@Override
	public String getUrl() {
		return URL_HOST_ZHANG + URL_PLUS;
	}

}
