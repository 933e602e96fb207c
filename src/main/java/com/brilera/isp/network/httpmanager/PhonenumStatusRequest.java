/*
 * Sends a phone number as serialnumber and parses the XML reply into a state string and a
 * remaining-days count. The constructor builds the message node. dataReceived fills result and
 * days. Then, like dataReceiveFailed, it counts down the caller's latch once, so a waiting thread
 * can read getResult and getDays.
 */
package com.brilera.isp.network.httpmanager;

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

@Deprecated 
public class PhonenumStatusRequest extends IspHttpParams<String> implements NetworkListener {

    public static final String URL_PLUS = "/plugins/appinterface/queryphonestatus";
    private static final String TAG = PhonenumStatusRequest.class.getSimpleName();
    private XmlNode messageNode;
    private String result;

    /*** 服务手机是否可用剩余天数 ***/
    private int days;
	
	public PhonenumStatusRequest (String phonenum, CountDownLatch wait) {
		this.wait = wait;
		// -1 is the value getDays returns when no remaindays element was parsed, for example after
		// a failure or when the reply omits it.
		days = -1;
		messageNode = new XmlNode("message");
		
		init(phonenum);
	}
	
	public int getDays () {
		return days;
	}
	
	private void init(String phonenum) {
		setId ();
		setType ("");
		setVersion();
		
		messageNode.addChild(new XmlNode("serialnumber", phonenum));
		
		params.addChild(messageNode);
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
		// A null stream is reported as a 400 failure; returning before the try skips the finally,
		// so the latch is counted down once.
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
					if("code".equals(tagName)) {
						String codeStr = parser.nextText();
						int code = Integer.parseInt(codeStr);
						// A code of -3 is not treated as an error. result becomes "0" and parsing
						// continues, so a later state element would overwrite it. Any other
						// non-zero code aborts parsing through the caught IOException, leaving
						// result null.
						if (code == -3) {
							
							result = "0";
						} else if (code != 0) {
							throw new IOException();
						}
					} else if ("state".equals(tagName)) {
						String status = parser.nextText();
						result = status;
					} else if ("remaindays".equals(tagName)) {
						String reamaindays = parser.nextText();
						// Non-numeric text throws and is caught below, leaving days at -1.
						days = Integer.parseInt(reamaindays);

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
