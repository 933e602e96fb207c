/*
 * Holds only public string constants naming kinds of IM message and notice, such as normal chat,
 * notices, homework, account switching and team channels; the class has no state or behavior.
 */
package com.brilera.isp.im;

/**
 * Every member is static and final, so values are read straight from the class.
 */
public class IMConstant {

	//普通消息
	public static final String NORMAL = "normal";
	//公告：通知和一般公告
	public static final String COMMON_NOTICE = "commonNotice";
	//公告：班级通知
	public static final String GROUP_NOTICE = "groupNotice";
	//公告：学校通知
	public static final String SCHOOLE_NOTICE = "schoolNotice";
	//班级作业
	public static final String HOMEWORK = "homework";
	//作业通知
	public static final String GROUP_HOMEWORK = "groupHomework";
	//个人消息--切换当前用户
	public static final String CHANGE_ORG = "changeOrg";
	//教育分享
	public static final String EDU_INFO= "eduInfo";
	
	
	//掌中战队---互动消息
	public static final String ZZ_TEAM_MSG = "000000";
    //掌中战队---智智团队
    public static final String ZZ_TEAM_NEWS = "ZZTeam";
	//掌中战队---智智考分
	public static final String ZZ_SCORE_NEWS = "zzScore";
	//掌中战队---教育分享
	public static final String ZZ_EDU_SHARE = "eduShare";
	//掌中战队---招生服务
	public static final String ZZ_STU_SERVICE = "enrollmentService";
	
	
}
