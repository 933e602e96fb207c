/*
 * Requests one page of an ISP's work list and parses the reply into PublishedInfo objects holding
 * id, creation time and title. The constructor keeps the latch and puts isp_id, page_no and
 * page_size in the message. dataReceived starts a PublishedInfo at each work start tag, fills it
 * from the id, createtime and title elements, and appends it at the work end tag. Both reply paths
 * count the latch down before getResult is read.
 */
package com.brilera.isp.network.apphttpmanager;

import android.util.Xml;

import com.brilera.isp.controller.dao.PublishedInfo;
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

public class PublishedWorksRequest extends IspHttpParams<ArrayList<PublishedInfo>> implements NetworkListener {
	private static final String TAG = PublishedWorksRequest.class.getSimpleName();
	public static final String URL_PLUS = "/plugins/appinterface/queryworklist";
	private XmlNode messageNode;
	private ArrayList<PublishedInfo> result;
	
	public PublishedWorksRequest(String ispid,int pageNum,int pageSize,CountDownLatch latch) {
		this.wait = latch;
		messageNode = new XmlNode("message");
		init(ispid,pageNum,pageSize);
	}
	
	private void init(String ispid,int pageNum,int pageSize){
		setId();
		setType("");
		setVersion();
		messageNode.addChild(new XmlNode("isp_id", ispid));
		messageNode.addChild(new XmlNode("page_no", String.valueOf(pageNum)));
		messageNode.addChild(new XmlNode("page_size", String.valueOf(pageSize)));
		params.addChild(messageNode);
	}
	
	@Override
	public ArrayList<PublishedInfo> getResult() {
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
			PublishedInfo publishedinfo = null;
			while (type != XmlPullParser.END_DOCUMENT) {
				String tag = parser.getName();
				switch (type) {
				case XmlPullParser.START_TAG:					
					if ("code".equals(tag)) {
						// A non-numeric code makes parseInt throw, and a non-zero one throws
						// IOException; the catches below swallow both and stop parsing.
						code = Integer.parseInt(parser.nextText());
						if (code != 0) {
							throw new IOException();
						}
					} else if ("desc".equals(tag)) {
						parser.nextText();
					} else if ("works".equals(tag)) {
						// An empty works element thus yields an empty list, not null.
						if (result == null) {
							result = new ArrayList<PublishedInfo>();
						}
					} else if ("work".equals(tag)) {
						publishedinfo = new PublishedInfo();
					} else if ("id".equals(tag)) {
						String id = parser.nextText();
						publishedinfo.setId(id);
					} else if ("createtime".equals(tag)) {
						String time = parser.nextText();
						publishedinfo.setTime(time);
					} else if ("title".equals(tag)) {
						String title = parser.nextText();
						publishedinfo.setTitle(title);
					}
					break;
				case XmlPullParser.END_TAG:
					if ("work".equals(tag)) {
						// The list is also created here so work elements outside a works wrapper
						// are still collected; two work elements give a list of two.
						if (result == null) {
							result = new ArrayList<PublishedInfo>();
						}
						result.add(publishedinfo);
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
				// Released on every outcome, so a caller awaiting the latch resumes even after a
				// failed parse.
				wait.countDown();
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
