/*
 * Implements three SSO calls against the endpoints held in Config. Each call builds a plaintext
 * "transactionId&&timestamp" string, sometimes followed by "##" and an extra value, and encrypts
 * it with Config's key. It then sends the result as the param query value, with appId set to the
 * app id followed by the version. logout sends the request and ignores the reply, makeloginURL
 * returns a URL without calling it, and queryAssert decrypts and parses the reply into an Assert.
 * Failures map to SsoException codes: 1902 for I/O errors, 1100 for response parsing errors and
 * 1000 for anything else.
 */
package com.ralsarex.uam.jslt.api.sso;

import com.ralsarex.uam.jslt.api.auth.SsoException;
import com.ralsarex.uam.jslt.api.obj.Assert;
import com.ralsarex.uam.jslt.api.obj.Config;
import com.ralsarex.uam.jslt.api.util.CommUtil;
import com.ralsarex.uam.jslt.api.util.DateTimeUtil;
import com.ralsarex.uam.jslt.api.util.HttpUtil;
import com.ralsarex.uam.jslt.protocol.UAP03001Resp;
import com.ralsarex.uam.jslt.protocol.UAPException;

import java.io.IOException;

public class SSOImpl implements ISSO {

    /**
     * The response returned by getMethod is discarded, so logout gives no sign of whether the
     * server accepted the request.
     */
    @Override
    public void logout() throws IOException {
        String keyValue = Config.getEncryptKey();
        String For3DES = String.format("%s&&%s", CommUtil.makeTransactionID(Config.getAppId()),
                DateTimeUtil.getLongDate2());
        // 请求参数串３Ｄes加密
        String desStr = CommUtil.encrypt(keyValue, For3DES);

        String parma = String.format("appId=%s%s&param=%s", Config.getAppId(), Config.getVersion(), desStr);
        String logoutUrl = CommUtil.makeURL(Config.getLogoutURL(), parma);
        HttpUtil.getMethod(logoutUrl);
    }



    public String makeloginURL(String selfAppId, String destAppId) throws SsoException {
        String keyValue = Config.getEncryptKey();
        try {
            // 获取sessionId
            String tempSessionId = CommUtil.querySessionId(Config.getAppId(), Config.getVersion(), keyValue, Config.getSessionURL());
            // The session id arrives encrypted and goes into the id parameter as plaintext.
            tempSessionId = CommUtil.decrypt(keyValue, tempSessionId);
            // Builds "txnId&&timestamp##destAppId", with the target app named after the ## marker.
            String For3DES = String.format("%s&&%s##%s", CommUtil.makeTransactionID(Config.getAppId()),
                    DateTimeUtil.getLongDate2(), destAppId);
            // 请求参数串３Ｄes加密
            String desStr = CommUtil.encrypt(keyValue, For3DES);
            String parma = String.format("appId=%s%s&param=%s&id=%s", Config.getAppId(), Config.getVersion(), desStr,
                    tempSessionId);
            String rurl = CommUtil.makeURL(Config.getSsoURL(), parma);
            return rurl;
        }
        catch (IOException e) {
            throw new SsoException("1902", Config.getSessionURL() + "visit error:" + e.getMessage());
        }
        catch (SecurityException e) {
            throw new SsoException("1000", "SecurityException error:" + e.getMessage());
        }
        catch (Exception e) {
            throw new SsoException("1000", "Security error:" + e.getMessage());
        }
    }


    public Assert queryAssert(String ticketed) throws SsoException {
        String appId = Config.getAppId();
        String keyValue = Config.getEncryptKey();

        // The app id followed by the version appears only in the URL; the bare appId goes into the
        // transaction id and into the returned Assert.
        String appID = String.format("%s%s", appId, Config.getVersion());
        String param = String.format("%s&&%s##%s", CommUtil.makeTransactionID(appId), DateTimeUtil.getLongDate2(),
                ticketed);

        // An encryption failure stops the call before any request is sent and is reported as code
        // 1000.
        String desStr = null;
        try {
            desStr = CommUtil.encrypt(keyValue, param);
        }
        catch (Exception e) {
            throw new SsoException("1000", e.getMessage());
        }

        String paramStr = String.format("appId=%s&param=%s", appID, desStr);
        String url = Config.getAssertURL();
        String destURL = CommUtil.makeURL(url, paramStr);
        try {
            String respStr = HttpUtil.getMethod(destURL);
            respStr = CommUtil.decrypt(keyValue, respStr);
            UAP03001Resp rsp = new UAP03001Resp();
            rsp.parse(respStr);
            Assert a = new Assert();
            a.setRespCode(rsp.getHead().getRespCode());
            a.setRespMsg(rsp.getHead().getRespDesc());
            // Only a 0000 response fills the identity fields and attributes; otherwise the Assert
            // carries just the code and message, so callers must check getRespCode.
            if (rsp.getHead().getRespCode().equals("0000")) {
                a.setAppId(appId);
                a.setAppUid(rsp.getAppUid());
                a.setIspId(rsp.getIspId());
                // A malformed attribute string makes setOther throw UAPException, which surfaces
                // as code 1100.
                a.setOther(rsp.getOthers());
            }
            return a;
        }
        catch (IOException e) {
            throw new SsoException("1902", url + "visit error:" + e.getMessage());
        }
        catch (UAPException e) {
            throw new SsoException("1100", "parse response error:" + e.getMessage());
        }
        catch (Exception e) {
            throw new SsoException("1000", "error:" + e.getMessage());
        }
    }
}
