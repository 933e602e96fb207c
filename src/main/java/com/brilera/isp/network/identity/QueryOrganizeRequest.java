/*
 * Builds the m1_get_workorg request for organizations in a given city, county and type, then
 * parses the XML reply into a list of Organize entries. The constructor keeps the caller's
 * CountDownLatch and adds a filled message node to the inherited params. Whichever of dataReceived
 * or dataReceiveFailed runs counts that latch down once, after which a waiting caller can read
 * getResult. The result stays null unless the reply carries a code element of 0.
 */
package com.brilera.isp.network.identity;

import android.util.Xml;

import com.brilera.isp.controller.dao.identity.Organize;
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
 * 查询组织机构
 */
public class QueryOrganizeRequest extends IspHttpParams<ArrayList<Organize>> implements NetworkListener {

    private static final String       TAG      = QueryOrganizeRequest.class.getSimpleName();

    public static final String        URL_PLUS = "/plugins/datacollection/getworkorg";

    /**
     * Null until a code of 0 is parsed, then holds one Organize per closed org element; if parsing
     * fails later, whatever was added up to that point stays in the list.
     */
    private ArrayList<Organize>       result;

    /**
     * Root of this request's body: init gives it three children and attaches it to the inherited
     * params.
     */
    private XmlNode                   messageNode;

    /**
     * @param citycode 地市编码
     * @param areacode 县区编码
     * @param orgtype 组织机构类别
     */
    public QueryOrganizeRequest(String citycode, String areacode, String orgtype,
            CountDownLatch wait){
        this.wait = wait;
        // Must exist before init runs, since init appends the query fields to it.
        messageNode = new XmlNode("message");
        init(citycode, areacode, orgtype);
    }

    private void init(String citycode, String areacode, String orgtype) {
        setId();
        setType("m1_get_workorg");
        setVersion();

        messageNode.addChild(new XmlNode("citycode", citycode));
        messageNode.addChild(new XmlNode("areacode", areacode));
        messageNode.addChild(new XmlNode("orgtype", orgtype));

        params.addChild(messageNode);
    }

    @Override
    public void dataReceiveFailed(int code, String message) {
        // Only logs the message and does not touch result, so getResult stays null when no reply
        // was parsed.
        Logger.logI(TAG, message);
        // Releases the waiting caller; a null stream in dataReceived also ends up here.
        wait.countDown();
    }

    @Override
    public void dataReceived(InputStream stream) {
        if (stream == null) {
            // A null stream is treated as a failure with code 400, which counts the latch down
            // without reaching the finally block.
            dataReceiveFailed(400, "400");
            return;
        }
        try {

            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(stream, "utf-8");
            int eventType = xmlPullParser.getEventType();
            Organize org = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName returns null for text and document events, so the name tests below only
                // match element events.
                String nodeName = xmlPullParser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("code".equals(nodeName)) {
                            // nextText returns the element's text and leaves the parser on that
                            // element's end tag, so that end tag never reaches the END_TAG case; a
                            // non-numeric value throws NumberFormatException, which the last catch
                            // handles.
                            int code = Integer.parseInt(xmlPullParser.nextText());
                            Logger.logI(TAG, "code=" + code);
                            if (code != 0) {
                                // A nonzero code stops parsing before the list is created, so
                                // getResult returns null; the catch only prints the stack trace.
                                throw new IOException();
                            }
                            // The list exists only after a code of 0 has been read, so org
                            // elements are expected to follow code.
                            result = new ArrayList<Organize>();
                        } else if ("desc".equals(nodeName)) {
                            xmlPullParser.nextText();
                        } else if ("org".equals(nodeName)) {
                            // Each org start tag begins a new entry, and orgcode and orgname then
                            // fill in the most recent one.
                            org = new Organize();
                        } else if ("orgcode".equals(nodeName)) {
                            String orgcode = xmlPullParser.nextText();
                            org.setOrgcode(orgcode);
                        } else if ("orgname".equals(nodeName)) {
                            String orgname = xmlPullParser.nextText();
                            org.setOrgname(orgname);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("org".equals(nodeName)) {
                            // An entry is added only at its end tag, so
                            // <code>0</code><org><orgcode>A</orgcode><orgname>B</orgname></org>
                            // yields one Organize with code A and name B.
                            result.add(org);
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
            // Counts down on every path through the try, including parse errors, before the stream
            // is closed, so the waiter is released whether or not parsing succeeded.
            wait.countDown();
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public ArrayList<Organize> getResult() {
        // Meant to be read after the latch releases; it is null after a failure or a nonzero code.
        return result;
    }

    @Override
    public String getUrl() {
        // Joins the inherited host prefix and this request's path.
        return new StringBuilder(URL_HOST_ZHANG).append(URL_PLUS).toString();
    }
}
