/*
 * Asks the server for one user's profile and parses the vCard in the reply into an IspUserInfo.
 * The constructor builds the query from the id part of the given address, the school and the
 * current member id. dataReceived then walks the XML: it creates an IspUserInfo at each vCard
 * start tag, fills it from the field elements and publishes it to result at the vCard end tag.
 * Each response path counts the shared latch down once, after which getResult yields the profile
 * or null.
 */
package com.brilera.isp.network.httpmanager;

import android.util.Xml;

import com.brilera.isp.ISPApplication;
import com.brilera.isp.controller.dao.IspUserInfo;
import com.brilera.isp.network.IspHttpParams;
import com.brilera.isp.network.NetworkListener;
import com.brilera.isp.network.XmlNode;
import com.brilera.isp.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UserInfoRequest extends IspHttpParams<IspUserInfo> implements
		NetworkListener {

	private static final String TAG = UserInfoRequest.class.getSimpleName();

	public static final String URL_PLUS = "/plugins/imuserservice/getimuserinfo";

	private IspUserInfo result;

	private XmlNode messageNode;

	private static final String TYPE = "m1_get_imuserinfo";

	public UserInfoRequest(String mid, CountDownLatch wait) {
		this.wait = wait;
		messageNode = new XmlNode("message");
		init(mid);
	}

	@Override
	public void clearParams() {
		super.clearParams();
		// Also drops the parsed profile, so getResult returns null after clearing.
		if (result != null) {
			result = null;
		}
	}

	private void init(String mid) {
		setId();
		setType(TYPE);
		setVersion();
		// Keeps the text before the first @, so "12345@host" sends "12345"; an id without @ is
		// sent whole.
		String ispid = mid.split("@")[0];
		messageNode.addChild(new XmlNode("queryparam", ispid));
		messageNode.addChild(new XmlNode("schoolno", ISPApplication
				.getInstance().getSchoolId()));
		messageNode.addChild(new XmlNode("memberid", ISPApplication
				.getInstance().getJid()));
		messageNode.addChild(new XmlNode("queryparamtype", "1"));
		params.addChild(messageNode);
	}

	@Override
	public IspUserInfo getResult() {
		return result;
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
			dataReceiveFailed(400, "400");
			return;
		}
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(stream, "utf-8");
			int eventType = parser.getEventType();
			// Field setters write into the object created at the latest vCard start tag.
			IspUserInfo mInfo = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("code".equals(name)) {
						int code = Integer.parseInt(parser.nextText());
						if (code != 0) {
							// A non-zero code jumps to the catch, so the rest of the document is
							// skipped and result keeps its earlier value.
							throw new IOException();
						}
					} else if ("memberid".equals(name)) {
						mInfo.setIspid(parser.nextText());
					} else if ("schoolno".equals(name)) {
						mInfo.setSchoolid(parser.nextText());
					} else if ("studentno".equals(name)) {
						mInfo.setStudentno(parser.nextText());
					} else if ("usertype".equals(name)) {
						// A non-numeric usertype throws NumberFormatException. The outer handler
						// catches it, which stops parsing before the vCard end tag is reached.
						mInfo.setUsertype(Integer.parseInt(parser.nextText()));
					} else if ("name".equals(name)) {
						mInfo.setName(parser.nextText());
					} else if ("sex".equals(name)) {
						try {
							// Unlike usertype, a bad sex value is caught here, so parsing goes on
							// with sex left unset.
							int sex = Integer.parseInt(parser.nextText());
							mInfo.setSex(sex);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if ("bindmobile".equals(name)) {
						mInfo.setMobile(parser.nextText());
					} else if ("linkmobile".equals(name)) {
						mInfo.setLinkMobile(parser.nextText());
					} else if ("headimage".equals(name)) {
						mInfo.setHeadimage(parser.nextText());
					} else if ("email".equals(name)) {
						mInfo.setEmail(parser.nextText());
					} else if ("weburl".equals(name)) {
						mInfo.setWeburl(parser.nextText());
					} else if ("year".equals(name)) {
						mInfo.setYear(parser.nextText());
					} else if ("month".equals(name)) {
						mInfo.setMonth(parser.nextText());
					} else if ("day".equals(name)) {
						mInfo.setDay(parser.nextText());
					} else if ("country".equals(name)) {
						mInfo.setCountry(parser.nextText());
					} else if ("province".equals(name)) {
						mInfo.setProvince(parser.nextText());
					} else if ("city".equals(name)) {
						mInfo.setCity(parser.nextText());
					} else if ("version".equals(name)) {
						if (mInfo != null) {
							mInfo.setVersion(parser.nextText());
						}
					} else if ("vCard".equals(name)) {
						mInfo = new IspUserInfo();
					}
					break;
				case XmlPullParser.END_TAG:
					if ("vCard".equals(name)) {
						// Result is set only when the vCard closes, so a parse stopped inside the
						// vCard leaves it unassigned. With several vCards, the last one wins.
						result = mInfo;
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
			// The latch is released whether parsing finished or threw, so the waiting caller
			// always resumes.
			wait.countDown();
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
