/*
 * Collects the names used for stored settings: the SHARE_* file names, the KEY_* entries kept in
 * them, server-type keys, protocol names and the two role codes. Lookups by key are exact and
 * case-sensitive. A renamed value therefore stops finding data already saved under the old string.
 */
package com.brilera.isp.util;

/**
 * 存放一些配置界面常量配置
 */
public class ISPDataKeys {

	// iptype ip type from server.
	public static final String KEY_IPTYPE = "iptype";

	// 登录用户名
	public static final String KEY_USERNAME = "username";

	// 登录密码
	public static final String KEY_PASSWORD = "password";
	// 登录关联的应用
	public static final String KEY_SYSTYPE = "systype";
	// 是否记住密码
	public static final String KEY_REMEMBER = "remember";

	public static final String KEY_AUTOLOGIN = "autologin";

	public static final String KEY_BINDNUM = "bindnum";

	public static final String KEY_UUID = "uuid";

	/**
	 * The server-type keys are upper case, unlike the lower-case preference keys, and must be used
	 * exactly as written.
	 */
	public static final String KEY_SERVER_UAM = "UAM";

	public static final String KEY_SERVER_ANDROIDPUSH = "ANDROIDPUSH";

	public static final String KEY_SERVER_IM = "JABBER";
	public static final String KEY_SERVER_IM_PORT = "port";
	public static final String KEY_SERVER_IM_DOMAIN = "domain";
	public static final String KEY_SERVER_IM_RESOURCE = "resource";

	public static final String KEY_SERVER_VOIP = "VOIP";

	public static final String KEY_SERVER_SERVICE = "SERVICE";

	public static final String KEY_SERVER_SYACTIVE = "SYACTIVE";

	public static final String KEY_SERVER_GRAPP = "GRPAPP";

	public static final String KEY_SERVER_INTERFACE = "INTERFACE";

	public static final String KEY_SERVER_FILE = "FILE";

	public static final String KEY_SERVER_MOBILEMALL = "MOBILEMALL";

	public static final String KEY_SERVER_APP = "APPINTERFACE";

	// role key in sharedpref
	public static final String KEY_SERVER_ROLE = "role";

	//  teachetr = 0 and student = 1
	public static final int ROLE_TEACHER = 0;

	public static final int ROLE_STUDENT = 1;

	// 选择账号关键字
	public static final String KEY_APPTOKEN = "token";
	public static final String KEY_REALNAME = "realname";
	public static final String KEY_USERNAMES = "usernames";
	// 关联
	public static final String KEY_COLLECTIONID = "collectionid";
	// 数据库改变
	public static final String KEY_DATABASENAME = "databasename";
	//子账号
	public static final String KEY_SCHOOLID = "schoolid";
	public static final String KEY_RELATION = "relation";
	public static final String KEY_PUBLICID = "publicid";
	//ISPMobile
	public static final String KEY_ISPMOBILE = "ispmobile";

	// keys for download readcount and appversion
	public static final String KEY_APPREAD_COUNT = "appreadcount";
	public static final String KEY_APPVERSION = "appversion";
	public static final String KEY_MSGREAD_COUNT = "msgreadcount";

	// 通知设置关键子
	public static final String KEY_MORE_VIBRATE = "morevibrate";
	public static final String KEY_MORE_SOUND = "moresound";

	// 城市版本
	public static final String KEY_CITY_VERSION = "cityVersion";

	// 城市地址信息本地化
	public static final String KEY_CITY_ADDRESS_VERSION = "cityAddressVersion";

	// 主题版本
	public static final String KEY_SUBJECTS_VERSION = "subjectVersion";
	
	// 后台接收的最新未读消息总数
	public static final String KEY_MESSAGE_COUNT = "messagecount";

	/**
	 * Protocol names are upper case, so a value compared against them with equals() must be upper
	 * case too.
	 */
	public static final String PRO_TYPE_HTTP = "HTTP";

	public static final String PRO_TYPE_TCP = "TCP";

	public static final String PRO_TYPE_UDP = "UDP";

	// share table from xml
	public static final String SHARE_SERVER = "servershare";

	/**
	 * Declared final static rather than static final; the modifier order changes nothing.
	 */
	public final static String SHARE_LOGIN = "loginshare";

	// unread of system messages
	public static final String SHARE_READCOUNT = "readcount";

	public static final String SHARE_AUTHPASS = "authpass";

	public static final String SHARE_APPLICATION = "application";

	public static final String SHARE_ACTIVATION = "activation";
	
	public static final String SHARE_APPURL = "appurl";
	
	public static final String SHARE_MORE = "moreshare";

}
