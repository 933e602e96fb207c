/*
 * Submits an account registration and reports the server's status code. The constructor stores the
 * caller's latch and builds a message node from a RegInfo, which init attaches to the inherited
 * params tree. The network layer then calls dataReceived or dataReceiveFailed, and each counts the
 * latch down once. Afterwards, getResult gives the parsed code, or -1 if none was read. The target
 * address is fixed in getUrl rather than taken from an argument.
 */
package com.brilera.isp.network.reg;

import android.util.Xml;

import com.brilera.isp.controller.dao.RegInfo;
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
 * 开户
 */
public class RegRequest extends IspHttpParams<Integer> implements NetworkListener {

    private final static String TAG = RegRequest.class.getSimpleName();
    public final static String URL_PLUS = "/plugins/datacollection/regsubmit";
    private int result;
    private XmlNode messageNode;

    public RegRequest(RegInfo info, CountDownLatch wt) {

        wait = wt;
        messageNode = new XmlNode("message");
        init(info);
    }

    /**
     * info must not be null; its getters supply each field, and the elements appear in the message
     * in the order of these calls.
     */
    private void init(RegInfo info) {
        setId();
        setType("m1_get_regsubmit");
        setVersion();
        messageNode.addChild(new XmlNode("regidentity", String.valueOf(info.getIdentity())));
        messageNode.addChild(new XmlNode("idno", info.getIdno()));
        messageNode.addChild(new XmlNode("isguarder", info.getIsg()));
        messageNode.addChild(new XmlNode("loginname", info.getUserid()));
        messageNode.addChild(new XmlNode("pwd", info.getPass()));
        messageNode.addChild(new XmlNode("mobile", info.getPhone()));
        messageNode.addChild(new XmlNode("clienttype", "1"));
        //若为监护人,则需要传fileid和filetype
        if("y".equals(info.getIsg())){
            messageNode.addChild(new XmlNode("fileid", info.getFid()));
            messageNode.addChild(new XmlNode("filetype", info.getFtype()));
        }else{
            messageNode.addChild(new XmlNode("fileid", ""));
            messageNode.addChild(new XmlNode("filetype", ""));
        }
        
 
        params.addChild(messageNode);

        // -1 means no code has arrived yet, because any parsed reply overwrites it with the
        // server's code, 0 on success.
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
            // A null stream goes through the failure path, which releases the latch; the early
            // return keeps the finally block from releasing it a second time.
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
                        // result copies code before the check, so a non-zero code stays readable
                        // through getResult even though the thrown IOException stops parsing.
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
            // Runs on every exit from the try, so the latch is released exactly once for each
            // received stream.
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
