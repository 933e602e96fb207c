/*
 * Helpers for a session-ID lookup: encrypt and decrypt wrap TripleDES_ECB, makeTransactionID
 * builds per-second sequence numbers from shared static state, and querySessionId chains these
 * with makeURL and HttpUtil.getMethod to send one encrypted GET. LASTTIMETMP and IPOS hold that
 * state, and only the synchronized makeTransactionID touches them.
 */
package com.ralsarex.uam.jslt.api.util;

import java.io.IOException;

/**
 * 
 * 工具类，提供加解密功能与sessionId查询功能
 *
 */
public class CommUtil
{
    static String LASTTIMETMP = "";
    static int IPOS = 0;

    
    /**
     * A new TripleDES_ECB is built from the key on each call, and any failure, including a bad
     * key, comes back as an unchecked SecurityException carrying the cause.
     */
    public static synchronized String decrypt(String key, String original) throws SecurityException {
        try{
        	TripleDES_ECB impl = new TripleDES_ECB( key);
        	String resStr = impl.DecryptAnyLength(original);
            return resStr;
        }catch(Exception e){
            throw new SecurityException(e.getMessage(),e);
        }
    }
    
    public static synchronized String encrypt(String key, String original) throws SecurityException {
        try{
        	TripleDES_ECB impl = new TripleDES_ECB( key);
        	String result = impl.EncryptAnyLength(original);
            return result;
        }catch(Exception e){
            throw new SecurityException(e.getMessage(),e);
        }
    }
    
    /*
     * 事务号：appId + yyyyMMddHHmmss + 同一秒内的序号（不足两位补0）
     */
    public static synchronized String makeTransactionID(String appId) {
        String reqTime = DateTimeUtil.getLongDate2();
        int i;
        // When the call falls in the same second as the last one, the counter advances: for the
        // third call in one second, IPOS goes 0→1→2, so i=3 and the suffix is "03".
        if (reqTime.equals(LASTTIMETMP)) {
            IPOS++;
            i = IPOS + 1;
        } else {
            LASTTIMETMP = reqTime;
            i = 1;
            IPOS = 0;
        }
        
        // Only values below 10 get a leading zero, so 10 stays "10" and 100 makes the ID one digit
        // longer.
        return (i > 9) ? String.format("%s%s%s",appId,reqTime,i) : String.format("%s%s0%s",appId,reqTime,i);
    }
    
    public static String querySessionId(String appId,String version,String decrypKey,String sessionURL) throws SecurityException, IOException{
        String param = "appId=%s%s&param=%s";
        // The plain text is the transaction ID, then "&&", then a fresh timestamp that may already
        // fall in the next second.
        String paramstr = new StringBuilder(makeTransactionID(appId)+"&&").append(DateTimeUtil.getLongDate2()).toString();
        try
        {
            String secuStr = encrypt(decrypKey, paramstr);
            // appId and version are joined with no separator before the "&param=" part.
            String url = makeURL(sessionURL,String.format(param,appId,version,secuStr));
            // The response body is returned as received and is not decrypted here.
            String decryptStr = HttpUtil.getMethod(url);
            return decryptStr;
        }
        catch (IOException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new SecurityException("加解密错误:"+e.getMessage(),e);
        }
    }
    
    public static synchronized String makeURL(String destUrl,String param){
        // Only a '?' after position 0 counts, so a URL with a query string gets '&' and a bare URL
        // gets '?'.
        return (destUrl.indexOf("?")>0)?String.format("%s&%s", destUrl,param):String.format("%s?%s", destUrl,param);
    }
    
    public static void main(String[] args)
    {
        
        new CommUtil();
        // 99 calls 400 ms apart put two or three IDs in each second, which shows the counter at
        // work.
        for (int i = 0; i < 99; i++)
        {
            System.out.println(CommUtil.makeTransactionID("0000100"));
            try
            {
                Thread.sleep(400);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }
}
