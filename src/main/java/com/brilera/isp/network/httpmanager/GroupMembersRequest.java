/*
 * Builds a group-member-list request and parses the XML reply into a list of GroupMemberInfo. The
 * constructor fills a message node with the group id, the school id from ISPApplication and the
 * group type, then attaches it to the inherited params. getUrl supplies the endpoint. The caller
 * is then notified through dataReceived or dataReceiveFailed, and each path counts down the
 * supplied latch once, so a thread waiting on it can read getResult afterwards.
 */
package com.brilera.isp.network.httpmanager;

import android.util.Xml;

import com.brilera.isp.ISPApplication;
import com.brilera.isp.controller.dao.GroupMemberInfo;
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

public class GroupMembersRequest extends IspHttpParams<ArrayList<GroupMemberInfo>> implements NetworkListener {

    public static final String URL_PLUS = "/plugins/grmanage/getgrmemberlist";
    private static final String TAG = GroupMembersRequest.class.getSimpleName();
    private static final String TYPE = "m1_get_grmlst";
    private XmlNode messageNode;
    /**
     * Stays null until the first closing member tag, so a reply with no members, or with a
     * non-zero code before any member, leaves getResult returning null rather than an empty list.
     */
    private ArrayList<GroupMemberInfo> result;
	
	public GroupMembersRequest (String grid, String grtype, CountDownLatch wait) {
		// Stored before init because dataReceived and dataReceiveFailed both count it down, so the
		// caller's latch must be non-null.
		this.wait = wait;
		messageNode = new XmlNode("message");
		
		init(grid, grtype);
	}

	private void init(String grid, String grtype) {
		setId ();
		setType (TYPE);
		setVersion();
		
		messageNode.addChild(new XmlNode("grid", grid));
		messageNode.addChild(new XmlNode("schoolno", ISPApplication.getInstance().getSchoolId()));
		messageNode.addChild(new XmlNode("grtype", grtype));
		
		params.addChild(messageNode);
	}

    @Override
    public void clearParams() {
        // Dropping the parsed list alongside the inherited parameters means getResult returns null
        // until another reply is parsed.
        super.clearParams();
        if(result != null)
            result = null;
    }

    public String getUrl() {
		return URL_HOST_ZHANG+URL_PLUS;
	}
	
	public void dataReceiveFailed(int errorCode, String errorStr) {
		Logger.logI(TAG, errorStr);
		wait.countDown();
	}

    public ArrayList<GroupMemberInfo> getResult() {
        return result;
    }
	
	@Override
	public void dataReceived(InputStream inStream) {
		// A null stream is reported as a failure with code 400; returning before the try means the
		// finally below is skipped, so the latch is counted down once, by dataReceiveFailed.
		if (inStream == null) {
			dataReceiveFailed(400, "400");
			return;
		}
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(inStream, "utf-8");
			int eventType = parser.getEventType();
			GroupMemberInfo mInfo = null;
			while (eventType != XmlPullParser.END_DOCUMENT) { // 如果XML没有结束，则进入循环
				String tagName = parser.getName(); // 获取解析器当前指向的标签的名字
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("code".equals(tagName)) {
						String codeStr = parser.nextText();
						int code = Integer.parseInt(codeStr);
						// A non-zero code throws to leave the loop at once; the exception is
						// caught below, so the caller sees only the members already added to
						// result.
						if (code != 0) {
							throw new IOException();
						}
					} else if ("member".equals(tagName)) {
						// Each member element starts a fresh object that the following child tags
						// fill in; it is appended to result on the matching end tag.
						mInfo = new GroupMemberInfo();
					} else if ("mermberid".equals(tagName)) {
                        String memberid = parser.nextText();
                        mInfo.setMemberid(memberid);
                    } else if ("bindmobile".equals(tagName)) {
                        mInfo.setMobile(parser.nextText());
                    } else if ("name".equals(tagName)) {
                        mInfo.setName(parser.nextText());
                    } else if ("headimage".equals(tagName)) {
                        String head = parser.nextText();
                        mInfo.setImageurl(head);
                    } else if ("membertype".equals(tagName)) {
                        mInfo.setType(parser.nextText());
                    } else if ("studentno".equals(tagName)) {
                        mInfo.setStudentno(parser.nextText());
                    } else if ("memberrole".equals(tagName)) {
                        mInfo.setMemberrole(parser.nextText());
                    } else if ("mversion".equals(tagName)) {
                        mInfo.setVersion(parser.nextText());
                    } else if ("sex".equals(tagName)) {
                        String sexString = parser.nextText();
                        // Non-numeric sex text throws NumberFormatException, which the generic
                        // handler catches; parsing stops and the members collected so far are
                        // kept.
                        mInfo.setSex(Integer.parseInt(sexString));
                    }
					
					break;

				case XmlPullParser.END_TAG:
					// Example: two member elements produce a list of two entries, in document
					// order.
					if ("member".equals(tagName)) {
                        if (result == null) {
                            result = new ArrayList<GroupMemberInfo>();
                        }
						result.add(mInfo);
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
                // The latch is released before the stream is closed, and result has already been
                // assigned at that point.
                wait.countDown();
                inStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
	}
}
