/*
 * Fetches a publication's detail text by id: the message carries only the id, and dataReceived
 * keeps the text of the reply's content element as the result. Both dataReceived and
 * dataReceiveFailed count the stored latch down, so a thread waiting on it can then call
 * getResult, which stays null on failure.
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

public class PublishedDetailsRequest extends IspHttpParams<String> implements NetworkListener {
	private static final String TAG = PublishedDetailsRequest.class.getSimpleName();
	public static final String URL_PLUS = "/plugins/appinterface/querypublishiondetail";
	private XmlNode messageNode;
	private String result;
	
	public PublishedDetailsRequest(String id,CountDownLatch latch) {
		this.wait = latch;
		messageNode = new XmlNode("message");
		init(id);
	}

	private void init(String id){
		setId();
		setType("");
		setVersion();
		messageNode.addChild(new XmlNode("id", id));
		params.addChild(messageNode);
	}
	
	@Override
	public String getResult() {
		return result;
	}
	@Override
	public String getUrl() {
		return URL_HOST_ZHANG+URL_PLUS;
	}
	@Override
	public void dataReceiveFailed(int statusCode, String failedString) {
		Logger.logI(TAG, failedString);
		wait.countDown();
	}
	
	@Override
	public void dataReceived(InputStream is) {
		if (is == null) {
			this.dataReceiveFailed(400, "400");
			return;
		}
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "utf-8");
			int type = parser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				String tag = parser.getName();
				switch (type) {
				case XmlPullParser.START_TAG:					
					if ("code".equals(tag)) {
						code = Integer.parseInt(parser.nextText());
						// Any non-zero code becomes an IOException, so parsing stops in the catch
						// below with result still null.
						if (code != 0) {
							throw new IOException();
						}
					} else if ("desc".equals(tag)) {
						// nextText leaves the parser on desc's end tag, so the loop's next() moves
						// past it; the text is discarded.
						parser.nextText();
					} else if ("content".equals(tag)) {
						result = parser.nextText();
					}
					break;
				}
				type = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			try {
				// Runs whatever the parse outcome, and releases the waiting thread before the
				// stream is closed.
				wait.countDown();
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
