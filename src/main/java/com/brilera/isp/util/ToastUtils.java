/*
 * Static shortcuts that build and show an Android Toast at once, from a string or a string
 * resource id, with a short, long or given duration.
 */
package com.brilera.isp.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
	public static void showtoast(Context context, int resId, int duration){
		Toast.makeText(context, resId, duration).show();
	}
	
	public static void showShort(Context context,String message){
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * The int overloads use Toast.makeText's resource-id form, so pass a string resource id, not a
	 * number to print.
	 */
	public static void showShort(Context context,int message){
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showLong(Context context,String message){
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
	
	public static void showLong(Context context,int message){
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
}
