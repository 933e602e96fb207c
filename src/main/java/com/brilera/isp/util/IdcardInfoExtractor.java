/*
 * Reads birth date and gender from an identity card number once IdcardValidator accepts it;
 * otherwise both stay null.
 */
package com.brilera.isp.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 从身份证号码中取出生日期和性别。号码无效时两者都为 null。
 */
public class IdcardInfoExtractor {
	private Date birthday;
	private String gender;

	public IdcardInfoExtractor(String idcard) {
		if (new IdcardValidator().isValidatedAllIdcard(idcard)) {
			String birth;
			char sexCode;
			if (idcard.length() == 15) {
				// A 15-digit number has a two-digit year taken as 19xx. The last sequence digit is
				// at index 14 here, and at index 16 in an 18-digit number.
				birth = "19" + idcard.substring(6, 12);
				sexCode = idcard.charAt(14);
			} else {
				birth = idcard.substring(6, 14);
				sexCode = idcard.charAt(16);
			}
			try {
				birthday = new SimpleDateFormat("yyyyMMdd").parse(birth);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// 顺序码奇数为男，偶数为女
			gender = (sexCode - '0') % 2 == 1 ? "男" : "女";
		}
	}

	public Date getBirthday() {
		return birthday;
	}

	public String getGender() {
		return gender;
	}
}
