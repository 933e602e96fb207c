/*
 * Fetches one member's profile and maps the vCard element of the XML reply onto an IspUserInfo.
 * The constructor places a message element carrying the id and the current school number into the
 * inherited params, and getUrl names the endpoint. While parsing, a version element is held in a
 * local until a vCard start tag creates the user object; each field tag then fills it, and the
 * closing vCard tag publishes it as result. Both callbacks count down the shared latch so an
 * awaiting thread can read getResult afterwards.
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

public class GroupMemInfoRequest extends IspHttpParams<IspUserInfo> implements NetworkListener {
    private static final String TAG = GroupMemInfoRequest.class.getSimpleName();

    private static final String TYPE = "m1_get_grminfo";

    public static final String URL_PLUS = "/plugins/grmanage/getgrmemberinfo";

    private XmlNode messageNode;

    /**
     * The grid argument is what init sends as the member id.
     */
    public GroupMemInfoRequest(String grid, CountDownLatch wait) {
        this.wait = wait;
        messageNode = new XmlNode("message");
        init(grid);
    }

    private void init(String isp) {
        setId();
        setType(TYPE);
        setVersion();
        // The id is sent under the element name mermberid, while the reply's id is read below from
        // a memberid element.
        messageNode.addChild(new XmlNode("mermberid", isp));
        messageNode.addChild(new XmlNode("schoolno", ISPApplication.getInstance().getSchoolId()));
        params.addChild(messageNode);
    }

    @Override
    public void clearParams() {
        super.clearParams();
        // Clearing means a reused request reports null until a later reply closes a vCard element.
        if (result != null) {
            result = null;
        }
    }

    private IspUserInfo result;

    @Override
    public IspUserInfo getResult() {
        return result;
    }

    @Override
    public String getUrl() {
        return URL_HOST_ZHANG + URL_PLUS;
    }

    @Override
    public void dataReceiveFailed(int response, String content) {
        Logger.logI(TAG, content);
        wait.countDown();
    }

    @Override
    public void dataReceived(InputStream inputStream) {
        // A null stream is handled as a failed reply with a synthetic 400, and the early return
        // keeps the finally block from closing null.
        if (inputStream == null) {
            dataReceiveFailed(400, "400");
            return;
        }
        XmlPullParser pullParser;
        try {
            pullParser = Xml.newPullParser();
            pullParser.setInput(inputStream, "utf-8");
            int eventCode = pullParser.getEventType();
            IspUserInfo mInfo = null;
            // The version is kept outside the user object because it can arrive before the vCard
            // that creates that object.
            String version = null;
            while (eventCode != XmlPullParser.END_DOCUMENT) {
                String name = pullParser.getName();
                switch (eventCode) {
                case XmlPullParser.START_TAG:
                    if ("code".equals(name)) {
                        // A non-zero code throws IOException and ends the parse, so result keeps
                        // its previous value; non-numeric text is caught by the generic handler.
                        int code = Integer.parseInt(pullParser.nextText());
                        if (code != 0)
                            throw new IOException();
                    } else if ("memberid".equals(name)) {
                        mInfo.setIspid(pullParser.nextText());
                    } else if ("schoolno".equals(name)) {
                        mInfo.setSchoolid(pullParser.nextText());
                    } else if ("name".equals(name)) {
                        mInfo.setName(pullParser.nextText());
                    } else if ("sex".equals(name)) {
                        // This nested try makes a bad sex value non-fatal: non-numeric text such
                        // as "" is logged and skipped, and the remaining fields are still read,
                        // whereas a bad code abandons the whole parse.
                        try {
                            int sex = Integer.parseInt(pullParser.nextText());
                            mInfo.setSex(sex);
                        } catch (Exception e) {
                        	e.printStackTrace();
                        }
                    } else if ("studentno".equals(name)) {
                        mInfo.setStudentno(pullParser.nextText());
                    } else if ("bindmobile".equals(name)) {
                        mInfo.setMobile(pullParser.nextText());
                    } else if ("linkmobile".equals(name)) {
                        mInfo.setLinkMobile(pullParser.nextText());
                    } else if ("headimage".equals(name)) {
                        mInfo.setHeadimage(pullParser.nextText());
                    } else if ("email".equals(name)) {
                        mInfo.setEmail(pullParser.nextText());
                    } else if ("weburl".equals(name)) {
                        mInfo.setWeburl(pullParser.nextText());
                    } else if ("year".equals(name)) {
                        mInfo.setYear(pullParser.nextText());
                    } else if ("month".equals(name)) {
                        mInfo.setMonth(pullParser.nextText());
                    } else if ("day".equals(name)) {
                        mInfo.setDay(pullParser.nextText());
                    } else if ("country".equals(name)) {
                        mInfo.setCountry(pullParser.nextText());
                    } else if ("province".equals(name)) {
                        mInfo.setProvince(pullParser.nextText());
                    } else if ("city".equals(name)) {
                        mInfo.setCity(pullParser.nextText());
                    } else if ("version".equals(name)) {
                        // A version seen after the vCard has opened is not applied to the current
                        // object; it is only copied into a user object created later.
                        version = pullParser.nextText();
                    } else if ("vCard".equals(name)) {
                        // With <version>7</version> before <vCard>, the new object gets
                        // setVersion("7"); without a version element, the object's version stays
                        // unset.
                        mInfo = new IspUserInfo();
                        if (version != null)
                            mInfo.setVersion(version);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if ("vCard".equals(name)) {
                        // result changes only here, so an exception before the closing vCard
                        // leaves it untouched; with several vCard elements, the last one closed
                        // wins.
                        result = mInfo;
                    }
                    break;
                default:
                    break;

                }
                eventCode = pullParser.next();
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit from the try, including exceptions, so the waiting thread is
            // always released before the stream is closed.
            wait.countDown();
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }
}
