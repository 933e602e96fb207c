/*
 * Contract for listing the applications a user is authorized to use.
 */
package com.ralsarex.uam.jslt.api.author;

import com.ralsarex.uam.jslt.api.obj.AppInfo;

/**
 * IAuthor 
 */
public interface IAuthor {
	/**
	 * Holds app id and version back to back, then the encrypted parameter.
	 */
	final String URL_PARAM = "appId=%s%s&param=%s";
	/**
	 * 描述：交叉验证服务授权,客户请求，初始化响应信息，调用UAM系统的交叉验证接口，获取其响应的授权信息。
	 * @param ispid
	 * @return com.ralsarex.uam.jslt.api.obj.AppInfo[]<p>
	 * 		* 响应的应用。
	 */
	AppInfo[] authorization(String ispid) throws AuthorException;

}
