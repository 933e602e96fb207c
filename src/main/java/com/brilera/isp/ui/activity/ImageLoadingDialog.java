/*
 * A dialog in the myDialog style whose only content is an indeterminate ProgressBar built in code.
 */
package com.brilera.isp.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.brilera.isp.R;

/**
 * 大图加载中显示的转圈对话框
 */
public class ImageLoadingDialog extends Dialog {

	public ImageLoadingDialog(Context context) {
		super(context, R.style.myDialog);
		setContentView(new ProgressBar(context));
	}
}
