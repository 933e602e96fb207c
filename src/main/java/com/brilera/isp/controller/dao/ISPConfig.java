/*
 * Holds three fixed server base addresses as interface constants. The login and secret-fetch
 * constants share the same address.
 */
package com.brilera.isp.controller.dao;

public interface ISPConfig {

    //网厅Market
	public static final String MACKET = "http://market.isp.example/main";
	//登录用
	public static final String LOGINSERVER = "http://api.isp.example:9196";
	//获取机密服务器
	public static final String GETPASS = "http://api.isp.example:9196";
	
	
}
