package com.ralsarex.uam.jslt.api.auth;

import java.io.IOException;

/**
 * IAuth 
 * 鉴权接口
 * 
 */
public interface IAuth {
	/**
	 * App id and version are joined with no separator. For example, app id "A1" and version "V2"
	 * give "appId=A1V2&param=…&id=…".
	 */
	final String URL_PARAM = "appId=%s%s&param=%s&id=%s";

	/**
	 * 拼接登录验证的URL及参数（HTTP GET方法：基本信息身份验证）
	 *
	 * 与UAM系统进行交互时，ISP门户需要与用户浏览器进行交互。为了完成用户在
	 * 浏览器的身份识别，ISP门户需要利用用户浏览器来提交认证的请求，
	 * 实现由ISP门户到UAM系统之间的身份认证请求传递。用户登录认证页面的设
	 * 计样式不在本规范中约束，请参考其它的相关门户网站的登录认证设计。
	 *
	 * @param accessid  用户登录号码 （必填）
	 * @param accesstype  用户登录类型 （必填）
	 * @param inPassword  原始密码（不用调用者MD5算法加密）
	 * @param pwdType  密码类型  （必填）
	 * @param authType  鉴权方式（编号）（必填）
	 * @return java.lang.String  鉴权URL
	 *	@throws {IOException}	网络交互失败， 或者服务端返回信息不合法或者不能识别，当出现此异常时候提供错误信息给用户或者跳转到错误页面
	 *	@throws {SecurityException}	内部发生不可预料的错误（如：加解密异常）, 当出现此异常时提供错误信息给用户或者跳转到错误页面
	 */
	String makeRedirectURL(String accessid, String accesstype, String inPassword, String pwdType, String authType) throws IOException, SecurityException;

}
