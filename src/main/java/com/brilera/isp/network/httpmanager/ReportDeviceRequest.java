/*
 * Sends a device report for the given id and parses the reply's status code into the result. The
 * constructor builds a message of client id, school, device type, app version and device id and
 * attaches it to the inherited params. The caller then waits on the shared CountDownLatch, which
 * each response path counts down once, and reads getResult.
 */
package com.brilera.isp.network.httpmanager;

import android.util.Xml;

import com.brilera.isp.ISPApplication;
import com.brilera.isp.demo.ISPPushService;
import com.brilera.isp.network.IspHttpParams;
import com.brilera.isp.network.NetworkListener;
import com.brilera.isp.network.XmlNode;
import com.brilera.isp.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@Deprecated
public class ReportDeviceRequest extends IspHttpParams<Integer> implements
		NetworkListener {
	@Override
	public Integer getResult() {
		return result;
	}

	private static final String TAG = ReportDeviceRequest.class.getSimpleName();
	private int result;
	public static final String URL_PLUS = "/plugins/commonservice/reportdev";
	private XmlNode messageNode;
	private static final String TYPE = "m1_reportdev";

	public ReportDeviceRequest(String ispid, CountDownLatch wait) {
		this.wait = wait;
		// Stays -1 when the reply is missing or has no code element, so callers can tell no answer
		// apart from a server code.
		result = -1;
		messageNode = new XmlNode("message");
		init(ispid);
	}

	private void init(String ispid) {
		setId();
		setType(TYPE);
		setVersion();
		messageNode.addChild(new XmlNode("clientid", ispid));
		messageNode.addChild(new XmlNode("schoolno", ISPApplication
				.getInstance().getSchoolId()));
		messageNode.addChild(new XmlNode("dtype", "and"));
		messageNode.addChild(new XmlNode("dversion", ISPApplication
				.getInstance().getVersionName()));
		// The device id joins the push client id and the given id with a slash.
		messageNode.addChild(new XmlNode("devid",
				ISPPushService.MQTT_CLIENT_ID + "/" + ispid));
		params.addChild(messageNode);
	}

	@Override
	public String getUrl() {
		return URL_HOST_ZHANG + URL_PLUS;
	}

	@Override
	public void dataReceiveFailed(int responseCode, String errorMessage) {
		Logger.logI(TAG, errorMessage);
		wait.countDown();
	}

	@Override
	public void dataReceived(InputStream stream) {
		if (stream == null) {
			// A null stream goes through the failure path, which counts the latch down. Returning
			// before the try skips the finally, so the latch is counted down only once and no null
			// stream is closed.
			dataReceiveFailed(400, "400");
			return;
		}
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(stream, "utf-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("code".equals(name)) {
						// Result takes the code before the check, so a code of 3 leaves getResult
						// returning 3 after the throw ends parsing.
						result = code = Integer.parseInt(parser.nextText());
						if (code != 0) {
							throw new IOException();
						}
					} else if ("desc".equals(name)) {
						parser.nextText();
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
			// Counting down in finally releases the waiting caller after success, a non-zero code
			// or a parse error alike.
			wait.countDown();
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
