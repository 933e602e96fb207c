/*
 * Fetches one ispid's weekly class schedule. The constructor puts a message node holding the ispid
 * into the inherited params. The response then arrives either as a stream to dataReceived or as an
 * error to dataReceiveFailed. Each path counts down the shared latch once, after which getResult
 * can be read. Parsing tracks the current weekday from week elements and appends one
 * ScheduleClassInfo per course element.
 */
package com.brilera.isp.network.apphttpmanager;

import android.util.Xml;

import com.brilera.isp.controller.dao.ScheduleClassInfo;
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

public class ScheduleRequest extends IspHttpParams<ArrayList<ScheduleClassInfo>> implements NetworkListener {

    // http请求参数
    private XmlNode messageNode;

    // url后缀
    public static final String URL_PLUS = "/plugins/appinterface/schedule/getschedulebyispid";

    private static final String TAG = ScheduleRequest.class.getSimpleName();

    private String name;

    /**
     * Null until the response gives code 1 or a week element, and clearParams nulls it again.
     */
    private ArrayList<ScheduleClassInfo> result;

    public ScheduleRequest(String ispid , CountDownLatch wait) {
        this.wait = wait;

        // 初始化message
        messageNode = new XmlNode("message");

        init(ispid);
    }

    /**
     * 初始化xml参数
     */
    private void init(String ispid) {
        setId();
        setType("");
        // 版本
        setVersion();
        messageNode.addChild(new XmlNode("ispid", ispid));

        params.addChild(messageNode);
    }

    public String getName() {
        return name;
    }

    @Override
    public void clearParams() {
        super.clearParams();
        if (result != null) {
            result = null;
        }
    }

    @Override
    public ArrayList<ScheduleClassInfo> getResult() {
        return result;
    }

    @Override
    public String getUrl() {
        return new StringBuilder(String.valueOf(URL_HOST_ZHANG)).append(URL_PLUS).toString();
    }

    @Override
    public void dataReceiveFailed(int code, String data) {
        Logger.logI(TAG, data);
        // Also reached for a null stream, which returns before the try, so the latch is not
        // counted down twice.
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
            // Courses appearing before any week element get day 1.
            int curDay = 1;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                // 获取节点名称
                nodeName = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // 标签开始
                        if ("code".equals(nodeName)) {
                            // Code 1 starts an empty list and code 0 leaves result as it is. Any
                            // other code throws an IOException that is only logged, so parsing
                            // stops and result keeps what was built so far.
                            int code = Integer.parseInt(parser.nextText());
                            if (code == 1) {
                                result = new ArrayList<ScheduleClassInfo>();
                            } else if (code == 0) {
                            } else {
                                throw new IOException();
                            }
                        } else if ("desc".equals(nodeName)) {
                            parser.nextText();
                        } else if ("week".equals(nodeName)) {
                            String day = parser.getAttributeValue(null, "day");
                            // Later courses take this day until the next week element. A missing
                            // or non-numeric day attribute throws NumberFormatException, caught
                            // below, which ends the parse.
                            curDay = Integer.parseInt(day);
                            if (result == null) {
                                result = new ArrayList<ScheduleClassInfo>();
                            }
                        } else if ("course".equals(nodeName)) {
                            // Example: under week day="3", a course element with no="2" and
                            // timesel="1" becomes an entry with day 3, no 2 and timesel 1. The
                            // list must already exist from an earlier code 1 or week element.
                            ScheduleClassInfo classInfo = new ScheduleClassInfo();
                            
                            String no = parser.getAttributeValue(null, "no");
                            int nO = Integer.parseInt(no);
                            
                            String timesel = parser.getAttributeValue(null , "timesel");
                            int Timesle = Integer.parseInt(timesel);
                            
                            String section = parser.getAttributeValue(null, "section");
                            String name = parser.getAttributeValue(null, "name");
                            
                            classInfo.setDay(curDay);
                            classInfo.setName(name);
                            classInfo.setNo(nO);
                            classInfo.setSection(section);
                            classInfo.setTimesel(Timesle);
                            
                            result.add(classInfo);
                        } else if ("name".equals(nodeName)) {
                            // Assigns the field read by getName, because the local name inside the
                            // course branch is scoped to that block.
                            name = parser.nextText();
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
                // Counts down before closing, so the waiting thread may resume before the stream
                // is closed.
                wait.countDown();
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


}
