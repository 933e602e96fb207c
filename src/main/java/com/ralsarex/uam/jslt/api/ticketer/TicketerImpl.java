/*
 * Requests a ticket id for a target app from the iTicket endpoint. It first fetches and decrypts a
 * session id, then encrypts a parameter string carrying the token, target app, ispId and request
 * type. It sends both in a GET request, then decrypts the reply and parses it as UAP01006Resp. The
 * ticket id is returned only when the response code is 0000.
 */
package com.ralsarex.uam.jslt.api.ticketer;

import com.ralsarex.uam.jslt.api.auth.SsoException;
import com.ralsarex.uam.jslt.api.obj.Config;
import com.ralsarex.uam.jslt.api.util.CommUtil;
import com.ralsarex.uam.jslt.api.util.DateTimeUtil;
import com.ralsarex.uam.jslt.api.util.HttpUtil;
import com.ralsarex.uam.jslt.protocol.UAP01006Resp;
import com.ralsarex.uam.jslt.protocol.UAPException;

import java.io.IOException;

public class TicketerImpl implements ITicketer {

	public String getTicketIdByToken(String token,String destAppId,String ispId,String reqType) throws IOException, SsoException {
		//初始化参数
		String appId = Config.getAppId();
		String keyValue = Config.getEncryptKey();

		//获取sessionId(已加密)
		String tempSessionId = CommUtil.querySessionId(
				Config.getAppId(), Config.getVersion(), 
				keyValue, Config.getSessionURL());
		//解密sessionId
		tempSessionId = CommUtil.decrypt(keyValue, tempSessionId);
		
		// The session id lookup and decryption above run outside any try block, so their
		// exceptions reach the caller as thrown rather than as coded SsoExceptions.
		String appID = String.format("%s%s", appId,Config.getVersion());
		// Yields "txnId&&timestamp##token&&destAppId&&ispId&&reqType".
		String param = 
				String.format("%s&&%s##%s&&%s&&%s&&%s",
					CommUtil.makeTransactionID(appId),
					DateTimeUtil.getLongDate2(),
					token,
					destAppId,ispId,reqType);
		
		String desStr = null;
		try {
			desStr = CommUtil.encrypt(keyValue, param);
		} catch (Exception e) {
			throw new SsoException("1000",e.getMessage());
		}
		
		// Unlike the param value, the session id is sent in decrypted form.
		String paramStr = String.format("appId=%s&param=%s&id=%s", appID,desStr,tempSessionId);
		String url = Config.getITicketURL();
		
		String destURL = CommUtil.makeURL(url, paramStr);
		
		try {
			String respStr = HttpUtil.getMethod(destURL);
			respStr = CommUtil.decrypt(keyValue,respStr);
			
			UAP01006Resp rsp = new UAP01006Resp();
			rsp.parse(respStr);
			
			// Any code other than 0000 raises a TicketerException carrying the server's code and
			// description.
			if(rsp.getHead().getRespCode().equals("0000")){
				return rsp.getTicketID();
			}else{
				throw new TicketerException(rsp.getHead().getRespCode(),rsp.getHead().getRespDesc());
			}
			
		} catch (IOException e) {
			throw new SsoException("1902",url+"visit error:"+e.getMessage());
		} catch (UAPException e) {
			throw new SsoException("1100","parse response error:"+e.getMessage());
		} catch (Exception e) {
			throw new SsoException("1000","error:"+e.getMessage());
		}
	}

}
