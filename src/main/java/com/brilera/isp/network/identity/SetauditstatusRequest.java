/*
 * Sends the m1_set_auditstatus request for a user, identity and ISP id, then reduces the XML reply
 * to the integer in its code element. The constructor stores the caller's latch and adds a message
 * node with five fields to the inherited params. dataReceived or dataReceiveFailed counts that
 * latch down once, after which getResult can be read. The result is -1 until a code element is
 * parsed, and after that it holds that code whether or not it is 0.
 */
package com.brilera.isp.network.identity;

import android.util.Xml;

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
 * 提交身份审核请求
 */
public class SetauditstatusRequest extends IspHttpParams<Integer> implements NetworkListener {

    private static final String   TAG      = SetauditstatusRequest.class.getSimpleName();

    public static final String    URL_PLUS = "/plugins/datacollection/setauditstatus";

    /**
     * Returned boxed by getResult; it holds either -1 or the last code that was parsed.
     */
    private int                   result;

    private XmlNode               messageNode;

    public SetauditstatusRequest(String userid, String useridentity, String ispid, CountDownLatch wait){
        this.wait = wait;
        messageNode = new XmlNode("message");
        init(userid, useridentity, ispid);
    }

    private void init(String userid, String useridentity, String ispid) {
        setId();
        setType("m1_set_auditstatus");
        setVersion();

        // The userid argument is sent under the dcollectionuserid element name.
        messageNode.addChild(new XmlNode("dcollectionuserid", userid));
        messageNode.addChild(new XmlNode("useridentity", useridentity));
        // businesstype and clienttype are fixed at 0 and 1 on every request; only the other three
        // values come from the caller.
        messageNode.addChild(new XmlNode("businesstype", "0"));
        messageNode.addChild(new XmlNode("ispid", ispid));
        messageNode.addChild(new XmlNode("clienttype", "1"));

        params.addChild(messageNode);
        // Starts at -1 so that a failed or unparsed reply can be told apart from a server code of
        // 0.
        result = -1;
    }

    @Override
    public void dataReceiveFailed(int code, String message) {
        // Only logs the message, so result keeps its -1.
        Logger.logI(TAG, message);
        wait.countDown();
    }

    @Override
    public void dataReceived(InputStream stream) {
        if (stream == null) {
            // A null stream becomes a failure with code 400, which still counts the latch down.
            dataReceiveFailed(400, "400");
            return;
        }
        try {
            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(stream, "utf-8");
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String nodeName = xmlPullParser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("code".equals(nodeName)) {
                            // Also sets the code field declared outside this class; a non-numeric
                            // value throws NumberFormatException and leaves both code and result
                            // unchanged.
                            code = Integer.parseInt(xmlPullParser.nextText());
                            // Copied before the check, so a nonzero code such as 5 is still
                            // returned by getResult even though parsing stops.
                            result = code;
                            Logger.logI(TAG, code + "");
                            if (code != 0) {
                                // Stops parsing at the first nonzero code; the catch only prints
                                // the trace.
                                throw new IOException();
                            }
                        } else if ("desc".equals(nodeName)) {
                            // The desc text is read past and discarded.
                            xmlPullParser.nextText();
                        }
                        break;
                    case XmlPullParser.END_TAG:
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
            // Releases the waiter on every path through the try before the stream is closed.
            wait.countDown();
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public Integer getResult() {
        // Once the latch releases, this is 0 on success, the server's code otherwise, or -1 when
        // no code arrived.
        return result;
    }

    @Override
    public String getUrl() {
        return new StringBuilder(URL_HOST_ZHANG).append(URL_PLUS).toString();
    }
}
