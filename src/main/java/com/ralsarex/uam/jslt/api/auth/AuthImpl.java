/*
 * Builds the login redirect URL that a browser follows to authenticate a user. It first gets a
 * temporary session id from the session service and decrypts it with the Config key. It then
 * builds the login parameters in the form
 * "tranId&&time##accessid&&accesstype&&md5(password)&&pwdType&&authType", encrypts them with the
 * same key, and appends them with the session id to the authentication URL. All settings come from
 * shared static Config, so initParams and Config.setAppId must run before makeRedirectURL, as main
 * shows.
 */
package com.ralsarex.uam.jslt.api.auth;

import com.ralsarex.uam.jslt.api.obj.Config;
import com.ralsarex.uam.jslt.api.util.CommUtil;
import com.ralsarex.uam.jslt.api.util.DateTimeUtil;
import com.ralsarex.uam.jslt.api.util.MD5;

import java.io.IOException;

/**
 * AuthImpl 
 * 鉴权接口实现类
 * 
 */
public class AuthImpl implements IAuth {
	/** 服务分配的临时会话ID   url */
	private static final String SESSION          = "http://203.0.113.10:38080/ws/temp";
	/** 鉴权  url */
	private static final String AUTHURL          = "http://203.0.113.10:38080/ws/auth";
	/** 跨认证域-鉴权服务  url */
	private static final String AUTHORIZATIONURL = "http://203.0.113.10:38080/ws/author";
	/** 登出  url         */
	private static final String LOGOUT           = "http://203.0.113.10:38080/ws/logout";
	/** 接入方ID           */
	private static final String CLIENTID         = "CLIENT_ID_PLACEHOLDER";
	/** 协议版本号         */
	private static final String VERSION          = "20111232";
	/** 消息体加密          */
	private static final String ENCRYPTKEY       = "ENCRYPT_KEY_PLACEHOLDER";
	/** 登录验证参数格式化  */
	static String PARAM_STR = "%s&&%s##%s&&%s&&%s&&%s&&%s";

	/**
	 * 生成重定向URL，即：
	 * 拼接登录验证的URL及参数（HTTP GET方法：基本信息身份验证）
	 *
	 * 与UAM系统进行交互时，ISP门户需要与用户浏览器进行交互。为了完成用户在
	 * 浏览器的身份识别，ISP门户需要利用用户浏览器来提交认证的请求，
	 * 实现由ISP门户到UAM系统之间的身份认证请求传递。用户登录认证页面的设
	 * 计样式不在本规范中约束，请参考其它的相关门户网站的登录认证设计。
	 *
	 * @param accessid  用户登录号码
	 * @param accesstype  用户登录类型
	 * @param inPassword  原始密码（不用调用者MD5算法加密）
	 * @param pwdType  密码类型
	 * @param authType  鉴权方式（编号）
	 * @return java.lang.String  鉴权URL
	 *	@throws SecurityException 内部发生不可预料的错误（如：加解密异常）, 当出现此异常时提供错误信息给用户或者跳转到错误页面
	 */
	public String makeRedirectURL(String accessid, String accesstype, String inPassword, 
			String pwdType,String authType) throws IOException, SecurityException {

		// Assigned only inside the try; if any step fails, the method throws instead of returning.
		String url = null;

		try {
			String key     = Config.getEncryptKey();
			// The session service is called with the app id, version and key held in Config, and
			// its reply is decrypted with that same key, so Config must already be filled.
			String id      = CommUtil.querySessionId(Config.getAppId(), Config.getVersion(), key, Config.getSessionURL());	
			id             = CommUtil.decrypt(key,id);
			/** 请求参数 */
			String param3  = String.format(PARAM_STR, CommUtil.makeTransactionID(Config.getAppId()), DateTimeUtil.getLongDate2(),accessid,accesstype,MD5.encrypt(inPassword),pwdType,authType);
			/** 消息体加密 */
			String param = CommUtil.encrypt(key, param3); 
			/** 拼接参数 */
			String param2  = String.format(URL_PARAM, Config.getAppId(), Config.getVersion(), param, id);

			/** 合并URL */
			url = CommUtil.makeURL(Config.getAuthenticationURL(),param2);
		} catch (IOException e) {
			throw e;
		} catch (SecurityException e) {
			// IOException and SecurityException are caught before the generic clause, so they pass
			// through unchanged rather than being wrapped again.
			throw e;
		} catch (Exception e) {
			// Any other failure, such as an encryption error, becomes a SecurityException that
			// keeps the original as its cause.
			throw new SecurityException(e.getMessage(), e);
		}

		return url;
	}


	/**
	 *  初始化参数
	 */
	private static void initParams() {
		/* 鉴权/登录 */
		Config.setAssertURL("http://203.0.113.10:38080/ws/assert");
		// Only URLs, key and version are set here; the app id is set separately in main, and
		// makeRedirectURL needs both.
		Config.setAuthenticationURL(AUTHURL);
		Config.setAuthorizationURL(AUTHORIZATIONURL);
		Config.setEncryptKey(ENCRYPTKEY);
		Config.setLogoutURL(LOGOUT);
		Config.setSessionURL(SESSION);
		Config.setVersion(VERSION);
		/* 单点登录  */
		Config.setSsoURL("http://203.0.113.10:38080/ws/bsso");

	}
	/*
	 *  Demo测试
	 */
	public static void main(String[] args) {
		// Must run before makeRedirectURL, which reads every setting from Config.
		initParams();
		try {
			String accType = "03";
			String authType = "1"; 
			String accessid = "123456";
			String pwdType = "00";
			String pass = "PASSWORD_PLACEHOLDER";
			Config.setAppId(CLIENTID);

			IAuth iauth = new AuthImpl(); 

			// Prints the built URL, or a stack trace if the session call or encryption fails.
			String rurl = iauth.makeRedirectURL(accessid, accType, pass, pwdType,authType);

			System.out.println(rurl); 

		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
