/*
 * Fetches the departments of one user, identified by ispid, and parses each viewdepartment element
 * into a ViewDepartmentInfo holding name, id, parent id and member count. A start tag builds the
 * object and the matching end tag appends it to result. A code of -3 is logged and parsing goes
 * on; other negative codes stop it. The latch is counted down on every path so the waiting caller
 * can read getResult.
 */
package com.brilera.isp.network.httpmanager;

import android.util.Xml;

import com.brilera.isp.controller.dao.ViewDepartmentInfo;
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

/**
 * 
 * 适用于获取本人所有部门信息
 * 
 *
 */
public class DepartmentRequest extends IspHttpParams<ArrayList<ViewDepartmentInfo>> implements NetworkListener{
	private static final String TAG = DepartmentRequest.class.getSimpleName();
	
	public static final String URL_PLUS = "/plugins/appinterface/organization/getselfdepartment";
	
	private XmlNode messageNode;
	
	private ArrayList<ViewDepartmentInfo> result; //获取到所有的部门class的信息
	
	public DepartmentRequest(String ispid,  CountDownLatch wait) {
		this.wait = wait;
		// Created before init, which adds the ispid child to it.
		messageNode = new XmlNode("message");

		init(ispid);
	}
	
	private void init(String ispid) {
		setId();
		// Empty type, as in the department-user request; the URL selects the operation.
		setType("");
		setVersion();

		messageNode.addChild(new XmlNode("ispid", ispid));

		params.addChild(messageNode);
	}
	
	@Override
	public ArrayList<ViewDepartmentInfo> getResult() {
		return result;
	}
	
	@Override
	public void clearParams() {
		super.clearParams();
		// Dropped so a reused request does not return departments from an earlier reply.
		if (result != null) {
			result = null;
		}
	}

	@Override
	public String getUrl() {
		return URL_HOST_ZHANG + URL_PLUS;
	}

	@Override
	public void dataReceiveFailed(int code, String message) {
		Logger.logI(TAG, message);
		wait.countDown();
	}

	@Override
	public void dataReceived(InputStream inputStream) {
		if (inputStream == null) {
			// A missing stream is handled as a failure so the latch is still released.
			dataReceiveFailed(400, "400");
			return;
		}

		ViewDepartmentInfo departmentInfo = null;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(inputStream, "utf-8");

			String tag;
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				tag = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("code".equals(tag)) {
						int code = Integer.parseInt(parser.nextText());
						Logger.logI(TAG, "code=" + code);
						// Code -3 is only logged, so departments listed after it are still parsed;
						// other negative codes jump to the catch blocks with result unchanged.
						if(-3 == code ){
							Logger.logI(TAG, "Can't get rootid");
						}else if (code < 0) {
							throw new IOException();
						}
						// Reset once per reply at the code element, replacing any list from
						// earlier in the stream.
						result = new ArrayList<ViewDepartmentInfo>();
						
					} else if("desc".equals(tag)){
						parser.nextText();
						
					}else if ("viewdepartment".equals(tag)) {						
						String name = parser.getAttributeValue(null, "DeptName");//部门名字
						String depid = parser.getAttributeValue(null, "DeptID");
						String pid = parser.getAttributeValue(null, "ParentDeptID");//父部门id
						// A missing or non-numeric MemberCount throws NumberFormatException, which
						// ends parsing with the departments collected so far.
						int numbers = Integer.parseInt(parser.getAttributeValue(null, "MemberCount"));//人数
						
						departmentInfo = new ViewDepartmentInfo(depid, name, pid, numbers);
					}
					break;

				case XmlPullParser.END_TAG:
					if ("viewdepartment".equals(tag)){
						// Created here when no code element came before the first department.
						if (result == null) {
							result = new ArrayList<ViewDepartmentInfo>();
						}
						result.add(departmentInfo);
					}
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
				// Counting down before close releases the waiting thread even if closing throws.
				wait.countDown();
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
