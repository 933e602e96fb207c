/*
 * Builds a group-info query and turns the XML reply into one IspGroupInfo. The constructor puts a
 * message element, holding the group id and the current school number, into the inherited params
 * tree, and getUrl supplies the endpoint. dataReceived walks the reply with a pull parser: a group
 * start tag creates the object, the tags that follow fill it, and the closing group tag publishes
 * it as result. Both callbacks count down the shared CountDownLatch, so a thread awaiting it can
 * then read getResult.
 */
package com.brilera.isp.network.httpmanager;

import android.util.Xml;

import com.brilera.isp.ISPApplication;
import com.brilera.isp.controller.dao.IspGroupInfo;
import com.brilera.isp.network.IspHttpParams;
import com.brilera.isp.network.NetworkListener;
import com.brilera.isp.network.XmlNode;
import com.brilera.isp.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GroupInfoRequest extends IspHttpParams<IspGroupInfo> implements NetworkListener {
    private static final String TAG = GroupInfoRequest.class.getSimpleName();

    private static final String TYPE = "m1_get_grinfo";

    public static final String URL_PLUS = "/plugins/grmanage/getgroupinfo";

    private XmlNode messageNode;

    /**
     * The latch is counted down on success, on a failed reply and on a parse error alike, so an
     * awaiting thread is released whatever the outcome.
     */
    public GroupInfoRequest(String grid, CountDownLatch wait) {
        this.wait = wait;
        messageNode = new XmlNode("message");
        init(grid);
    }

    private void init(String grid) {
        setId();
        setType(TYPE);
        setVersion();
        messageNode.addChild(new XmlNode("grid", grid));
        messageNode.addChild(new XmlNode("schoolno", ISPApplication.getInstance().getSchoolId()));
        params.addChild(messageNode);
    }

    @Override
    public void clearParams() {
        super.clearParams();
        // Dropping the previous result means a reused request reports null until a later reply
        // reaches a closing group tag.
        if (result != null) {
            result = null;
        }
    }

    private IspGroupInfo result;

    @Override
    public IspGroupInfo getResult() {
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
        // A null stream is handled as a failed reply with a synthetic 400, which also releases the
        // latch; returning early keeps the finally block from closing a null stream.
        if (inputStream == null) {
            dataReceiveFailed(400, "400");
            return;
        }
        XmlPullParser pullParser;
        try {
            pullParser = Xml.newPullParser();
            pullParser.setInput(inputStream, "utf-8");
            int eventCode = pullParser.getEventType();
            IspGroupInfo mInfo = null;
            while (eventCode != XmlPullParser.END_DOCUMENT) {
                // getName is null for text and document events, so only tag events can match the
                // names tested below.
                String name = pullParser.getName();
                switch (eventCode) {
                case XmlPullParser.START_TAG:
                    if ("code".equals(name)) {
                        // A non-numeric code throws NumberFormatException, which the generic
                        // handler catches; a non-zero code throws IOException and ends the parse
                        // early. For example, <code>2</code> leaves result as it was, which is
                        // null after clearParams.
                        int code = Integer.parseInt(pullParser.nextText());
                        if (code != 0)
                            throw new IOException();
                    } else if ("grid".equals(name)) {
                        mInfo.setGrid(pullParser.nextText());
                    } else if ("schoolno".equals(name)) {
                        mInfo.setSchoolid(pullParser.nextText());
                    } else if ("grname".equals(name)) {
                        mInfo.setGrname(pullParser.nextText());
                    } else if ("grtype".equals(name)) {
                        mInfo.setGrtype(pullParser.nextText());
                    } else if ("grbulletin".equals(name)) {
                        mInfo.setGrbulletin(pullParser.nextText());
                    } else if ("grintro".equals(name)) {
                        mInfo.setGrintro(pullParser.nextText());
                    } else if ("gridentity".equals(name)) {
                        mInfo.setGridentity(pullParser.nextText());
                    } else if ("grcreateusername".equals(name)) {
                        mInfo.setGrcreatename(pullParser.nextText());
                    } else if ("grcreateuser".equals(name)) {
                        mInfo.setGrcreateuser(pullParser.nextText());
                    } else if ("grversion".equals(name)) {
                        // grversion is only stored once a group element has opened and created the
                        // object.
                        if (mInfo != null)
                            mInfo.setGrversion(pullParser.nextText());
                    } else if ("group".equals(name)) {
                        // Each group start tag begins a fresh object that the following field tags
                        // fill.
                        mInfo = new IspGroupInfo();
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if ("group".equals(name)) {
                        // result changes only here; if a reply holds several group elements, the
                        // last one closed wins.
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
            // always released; the stream is closed after that.
            wait.countDown();
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }
}
