/*
 * Builds the XML body of one request to the server, with the authentication block already in
 * place. The constructor creates a root named "request" and attaches an authorize child holding
 * the Base64 endpoint, a time-stamped MD5 auth key and the Base64 time. Callers then add id, type
 * and version attributes to the same root, and toString serializes it through XmlNode. Subclasses
 * supply the target URL and the parsed result. clearParams or finalize drop the tree, after which
 * toString returns an empty string.
 */
package com.brilera.isp.network;

import com.brilera.isp.ISPApplication;
import com.brilera.isp.utils.DateFormatUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import org.jivesoftware.smack.util.Base64;

/**
 * T is the type that subclasses return from getResult.
 */
public abstract class IspHttpParams<T> {
    private static final String ELEMENT_AUTHORIZE = "authorize";
    /**
     * 认证根节点。
     */
    private static final String ENDPOINT = "YOUR_ENDPOINT_ID";
    /**
     * 根服务器地址。
     */
    protected final String URL_HOST_ZHANG = ISPApplication
            .getInstance().getHttpUrl(1);
    /**
     * base64编码后的认证根节点。
     */
    protected static final String BASE64_ENDPOINT = Base64.encodeBytes(ENDPOINT
            .getBytes());
    /**
     * 掩码，参与认证计算
     */
    private static final String SECKEY = "YOUR_SECRET_KEY";
    /**
     * 请求为request。
     */
    public static final String ACTION_REQ = "request";
    /**
     * 响应为response
     */
    public static final String ACTION_RES = "response";
    /**
     * 版本。
     */
    protected static final String VERSION = "1.0.0";

    /**
     * 版本属性。
     */
    protected static final String ATTRIB_VERSION = "version";
    /**
     * xml根节点。
     */
    protected XmlNode params;
    /**
     * 向服务器提交消息时此字段代表HTTP错误码（如404） 或服务器返回结果信息中的返回码（如100）。
     */
    protected int code = -1;
    /**
     * 用于等待响应的锁。
     */
    protected CountDownLatch wait;

    public IspHttpParams() {
        // setAuthorize runs on every construction, so the authkey and time carry the moment the
        // object was built, not the moment it is sent.
        params = new XmlNode(ACTION_REQ);
        setAuthorize();
    }

    /**
     * 获取向服务器提交消息时此字段代表HTTP错误码（如404） 或服务器返回结果信息中的返回码（如100）。
     * 
     * @return
     */
    public int getCode() {
        return code;
    }

    /**
     * 由子类提供实现。
     * 
     * @return
     */
    public abstract T getResult();

    /**
     * 由子类提供实现。
     * 
     * @return
     */
    public abstract String getUrl();

    /**
     * 设置ID 用于回复。
     */
    public void setId() {
        // Each call draws a fresh random UUID, and addAttrib only appends, so calling this twice
        // gives the root two id attributes.
        params.addAttrib("id", UUID.randomUUID().toString());
    }

    /**
     * 设置返回消息类型。
     * 
     * @param type
     */
    public void setType(String type) {
        params.addAttrib("type", type);
    }

    /**
     * 设置版本。
     */
    public void setVersion() {
        params.addAttrib(ATTRIB_VERSION, VERSION);
    }

    @Override
    public String toString() {
        return params == null ? "" : params.toString();
    }

    /**
     * 设置认证根节点。
     */
    protected void setAuthorize() {
        XmlNode authorize = new XmlNode(ELEMENT_AUTHORIZE);
        authorize.addChild(new XmlNode("endpoint", BASE64_ENDPOINT));
        // Time has second precision as 14 digits, and the same string feeds both the digest seed
        // and the time element.
        String time = DateFormatUtils.dateLongToString(
                System.currentTimeMillis(), "yyyyMMddHHmmss");
        String authKeyB64New = "";
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            // The parts are joined with no separator.
            String authKeySeed = ENDPOINT + time + SECKEY;
            messageDigest.update(authKeySeed.getBytes());
            byte[] md5Byte = messageDigest.digest();
            StringBuffer sb = new StringBuffer();
            // Each byte is masked to 0..255 and written in lowercase hex, with a leading zero
            // below 0x10 so every byte gives two characters. For example, 0x0a becomes "0a" and -1
            // becomes 255, which is "ff". The 16-byte MD5 digest therefore yields 32 characters.
            for (int i = 0; i < md5Byte.length; i++) {
                if ((md5Byte[i] & 0xff) < 0x10) {
                    sb.append("0");
                }
                sb.append(Long.toString(md5Byte[i] & 0xff, 16));
            }
            // The hex text is what gets Base64-encoded, not the raw digest bytes.
            authKeyB64New = Base64.encodeBytes(sb.toString().getBytes());
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, the authkey element still gets added with the initial empty
            // value.
            e.printStackTrace();
        }

        authorize.addChild(new XmlNode("authkey", authKeyB64New));
        authorize.addChild(new XmlNode("time", Base64.encodeBytes(time
                .getBytes())));
        params.addChild(authorize);
    }

    /**
     * 清除所有对象数据。
     */
    public void clearParams() {

        // Clears the whole subtree recursively and then drops the root; any later setId, setType
        // or setVersion call then throws NullPointerException.
        if (params != null) {
            params.clear();
        }
        params = null;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (params != null) {
            params.clear();
        }
        params = null;
    }

}
