package com.brilera.isp.utils;

import android.content.Context;
import android.os.Build;

/**
 * 设备信息 (登录和上报设备时作为请求参数)
 */
public class DeviceUtils {

	/**
	 * 手机型号, 如 "Xiaomi MI 4LTE"
	 */
	public static String getModel(Context context) {
		// Brand and model are joined as given, so a model name that already includes the brand
		// shows it twice.
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	/**
	 * 系统版本, 如 "Android 5.0.2"
	 */
	public static String getSystemVersion(Context context) {
		// RELEASE is the user-visible version string, not the API level.
		return "Android " + Build.VERSION.RELEASE;
	}

	/**
	 * 设备描述: 型号和系统版本, 如 "Xiaomi MI 4LTE,Android 5.0.2"
	 */
	public static String getDeviceInfo(Context context) {
		return getModel(context) + "," + getSystemVersion(context);
	}
}
