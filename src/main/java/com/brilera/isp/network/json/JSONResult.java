/*
 * Receives a JSON reply as a NetworkListener and exposes its result code and decrypted message.
 * dataReceived reads the whole stream into one string, parses it into jsonObject and counts down
 * the shared latch whether or not parsing worked. A caller waits on that latch and only then calls
 * getCode or getMessage, which read the stored object. getMessage undoes JSONParams.setMessage by
 * decrypting with the same key and stripping the wrapping brackets.
 */
package com.brilera.isp.network.json;

import com.brilera.isp.network.NetworkListener;
import com.brilera.isp.util.Logger;
import com.ralsarex.uam.jslt.api.util.CommUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONResult是使用json编码格式上报时服务器返回的json内容封装基类 它的返回的代码封装在RESULT结构中 实际内容为MESSAGE字段
 */
public class JSONResult implements NetworkListener
{

    /**
     * Set only by a successful parse in dataReceived; it stays null after a failed callback or a
     * read or parse error.
     */
    private JSONObject jsonObject;

    private CountDownLatch countDownLatch;

    public JSONResult(CountDownLatch countDownLatch)
    {
        this.countDownLatch = countDownLatch;
    }

    /**
     * 获取返回码
     * 
     * @return 返回码
     * @throws JSONException
     */
    public String getCode() throws JSONException
    {

        // Reads the CODE string from the nested RESULT object, e.g. {"RESULT":{"CODE":"0"}} gives
        // "0"; a missing key throws JSONException.
        return jsonObject.getJSONObject("RESULT").getString("CODE");
    }

    /**
     * 获取消息节点
     * 
     * @return 消息
     * @throws JSONException
     */
    public JSONObject getMessage() throws JSONException
    {
         String message = jsonObject.getString("MESSAGE");
         message = CommUtil.decrypt("ENCRYPTION_KEY_PLACEHOLDER",
         message);
        // 去掉首尾的方括号
        int end = message.length() - 1;
        // Drops the first and last character, e.g. decrypted [{"a":1}] yields {"a":1}; an empty
        // decrypted string makes substring throw.
        message = message.substring(1, end);
        Logger.logI("result", message);
        return new JSONObject(message);

    }

    @Override
    public void dataReceiveFailed(int response, String content)
    {
        // Only releases the waiting caller; jsonObject is left unset.
        countDownLatch.countDown();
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
            BufferedReader in = new BufferedReader(new InputStreamReader(is), 8 * 1024);
            StringBuilder sb = new StringBuilder();
            String line = null;
            // readLine strips line breaks, so a multi-line reply is joined into one line before
            // parsing.
            while ((line = in.readLine()) != null)
            {
                sb.append(line);
            }
            String result = sb.toString();
            Logger.logI("json", result);

            jsonObject = new JSONObject(result);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Counted down in finally so the waiting thread is released even when reading or
            // parsing throws.
            countDownLatch.countDown();
            try
            {
                is.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

    }

}
