/*
 * Sends an XML query asking whether an account is registered and parses the XML reply. The
 * constructor builds a message node holding the account and attaches it to the inherited params
 * tree. The network layer then calls dataReceived or dataReceiveFailed, which record the code,
 * status and url and count down the latch so a waiting caller can read getResult and getRegurl.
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
 * 查询账号是否已注册
 */
@Deprecated
public class IsRegRequest extends IspHttpParams<String> implements NetworkListener
{

    public static final String URL_PLUS = "/plugins/confirm/isreg";

    private static final String TAG = IsRegRequest.class.getSimpleName();

    private XmlNode messageNode;

    /**
     * 返回的status
     */
    private String result;

    /**
     * 返回的url
     */
    private String regurl;

    private CountDownLatch latch;

    /**
     * The latch is stored and counted down once the response has been handled, on success or on
     * failure.
     */
    public IsRegRequest(String account, CountDownLatch latch)
    {
        // The same latch is kept in the inherited wait field and in latch; releaseLatch counts
        // down only latch.
        this.wait = latch;
        this.latch = latch;
        messageNode = new XmlNode("message");
        init(account);
    }

    private void init(String account)
    {
        setId();
        setType("m1_get_isreg");
        setVersion();
        messageNode.addChild(new XmlNode("account",account));
        params.addChild(messageNode);
        // code starts at -1 so it reads as a non-zero result until a code element of 0 is parsed.
        code = -1;
    }

    @Override
    public void dataReceiveFailed(int response, String content)
    {
        // Logs the content and releases the latch.
        Logger.logI(TAG, content);
        releaseLatch();
    }

    private void releaseLatch()
    {
        // A null latch is skipped, so the request can be built without a waiter.
        if (latch != null)
        {
            latch.countDown();
        }
    }

    @Override
    public void dataReceived(InputStream is)
    {
        if (is == null)
        {
            dataReceiveFailed(400, "400");
            return;
        }
        try
        {
            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(is, "utf-8");
            int eventType = xmlPullParser.getEventType();
            String tag;
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                tag = xmlPullParser.getName();
                switch (eventType)
                {
                case XmlPullParser.START_TAG:
                    if ("code".equals(tag))
                    {
                        // A non-zero code throws to leave the loop at once, so status and url
                        // after it are not read; the catch below prints it and finally still
                        // releases the latch. A non-numeric code ends parsing the same way through
                        // NumberFormatException.
                        code = Integer.parseInt(xmlPullParser.nextText());
                        Logger.logI(TAG, "code=" + code);
                        if (code != 0)
                        {
                            throw new IOException();
                        }
                    }
                    else if ("desc".equals(tag))
                    {
                        // The description text is consumed and discarded.
                        xmlPullParser.nextText();
                    }
                    else if ("status".equals(tag))
                    {
                        result = xmlPullParser.nextText();
                    }
                    else if ("url".equals(tag))
                    {
                        regurl = xmlPullParser.nextText();
                    }
                    break;
                }
                // After nextText the parser sits on the element's end tag, so this step moves to
                // the following event before the type is read again.
                xmlPullParser.next();
                eventType = xmlPullParser.getEventType();
            }

        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                is.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            releaseLatch();
        }

    }

    @Override
    public String getResult()
    {
        return result;
    }

    public String getRegurl()
    {
        return regurl;
    }

    @Override
    public String getUrl()
    {

        // The full endpoint is the inherited host constant followed by /plugins/confirm/isreg.
        return URL_HOST_ZHANG + URL_PLUS;
    }

}
