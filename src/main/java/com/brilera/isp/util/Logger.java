/*
 * Static helpers that pass a tag and message straight to android.util.Log at info, debug, error
 * and verbose levels; the three-argument e also forwards a Throwable so its stack trace is logged.
 */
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

	public static void d(String tag, String content) {
		Log.d(tag, content);
	}

	public static void e(String tag, String content) {
		Log.e(tag, content);
	}

	public static void e(String tag, String content, Throwable tr) {
		Log.e(tag, content, tr);
	}

	public static void i(String tag, String content) {
		Log.i(tag, content);
	}

	public static void v(String tag, String content) {
		Log.v(tag, content);
	}
}
