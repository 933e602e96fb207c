package com.brilera.isp.util;

import android.util.Log;

/**
 * anlog logcat
 *
 */
public class Logger {

	/**
	 * level: info
	 *
	 */
	public static void logI(String tag, String content) {
		Log.i(tag, content);
	}
	
	/**
	 * level: err
	 *
	 */
	public static void logE(String tag, String content) {
	}
}
