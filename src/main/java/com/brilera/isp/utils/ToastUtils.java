/*
 * Shows Android toasts from a string resource or text. All show methods except showtoast do
 * nothing when StringUtil.notEmpty rejects the argument.
 */
package com.brilera.isp.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
	
     /**
      * 显示Toast
      */
	public static void showtoast(Context context,int resid,int time) {
		// No empty check here; the caller chooses the duration.
		Toast.makeText(context, resid, time).show();
	}
	
	public static void showShort(Context context,String string){
		if (StringUtil.notEmpty(string)) {
			Toast.makeText(context, string, Toast.LENGTH_SHORT).show();	
		}	
	}
	
	public static void showShort(Context context,int string){
		// The resource id is passed through StringUtil.notEmpty before the toast is shown.
		if (StringUtil.notEmpty(string)) {
			Toast.makeText(context, string, Toast.LENGTH_SHORT).show();	
		}	
	}
	
	public static void showLong(Context context,String string){
		if (StringUtil.notEmpty(string)) {
			Toast.makeText(context, string, Toast.LENGTH_LONG).show();	
		}	
	}
	
	public static void showLong(Context context,int string){
		if (StringUtil.notEmpty(string)) {
			Toast.makeText(context, string, Toast.LENGTH_LONG).show();	
		}	
	}
	
}
