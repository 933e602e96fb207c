/*
 * Writes debug lines through Logger under the ISP tag, one line per entry for a Bundle, and tests
 * strings against a fixed set of forbidden characters.
 */
package com.brilera.isp.util;

import android.os.Bundle;

/**
 * 调试输出和输入检查。
 */
public class Utils {
	private static final String TAG = "ISP";
	/**
	 * 提交到服务器的 XML 不转义，这些字符不允许输入。
	 */
	private static final String SPECIAL_CHARACTERS = "\"'‘’&<>";

	public static void dout(String content) {
		Logger.d(TAG, content);
	}

	/**
	 * 输出 Bundle 中的每一项；null 时只输出 null。
	 */
	public static void dout(Bundle bundle) {
		if (bundle == null) {
			dout("bundle: null");
			return;
		}
		for (String key : bundle.keySet()) {
			dout(key + "=" + bundle.get(key));
		}
	}

	public static boolean hasSpecialCharacter(String str) {
		for (int i = 0; i < str.length(); i++) {
			// Any single listed character, such as & or <, makes the result true; an empty string
			// gives false.
			if (SPECIAL_CHARACTERS.indexOf(str.charAt(i)) >= 0) {
				return true;
			}
		}
		return false;
	}
}
