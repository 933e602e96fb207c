package com.ralsarex.uam.jslt.api.sso;

import com.ralsarex.uam.jslt.api.auth.SsoException;
import com.ralsarex.uam.jslt.api.obj.Assert;

import java.io.IOException;

/**
 * ISSO
 * 单点登录接口
 */
public interface ISSO {

	/**
	 * 登出
	 */
	public void logout() throws IOException;

	/**
	 * 拼接登录目标应用的URL
	 * 
	 * @param selfAppId 本应用ID
	 * @param destAppId 目标应用ID
	 * @return 单点登录URL
	 */
	public String makeloginURL(String selfAppId, String destAppId) throws SsoException;

	/**
	 * 用身份凭证查询断言
	 * 
	 * @param ticketed 身份凭证ID
	 * @return 断言
	 */
	public Assert queryAssert(String ticketed) throws SsoException;
}
