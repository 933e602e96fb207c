/*
 * Posts a work item from one ispid to the given receivers. The constructor builds a work node with
 * a createispid attribute and ispids, title and content children, nests it in a message node and
 * adds that to the inherited params. The response stream goes to dataReceived, which turns the
 * server's code into result, or an error goes to dataReceiveFailed. Each path counts down the
 * shared latch once, so getResult is read after the latch opens.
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

public class SendAppWorkRequest extends IspHttpParams<Integer> implements NetworkListener {

    // http请求参数
    private XmlNode messageNode;

    // 作业发布相关节点
    private XmlNode workNode;

    // url后缀
    public static final String URL_PLUS = "/plugins/appinterface/work/appendwork";

    private static final String TAG = SendAppWorkRequest.class.getSimpleName();

    /**
     * Stays 0 unless the response contains code 0, so any failure reads as 0 through getResult.
     */
    private int result = 0;

    public SendAppWorkRequest(String ispid, String receiveId, String topic, String content,
			 CountDownLatch wait) {
        // Both nodes must exist before init, which fills workNode and then nests it in
        // messageNode.
        this.wait = wait;

        // 作业发布信息节点
        workNode = new XmlNode("work");

        // 初始化message
        messageNode = new XmlNode ( "message" );
        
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
        // The receivers, title and content become children in that order after the creator's ispid
        // attribute.
        workNode.addAttrib("createispid", ispid);
        setIspIds(receiveId);
        setTitle(topic);
        setContent(content);

        messageNode.addChild(workNode);

        params.addChild(messageNode);
    }

    private void setContent(String content) {
        StringBuilder sb = new StringBuilder();
        sb.append("<![CDATA[").append(content).append("]]>");
		workNode.addChild(new XmlNode("content", sb.toString()));
	}

    private void setTitle(String title) {
        workNode.addChild(new XmlNode("title", title));
    }

    private void setIspIds(String receiveId) {
        XmlNode ispidsNode = new XmlNode("ispids", receiveId);
        workNode.addChild(ispidsNode);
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
        return URL_HOST_ZHANG + URL_PLUS;
    }

    @Override
    public void dataReceiveFailed(int code, String data) {
        Logger.logI(TAG, data);
        // A null stream in dataReceived comes here and returns before the try, so the latch is not
        // counted down a second time.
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
                            // Every received code is logged at error level, including the success
                            // code.
                            Logger.logE(TAG, new StringBuilder().append(code).toString());
                            // Code 0 is the only success and sets result to 1. Other codes throw
                            // an IOException that the catch only logs, so result stays 0 and
                            // parsing stops.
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
                // Counts down on every parse outcome, releasing the waiting thread even when
                // parsing threw.
                wait.countDown();
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
