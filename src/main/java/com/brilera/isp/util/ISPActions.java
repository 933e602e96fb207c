/*
 * Defines the intent action strings the client uses to open its screens and to signal service
 * start, stop and exit, timers and widget updates. Intent filters compare actions as exact,
 * case-sensitive strings. Each value must therefore match its sender and receiver letter for
 * letter, including which of the two prefixes it uses.
 */
package com.brilera.isp.util;

/**
 * ISPActions
 * 
 * Define valid intent actions
 */
public class ISPActions {
	/**
	 * ISP_SERVICE_STATED---服务启动
	 */
	public static final String ACTION_ISP_SERVICE_STARTED = "com.brilera.isp.action.ISP_SERVICE_STARTED";
	/**
	 * ISP_SERVICE_STOP---服务关闭
	 */
	public static final String ACTION_ISP_SERVICE_STOP = "com.brilera.isp.action.ISP_SERVICE_STOP";
	/**
	 * ISP_SERVICE_EXIT---程序退出
	 */
	public static final String ACTION_ISP_SERVICE_EXIT = "com.brilera.isp.action.ISP_SERVICE_EXIT";
	/**
	 * ACTION_ISP_APP_EXIT---代码活动清除退出
	 */
	public static final String ACTION_ISP_APP_EXIT = "com.brilera.isp.action.ISP_APP_EXIT";

	/**
	 * INTRODUCTION_SCREEN----引导界面
	 */
	public static final String ACTION_INTRODUCTION_SCREEN = "com.brilera.isp.action.INTRODUCTION_SCREEN";
	/**
	 * SPLASH----启动界面
	 */
	public static final String ACTION_SPLASH = "com.brilera.isp.action.SPLASH";
	
	//用户登陆
	public static final String ACTION_LOGIN = "com.brilera.isp.action.LOGIN";

	//  应用界面
	public static final String ACTION_APPVIEW = "com.brilera.isp.action.APPVIEW";

	//消息主界面
	public static final String ACTION_MESSAGES = "com.brilera.isp.action.MESSAGES";
	
	//消息提醒(对话框)
	public static final String ACTION_MESSAGE_POPUP = "com.brilera.isp.action.MESSAGE_POPUP";

	//收藏主界面
	public static final String ACTION_FAVORITES = "com.brilera.isp.action.FAVORITES";

	//个人信息界面
	public static final String ACTION_USERINFOVIEW = "com.brilera.isp.action.USERINFOVIEW";
	
	// View 
	public static final String ACTION_VIEW = "com.brilera.isp.action.VIEW";

	//联系人
	public static final String ACTION_CONTACTS = "com.brilera.isp.action.CONTACTS";
	
	//聊天界面
	public static final String ACTION_CONVERSATION = "com.brilera.isp.action.CONVERSATION";

	//历史
	public static final String ACTION_HISTORY = "com.brilera.isp.action.HISTORY";

	//联系人信息界面
	public static final String ACTION_CONTACTINFOVIEW = "com.brilera.isp.action.CONTACTINFOVIEW";

	// 群组
	public static final String ACTION_GROUPVIEW = "com.brilera.isp.action.GROUPVIEW";
	
	//群信息界面
	public static final String ACTION_GROUPINFOVIEW = "com.brilera.isp.action.GROUPINFOVIEW";

	//应用单项信息界面
	public static final String ACTION_APPCONTENTVIEW = "com.brilera.isp.action.APPCONTENTVIEW";
	
	//应用教程界面
	public static final String ACTION_APPTEACHVIEW = "com.brilera.isp.action.APPTEACHVIEW";
	
	/**
	 * 广播包显示类型
	 */
	public static final String ACTION_TYPE_TEXT_ONLY_DIALOG = "com.brilera.isp.action.TYPE_TEXT_ONLY_DIALOG";

	/**
	 * 关于列表
	 */
	public static final String ACTION_ABOUT = "com.brilera.isp.ACTION_ABOUT";
	/**
	 * 设置界面
	 */
	public static final String ACTION_SETTING = "com.brilera.isp.ACTION_SETTING";
	/**
	 * 意见反馈
	 */
	public static final String ACTION_SUGGESTION = "com.brilera.isp.ACTION_SUGGESTION";

	/**
	 * The constant names in this group end in _ACTION, while the ones above begin with ACTION_;
	 * only the string values matter to intent matching.
	 */
	public static final String SEND_TIMEOUT_ACTION = "com.brilera.isp.action.SEND_TIMEOUT";

	/**
	 * All actions share the "com.brilera.isp.action." prefix except ACTION_ABOUT,
	 * ACTION_SETTING and ACTION_SUGGESTION, which use "com.brilera.isp.ACTION_".
	 */
	public static final String ACTION_DEFAULT = "com.brilera.isp.action.DEFAULT";

	/**
	 * Named like Constants.KEEP_ALIVE_REFRESH_TIMEOUT, which is 600000 ms, that is 10 minutes.
	 */
	public static final String KEEP_ALIVE_RECEIVE_ACTION = "com.brilera.isp.action.KEEP_ALIVE_RECEIVE";

	public static final String VERSION_CHECK_ACTION = "com.brilera.isp.action.VERSION_CHECK";

	// widget actions
	public static final String ACTION_UPDATE_WIDGETS = "com.brilera.isp.action.UPDATE_WIDGETS";

	/**
	 * A separate action from ACTION_UPDATE_WIDGETS, not a variant of it: because matching is
	 * exact, a filter for one string never receives the other.
	 */
	public static final String ACTION_UPDATE_WIDGET_REQUEST = "com.brilera.isp.action.UPDATE_WIDGET_REQUEST";

	// ui related action
	public static final String ACTION_CHANGE_LOCATION_SETTINGS = "com.brilera.isp.action.CHANGE_LOCATION_SETTINGS";
	
}
