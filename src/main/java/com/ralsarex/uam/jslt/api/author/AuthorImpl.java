/*
 * Asks the cross-domain authorization service which applications a user may use and returns them
 * as AppInfo objects. The user id is joined with a transaction id and a timestamp, encrypted with
 * the Config key, and sent as an HTTP GET query. The reply is decrypted with the same key and
 * parsed as a UAP02001Resp. App id, key, version and service URL all come from shared static
 * Config, so it must be set before authorization is called. Every failure reaches the caller as an
 * AuthorException with a code.
 */
package com.ralsarex.uam.jslt.api.author;

import com.ralsarex.uam.jslt.api.obj.AppInfo;
import com.ralsarex.uam.jslt.api.obj.Config;
import com.ralsarex.uam.jslt.api.util.CommUtil;
import com.ralsarex.uam.jslt.api.util.DateTimeUtil;
import com.ralsarex.uam.jslt.api.util.HttpUtil;
import com.ralsarex.uam.jslt.protocol.UAP02001Resp;
import com.ralsarex.uam.jslt.protocol.UAPException;

import java.io.IOException;
import java.util.List;

/**
 * AuthorImpl 
 * 交叉验证服务接口
 *
 */
public class AuthorImpl implements IAuthor {

	static String SERVICE_CODE="UAP03001";
	/**
	 * 交叉验证服务授权,客户请求，初始化响应信息，调用UAM系统的交叉验证接口，获取其响应的授权信息。
	 * @param ispid 用户ID
	 * @return com.ralsarex.uam.jslt.api.obj.AppInfo[]<p>
	 * 		* 响应的应用。
	 * @throws AuthorException 获取应用失败或用户不拥有应用时抛出
	 */
	public AppInfo[] authorization(String ispid) throws AuthorException {
		
		/** 应用ID */
		String appid = Config.getAppId();
		/** 前后报文加密密钥 */
		String key = Config.getEncryptKey();
		/** 版本号  */
		String ver = Config.getVersion();
		/** 交叉验证服务地址 */
		String autid = Config.getAuthorizationURL();

		// Runs outside the try, so an encryption failure here reaches the caller as makeParamStr's
		// own "1000" AuthorException.
		String param = makeParamStr(appid, ispid);
		/** 请求URL参数 */
		String urlParam = String.format(URL_PARAM, appid, ver, param);

		// Example: app id "A" and version "V" give the query "appId=AV&param=...", with the two
		// values back to back.
		String url = CommUtil.makeURL(autid, urlParam);
		AppInfo[] apps = null;
		try {
			
			/** 发送HTTP GET方法：获取应答消息，即应用列表 */
			String resp = HttpUtil.getMethod(url);
			
			resp = CommUtil.decrypt(key, resp);

			/** 解析报文 */
			UAP02001Resp authRep = new UAP02001Resp();

			authRep.parse(resp);

			// Any head response code other than "0000" is thrown with the service's own code and
			// description.
			if (!authRep.getHead().getRespCode().equals("0000")) {

				throw new AuthorException(authRep.getHead().getRespCode(),authRep.getHead().getRespDesc());
			}

			// 解析资讯节点

			List<UAP02001Resp.SystemInfo> result = authRep.getAppInfo();

			// An empty list counts as failure with code "2007", so a normal return never gives a
			// null or empty array.
			if (result.size() > 0) {
				apps = new AppInfo[result.size()];
				for (int i = 0; i < result.size(); i++) {
					AppInfo a = new AppInfo();
					a.setAppId(result.get(i).getAppId());
					a.setAppName(result.get(i).getAppName());
					a.setAppSSOURL(result.get(i).getSsoURL());
					a.setAppType(result.get(i).getAppType());
					a.setAppIndex(result.get(i).getAppIndex());
					apps[i] = a;
				}
			} else {
				throw new AuthorException("2007",ispid + " visit app is null");
			}

		} catch (AuthorException e) {
			// Rethrown as is, so the codes set above are not replaced by the generic "1000" below.
			throw e;
		} catch (IOException e) {
			// IOException maps to "1100", UAPException to "1902" and anything else to "1000", each
			// keeping the cause.
			throw new AuthorException("1100", "UAP02001 Resp error:"+e.getMessage(), e);
		}catch(UAPException e){
			throw new AuthorException("1902", autid + " visit error"+e.getMessage(), e);
		}catch (Exception e) {
			throw new AuthorException("1000", e.getMessage(), e);
		}

		return apps;
	}
	
	/**
	 *  描述：生成请求参数 
	 *
	 * @param   appid 接入方Id
	 * @param   ispid 协会唯一标识（用户ID）
	 * @return java.lang.String  报文加密字符串,可以拼接URL
	 *	@throws AuthorException 
	 *              这里内部发生不可预料的错误（如：加解密异常）, 由于请用方不知道如何处理,故往外抛
	 */
	private String makeParamStr(String appid, String ispid) throws AuthorException{
		/** 交易流水号 */
		String tranId = CommUtil.makeTransactionID(appid);

		/** 请求时间 */
		String reqTime = DateTimeUtil.getLongDate2();

		// Example: transaction "T1", time "TS" and user "u9" give "T1&&TS##u9" before encryption.
		String param =String.format("%s&&%s##%s",tranId, reqTime, ispid);
		try {
		/** 请求参数加密 */
			return CommUtil.encrypt(Config.getEncryptKey(), param);
		} catch (Exception e) {
			throw new AuthorException("1000","Security error:"+e.getMessage(), e);
		}
		
	}
	
	private AppInfo[] parse(String xml) {

		return null;
	}

	private String makeReqStr(String appid, String version, String ispid) {

		String reqStr = String.format("", appid, version, ispid);

		return null;
	}

	private String securityStr(String key, String str) {
		return null;
	}

	private String decrypt(String key, String str) {

		return "";
	}


	
}
