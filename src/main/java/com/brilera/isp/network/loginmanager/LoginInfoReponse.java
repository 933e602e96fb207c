/*
 * Parses the XML reply to a login request into a server list, optional update details, a bss flag
 * with remaining days, and a result code. dataReceived drives one pull parser over the document.
 * On the servers, version and bssinfo elements it hands the same parser to a helper that consumes
 * that subtree and returns at its closing tag, so the main loop resumes right after it. The
 * version and bssinfo subtrees are read only when an earlier isupdate of 0 or bss of 1 has been
 * seen. Both response paths count down the wait latch, after which the getters can be read.
 */
package com.brilera.isp.network.loginmanager;

import android.util.Xml;

import com.brilera.isp.controller.dao.LoginResInfo;
import com.brilera.isp.controller.dao.UpdateVersionInfo;
import com.brilera.isp.network.NetworkListener;
import com.brilera.isp.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 结果类
 * 
 */
public class LoginInfoReponse implements NetworkListener
{

    private final static String TAG = LoginInfoReponse.class
            .getSimpleName();

    /**
     * Result code: -1000 from the constructor means no code element was parsed; otherwise it holds
     * the last parsed value, including a non-zero one that stopped parsing.
     */
    private int code;
    private LoginResInfo loginResInfo = null;
    private UpdateVersionInfo updateInfo = null;
    /**
     * Stays 0 unless bss is 1 and a bssinfo element follows; likewise loginResInfo and updateInfo
     * stay null when their elements are absent or skipped.
     */
    private int remaindays = 0;
    private int bss = 0;
    protected CountDownLatch wait;

    public LoginInfoReponse(CountDownLatch wait)
    {
        this.wait = wait;
        code = -1000;
    }

    public LoginResInfo getServers()
    {
        return loginResInfo;
    }

    public UpdateVersionInfo getupdaVersionInfo()
    {
        return updateInfo;
    }

    public int getRemaindays()
    {
        return remaindays;
    }

    public int getBss()
    {
        return bss;
    }

    public int getCode()
    {
        return code;
    }

    @Override
    public void dataReceiveFailed(int response, String content)
    {
        Logger.logI(TAG, content);
        wait.countDown();
    }

    /**
     * Must be called while the parser is on the servers start tag, and it loops until the end tag
     * at that same depth. For example, with servers at depth 3, server at 4 and type at 5, the end
     * tags of type and server have depths 5 and 4 and do not stop it, while the end tag of servers
     * at 3 does. The parser is left on that end tag.
     */
    private LoginResInfo doReceivedServerinfos(XmlPullParser xmlPullParser)
            throws XmlPullParserException, NumberFormatException, IOException
    {
        int eventType;
        eventType = xmlPullParser.getEventType();
        int startDepth = xmlPullParser.getDepth();
        LoginResInfo loginResInfo = new LoginResInfo();
        LoginResInfo.ServerInfo serverinfo = null;
        // 读到与起始节点同层的结束标签为止
        while (eventType != XmlPullParser.END_TAG
                || xmlPullParser.getDepth() != startDepth)
        {
            String tag = xmlPullParser.getName();
            switch (eventType)
            {
            case XmlPullParser.START_TAG:
            {
                if ("server".equals(tag))
                {
                    // Each server start tag opens a new inner ServerInfo of this LoginResInfo.
                    // Field elements are expected inside a server element, since serverinfo is
                    // null outside one.
                    serverinfo = loginResInfo.new ServerInfo();
                }
                else if ("type".equals(tag))
                {
                    String type = xmlPullParser.nextText();
                    serverinfo.setType(type);
                }
                else if ("ip".equals(tag))
                {
                    String ip = xmlPullParser.nextText();
                    serverinfo.setIp(ip);
                }
                else if ("domain".equals(tag))
                {
                    String domain = xmlPullParser.nextText();
                    serverinfo.setDomain(domain);
                }
                else if ("port".equals(tag))
                {
                    String port = xmlPullParser.nextText();
                    serverinfo.setPort(port);
                }
                else if ("resource".equals(tag))
                {
                    String resource = xmlPullParser.nextText();
                    serverinfo.setResource(resource);
                }
                else if ("pro".equals(tag))
                {
                    String pro = xmlPullParser.nextText();
                    serverinfo.setPro(pro);
                }
            }
                break;
            case XmlPullParser.END_TAG:
            {
                if ("server".equals(tag))
                {
                    // A server is added only at its closing tag, after all its fields are set, and
                    // serverinfo is cleared for the next one.
                    loginResInfo.addServer(serverinfo);
                    serverinfo = null;
                }
            }
                break;
            }
            eventType = xmlPullParser.next();
        }
        return loginResInfo;
    }

    /**
     * Uses the same depth-bounded walk as the servers helper, started on the version start tag.
     * Every url element is appended through addUrl, while ver, force, inc and note overwrite
     * single values; force and inc must be integers.
     */
    private UpdateVersionInfo doReceivedVersioninfo(XmlPullParser xmlPullParser)
            throws XmlPullParserException, IOException
    {
        int eventType;
        eventType = xmlPullParser.getEventType();
        int startDepth = xmlPullParser.getDepth();
        UpdateVersionInfo info = new UpdateVersionInfo();
        while (eventType != XmlPullParser.END_TAG
                || xmlPullParser.getDepth() != startDepth)
        {
            String tag = xmlPullParser.getName();
            switch (eventType)
            {

            case XmlPullParser.START_TAG:
            {
                if ("url".equals(tag))
                {
                    String url = xmlPullParser.nextText();
                    info.addUrl(url);
                }
                else if ("ver".equals(tag))
                {
                    String ver = xmlPullParser.nextText();
                    info.setLastversion(ver);
                }
                else if ("force".equals(tag))
                {
                    String force = xmlPullParser.nextText();
                    info.setForce(Integer.parseInt(force));
                }
                else if ("inc".equals(tag))
                {
                    String inc = xmlPullParser.nextText();
                    info.setInc(Integer.parseInt(inc));
                }
                else if ("note".equals(tag))
                {
                    String note = xmlPullParser.nextText();
                    info.setNote(note);
                }
            }
                break;
            }
            eventType = xmlPullParser.next();
        }
        return info;
    }

    /**
     * Walks the bssinfo subtree and returns the last remaindays value found, or 0 when there is
     * none.
     */
    private int doReceivedBssinfo(XmlPullParser xmlPullParser)
            throws XmlPullParserException, IOException
    {
        int eventType;
        eventType = xmlPullParser.getEventType();
        int startDepth = xmlPullParser.getDepth();
        int remaindays = 0;
        while (eventType != XmlPullParser.END_TAG
                || xmlPullParser.getDepth() != startDepth)
        {
            String tag = xmlPullParser.getName();
            switch (eventType)
            {
            case XmlPullParser.START_TAG:
            {
                if ("remaindays".equals(tag))
                {
                    String reamaindays = xmlPullParser.nextText();
                    remaindays = Integer.parseInt(reamaindays);
                }
            }
                break;
            }
            eventType = xmlPullParser.next();
        }
        return remaindays;
    }

    /**
     * Collects the tips and uname texts in an element's subtree into a map under those keys,
     * starting on that element's start tag; a repeated tag keeps the last value.
     */
    private HashMap<String, String> doReceivedActiveinfo(
            XmlPullParser xmlPullParser) throws XmlPullParserException,
            IOException
    {
        int eventType;
        eventType = xmlPullParser.getEventType();
        int startDepth = xmlPullParser.getDepth();
        HashMap<String, String> result = new HashMap<String, String>();
        while (eventType != XmlPullParser.END_TAG
                || xmlPullParser.getDepth() != startDepth)
        {
            String tag = xmlPullParser.getName();
            switch (eventType)
            {
            case XmlPullParser.START_TAG:
            {
                if ("tips".equals(tag))
                {
                    String tips = xmlPullParser.nextText();
                    result.put("tips", tips);
                }
                else if ("uname".equals(tag))
                {
                    String uname = xmlPullParser.nextText();
                    result.put("uname", uname);
                }
            }
                break;
            }
            eventType = xmlPullParser.next();
        }
        return result;
    }

    @Override
    public void dataReceived(InputStream is)
    {
        if (is == null)
        {
            // Treated as a 400 failure; returning here skips the try block, so the finally below
            // does not run and the latch is counted down only once.
            dataReceiveFailed(400, "400");
            return;
        }
        try
        {
            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(is, "utf-8");
            int eventType = xmlPullParser.getEventType();
            // Holds -1 until an isupdate element is read. A version element met before it, or with
            // any value but 0, is not handed to the helper, and the main loop then passes over its
            // child tags because none of them match here.
            int isupdate = -1;
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                String tag = xmlPullParser.getName();
                switch (eventType)
                {
                case XmlPullParser.START_TAG:
                {
                    if ("code".equals(tag))
                    {
                        code = Integer.parseInt(xmlPullParser.nextText());
                        Logger.logI(TAG, "code=" + code);
                        if (code != 0)
                        {
                            // A non-zero code aborts the rest of the parse through the IOException
                            // catch, leaving code set to that value for getCode.
                            throw new IOException();
                        }
                    }
                    else if ("desc".equals(tag))
                    {
                        xmlPullParser.nextText();
                    }
                    else if ("servers".equals(tag))
                    {
                        // The helper consumes the whole servers subtree; a second servers element
                        // would replace the list.
                        loginResInfo = doReceivedServerinfos(xmlPullParser);
                    }
                    else if ("isupdate".equals(tag))
                    {
                        isupdate = Integer.parseInt(xmlPullParser.nextText());
                    }
                    else if ("version".equals(tag))
                    {
                        if (isupdate == 0)
                        {
                            updateInfo = doReceivedVersioninfo(xmlPullParser);
                        }
                    }
                    else if ("bss".equals(tag))
                    {
                        bss = Integer.parseInt(xmlPullParser.nextText());
                    }
                    else if ("bssinfo".equals(tag))
                    {
                        // bss must be read as 1 before bssinfo appears; otherwise remaindays stays
                        // 0.
                        if (bss == 1)
                        {
                            remaindays = doReceivedBssinfo(xmlPullParser);
                        }
                    }
                }
                    break;
                }
                // When a helper returns, the parser is on the subtree's end tag, so this next()
                // moves to the event after it.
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
                // Released before closing the stream so an IOException from close cannot keep the
                // caller waiting.
                wait.countDown();
                is.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

    }
}
