/*
 * Shows a fixed notice that cannot be cancelled. Its only button closes it and starts the
 * application's ExitAsynTask with the current activity.
 */
package com.brilera.isp.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.brilera.isp.ISPApplication;
import com.brilera.isp.R;

/**
 * 被强制下线后弹出：确定后退出当前登录，回到启动页重新登录
 */
public class ReloginDialog extends DialogFragment {

	public static ReloginDialog newInstance() {
		ReloginDialog frag = new ReloginDialog();
		// Blocks the back key and outside touches, leaving OK as the only way to close the dialog.
		frag.setCancelable(false);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
		.setTitle(R.string.actdialog_title)
		.setMessage(R.string.forceoffline)
		.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// The dialog is dismissed first. ExitAsynTask is an inner class of the
				// application, hence the instance-qualified new below.
				dialog.dismiss();
				// 强制下线时 ExitAsynTask 不结束进程，只重新打开启动页
				ISPApplication.getInstance().new ExitAsynTask(getActivity()).execute();
			}
		})
		.create();
	}
}
