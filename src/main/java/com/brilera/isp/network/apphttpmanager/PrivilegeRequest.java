/*
 * Asks the server to validate an app's privilege for an ISP and turns the XML reply into a map
 * from department name to an XmlNode carrying one ispid child per department entry with that name.
 * The constructor stores the caller's latch and builds the message under the inherited params. The
 * reply then arrives through dataReceived or dataReceiveFailed, and both count the latch down, so
 * a thread waiting on it can read getResult afterwards.
 */
package com.brilera.isp.network.apphttpmanager;

import android.util.Xml;

import com.brilera.isp.network.IspHttpParams;
import com.brilera.isp.network.NetworkListener;
import com.brilera.isp.network.XmlNode;
import com.brilera.isp.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PrivilegeRequest extends IspHttpParams<HashMap<String, XmlNode>> implements NetworkListener {
	private static final String TAG = PrivilegeRequest.class.getSimpleName();
	public static final String URL_PLUS = "/plugins/appinterface/privilege/validate";
	private XmlNode messageNode;
	private HashMap<String, XmlNode> result;
	
	public PrivilegeRequest(String ispid, String appid , CountDownLatch latch) {
		this.wait = latch;
		messageNode = new XmlNode("message");
		init(ispid, appid);
	}
	
	/**
	 * Only the app and ISP ids vary; depart_id is sent empty and tag is fixed at "0".
	 */
	private void init(String ispid,String appid){
		setId();
		setType("");
		setVersion();
		messageNode.addChild(new XmlNode("app_id", appid));
		messageNode.addChild(new XmlNode("isp_id", ispid));
		messageNode.addChild(new XmlNode("depart_id", ""));
		messageNode.addChild(new XmlNode("tag", "0"));
		params.addChild(messageNode);
	}
	
	@Override
	public HashMap<String, XmlNode> getResult() {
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
			// departments collected by name; becomes the result once </departments> is reached
			HashMap<String, XmlNode> idMap = null;
			XmlNode department = null;
			while (type != XmlPullParser.END_DOCUMENT) {
				String tag = parser.getName();
				if(tag!=null)Logger.logI(TAG, tag);
				switch (type) {
				case XmlPullParser.START_TAG:					
					if ("code".equals(tag)) {
						code = Integer.parseInt(parser.nextText());
						Logger.logI(TAG, String.valueOf(code));
						// A positive code gives an empty, non-null result even if no departments
						// block follows; a closing departments tag later replaces it with the
						// collected map.
						if(code>0){
							result = new HashMap<String, XmlNode>();
						}						
					}else if ("desc".equals(tag)) {
						parser.nextText();
					} else if ("departments".equals(tag)) {
						if (idMap == null) {
							idMap = new HashMap<String, XmlNode>();
						}
					} else if ("department".equals(tag)) {
						parser.getAttributeValue(null, "depart__id");
						String name = parser.getAttributeValue(null, "depart__name");
						String ispid = parser.getAttributeValue(null, "isp__id");
						if (name == null) {
							throw new XmlPullParserException("departname cannot be null!!");
						}
						// Entries with the same name merge: two department elements named A with
						// isp ids x and y yield one key A whose node has two ispid children.
						if (!idMap.containsKey(name)) {
							department = new XmlNode(name);
							idMap.put(name, department);
						}else{
							department = idMap.get(name);
						}
						department.addChild(new XmlNode("ispid", ispid));
					}
					break;
				case XmlPullParser.END_TAG:
					if ("departments".equals(tag)) {
						result = idMap;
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
				// Every path through the try reaches this, so the latch is released even when
				// parsing throws; it is counted down before the stream is closed.
				wait.countDown();
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
