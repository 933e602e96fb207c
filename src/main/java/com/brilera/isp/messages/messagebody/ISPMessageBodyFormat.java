package com.brilera.isp.messages.messagebody;

import android.text.Editable;

/**
 * 消息格式接口
 *
 */
public interface ISPMessageBodyFormat {
	/**
	 * 普通的文字，图片等
	 */
	public static final int TYPE_NORMAL=0;
	/**
	 * 教师发布班级通知
	 */
	public static final int TYPE_PUBLISH=1;
	/**
	 * 家长对孩子的分数反馈
	 */
	public static final int TYPE_SCORE=2;
	/**
	 * 家长对某件事项的投票
	 */
	public static final int TYPE_VOTE=3;
	/**
	 * 师生互动，活动邀请等的发布
	 */
	public static final int TYPE_ACT=4;
	/**
	 * 教师对作业的批改
	 */
	public static final int TYPE_WORK=5;
	/**
	 * 学校发布的新闻通知
	 */
	public static final int TYPE_NEWS=6;
	/**
	 * 电子刊物的发布
	 */
	public static final int TYPE_EPUBLISH=7;
	/**
	 * 文件传输消息
	 */
	public static final int TYPE_FILE=8;
	
	/**
	 * Indexed by the TYPE_ constants: TYPES[TYPE_NEWS] is "INFORMATION" and TYPES[TYPE_EPUBLISH]
	 * is "manage_publish", so the order here must match those numbers.
	 */
	public static final String[ ] TYPES = {"normal","publish","score","vote","act","work",
											"INFORMATION","manage_publish","file"};
	
	/**
	 * 根据文本消息体生成特定的消息体对象
	 * @param message 文本消息XML结构字符串
	 * @return 返回消息体信息
	 */
	public ISPMessageBody createMessageBody(String message);
	
	
	/**
	 * 转换为转换为XML格式的消息体字符串
	 * @param messageBody 消息体对象
	 * @return 返回XML格式的消息体转换成的字符串
	 */
	public String messageBodyToXml(ISPMessageBody  messageBody);
	
	/**
	 * 普通字符串消息格式化成XML格式的消息体字符串
	 * @param message 消息字符串
	 * @return 转换格式化后的字符串
	 */
	public String stringMessageToXml(String message);
	
	/**
	 * 将消息体对象格式化成便利一般文本消息的字符串
	 * @param messageBody 消息体对象
	 * @return 返回可直接显示的消息字符串
	 */
	public String messageBodyTostringMessage(ISPMessageBody messageBody);
	/**
	 * 将消息XML结构体格式化成便利一般文本消息的字符串
	 * @param messageBodyXml 消息体对象XML格式
	 * @return 返回可直接显示的消息字符串
	 */
	public String xmlToStringMessage(String messageBodyXml);
	
	/**
	 * 将字符串消息解析成扩展消息元素对象
	 * @param message 字符串消息
	 * @return 消息扩展元素对象
	 */
	public ISPMessageBody stringMessageToMessageBody(Editable message);
	
	/**
	 * 针对新消息提醒格式化消息
	 */
	public String messageBodyToNotifystringMessage(ISPMessageBody messageBody);
	
	
	public String getFaceString(int type);
	
	public int getTypeByName(String typename);
	
}
