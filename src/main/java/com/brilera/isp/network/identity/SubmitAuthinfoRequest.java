/*
 * Builds an XML identity submission from an IdentityAuthInfo and reads a numeric result code back
 * from the server's reply. The constructor stores the caller's latch and builds a message element:
 * fixed header fields, a userinfo block, then guardian, office, student and teaching blocks for
 * whichever of those parts are non-null. It then attaches the message to the inherited params
 * tree. When the network layer delivers a response, dataReceived parses it for a code element,
 * stores it in result and counts down the latch. dataReceiveFailed only counts the latch down, so
 * a caller waiting on it then reads getResult, which is -1 when no code was parsed.
 */
package com.brilera.isp.network.identity;

import android.util.Xml;

import com.brilera.isp.ISPApplication;
import com.brilera.isp.controller.dao.IdentityAuthInfo;
import com.brilera.isp.controller.dao.identity.ClassInfo;
import com.brilera.isp.controller.dao.identity.Grade;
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
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SubmitAuthinfoRequest  extends IspHttpParams<Integer> implements NetworkListener {
    private final static String TAG = SubmitAuthinfoRequest.class.getSimpleName();
    public static final String URL_PLUS = "/plugins/datacollection/usersubmit";
    /**
     * Root of the request body; each set method appends one child element to it, and init attaches
     * it to params only after all children are added.
     */
    private XmlNode messageNode;
    /**
     * Response code from the server; -1 until a code element is parsed.
     */
    private int result;

    /**
     * The latch is released by whichever of dataReceived or dataReceiveFailed runs, so a caller
     * blocked on it learns the request has finished.
     */
    public SubmitAuthinfoRequest(IdentityAuthInfo authinfo,CountDownLatch wait){
        this.wait = wait;
        this.messageNode = new XmlNode("message");
        init(authinfo);
        // Set after init, which never reads result, so the -1 start value holds until a response
        // arrives.
        this.result = -1;
    }

    private void init(IdentityAuthInfo authinfo){
        this.setId();
        setType("m1_get_usersubmit");
        this.setVersion();
        // Header fields come first in the message, in this fixed order; clienttype is always sent
        // as the literal 1.
        messageNode.addChild(new XmlNode("useridentity", String.valueOf(authinfo.getUseridentity())));
        messageNode.addChild(new XmlNode("dcollectionuserid",ISPApplication.getInstance().getDcollectionuserid()));
        messageNode.addChild(new XmlNode("businesstype", authinfo.getBusinesstype()));
        messageNode.addChild(new XmlNode("clienttype","1"));
        messageNode.addChild(new XmlNode("modifykeys",  authinfo.getModifykeys()));
        // getUserInfo must be non-null because setUserinfo has no catch; the four optional blocks
        // below are added only when present, in guardian, office, student, teaching order.
        setUserinfo(authinfo.getUserInfo());
        if(authinfo.getGuarderinfo() != null){
            setGuarderinfo(authinfo.getGuarderinfo());
        }
        if(authinfo.getOfficeinfo() != null){
            setOfficeinfo(authinfo.getOfficeinfo());
        }
        if(authinfo.getStudentregInfo() != null){
            setStudentinfo(authinfo.getStudentregInfo());
        }
        if(authinfo.getTeachinginfo() != null){
            setTeacherinfo(authinfo.getTeachinginfo());
        }
        // Attached last, so params carries the fully built message.
        this.params.addChild(messageNode);
    }

    /**
     * Builds a teachinginfo element holding an optional school, a gradeinfo tree of grade, class
     * and subject elements, and a workdate. Any exception while building, such as a null gradeinfo
     * holder or a null class list, is caught and printed. Because the element is attached to
     * messageNode only at the end, the whole teachinginfo block is then left out of the request.
     */
    private void setTeacherinfo(Teachinginfo teachinginfo){

        try{
            XmlNode teacherinfo = new XmlNode("teachinginfo");
            XmlNode schoolnode = new XmlNode("school");
            SchoolInfo schoolInfo = teachinginfo.getSchoolInfo();
            // Without school info the school element is skipped entirely rather than sent empty.
            if(schoolInfo != null){
                schoolnode.addAttrib("schoolcode", schoolInfo.getSchoolcode());
                schoolnode.addAttrib("schoolname", schoolInfo.getSchoolname());
                schoolnode.addChild(new XmlNode("citycode", schoolInfo.getCitycode()));
                schoolnode.addChild(new XmlNode("cityname", schoolInfo.getCityname()));
                schoolnode.addChild(new XmlNode("areacode", schoolInfo.getAreacode()));
                schoolnode.addChild(new XmlNode("areaname", schoolInfo.getAreaname()));
                schoolnode.addChild(new XmlNode("schooltypecode", schoolInfo.getSchooltypecode()));
                schoolnode.addChild(new XmlNode("schooltypename", schoolInfo.getSchooltypename()));
                teacherinfo.addChild(schoolnode);
            }


            // gradeinfo is always added, even with no grades; with a null grade list it goes out
            // as an empty element.
            XmlNode gradeInfosnode = new XmlNode("gradeinfo");

            ArrayList<Grade> grades = teachinginfo.getGradeinfo().getGrades();
            if(grades != null){
                for (Grade grade:grades){
                    XmlNode gradeNode = new XmlNode("grade");
                    gradeNode.addAttrib("gradecode",grade.getGradecode());
                    gradeNode.addAttrib("gradename",grade.getGradename());

                    ArrayList<ClassInfo> classInfos = grade.getClasses();
                    // The class list is not null-checked, unlike subjects, so a grade with null
                    // classes ends in the catch below. For example, one grade with two classes of
                    // three subjects each yields one grade element, two class children and six
                    // subject elements.
                    for (int i = 0 ;i < classInfos.size();i++){
                        ClassInfo classInfo = classInfos.get(i);
                        XmlNode classInfoNode = new XmlNode("class");
                        classInfoNode.addAttrib("classid",classInfo.getClassid());
                        classInfoNode.addAttrib("ismonitor",classInfo.getIsmonitor());
                        classInfoNode.addAttrib("classcode",classInfo.getClasscode());
                        classInfoNode.addAttrib("classname",classInfo.getClassname());
                        ArrayList<SubjectInfo> subjectInfos = classInfo.getSubjects();
                        if(subjectInfos != null){
                            for (int j = 0 ;j < subjectInfos.size();j++){
                                SubjectInfo subjectInfo = subjectInfos.get(j);
                                XmlNode subjectInfoNode = new XmlNode("subject");
                                subjectInfoNode.addAttrib("subjectcode",subjectInfo.getSubjectcode());
                                subjectInfoNode.addAttrib("subjectname",subjectInfo.getSubjectname());
                                classInfoNode.addChild(subjectInfoNode);
                            }
                        }
                        gradeNode.addChild(classInfoNode);
                    }
                    gradeInfosnode.addChild(gradeNode);
                }

            }

            teacherinfo.addChild(gradeInfosnode);
            teacherinfo.addChild(new XmlNode("workdate",teachinginfo.getWorkdate()));
            this.messageNode.addChild(teacherinfo);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Builds a studentreg element with a school block plus grade, class and registration date
     * fields. The school is not null-checked here, so a missing school raises inside the try and
     * the studentreg block is dropped from the message.
     */
    private void setStudentinfo(StudentregInfo studentregInfo){
        try{
            XmlNode studentinfo = new XmlNode("studentreg");
            XmlNode schoolnode = new XmlNode("school");
            SchoolInfo schoolInfo = studentregInfo.getSchool();
            schoolnode.addAttrib("schoolcode",schoolInfo.getSchoolcode());
            schoolnode.addAttrib("schoolname",schoolInfo.getSchoolname());
            schoolnode.addChild(new XmlNode("citycode",schoolInfo.getCitycode()));
            schoolnode.addChild(new XmlNode("cityname",schoolInfo.getCityname()));
            schoolnode.addChild(new XmlNode("areacode",schoolInfo.getAreacode()));
            schoolnode.addChild(new XmlNode("areaname",schoolInfo.getAreaname()));
            schoolnode.addChild(new XmlNode("schooltypecode",schoolInfo.getSchooltypecode()));
            schoolnode.addChild(new XmlNode("schooltypename",schoolInfo.getSchooltypename()));
            studentinfo.addChild(schoolnode);
            studentinfo.addChild(new XmlNode("gradecode",studentregInfo.getGradecode()));
            studentinfo.addChild(new XmlNode("gradename",studentregInfo.getGradename()));
            studentinfo.addChild(new XmlNode("classcode",studentregInfo.getClasscode()));
            studentinfo.addChild(new XmlNode("classname",studentregInfo.getClassname()));
            studentinfo.addChild(new XmlNode("regdate",studentregInfo.getRegdate()));
            this.messageNode.addChild(studentinfo);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Builds officeinfo from an optional org element plus department, position and office date; on
     * any exception the error is printed and the block is omitted, as with the teaching and
     * student sections.
     */
    private void setOfficeinfo(Officeinfo Officeinfo){

        try {
            XmlNode officeinfo = new XmlNode("officeinfo");
            XmlNode officenode = new XmlNode("org");
            OrganizeInfo organizeInfo = Officeinfo.getOrganize();
            if(organizeInfo != null){
                officenode.addAttrib("orgcode",organizeInfo.getOrgcode());
                officenode.addAttrib("orgname",organizeInfo.getOrgname());
                officenode.addChild(new XmlNode("citycode",organizeInfo.getCitycode()));
                officenode.addChild(new XmlNode("cityname",organizeInfo.getCityname()));
                officenode.addChild(new XmlNode("areacode",organizeInfo.getAreacode()));
                officenode.addChild(new XmlNode("areaname",organizeInfo.getAreaname()));
                officenode.addChild(new XmlNode("officetypecode",organizeInfo.getOfficetypecode()));
                officenode.addChild(new XmlNode("officetypename",organizeInfo.getOfficetypename()));
                officeinfo.addChild(officenode);
            }
            // These three fields are sent whether or not the org element was built.
            officeinfo.addChild(new XmlNode("officedept",Officeinfo.getOfficedept()));
            officeinfo.addChild(new XmlNode("position",Officeinfo.getPostion()));
            officeinfo.addChild(new XmlNode("officedate",Officeinfo.getOfficedate()));
            this.messageNode.addChild(officeinfo);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Unlike the office, student and teaching sections this one has no catch, so a guardian
     * without a home address makes the constructor throw instead of dropping the block.
     */
    private void setGuarderinfo(Guarderinfo guarderinfo){
        XmlNode guarderinfonode = new XmlNode("guarderinfo");
        XmlNode homeaddressnode = new XmlNode("homeaddress");
        HomeaddressInfo homeaddressInfo = guarderinfo.getHomeaddress();
        homeaddressnode.addChild(new XmlNode("citycode",homeaddressInfo.getCitycode()));
        homeaddressnode.addChild(new XmlNode("cityname",homeaddressInfo.getCityname()));
        homeaddressnode.addChild(new XmlNode("areacode",homeaddressInfo.getAreacode()));
        homeaddressnode.addChild(new XmlNode("areaname",homeaddressInfo.getAreaname()));
        homeaddressnode.addChild(new XmlNode("address",homeaddressInfo.getAddress()));

        guarderinfonode.addChild(homeaddressnode);
        guarderinfonode.addChild(new XmlNode("guardername",guarderinfo.getGuardername()));
        // relation and pspttype are filled from the guardian's code getters rather than from
        // names.
        guarderinfonode.addChild(new XmlNode("relation",guarderinfo.getRelationCode()));
        guarderinfonode.addChild(new XmlNode("idno",guarderinfo.getIdno()));
        guarderinfonode.addChild(new XmlNode("mobile",guarderinfo.getMobile()));
        guarderinfonode.addChild(new XmlNode("pspttype",guarderinfo.getIdnoTypeCode()));

        this.messageNode.addChild(guarderinfonode);
    }

    /**
     * Builds the userinfo element that init always adds; like setGuarderinfo it has no catch, so
     * exceptions reach the constructor's caller.
     */
    private void setUserinfo(IdentityUserInfo userinfo){
        XmlNode userroot = new XmlNode("userinfo");
        userroot.addChild(new XmlNode("username",userinfo.getUsername()));
        userroot.addChild(new XmlNode("idno",userinfo.getIdno()));
        String sex = userinfo.getSex();
        // female is sent as "0", anything else as "1"
        if("女".equals(sex)){
            sex = "0";
        }else{
            sex = "1";
        }
        // For example a null sex value is sent as 1, since only the exact female string maps to 0.
        userroot.addChild(new XmlNode("sex",sex));
        userroot.addChild(new XmlNode("birthday",userinfo.getBirthday()));
        userroot.addChild(new XmlNode("linkmobile",userinfo.getLinkmobile()));
        userroot.addChild(new XmlNode("email",userinfo.getEmail()));
        userroot.addChild(new XmlNode("pspttype",userinfo.getIdNoTypeCode()));
        userroot.addChild(new XmlNode("human",userinfo.getWorkrelation()));
        this.messageNode.addChild(userroot);
    }

    @Override
    public String getUrl() {
        // The host constant comes from outside this class; this request only contributes the path
        // suffix.
        return new StringBuilder(String.valueOf(URL_HOST_ZHANG)).append(URL_PLUS).toString();
    }


    @Override
    public void dataReceived(InputStream is) {
        // A null stream is treated as a 400 failure so the latch is still released through
        // dataReceiveFailed; returning here also skips the finally below, which would call close
        // on the stream.
        if(is == null){
            this.dataReceiveFailed(400, "400");
            return;
        }


        XmlPullParser xmlPullParser = null;

        try {
            xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(is, "utf-8");
            int eventType = xmlPullParser.getEventType();
            String nodename;
            // Only START_TAG events matter; every other event type falls through the switch and
            // the loop just advances.
            while (eventType != xmlPullParser.END_DOCUMENT) {

                nodename = xmlPullParser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("code".equals(nodename)) {
                            // nextText reads the element's text and moves to its end tag; a
                            // non-numeric value makes parseInt throw, which the generic catch
                            // absorbs, leaving result unchanged.
                            String text_preson = xmlPullParser.nextText();
                            int ret = Integer.parseInt(text_preson);
                            this.result = ret;
                            Logger.logI(TAG, "code=" + ret);
                            // a non-zero code stops parsing
                            if(ret != 0){
                                // The thrown IOException is caught below and only printed, so the
                                // non-zero code already stored is what the caller sees; a reply
                                // with code 5 leaves result at 5, and anything after it is never
                                // read.
                                throw new IOException();
                            }
                        }
                        break;
                }
                // If the reply holds several code elements that are all 0, each overwrites result
                // in turn.
                eventType = xmlPullParser.next();

            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Counting down before close releases waiting callers even if close throws; every
                // path through the try, parse errors included, reaches this.
                wait.countDown();
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void dataReceiveFailed(int stateCode, String errorInfo) {
        Logger.logI(TAG, errorInfo);
        wait.countDown();
    }

    @Override
    public Integer getResult() {
        return this.result;
    }
}
