/*
 * Requests the authentication details for an account and password and parses the XML reply into an
 * AuthInfo. The constructor puts account and pwd under a message node in the inherited params
 * tree. When the reply arrives, dataReceived walks the document with a pull parser, creates the
 * AuthInfo on a code of 0 and fills it from the elements that follow. Both response paths count
 * down the inherited wait latch, after which a caller reads getResult, which is null unless a code
 * of 0 was seen.
 */
package com.brilera.isp.network.loginmanager;

import android.util.Xml;

import com.brilera.isp.controller.dao.AuthInfo;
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
 * 获取 Auth 信息
 * 
 */
public class LoginAuthRequest extends IspHttpParams<AuthInfo> implements
        NetworkListener
{

    public static final String URL_PLUS = "/plugins/datacollection/auth";

    private static final String TAG = LoginAuthRequest.class.getSimpleName();

    private XmlNode messageNode;

    /**
     * 返回结果
     */
    private AuthInfo result;

    public LoginAuthRequest(String account, String password, CountDownLatch latch)
    {
        // The latch lives only in the inherited wait field; both response paths call countDown on
        // it directly.
        this.wait = latch;
        messageNode = new XmlNode("message");
        init(account, password);
    }

    private void init(String account, String password)
    {
        setId();
        setType("m1_get_auth");
        setVersion();
        messageNode.addChild(new XmlNode("account", account));
        messageNode.addChild(new XmlNode("pwd", password));
        params.addChild(messageNode);
    }

    @Override
    public void dataReceiveFailed(int response, String content)
    {
        Logger.logI(TAG, content);
        // Releases a waiting caller; result stays null.
        wait.countDown();
    }

    @Override
    public void dataReceived(InputStream is)
    {
        if (is == null)
        {
            // A null stream is handled as a 400 failure and returns before the try block, so the
            // finally below does not run and the latch is counted down only once.
            dataReceiveFailed(400, "400");
            return;
        }
        try
        {
            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(is, "utf-8");
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                String tag = xmlPullParser.getName();
                switch (eventType)
                {
                case XmlPullParser.START_TAG:
                {
                    if ("code".equals(tag))
                    {
                        // A non-zero or non-numeric code throws, ending the parse with result
                        // still null; the catch blocks print it and the finally block releases the
                        // latch.
                        code = Integer.parseInt(xmlPullParser.nextText());
                        Logger.logI(TAG, "code=" + code);
                        if (code != 0)
                        {
                            throw new IOException();
                        }
                        // result exists only once the code is read as 0, so the setters below
                        // depend on the code element coming before every data element.
                        result = new AuthInfo();
                    }
                    else if ("desc".equals(tag))
                    {
                        // The description text is read and ignored.
                        xmlPullParser.nextText();
                    }
                    else if ("ispid".equals(tag))
                    {
                        String ispid = xmlPullParser.nextText();
                        result.setIspid(ispid);
                    }
                    else if ("publicuserid".equals(tag))
                    {
                        String publicuserid = xmlPullParser.nextText();
                        result.setUserid(publicuserid);
                    }
                    else if ("dcollectionuserid".equals(tag))
                    {
                        String dcollectionuserid = xmlPullParser.nextText();
                        result.setCollectionid(dcollectionuserid);
                    }
                    else if ("schoolid".equals(tag))
                    {
                        String schoolid = xmlPullParser.nextText();
                        result.setSchoolid(schoolid);
                    }
                    else if ("impwd".equals(tag))
                    {
                        String impwd = xmlPullParser.nextText();
                        result.setImpwd(impwd);
                    }
                    else if ("token".equals(tag))
                    {
                        String token = xmlPullParser.nextText();
                        result.setToken(token);
                    }
                    else if ("expires".equals(tag))
                    {
                        String expires = xmlPullParser.nextText();
                        result.setExpires(expires);
                    }
                    else if ("refreshtoken".equals(tag))
                    {
                        String refreshtoken = xmlPullParser.nextText();
                        result.setRefreshtoken(refreshtoken);
                    }
                    else if ("auditstatus".equals(tag))
                    {
                        String auditstatus = xmlPullParser.nextText();
                        // auditstatus, useridentity and status go through Integer.parseInt; a
                        // non-numeric value throws NumberFormatException, which stops parsing and
                        // keeps only the fields already set in result.
                        result.setAuditstatus(Integer.parseInt(auditstatus));
                    }
                    else if ("useridentity".equals(tag))
                    {
                        String useridentity = xmlPullParser.nextText();
                        Logger.logI(TAG, "identity=" + useridentity);
                        result.setIdentity(Integer.parseInt(useridentity));
                    }
                    else if ("status".equals(tag))
                    {
                        String status = xmlPullParser.nextText();
                        result.setStatus(Integer.parseInt(status));
                    }
                    else if ("url".equals(tag))
                    {
                        String url = xmlPullParser.nextText();
                        result.setUrl(url);
                    }
                    else if ("bindmobile".equals(tag))
                    {
                        String bindmobile = xmlPullParser.nextText();
                        result.setBindmobile(bindmobile);
                    }
                    else if ("linkmobile".equals(tag))
                    {
                        String linkmobile = xmlPullParser.nextText();
                        result.setLinkmobile(linkmobile);
                    }
                }
                    break;
                }
                // next() returns the new event type directly; after nextText the parser is on the
                // end tag, so this moves past it.
                eventType = xmlPullParser.next();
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
                // countDown runs before close, so the caller is released even if closing the
                // stream throws.
                wait.countDown();
                is.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

    }

    @Override
    public AuthInfo getResult()
    {
        return result;
    }

    @Override
    public String getUrl()
    {

        // The endpoint is the inherited host constant plus /plugins/datacollection/auth.
        return URL_HOST_ZHANG + URL_PLUS;
    }

}
