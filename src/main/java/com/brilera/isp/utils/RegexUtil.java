package com.brilera.isp.utils;

import java.util.regex.Pattern;

/**
 * 输入格式校验
 */
public class RegexUtil {

	/** 手机号: 1 开头的 11 位数字, 第二位 3-9 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	/** 短信验证码: 6 位数字 */
	private static final Pattern VALID_CODE = Pattern.compile("^\\d{6}$");
	/** 用户名: 字母开头, 字母数字下划线, 4-20 位 (不会被当成手机号) */
	private static final Pattern USER_NAME = Pattern.compile("^[A-Za-z][A-Za-z0-9_]{3,19}$");
	/** 密码: 字母、数字、符号 (可见 ASCII 字符), 6-18 位 */
	private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7E]{6,18}$");

	public static boolean isMobileNumber(String mobile) {
		// Null gives false instead of throwing. \d matches only ASCII 0-9 here, so full-width
		// digits fail.
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	public static boolean isVaildCode(String code) {
		return code != null && VALID_CODE.matcher(code).matches();
	}

	public static boolean isValidUserName(String userName) {
		return userName != null && USER_NAME.matcher(userName).matches();
	}

	/**
	 * 注意: 调用处把返回 true 当作密码不合格 (提示"请输入有效的密码"), 所以这里密码不符合规则时返回 true
	 */
	public static boolean isValidPassword(String password) {
		// Null also counts as invalid. Both "abc12" (5 characters) and "abc 123" (space is below
		// 0x21) return true.
		return password == null || !PASSWORD.matcher(password).matches();
	}
}
