/*
 * Builds a request for a login-info server list and parses the XML reply into a LoginResInfo. The
 * constructor makes params a request node holding one message node with the given ID, and getUrl
 * joins the host with the distribution path. The network layer then calls dataReceived or
 * dataReceiveFailed. Each of those paths counts down the shared latch once, so a waiting caller
 * can then read getResult, which stays null unless a logininfo element closed.
 */
package com.brilera.isp.network.httpmanager;

import android.util.Xml;

import com.brilera.isp.controller.dao.LoginResInfo;
import com.brilera.isp.network.IspHttpParams;
import com.brilera.isp.network.NetworkListener;
import com.brilera.isp.network.XmlNode;
import com.brilera.isp.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 发送获取服务器地址列表请求
 * 
 * 
 */
@Deprecated
public class QueryServersRequest extends IspHttpParams<LoginResInfo> implements
		NetworkListener {

	private static final String TAG = QueryServersRequest.class.getSimpleName();

	public static final String URL_PLUS = "/distribution/getlogininfo";

	private String serverString;

	private LoginResInfo result;

	private XmlNode messageNode;

	/**
	 * messageNode must exist before init, which adds the ID child to it and then attaches it under
	 * params.
	 */
	public QueryServersRequest(String host, String id, CountDownLatch c) {

		this.params = new XmlNode("request");
		setAuthorize();
		serverString = host;
		wait = c;
		messageNode = new XmlNode("message");
		init(id);
	}

	private void init(String id) {
		setId();
		setType("");
		setVersion();
		messageNode.addChild(new XmlNode("ID", id));
		params.addChild(messageNode);
	}

	@Override
	public LoginResInfo getResult() {
		return result;
	}

	@Override
	public String getUrl() {
		return serverString + "/distribution/getlogininfo";
	}

	@Override
	public void dataReceiveFailed(int code, String resString) {
		Logger.logI(TAG, resString);
		wait.countDown();
	}

	@Override
	public void dataReceived(InputStream ins) {

		// A null stream takes the failure path, which does the countdown itself, so returning here
		// skips the finally block without a second countdown.
		if (ins == null) {
			dataReceiveFailed(400, "400");
			return;
		}

		try {

			int envenType;
			XmlPullParser pullParser = Xml.newPullParser();
			pullParser.setInput(ins, "utf-8");

			envenType = pullParser.getEventType();

			LoginResInfo info = null;
			LoginResInfo.ServerInfo server = null;

			while (envenType != XmlPullParser.END_DOCUMENT) {

				String name = pullParser.getName();

				switch (envenType) {
				case XmlPullParser.START_TAG:
					if ("code".equals(name)) {
						code = Integer.parseInt(pullParser.nextText());
						// Any nonzero code ends parsing through the IOException catch, leaving
						// result unchanged.
						if (code != 0) {
							throw new IOException();
						}
					} else if ("desc".equals(name)) {
						pullParser.nextText();
					} else if ("logininfo".equals(name)) {
						info = new LoginResInfo();
					} else if ("server".equals(name)) {
						String type;
						type = pullParser.getAttributeValue(null, "type");
						// ServerInfo is an inner class, so each server is bound to the
						// LoginResInfo created at the preceding logininfo start tag.
						server = info.new ServerInfo();
						server.setType(type);
					} else if ("role".equals(name)) {

					} else if ("ip".equals(name)) {
						String ip;
						ip = pullParser.nextText();
						server.setIp(ip);
					} else if ("domain".equals(name)) {
						String domain;
						domain = pullParser.nextText();
						server.setDomain(domain);
					} else if ("port".equals(name)) {
						String port;
						port = pullParser.nextText();
						server.setPort(port);
					} else if ("resource".equals(name)) {
						String res;
						res = pullParser.nextText();
						server.setResource(res);
					} else if ("pro".equals(name)) {
						String pro;
						pro = pullParser.nextText();
						server.setPro(pro);
					}
					break;

				case XmlPullParser.END_TAG:
					// A server joins info only at its end tag, after its ip, domain, port,
					// resource and pro children have filled it.
					if ("server".equals(name)) {
						info.addServer(server);
						server = null;
					} else if ("logininfo".equals(name)) {
						// result is published only here, so a reply without a closing logininfo
						// leaves getResult null.
						result = info;
					}
					break;
				}

				envenType = pullParser.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// Counting down before close releases the waiting caller even if closing throws.
				wait.countDown();
				ins.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
