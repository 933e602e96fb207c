/*
 * Static helpers over Android services: network state, external storage state, dp-to-pixel
 * conversion, the app's own version from PackageManager, and the night quiet-hours check run
 * before message alerts.
 */
package com.brilera.isp.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.brilera.isp.common.AccountInfo;

import java.util.Calendar;

/**
 * 通用工具类
 */
public class CommonUtils {

	/**
	 * 检测网络是否可用
	 */
	public static boolean isNetWorkConnected(Context context) {
		if (context != null) {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// No active network returns null, which counts as not connected; a null context also
			// gives false.
			NetworkInfo info = manager.getActiveNetworkInfo();
			if (info != null) {
				return info.isConnected();
			}
		}
		return false;
	}

	/**
	 * 检测SD卡是否存在
	 */
	public static boolean isExitsSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * dp 转 px
	 */
	public static int dp2px(Context context, int dp) {
		return dip2px(context, (float) dp);
	}

	/**
	 * dip 转 px (四舍五入)
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to nearest: 15 dp at density 1.5 is 22.5, plus 0.5
		// gives 23.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 当前版本名, 取不到时返回 ""
	 */
	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info != null && info.versionName != null ? info.versionName : "";
	}

	/**
	 * 当前版本号, 取不到时返回 0
	 */
	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info != null ? info.versionCode : 0;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			// Flags 0 asks for basic package info only; a NameNotFoundException yields null, which
			// both version getters turn into their defaults.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 是否处于免打扰时段: 设置里开了夜间免打扰, 且现在是 22:00 到次日 8:00
	 */
	public static boolean isDisturb(Context context) {
		if (!AccountInfo.getDisturb(context)) {
			return false;
		}
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// The window spans midnight, so the test is an OR: hour 23 or 7 is quiet, while hour 8 or
		// 21 is not.
		return hour >= 22 || hour < 8;
	}
}
