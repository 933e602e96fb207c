/*
 * Requests the current notice text and keeps it as a string result. No message node is added; the
 * request carries only what init sets. dataReceived reads the notice element. Then, like
 * dataReceiveFailed, it counts down the caller's latch once, so a waiting thread can call
 * getResult.
 */
package com.brilera.isp.network.httpmanager;

import android.util.Xml;

import com.brilera.isp.network.IspHttpParams;
import com.brilera.isp.network.NetworkListener;
import com.brilera.isp.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class QueryNoticeRequest extends IspHttpParams<String> implements NetworkListener {

    public static final String URL_PLUS = "/plugins/commons/getnotice";
    private static final String TAG = QueryNoticeRequest.class.getSimpleName();

    private static final String TYPE = "m1_get_notice";
    private String result;
	
	public QueryNoticeRequest (CountDownLatch wait) {
		this.wait = wait;
		
		init();
	}
	
	private void init() {
		setId ();
		setType(TYPE);
		setVersion();
        // Starting from an empty string means getResult returns "" rather than null when the
        // request fails or the reply has no notice element.
        result = "";
    }

    @Override
    public String getResult() {
        return result;
    }

    public String getUrl() {
		return URL_HOST_ZHANG+URL_PLUS;
	}
	
	public void dataReceiveFailed(int errorCode, String errorStr) {
		Logger.logI(TAG, errorStr);
		wait.countDown();
	}

	@Override
	public void dataReceived(InputStream inStream) {
		if (inStream == null) {
			dataReceiveFailed(400, "400");
			return;
		}
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(inStream, "utf-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) { // 如果XML没有结束，则进入循环
				String tagName = parser.getName(); // 获取解析器当前指向的标签的名字
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("code".equals(tagName)) {
						String codeStr = parser.nextText();
						// Stored in the inherited code field; a non-zero value aborts parsing
						// through the IOException caught below, leaving result as it was.
						code = Integer.parseInt(codeStr);
						if (code != 0) {
							throw new IOException();
						}
					} else if ("desc".equals(tagName)) {
						// The desc text is consumed and discarded.
						parser.nextText();
					} else if ("notice".equals(tagName)) {
						String noticeStr = parser.nextText();
						// If several notice elements appear, the last one wins.
						result = noticeStr;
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
            try {
                wait.countDown();
                inStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
	}
}
