/*
 * Publishes a message from one ispid to the given receivers. The constructor builds a publish node
 * carrying a createispid attribute and ispids, title and content children, wraps it in a message
 * node and adds that to the inherited params. dataReceived maps the server's code to result, and
 * dataReceiveFailed handles errors. Either path counts down the shared latch once, after which
 * getResult is 1 on success and 0 otherwise.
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

public class SendAppPublishRequest extends IspHttpParams<Integer> implements NetworkListener {

    // http请求参数
    private XmlNode messageNode;

    // 应用发布相关节点
    private XmlNode publishNode;

    // url后缀
    public static final String URL_PLUS = "/plugins/appinterface/publishion/appendpublishion";

    private static final String TAG = SendAppPublishRequest.class.getSimpleName();
    
    /**
     * Stays 0 unless the response holds code 0, so failed, unparseable and error-code responses
     * all read as 0.
     */
    private int result = 0;

    public SendAppPublishRequest(String ispid, String receiveId,
                                             String topic, String content,
			 CountDownLatch wait) {
        this.wait = wait;

        // 初始化message
        messageNode = new XmlNode("message");
        // 应用发布信息节点
        publishNode = new XmlNode("publish");

        init(ispid, receiveId, topic, content);
    }

    /**
     * 初始化xml参数
     */
    private void init(String ispid, String receiveId, String topic, String content) {
        setId();
        setType("");
        // 版本
        setVersion();
        // The children are added as ispids, title, then content, and the publish node joins the
        // message only after all of them.
        publishNode.addAttrib("createispid", ispid);
        setIspIds(receiveId);
        setTitle(topic);
        setContent(content);

        messageNode.addChild(publishNode);

        params.addChild(messageNode);
    }

    private void setContent(String content) {
        StringBuilder sb = new StringBuilder();
        sb.append("<![CDATA[").append(content).append("]]>");
		publishNode.addChild(new XmlNode("content", sb.toString()));
	}

    private void setTitle(String title) {
        publishNode.addChild(new XmlNode("title", title));
    }

    private void setIspIds(String receiveId) {
        XmlNode ispidsNode = new XmlNode("ispids", receiveId);
        publishNode.addChild(ispidsNode);
    }

    @Override
    public void clearParams() {
        super.clearParams();
    }
    
    @Override
    public Integer getResult() {
        return result;
    }

    @Override
    public String getUrl() {
        return new StringBuilder(String.valueOf(URL_HOST_ZHANG)).append(URL_PLUS).toString();
    }

    @Override
    public void dataReceiveFailed(int code, String data) {
        Logger.logI(TAG, data);
        // Also used for a null stream in dataReceived, which returns before the try, so the latch
        // counts down once.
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
                            int code = Integer.parseInt(parser.nextText());
                            // The code is logged before it is checked, so rejected codes still
                            // show up.
                            Logger.logI(TAG, new StringBuilder().append(code).toString());
                            // Only code 0 counts as success and becomes result 1. Any other code
                            // throws an IOException that is just logged, leaving result at 0 and
                            // ending the parse.
                            if (code == 0) {
                                result = 1;
                            } else {
                                throw new IOException();
                            }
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
                // Runs after success or any exception, so a thread waiting on the latch is
                // released; a failure in close is only logged.
                wait.countDown();
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
