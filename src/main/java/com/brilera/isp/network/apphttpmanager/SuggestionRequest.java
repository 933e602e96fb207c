/*
 * Uploads a user's suggestion text with an ispid and a fixed dev_type of 2, built into the
 * inherited params by the constructor. dataReceived stores the server's code in result, and
 * dataReceiveFailed handles errors. Either one counts down the shared latch once, so the waiting
 * thread can read getResult.
 */
package com.brilera.isp.network.apphttpmanager;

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

public class SuggestionRequest extends IspHttpParams<Integer> implements NetworkListener {

    // http请求参数
    private XmlNode messageNode;

    /**
     * -1 means no code was read. It is not reset between uses, since clearParams isn't overridden
     * here.
     */
    private int result = -1;

    // url后缀
    public static final String URL_PLUS = "/plugins/appinterface/uploadadvice";

    private static final String TAG = SuggestionRequest.class.getSimpleName();

    public SuggestionRequest(String ispid, String suggestion, CountDownLatch wait) {
        this.wait = wait;

        // 初始化message
        messageNode = new XmlNode("message");

        init(ispid, suggestion);
    }

    /**
     * 初始化xml参数
     */
    private void init(String ispid, String suggestion) {
        setId();
        setType("");
        // 版本
        setVersion();
        messageNode.addChild(new XmlNode("isp_id", ispid));
        messageNode.addChild(new XmlNode("content", suggestion));
        messageNode.addChild(new XmlNode("dev_type", "2"));

        params.addChild(messageNode);
    }

    @Override
    public Integer getResult() {
        return result;
    }

    @Override
    public String getUrl() {
        return URL_HOST_ZHANG + URL_PLUS;
    }

    @Override
    public void dataReceiveFailed(int code, String data) {
        // Also reached for a null stream, which returns before the try, so the latch is counted
        // down only once.
        Logger.logI(TAG, data);
        wait.countDown();
    }

    @Override
    public void dataReceived(InputStream is) {
        if (is == null) {
            // 网络异常
            dataReceiveFailed(400, "400");
            return;
        }

        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, "utf-8");
            // 获取事件类型
            int eventType = parser.getEventType();
            // 判断当前事件是否为文档结束事件

            String nodeName;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                // 获取节点名称
                nodeName = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // 标签开始
                        if ("code".equals(nodeName)) {
                            // The raw code is stored before the check. Code 0 leaves 0 for
                            // success, while code 5 stays 5 after the IOException ends the parse;
                            // a non-numeric code leaves -1.
                            result = Integer.parseInt(parser.nextText());
                            if (result == 0) {
                            } else {
                                throw new IOException();
                            }
                        } else if ("desc".equals(nodeName)) {
                            // Reads past the desc text without keeping it.
                            parser.nextText();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // 标签结束
                        break;
                }
                // 继续下一个元素
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Releases the waiting thread after success or any caught exception.
                wait.countDown();
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
