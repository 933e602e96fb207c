/*
 * Asks a redirect server for the login address and turns the XML reply into a base URL. The
 * constructor sets a fresh request root, sets authorization and keeps the caller's CountDownLatch.
 * The network layer then calls either dataReceived or dataReceiveFailed, and each path counts the
 * latch down once. After that, a waiting caller can read getResult and getIptype. Parsing collects
 * the login ip and port and joins them when the message element closes.
 */
package com.brilera.isp.network.loginmanager;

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
 * 获得登陆ip请求
 */
public class QueryLoginRequest extends IspHttpParams<String> implements NetworkListener {

    private final static String TAG = QueryLoginRequest.class.getSimpleName();
    public final static String URL_PLUS = "/redirectServer/getloginip";
    private String serverString;
    private String result;
    private String iptype;

    /**
     * The caller keeps the latch and waits on it until one of the callbacks counts it down; the
     * request root is set before the calls that follow it.
     */
    public QueryLoginRequest(String server, CountDownLatch wt) {

        params = new XmlNode("request");
        setAuthorize();
        serverString = server;
        wait = wt;
        init();
    }

    private void init() {
        setId();
        setType("m1_get_loginip");
        setVersion();

        // Starting at -1 keeps a reply with no code element apart from success, which the server
        // reports as 0.
        code = -1;
    }

    @Override
    public void dataReceiveFailed(int responseCode, String url) {

        Logger.logI(TAG, url);
        wait.countDown();
    }

    public String getIptype() {
        return iptype;
    }

    @Override
    public void dataReceived(InputStream data) {
        // 开始解析
        if (data == null) {
            // A null stream is treated as a failure, which counts the latch down; returning here
            // skips the finally below, so the latch is not counted twice.
            dataReceiveFailed(400, "400");
            return;
        }
        XmlPullParser parser;
        try {
            String logintip = "";
            String loginport = "";
            parser = Xml.newPullParser();
            parser.setInput(data, "utf-8");
            int eventType = parser.getEventType();
            String nodeName = "";

            while (eventType != XmlPullParser.END_DOCUMENT) {
                nodeName = parser.getName();
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    if ("code".equals(nodeName)) {
                        code = Integer.parseInt(parser.nextText());
                        Logger.logI(TAG, "code=" + code);
                        // A non-zero code ends parsing through an IOException caught below, so
                        // result stays null while code keeps the server's value.
                        if (code != 0) {
                            throw new IOException();
                        }
                    } else if ("desc".equals(nodeName)) {
                        parser.nextText();
                    } else if ("iptype".equals(nodeName)) {
                        iptype = parser.nextText();
                    } else if ("loginip".equals(nodeName)) {
                        logintip = parser.nextText();
                    } else if ("loginport".equals(nodeName)) {
                        loginport = parser.nextText();
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if ("message".equals(nodeName)) {
                        result = "http://" + logintip + ":" + loginport;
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
            // Counting down in finally releases the waiting caller whether parsing finished,
            // stopped on a non-zero code or threw.
            wait.countDown();

            try {
                data.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getResult() {
        return result;
    }

    @Override
    public String getUrl() {
        return serverString + URL_PLUS;
    }

}
