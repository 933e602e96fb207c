package com.ralsarex.uam.jslt.api.ticketer;

import com.ralsarex.uam.jslt.api.auth.SsoException;

import java.io.IOException;

public interface ITicketer {
	
	/**
	 * Layout: app ID directly followed by version, the encrypted parameter, then the decrypted
	 * session ID.
	 */
	public final static String URL_PARAM = "appId=%s%s&param=%s&id=%s";

	/**
	 * 通过用户令牌获取目标应用身份凭证ID
	 * 
	 * @param token 用户令牌
	 * @param destAppId 目标应用ID
	 * @param ispId 用户IspId
	 * @param reqType 请求验证类型
	 * @return 目标用用标识凭证ID
	 * @throws IOException
	 * @throws SsoException
	 */
	public String getTicketIdByToken(String token,String destAppId,String ispId,String reqType) throws IOException, SsoException ;
}
