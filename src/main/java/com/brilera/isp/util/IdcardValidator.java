/*
 * Checks resident identity numbers in two shapes chosen by length. Exactly 15 characters go to the
 * 15-digit check, and any other length goes to the 18-digit check, which rejects every length
 * except 18. Both require digits, a listed province code and a real birth date not after today.
 * The 18-digit form also checks its last character against a weighted mod-11 code.
 */
package com.brilera.isp.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 居民身份证号码校验：15 位（一代）和 18 位（二代）。
 * 18 位：6 位地址码（前两位为省份码）、8 位出生日期、3 位顺序码、1 位校验码；
 * 15 位：6 位地址码、6 位出生日期（yyMMdd，19xx 年）、3 位顺序码。
 */
public class IdcardValidator {

	/**
	 * 省、直辖市、自治区及港澳台代码
	 */
	private static final String[] CITY_CODES = { "11", "12", "13", "14", "15",
			"21", "22", "23", "31", "32", "33", "34", "35", "36", "37", "41",
			"42", "43", "44", "45", "46", "50", "51", "52", "53", "54", "61",
			"62", "63", "64", "65", "71", "81", "82", "91" };

	/**
	 * 前 17 位的加权因子
	 */
	private static final int[] POWER = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9,
			10, 5, 8, 4, 2 };

	/**
	 * 加权和模 11 的余数对应的校验码
	 */
	private static final String VERIFY_CODES = "10X98765432";

	/**
	 * 15 位或 18 位号码是否有效
	 */
	public boolean isValidatedAllIdcard(String idcard) {
		if (idcard == null) {
			return false;
		}
		if (idcard.length() == 15) {
			return isValidate15Idcard(idcard);
		}
		return isValidate18Idcard(idcard);
	}

	/**
	 * 18 位：前 17 位为数字、省份码存在、出生日期真实且不晚于今天、校验码正确（X 大小写均可）。
	 */
	public boolean isValidate18Idcard(String idcard) {
		if (idcard.length() != 18) {
			return false;
		}
		String idcard17 = idcard.substring(0, 17);
		// The province is the first two digits, and the birth date is digits 7 to 14.
		if (!isDigital(idcard17) || !isCityCode(idcard.substring(0, 2))
				|| !isBirthday(idcard.substring(6, 14), "yyyyMMdd")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			// Seventeen 1s give a sum of 100, which equals the sum of the weights, and 100 % 11 =
			// 1, so the last character must be 0.
			sum += (idcard17.charAt(i) - '0') * POWER[i];
		}
		char checkCode = VERIFY_CODES.charAt(sum % 11);
		// toUpperCase makes a lowercase x acceptable.
		return Character.toUpperCase(idcard.charAt(17)) == checkCode;
	}

	/**
	 * 15 位：全为数字、省份码存在、出生日期（19yyMMdd）真实。
	 */
	public boolean isValidate15Idcard(String idcard) {
		if (idcard.length() != 15 || !isDigital(idcard)) {
			return false;
		}
		return isCityCode(idcard.substring(0, 2))
				&& isBirthday("19" + idcard.substring(6, 12), "yyyyMMdd");
	}

	private boolean isDigital(String str) {
		return str.matches("^[0-9]*$");
	}

	private boolean isCityCode(String code) {
		for (String city : CITY_CODES) {
			if (city.equals(code)) {
				return true;
			}
		}
		return false;
	}

	private boolean isBirthday(String birthday, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// Strict parsing rejects impossible dates such as 19990230 instead of rolling them into
		// March.
		format.setLenient(false);
		try {
			Date date = format.parse(birthday);
			return !date.after(new Date());
		} catch (ParseException e) {
			return false;
		}
	}
}
