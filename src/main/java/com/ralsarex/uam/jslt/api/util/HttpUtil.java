/*
 * Sends one blocking HTTP GET with Apache HttpClient and returns the response body as text;
 * CommUtil.querySessionId uses it for its encrypted request. Each call builds its own client and
 * shuts it down, and static synchronized lets only one request run at a time through this class.
 */
package com.ralsarex.uam.jslt.api.util;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class HttpUtil
{
    public static synchronized String getMethod(String url) throws IOException
    {
        
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);  
        // Both the connect and the read timeout are 30 s, so a stalled server ends in an
        // IOException.
        HttpConnectionParams.setConnectionTimeout(params, 30000);
        HttpConnectionParams.setSoTimeout(params, 30000);
        HttpClient httpClient = new DefaultHttpClient(params);
        HttpGet gMethod = new HttpGet(url);
        HttpResponse response = null;
        String result = "";
        try
        {
            response = httpClient.execute(gMethod);
            // The body is decoded with EntityUtils.toString, which uses the response's declared
            // charset when there is one.
            result = EntityUtils.toString(response.getEntity());
        }
        catch (IOException e)
        {
            // I/O failures go to the caller; any other exception is printed and the method returns
            // "".
            throw e;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return result;
        }
        finally
        {
            // This runs on every path and frees the connection, because no client is reused
            // between calls.
            httpClient.getConnectionManager().shutdown();
        }
        return result;
        
    }
    
    public static void main(String[] args){
            
            String tempurl = "http://203.0.113.10:18003/ws/temp?";
            String tempreqstr ="?appId=YOUR_APP_ID&param=E551511E057AA536E8940FFA42DF2528422DD52E5A5638C70B923418DA071DB911F43D9F1534157B";
            try{
            long start = System.currentTimeMillis();
            // Times one request to a sample endpoint and prints the elapsed milliseconds and the
            // body.
            String str = getMethod(tempurl + tempreqstr);
            System.out.println("cost----"+(System.currentTimeMillis() - start));
            System.out.println(str);
            }catch(IOException e){
                e.printStackTrace();
            }
        }
}
