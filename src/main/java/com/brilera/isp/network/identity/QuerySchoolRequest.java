/*
 * Builds the m1_get_schools request for schools in a given city, county and school type, then
 * parses the XML reply into a list of School entries. The constructor stores the caller's latch
 * and attaches a message node with the three query values to the inherited params. dataReceived
 * and dataReceiveFailed each count the latch down once, so a caller awaiting it can then call
 * getResult. A missing reply, a parse error or a nonzero code leaves the result null.
 */
package com.brilera.isp.network.identity;

import android.util.Xml;

import com.brilera.isp.controller.dao.identity.School;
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
 * 查询学校信息
 */
public class QuerySchoolRequest extends IspHttpParams<ArrayList<School>> implements NetworkListener {

    private static final String      TAG      = QuerySchoolRequest.class.getSimpleName();

    public static final String       URL_PLUS = "/plugins/datacollection/getschools";

    /**
     * Created only when the reply's code is 0; it gains one School per closed school element and
     * keeps any entries added before a later parse error.
     */
    private ArrayList<School>        result;
    /**
     * Holds citycode, areacode and schooltype after init and is added to the inherited params.
     */
    private XmlNode                  messageNode;

    public QuerySchoolRequest(String citycode, String areacode, String schooltype,
            CountDownLatch wait){
        this.wait = wait;
        // Created before init because init adds children to it.
        messageNode = new XmlNode("message");
        init(citycode, areacode, schooltype);
    }

    private void init(String citycode, String areacode, String schooltype) {
        setId();
        setType("m1_get_schools");
        setVersion();

        messageNode.addChild(new XmlNode("citycode", citycode));
        messageNode.addChild(new XmlNode("areacode", areacode));
        messageNode.addChild(new XmlNode("schooltype", schooltype));

        params.addChild(messageNode);
    }

    @Override
    public void dataReceiveFailed(int code, String message) {
        // Logs and releases the latch; result is not assigned, so the caller sees null.
        Logger.logI(TAG, message);
        wait.countDown();
    }

    @Override
    public void dataReceived(InputStream stream) {
        if (stream == null) {
            // A null stream is passed on as a failure with code 400, so the latch is still counted
            // down.
            dataReceiveFailed(400, "400");
            return;
        }
        try {
            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(stream, "utf-8");
            int eventType = xmlPullParser.getEventType();
            School school = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Null for text events, so only element events match the name tests.
                String nodeName = xmlPullParser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("code".equals(nodeName)) {
                            // nextText moves the parser onto this element's end tag, so the
                            // END_TAG case never sees code, desc, schoolcode or schoolname;
                            // non-numeric text throws NumberFormatException, caught below.
                            int code = Integer.parseInt(xmlPullParser.nextText());
                            Logger.logI(TAG, "code=" + code);
                            if (code != 0) {
                                // Any code other than 0 ends parsing with result still null; the
                                // exception is only printed.
                                throw new IOException();
                            }
                            // A fresh list is made at each code element of 0, and school entries
                            // are only added after this point.
                            result = new ArrayList<School>();
                        } else if ("desc".equals(nodeName)) {
                            xmlPullParser.nextText();
                        } else if ("school".equals(nodeName)) {
                            // Starts a new School, and the schoolcode and schoolname that follow
                            // set fields on it.
                            school = new School();
                        } else if ("schoolcode".equals(nodeName)) {
                            String schoolcode = xmlPullParser.nextText();
                            school.setSchoolcode(schoolcode);
                        } else if ("schoolname".equals(nodeName)) {
                            String schoolname = xmlPullParser.nextText();
                            school.setSchoolname(schoolname);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("school".equals(nodeName)) {
                            // Adds the current School at its end tag, e.g.
                            // <school><schoolcode>S1</schoolcode><schoolname>N</schoolname></school>
                            // after <code>0</code> gives a list of one.
                            result.add(school);
                        }
                        break;
                    default:
                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after success or any caught exception, releasing the waiter before the stream
            // is closed.
            wait.countDown();
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public ArrayList<School> getResult() {
        // Null unless a code of 0 was parsed; read it once the latch has reached zero.
        return result;
    }

    @Override
    public String getUrl() {
        // Inherited host prefix followed by the getschools path.
        return new StringBuilder(URL_HOST_ZHANG).append(URL_PLUS).toString();
    }
}
