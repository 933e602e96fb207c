/*
 * Recolours the line under an AlertDialog title, found through the framework's "titleDivider" id.
 */
package com.brilera.isp.ui.widget.views;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.brilera.isp.R;

/**
 * 系统对话框的样式调整
 */
public class CustomDialog {

	/**
	 * 设置标题分隔线颜色(对话框show之后调用)
	 */
	public static void dialogTitleLineColor(Context context, AlertDialog dialog) {
		int dividerId = context.getResources().getIdentifier("titleDivider", "id", "android");
		View divider = dialog.findViewById(dividerId);
		// The lookup works only after show(); if no such view exists, nothing changes.
		if (divider != null) {
			divider.setBackgroundColor(context.getResources().getColor(R.color.dialog_title_line));
		}
	}
}
