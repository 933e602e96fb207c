/*
 * Asks a given server for the latest client version and parses the reply into an
 * UpdateVersionInfo. The constructor creates a new request node and calls setAuthorize. It then
 * fills a message with the device type, the OS name, a shortened OS release and the app version
 * name. dataReceived builds the version object from the child tags of a version element and
 * publishes it when that element closes. It and dataReceiveFailed each count down the caller's
 * latch once.
 */
package com.brilera.isp.network.httpmanager;

import android.os.Build;
import android.util.Xml;

import com.brilera.isp.ISPApplication;
import com.brilera.isp.controller.dao.UpdateVersionInfo;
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
public class QueryAppVersionRequest extends IspHttpParams<UpdateVersionInfo> implements NetworkListener {

    public static final String URL_PLUS = "/plugins/appinterface/queryclientversion";
	private static final String TAG = QueryAppVersionRequest.class.getSimpleName();
    private XmlNode messageNode;
    private String serverString;
    private UpdateVersionInfo result;

    public QueryAppVersionRequest(String server, CountDownLatch wait) {
		// Assigned before setAuthorize and init, so the message node built below is added to this
		// new request node.
		params=new XmlNode("request");
		setAuthorize();
		serverString = server;
		this.wait = wait;
		// -1000 is the code value that remains if no code element is parsed, as when the stream is
		// null or the reply lacks one.
		code = -1000;
		messageNode = new XmlNode("message");
		
		init();
	}
	
	private void init() {
		setId();
		setType("");
		setVersion();
		messageNode.addChild(new XmlNode("devtype", "1"));
		messageNode.addChild(new XmlNode("devversion", "0"));
		
        messageNode.addChild(new XmlNode("os", "Android"));
        // Keeps at most the first three characters of the release string: "4.4.2" becomes "4.4",
        // while "9" stays "9"; Math.min prevents an index error on short strings.
        String version = Build.VERSION.RELEASE.substring(0, Math.min(3, Build.VERSION.RELEASE.length()));

        messageNode.addChild(new XmlNode("osversion", version));
		messageNode.addChild(new XmlNode("clientver", ISPApplication.getInstance().getVersionName()));
		
		params.addChild(messageNode);
	}

    @Override
    public UpdateVersionInfo getResult() {
        return result;
    }

    public String getUrl() {
		// The host is the server string passed to the constructor, not a fixed constant.
		return serverString+URL_PLUS;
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
			UpdateVersionInfo versionInfo = null;
			while (eventType != XmlPullParser.END_DOCUMENT) { // 如果XML没有结束，则进入循环
				String tagName = parser.getName(); // 获取解析器当前指向的标签的名字
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("code".equals(tagName)) {
						String codeStr = parser.nextText();
						code = Integer.parseInt(codeStr);
						// A non-zero code only clears result and does not stop parsing; code keeps
						// the server's value, and a version element that follows still assigns
						// result on its end tag.
						if (code != 0) {
							result = null;
						}
					} else if ("desc".equals(tagName)) {
						String dese = parser.nextText();
						Logger.logI(TAG,dese);
					} else if ("version".equals(tagName)) {
                        versionInfo = new UpdateVersionInfo();
                    } else if ("url".equals(tagName)) {
                        parser.getAttributeValue(null, "version");
                        String url = parser.getAttributeValue(null, "value");
                        versionInfo.addUrl(url);
                    } else if ("ver".equals(tagName)) {
                        String ver = parser.nextText();
                        versionInfo.setLastversion(ver);
                    } else if ("force".equals(tagName)) {
                        String force = parser.nextText();
                        // Non-numeric force or inc text throws and is caught below, ending parsing
                        // before the end tag, so result is not assigned from this version element.
                        versionInfo.setForce(Integer.parseInt(force));
                    } else if ("inc".equals(tagName)) {
                        String inc = parser.nextText();
                        versionInfo.setInc(Integer.parseInt(inc));
                    } else if ("note".equals(tagName)) {
                        String note = parser.nextText();
                        versionInfo.setNote(note);
                    }
					
					break;
				case XmlPullParser.END_TAG:
					// result is set only when the version element closes, so a reply cut off
					// inside that element leaves result null.
					if ("version".equals(tagName)) {
						result = versionInfo;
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
                // Releasing the latch here covers success and every caught exception alike.
                wait.countDown();
                inStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
	}
	
}
