/*
 * Builds the JSON body of an outgoing report: the constructor fills the ID, VERSION, TYPE and TIME
 * keys, and setMessage adds the payload under MESSAGE in encrypted form, which
 * JSONResult.getMessage reverses.
 */
package com.brilera.isp.network.json;

import com.ralsarex.uam.jslt.api.util.CommUtil;
import com.ralsarex.uam.jslt.api.util.DateTimeUtil;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONParams是使用json编码格式上报时上报的内容封装基类 协议信息为MESSAGE
 */

public class JSONParams extends JSONObject
{

    protected final static String VERSION = "1.0.0";
    protected final static String ATTRIB_VERSION = "VERSION";

    /**
     * A JSONException from any put is printed and swallowed. ID is a new random UUID for each
     * instance.
     */
    public JSONParams(String type)
    {
        try
        {
            setId();
            setVersion();
            setType(type);
            setTime();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    private void setTime() throws JSONException
    {
        put("TIME", DateTimeUtil.getLongDate2());
    }

    private void setType(String type) throws JSONException
    {
        put("TYPE", type);
    }

    private void setVersion() throws JSONException
    {
        put("VERSION", VERSION);
    }

    private void setId() throws JSONException
    {
        put("ID", UUID.randomUUID().toString());
    }

    public void setMessage(String json)
    {
        // The payload is wrapped in square brackets before encryption, e.g. {"a":1} becomes
        // [{"a":1}]; the reader strips them again after decrypting.
        String newJson = CommUtil.encrypt("ENCRYPTION_KEY_PLACEHOLDER", "[".concat(json).concat("]"));
        try
        {
            put("MESSAGE", newJson);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

}
