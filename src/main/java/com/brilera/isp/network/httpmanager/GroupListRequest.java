/*
 * Asks the server for a member's groups of one group type and collects each group in the XML reply
 * into a list of GroupInfo. The constructor places a message element with member id, school number
 * and group type into the inherited params, and getUrl gives the endpoint. During parsing, the
 * code element creates the list, each group start tag begins a GroupInfo, its field tags fill it,
 * and the closing group tag appends it. Both callbacks count down the shared latch, so an awaiting
 * thread can then read getResult.
 */
package com.brilera.isp.network.httpmanager;

import android.util.Xml;

import com.brilera.isp.ISPApplication;
import com.brilera.isp.messages.GroupInfo;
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

public class GroupListRequest extends IspHttpParams<ArrayList<GroupInfo>>
        implements NetworkListener {

    private static final String TAG = GroupListRequest.class.getSimpleName();
    private static final String TYPE = "m1_get_grlst";
    public static final String URL_PLUS = "/plugins/grmanage/getgrouplist";
    private XmlNode messageNode;

    /**
     * ispid is sent as the memberid element and grtype as the grouptype element; the latch is
     * released by whichever callback runs.
     */
    public GroupListRequest(String ispid, String grtype, CountDownLatch wait) {
        this.wait = wait;
        messageNode = new XmlNode("message");
        init(ispid, grtype);
    }

    private void init(String ispid, String grtype) {
        setId();
        setType(TYPE);
        setVersion();
        messageNode.addChild(new XmlNode("memberid", ispid));
        messageNode.addChild(new XmlNode("schoolno", ISPApplication.getInstance().getSchoolId()));
        messageNode.addChild(new XmlNode("grouptype", grtype));
        params.addChild(messageNode);
    }

    @Override
    public void clearParams() {
        super.clearParams();
        // Resetting matters because dataReceived reuses an existing list; without it, a second
        // reply's groups would be appended after the first reply's.
        if (result != null) {
            result = null;
        }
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
            int eventType = pullParser.getEventType();
            GroupInfo info = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = pullParser.getName();
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    if ("code".equals(name)) {
                        // nextText reads the element's text; non-numeric text throws
                        // NumberFormatException, which the generic handler below catches.
                        int code = Integer.parseInt(pullParser.nextText());
                        Logger.logI(TAG, code + "");
                        // The list is created before the code is checked, so a non-zero code still
                        // leaves an empty list rather than null: on a fresh request,
                        // <code>1</code> makes getResult return an empty ArrayList.
                        if (result == null)
                            result = new ArrayList<GroupInfo>();
                        if (code != 0)
                            throw new IOException();
                    } else if ("group".equals(name)) {
                        // A new group start tag replaces info; the previous object has already
                        // been added to the list at its closing tag.
                        info = new GroupInfo();
                    } else if ("grid".equals(name)) {
                        info.setGrid(pullParser.nextText());
                    } else if ("grname".equals(name)) {
                        info.setGrname(pullParser.nextText());
                    } else if ("grtype".equals(name)) {
                        info.setGrtype(pullParser.nextText());
                    } else if ("grbulletin".equals(name)) {
                        info.setGrbulletin(pullParser.nextText());
                    } else if ("schoolno".equals(name)) {
                        info.setSchoolno(pullParser.nextText());
                    } else if ("grversion".equals(name)) {
                        info.setGrversion(pullParser.nextText());
                    } else if ("grintro".equals(name)) {
                        info.setGrintro(pullParser.nextText());
                    } else if ("grcreateuser".equals(name)) {
                        info.setGrcreateuser(pullParser.nextText());
                    } else if ("gridentity".equals(name)) {
                        info.setGridentity(pullParser.nextText());
                    } else if ("grcreateusername".equals(name)) {
                        info.setGrcreateusername(pullParser.nextText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if ("group".equals(name)) {
                        // Groups are appended at their closing tags in document order, so a reply
                        // with two group elements yields a list of two.
                        result.add(info);
                    }
                    break;
                default:
                    break;
                }
                eventType = pullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit, including exceptions, so the waiting thread is always released
            // before the stream is closed.
            wait.countDown();
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private ArrayList<GroupInfo> result;

    @Override
    public ArrayList<GroupInfo> getResult() {
        return result;
    }
}
