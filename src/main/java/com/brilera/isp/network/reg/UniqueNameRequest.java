/*
 * Sends one login name to a fixed registration server address and exposes the reply's status code.
 * The constructor keeps the caller's latch and wraps the name in a message node that init adds to
 * the inherited params. Whichever callback the network layer invokes counts the latch down once.
 * getResult then returns the parsed code, or -1 if no code element was read.
 */
package com.brilera.isp.network.reg;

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
 * isp唯一性校验：用户名
 */
public class UniqueNameRequest extends IspHttpParams<Integer> implements NetworkListener {

    private final static String TAG = UniqueNameRequest.class.getSimpleName();
    public final static String URL_PLUS = "/plugins/datacollection/uniqueloginname";
    private int result;
    private XmlNode messageNode;

    public UniqueNameRequest(String name, CountDownLatch wt) {

        wait = wt;
        messageNode = new XmlNode("message");
        init(name);
    }

    private void init(String name) {
        setId();
        setType("m1_get_uniqueloginname");
        setVersion();
        // The name is sent exactly as given; no trimming or checking happens here.
        messageNode.addChild(new XmlNode("loginname", name));
  
        params.addChild(messageNode);
        // -1 marks that no code has been parsed; a reply carrying code 0 replaces it with 0.
        result = -1;
    }

    @Override
    public void dataReceiveFailed(int responseCode, String url) {

        Logger.logI(TAG, url);
        wait.countDown();
    }

    @Override
    public void dataReceived(InputStream responseinfo) {

        // 开始解析
        if (responseinfo == null) {
            // Null input is routed to the failure callback, which releases the latch, and the
            // return avoids the finally block so the count drops only once.
            dataReceiveFailed(400, "400");
            return;
        }
        XmlPullParser parser;
        try {
            parser = Xml.newPullParser();
            parser.setInput(responseinfo, "utf-8");
            int eventType = parser.getEventType();

            String nodeName = "";

            while (eventType != XmlPullParser.END_DOCUMENT) {
                nodeName = parser.getName();
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    if ("code".equals(nodeName)) {
                        code = Integer.parseInt(parser.nextText());
                        // The server code is stored before the non-zero check, so a code such as 1
                        // is still what getResult returns after the thrown IOException ends
                        // parsing.
                        result = code;
                        Logger.logI(TAG, code + "");
                        if (code != 0) {
                            throw new IOException();
                        }
                    } else if ("desc".equals(nodeName)) {
                        parser.nextText();
                    }

                    break;
                case XmlPullParser.END_TAG:

                    break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e1) {
            e1.printStackTrace();
        } catch (IOException ePRO) {
            ePRO.printStackTrace();
        } catch (Exception ePRO) {
            ePRO.printStackTrace();
        } finally {
            // Releasing the latch here covers a clean parse, a non-zero code and a parse error
            // alike.
            wait.countDown();

            try {
                responseinfo.close();
            } catch (IOException ePRO) {
                ePRO.printStackTrace();
            }
        }

    }

    @Override
    public Integer getResult() {
        return result;
    }

    @Override
    public String getUrl() {
        return "http://reg.example:9196" + URL_PLUS;
    }

}
