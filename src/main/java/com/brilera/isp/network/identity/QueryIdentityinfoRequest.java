/*
 * Builds the m1_get_userdetail request that asks the server for one user's identity details, then
 * turns the XML reply into an IdentityAuthInfo. The constructor puts the two identifiers into a
 * message node and adds it under the inherited params tree, and getUrl gives the endpoint. When
 * the network layer calls back, dataReceived walks the reply with a pull parser and hands each
 * known section to a helper, which reads that section up to its closing tag and returns a filled
 * object. Each callback counts down the caller's CountDownLatch exactly once, so a thread waiting
 * on it can then read getResult. For a fresh request, getResult stays null unless a zero code was
 * read.
 */
package com.brilera.isp.network.identity;

import android.text.TextUtils;
import android.util.Xml;

import com.brilera.isp.controller.dao.IdentityAuthInfo;
import com.brilera.isp.controller.dao.identity.ClassInfo;
import com.brilera.isp.controller.dao.identity.Grade;
import com.brilera.isp.controller.dao.identity.Gradeinfo;
import com.brilera.isp.controller.dao.identity.Guarderinfo;
import com.brilera.isp.controller.dao.identity.HomeaddressInfo;
import com.brilera.isp.controller.dao.identity.IdentityUserInfo;
import com.brilera.isp.controller.dao.identity.Officeinfo;
import com.brilera.isp.controller.dao.identity.OrganizeInfo;
import com.brilera.isp.controller.dao.identity.SchoolInfo;
import com.brilera.isp.controller.dao.identity.StudentregInfo;
import com.brilera.isp.controller.dao.identity.SubjectInfo;
import com.brilera.isp.controller.dao.identity.Teachinginfo;
import com.brilera.isp.network.IspHttpParams;
import com.brilera.isp.network.NetworkListener;
import com.brilera.isp.network.XmlNode;
import com.brilera.isp.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

// 获得身份认证的用户信息
public class QueryIdentityinfoRequest extends IspHttpParams<IdentityAuthInfo>
		implements NetworkListener {
	private static final String TAG = QueryIdentityinfoRequest.class
			.getSimpleName();
	/**
	 * Path that getUrl appends to URL_HOST_ZHANG.
	 */
	public final static String URL_PLUS = "/plugins/datacollection/getuserdetail";

	/**
	 * Carries the two query fields and is added to params once, in init.
	 */
	private XmlNode messageNode;

	/**
	 * Created only when the reply's code element parses to 0, and then filled section by section.
	 */
	private IdentityAuthInfo result;

	/**
	 * The latch is stored before init so either callback can release it. A caller that awaits it
	 * can then read getResult.
	 */
	public QueryIdentityinfoRequest(String dcollectionuserid,
			String useridentity, CountDownLatch wait) {
		this.wait = wait;
		messageNode = new XmlNode("message");
		init(dcollectionuserid, useridentity);
	}

	/**
	 * Sets the inherited id, type and version first, then adds dcollectionuserid and useridentity
	 * as child elements, in that order.
	 */
	private void init(String dcollectionuserid, String useridentity) {
		setId();
		setType("m1_get_userdetail");
		setVersion();
		messageNode.addChild(new XmlNode("dcollectionuserid", dcollectionuserid));
		messageNode.addChild(new XmlNode("useridentity", useridentity));
		params.addChild(messageNode);
	}

	@Override
	public IdentityAuthInfo getResult() {
		return result;
	}

	@Override
	public String getUrl() {
		return new StringBuilder(URL_HOST_ZHANG).append(URL_PLUS).toString();
	}

	/**
	 * Logs the content and releases the latch without touching result.
	 */
	@Override
	public void dataReceiveFailed(int response, String content) {
		Logger.logI(TAG, content);
		wait.countDown();
	}

	@Override
	public void dataReceived(InputStream inputStream) {
		// A null stream is reported as a 400 failure. Returning here skips the finally block
		// below, so the latch is counted down once, inside dataReceiveFailed, and close is never
		// called on null.
		if (inputStream == null) {
			dataReceiveFailed(400, "400");
			return;
		}
		try {
			XmlPullParser xmlPullParser = Xml.newPullParser();
			xmlPullParser.setInput(inputStream, "utf-8");
			int eventType = xmlPullParser.getEventType();
			// Every event up to the end of the document is visited, but only START_TAG names are
			// matched. Each section helper returns with the parser on its section's own END_TAG,
			// so the next() at the bottom of this loop steps past it.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String nodeName = xmlPullParser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					// Every other handled element writes into result, and result is created only
					// here. So the code element must come before all of them in the reply.
					if ("code".equals(nodeName)) {
						code = Integer.parseInt(xmlPullParser.nextText());
						Logger.logI(TAG, "code=" + code);
						// A nonzero code ends the whole parse through the IOException catch below.
						// No IdentityAuthInfo is built, and the latch is still released in
						// finally.
						if (code != 0) {
							throw new IOException();
						}
						result = new IdentityAuthInfo();
					} else if ("desc".equals(nodeName)) {
						// The description text is read and discarded.
						xmlPullParser.nextText();
					} else if ("userinfo".equals(nodeName)) {
						// The helper reads the whole userinfo section, nested tags included, so
						// names inside it such as idno or pspttype never reach this outer switch.
						IdentityUserInfo info = doReceivedUserinfo(xmlPullParser);
						result.setUserInfo(info);
					} else if ("studentreg".equals(nodeName)) {
						StudentregInfo stuInfo = doReceivedreginfo(xmlPullParser);
						result.setStudentregInfo(stuInfo);
					} else if ("guarderinfo".equals(nodeName)) {
						// Null when the section carried no idno, and that null is stored as is.
						Guarderinfo guarderinfo = doReceivedguarderinfo(xmlPullParser);
						result.setGuarderinfo(guarderinfo);
					} else if ("teachinginfo".equals(nodeName)) {
						Teachinginfo teachinginfo = doReceivedteachinfo(xmlPullParser);
						result.setTeachinginfo(teachinginfo);
					} else if ("officeinfo".equals(nodeName)) {
						Officeinfo officeinfo = doReceivedofficeinfo(xmlPullParser);
						result.setOfficeinfo(officeinfo);
					} else if ("useridentity".equals(nodeName)) {
						// Empty or non-numeric text makes Integer.parseInt throw, which the
						// generic catch below turns into an early end of parsing, with the latch
						// still released.
						int identity = Integer.parseInt(xmlPullParser.nextText());
						result.setUseridentity(identity);
						Logger.logI(TAG, "useridentity=" + identity);
					} else if ("cardstatus".equals(nodeName)) {
						String cardstatus = xmlPullParser.nextText();
						// The literal text "null" leaves cardstatus unset. Any other text must
						// parse as an integer.
						if (!"null".equals(cardstatus)) {
							result.setCardstatus(Integer.parseInt(cardstatus));
						}
					} else if ("cardno".equals(nodeName)) {
						String cardno = xmlPullParser.nextText();
						result.setCardno(cardno);
					} else if ("bindmobile".equals(nodeName)) {
						String bindmobile = xmlPullParser.nextText();
						result.setBindmobile(bindmobile);
					} else if ("auditstatus".equals(nodeName)) {
						String auditstatus = xmlPullParser.nextText();
						result.setAuditstatus(Integer.parseInt(auditstatus));
					} else if ("modedoc".equals(nodeName)) {
						String modedoc = xmlPullParser.nextText();
						result.setModedoc(modedoc);
					} else if ("backreason".equals(nodeName)) {
						String backreason = xmlPullParser.nextText();
						result.setBackreason(backreason);
					}
					break;
				default:
					break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (XmlPullParserException e) {
			// Each catch only prints the stack trace. Anything already set on result before the
			// failure stays there, so a waiter can see a partly filled object.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// Runs after success and after every caught failure, so the waiting thread is
				// released in every case except the null-stream return above.
				wait.countDown();
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Called with the parser on the officeinfo START_TAG. The loop runs until an END_TAG at that
	 * same depth, the section's own closing tag. The location and office-type tags fill the
	 * OrganizeInfo opened by an org tag, and that object is attached when org closes. Because
	 * organizeInfo starts as null, those tags are expected inside an org element. officedept,
	 * position and officedate are stored directly on the Officeinfo.
	 */
	private Officeinfo doReceivedofficeinfo(XmlPullParser xmlPullParser)
			throws XmlPullParserException, IOException {
		int eventType = xmlPullParser.getEventType();
		// A START_TAG and its matching END_TAG report the same depth, so nested closing tags
		// cannot end the loop early.
		int depth = xmlPullParser.getDepth();
		String nodeName;
		Officeinfo serverInfo = new Officeinfo();
		OrganizeInfo organizeInfo = null;
		while (eventType != XmlPullParser.END_TAG
				|| xmlPullParser.getDepth() != depth) {
			nodeName = xmlPullParser.getName();
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if ("org".equals(nodeName)) {
					String code = xmlPullParser.getAttributeValue(null,
							"orgcode");
					String name = xmlPullParser.getAttributeValue(null,
							"orgname");
					// Each org element replaces this object, and setOrganize runs at every org
					// close, so the last org read wins.
					organizeInfo = new OrganizeInfo();
					organizeInfo.setOrgcode(code);
					organizeInfo.setOrgname(name);
				} else if ("citycode".equals(nodeName)) {
					String citycode = xmlPullParser.nextText();
					organizeInfo.setCitycode(citycode);
				} else if ("cityname".equals(nodeName)) {
					String cityname = xmlPullParser.nextText();
					organizeInfo.setCityname(cityname);
				} else if ("areacode".equals(nodeName)) {
					String areacode = xmlPullParser.nextText();
					organizeInfo.setAreacode(areacode);
				} else if ("areaname".equals(nodeName)) {
					String areaname = xmlPullParser.nextText();
					organizeInfo.setAreaname(areaname);
				} else if ("officetypecode".equals(nodeName)) {
					String officetypecode = xmlPullParser.nextText();
					organizeInfo.setOfficetypecode(officetypecode);
				} else if ("officetypename".equals(nodeName)) {
					String officetypename = xmlPullParser.nextText();
					organizeInfo.setOfficetypename(officetypename);
				} else if ("officedept".equals(nodeName)) {
					String officedept = xmlPullParser.nextText();
					serverInfo.setOfficedept(officedept);
				} else if ("position".equals(nodeName)) {
					String postion = xmlPullParser.nextText();
					serverInfo.setPostion(postion);
				} else if ("officedate".equals(nodeName)) {
					String officedate = xmlPullParser.nextText();
					serverInfo.setOfficedate(officedate);
				}
				break;
			case XmlPullParser.END_TAG:
				// On an END_TAG the parser still reports the element name, which lets the closing
				// org tag be recognised here.
				if ("org".equals(nodeName)) {
					serverInfo.setOrganize(organizeInfo);
				}
				break;
			default:
				break;
			}
			eventType = xmlPullParser.next();
		}
		return serverInfo;
	}

	/**
	 * Uses the same depth-bounded loop as the office helper, but builds a tree. The school
	 * attributes and location tags form a SchoolInfo. A gradeinfo holds grades, each grade holds
	 * classes, and each class holds subjects. Each object is created on its start tag and linked
	 * to its parent on its end tag, so the XML must nest subject in class, class in grade, and
	 * grade in gradeinfo.
	 */
	private Teachinginfo doReceivedteachinfo(XmlPullParser xmlPullParser)
			throws XmlPullParserException, IOException {
		int eventType = xmlPullParser.getEventType();
		int depth = xmlPullParser.getDepth();
		String nodeName;
		Teachinginfo serverInfo = new Teachinginfo();
		SchoolInfo schoolInfo = null;
		Gradeinfo gradeinfo = null;
		ClassInfo classInfo = null;
		Grade grade = null;
		while (eventType != XmlPullParser.END_TAG
				|| xmlPullParser.getDepth() != depth) {
			nodeName = xmlPullParser.getName();
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if ("school".equals(nodeName)) {
					String code = xmlPullParser.getAttributeValue(null,
							"schoolcode");
					String name = xmlPullParser.getAttributeValue(null,
							"schoolname");
					schoolInfo = new SchoolInfo();
					schoolInfo.setSchoolcode(code);
					schoolInfo.setSchoolname(name);
				} else if ("citycode".equals(nodeName)) {
					String citycode = xmlPullParser.nextText();
					schoolInfo.setCitycode(citycode);
				} else if ("cityname".equals(nodeName)) {
					String cityname = xmlPullParser.nextText();
					schoolInfo.setCityname(cityname);
				} else if ("areacode".equals(nodeName)) {
					String areacode = xmlPullParser.nextText();
					schoolInfo.setAreacode(areacode);
				} else if ("areaname".equals(nodeName)) {
					String areaname = xmlPullParser.nextText();
					schoolInfo.setAreaname(areaname);
				} else if ("schooltypecode".equals(nodeName)) {
					String schooltypecode = xmlPullParser.nextText();
					schoolInfo.setSchooltypecode(schooltypecode);
				} else if ("schooltypename".equals(nodeName)) {
					String schooltypename = xmlPullParser.nextText();
					schoolInfo.setSchooltypename(schooltypename);
				} else if ("gradeinfo".equals(nodeName)) {
					// Starts as an empty container; grades are added to it as each grade element
					// closes.
					gradeinfo = new Gradeinfo();
				} else if ("grade".equals(nodeName)) {
					grade = new Grade();
					String code = xmlPullParser.getAttributeValue(null,
							"gradecode");
					String name = xmlPullParser.getAttributeValue(null,
							"gradename");
					grade.setGradecode(code);
					grade.setGradename(name);
				} else if ("class".equals(nodeName)) {
					classInfo = new ClassInfo();
					String code = xmlPullParser.getAttributeValue(null,
							"classcode");
					String name = xmlPullParser.getAttributeValue(null,
							"classname");
					String ism = xmlPullParser.getAttributeValue(null,
							"ismonitor");
					String classid = xmlPullParser.getAttributeValue(null,
							"classid");
					classInfo.setClasscode(code);
					classInfo.setClassname(name);
					classInfo.setIsmonitor(ism);
					classInfo.setClassid(classid);
				} else if ("subject".equals(nodeName)) {
					// Read from attributes only. The subject is added to whichever class element
					// was opened most recently.
					String subjectcode = xmlPullParser.getAttributeValue(null,
							"subjectcode");
					String subjectname = xmlPullParser.getAttributeValue(null,
							"subjectname");
					SubjectInfo subjectInfo = new SubjectInfo(subjectcode,
							subjectname);
					classInfo.addSubjects(subjectInfo);
				} else if ("workdate".equals(nodeName)) {
					String workdate = xmlPullParser.nextText();
					serverInfo.setWorkdate(workdate);
				}
				break;
			// Example: in <gradeinfo><grade gradecode="7"><class
			// classcode="2"><subject/></class></grade></gradeinfo>, the subject joins class 2 at
			// its own start tag. Class 2 then joins grade 7 at </class>, grade 7 joins the
			// gradeinfo at </grade>, and the gradeinfo is set on the result at </gradeinfo>.
			case XmlPullParser.END_TAG:
				if ("school".equals(nodeName)) {
					serverInfo.setSchoolInfo(schoolInfo);
				} else if ("gradeinfo".equals(nodeName)) {
					serverInfo.setGradeinfo(gradeinfo);
				} else if ("grade".equals(nodeName)) {
					// The same grade object keeps receiving classes until the next grade start tag
					// replaces it.
					gradeinfo.addGrade(grade);
				} else if ("class".equals(nodeName)) {
					grade.addClass(classInfo);
				}
				break;
			default:
				break;
			}
			eventType = xmlPullParser.next();
		}
		return serverInfo;
	}

	/**
	 * Depth-bounded like the other helpers. A homeaddress tag opens a HomeaddressInfo, which the
	 * location and address tags fill and which is attached when homeaddress closes. The guardian's
	 * name, relation, idno, mobile and pspttype go on the Guarderinfo itself. If getIdno() is
	 * still null after the loop, the method returns null instead of the partly filled object.
	 */
	private Guarderinfo doReceivedguarderinfo(XmlPullParser xmlPullParser)
			throws XmlPullParserException, IOException {
		int eventType = xmlPullParser.getEventType();
		int depth = xmlPullParser.getDepth();
		String nodeName;
		Guarderinfo serverInfo = new Guarderinfo();
		HomeaddressInfo homeaddressInfo = null;
		while (eventType != XmlPullParser.END_TAG
				|| xmlPullParser.getDepth() != depth) {
			nodeName = xmlPullParser.getName();
			switch (eventType) {
			case XmlPullParser.START_TAG:
				// homeaddressInfo starts as null, so the location and address tags below are
				// expected inside this element.
				if ("homeaddress".equals(nodeName)) {
					homeaddressInfo = new HomeaddressInfo();
				} else if ("citycode".equals(nodeName)) {
					String citycode = xmlPullParser.nextText();
					homeaddressInfo.setCitycode(citycode);
				} else if ("cityname".equals(nodeName)) {
					String cityname = xmlPullParser.nextText();
					homeaddressInfo.setCityname(cityname);
				} else if ("areacode".equals(nodeName)) {
					String areacode = xmlPullParser.nextText();
					homeaddressInfo.setAreacode(areacode);
				} else if ("areaname".equals(nodeName)) {
					String areaname = xmlPullParser.nextText();
					homeaddressInfo.setAreaname(areaname);
				} else if ("address".equals(nodeName)) {
					String address = xmlPullParser.nextText();
					homeaddressInfo.setAddress(address);
				} else if ("guardername".equals(nodeName)) {
					String guardername = xmlPullParser.nextText();
					serverInfo.setGuardername(guardername);
				} else if ("relation".equals(nodeName)) {
					String relationCode = xmlPullParser.nextText();
					serverInfo.setRelationCode(relationCode);
				} else if ("idno".equals(nodeName)) {
					String idno = xmlPullParser.nextText();
					serverInfo.setIdno(idno);
				} else if ("mobile".equals(nodeName)) {
					String mobile = xmlPullParser.nextText();
					serverInfo.setMobile(mobile);
				}else if ("pspttype".equals(nodeName)) {
					String cardType = xmlPullParser.nextText();
					serverInfo.setIdnoTypeCode(cardType);
				}
				break;
			case XmlPullParser.END_TAG:
				if ("homeaddress".equals(nodeName)) {
					serverInfo.setHomeaddress(homeaddressInfo);
				}
				break;
			default:
				break;
			}
			eventType = xmlPullParser.next();
		}
		if (serverInfo.getIdno() == null) {
			serverInfo = null;
		}
		return serverInfo;
	}

	/**
	 * Depth-bounded like the other helpers. The school tag's attributes, together with the
	 * location and school-type tags, build a SchoolInfo that is attached at </school>. The grade
	 * and class codes and names and the regdate are plain text stored straight on StudentregInfo,
	 * with no nested grade or class objects as in the teaching section.
	 */
	private StudentregInfo doReceivedreginfo(XmlPullParser xmlPullParser)
			throws XmlPullParserException, IOException {
		int eventType = xmlPullParser.getEventType();
		int depth = xmlPullParser.getDepth();
		String nodeName;
		StudentregInfo serverInfo = new StudentregInfo();
		SchoolInfo schoolInfo = null;
		while (eventType != XmlPullParser.END_TAG
				|| xmlPullParser.getDepth() != depth) {
			nodeName = xmlPullParser.getName();
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if ("school".equals(nodeName)) {
					String code = xmlPullParser.getAttributeValue(null,
							"schoolcode");
					String name = xmlPullParser.getAttributeValue(null,
							"schoolname");
					schoolInfo = new SchoolInfo();
					schoolInfo.setSchoolcode(code);
					schoolInfo.setSchoolname(name);
				} else if ("citycode".equals(nodeName)) {
					String citycode = xmlPullParser.nextText();
					schoolInfo.setCitycode(citycode);
				} else if ("cityname".equals(nodeName)) {
					String cityname = xmlPullParser.nextText();
					schoolInfo.setCityname(cityname);
				} else if ("areacode".equals(nodeName)) {
					String areacode = xmlPullParser.nextText();
					schoolInfo.setAreacode(areacode);
				} else if ("areaname".equals(nodeName)) {
					String areaname = xmlPullParser.nextText();
					schoolInfo.setAreaname(areaname);
				} else if ("schooltypecode".equals(nodeName)) {
					String schooltypecode = xmlPullParser.nextText();
					schoolInfo.setSchooltypecode(schooltypecode);
				} else if ("schooltypename".equals(nodeName)) {
					String schooltypename = xmlPullParser.nextText();
					schoolInfo.setSchooltypename(schooltypename);
				} else if ("gradecode".equals(nodeName)) {
					String gradecode = xmlPullParser.nextText();
					serverInfo.setGradecode(gradecode);
				} else if ("gradename".equals(nodeName)) {
					String gradename = xmlPullParser.nextText();
					serverInfo.setGradename(gradename);
				} else if ("classcode".equals(nodeName)) {
					String classcode = xmlPullParser.nextText();
					serverInfo.setClasscode(classcode);
				} else if ("classname".equals(nodeName)) {
					String classname = xmlPullParser.nextText();
					serverInfo.setClassname(classname);
				} else if ("regdate".equals(nodeName)) {
					String regdate = xmlPullParser.nextText();
					serverInfo.setRegdate(regdate);
				}
				break;
			case XmlPullParser.END_TAG:
				if ("school".equals(nodeName)) {
					serverInfo.setSchool(schoolInfo);
				}
				break;
			default:
				break;
			}
			eventType = xmlPullParser.next();
		}

		return serverInfo;

	}

	/**
	 * A flat section: every handled tag becomes a text field on IdentityUserInfo. The only END_TAG
	 * that matters is the one at the starting depth, which stops the loop at </userinfo>. The text
	 * of the human element goes to setWorkrelation.
	 */
	private IdentityUserInfo doReceivedUserinfo(XmlPullParser xmlPullParser)
			throws XmlPullParserException, NumberFormatException, IOException {
		int eventType = xmlPullParser.getEventType();
		int depth = xmlPullParser.getDepth();
		String nodeName;
		IdentityUserInfo userInfo = new IdentityUserInfo();
		while (eventType != XmlPullParser.END_TAG
				|| xmlPullParser.getDepth() != depth) {
			nodeName = xmlPullParser.getName();
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if ("username".equals(nodeName)) {
					String username = xmlPullParser.nextText();
					userInfo.setUsername(username);
				} else if ("idno".equals(nodeName)) {
					String idno = xmlPullParser.nextText();
					userInfo.setIdno(idno);
				} else if ("sex".equals(nodeName)) {
					String str = xmlPullParser.nextText();
					// Empty text and the literal "null" both set sex to null. Any other text must
					// parse as an integer, or the NumberFormatException ends the whole parse in
					// dataReceived.
					if (!TextUtils.isEmpty(str) && !"null".equals(str)) {
						int sex = Integer.parseInt(str);
						// 0 maps to "女" and any other integer, for example 1 or 2, maps to "男".
						userInfo.setSex(sex == 0 ? "女" : "男");
					} else {
						userInfo.setSex(null);
					}
				} else if ("birthday".equals(nodeName)) {
					String birthday = xmlPullParser.nextText();
					userInfo.setBirthday(birthday);
				} else if ("linkmobile".equals(nodeName)) {
					String linkmobile = xmlPullParser.nextText();
					userInfo.setLinkmobile(linkmobile);
				} else if ("email".equals(nodeName)) {
					String email = xmlPullParser.nextText();
					userInfo.setEmail(email);
				} else if ("pspttype".equals(nodeName)) {
					String cardType = xmlPullParser.nextText();
					userInfo.setIdNoTypeCode(cardType);
				} else if ("human".equals(nodeName)) {
					String workrelation = xmlPullParser.nextText();
					userInfo.setWorkrelation(workrelation);
				} else if ("firstpasstime".equals(nodeName)) {
					String firstpasstime = xmlPullParser.nextText();
					userInfo.setFirstpasstime(firstpasstime);
				}
				break;
			default:
				break;
			}
			eventType = xmlPullParser.next();
		}
		return userInfo;
	}

}
