/*
 * Shows an alert dialog with one OK button, whose title and message are carried in the fragment
 * arguments. The button listener sits in a static field that every newInstance call overwrites,
 * and onCreateDialog reads it when the dialog is built. So a dialog created after a later
 * newInstance call uses that later listener.
 */
package com.brilera.isp.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.brilera.isp.R;

/**
 *弹出对话框
 */
public class WornDialog extends DialogFragment {
	/**
	 * Shared by all instances rather than stored per fragment.
	 */
	private static DialogInterface.OnClickListener ok;
	
	/**
	 * 点击确定关闭对话框
	 */
	public static WornDialog newInstance(String message){
		 // With no listener given, OK just dismisses the dialog.
		 ok = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			};
			
		WornDialog frag = new WornDialog();
		Bundle args = new Bundle();
		args.putString("message", message);
		// Default title resource used by the first two factory methods.
		args.putInt("title", R.string.actdialog_title);
		frag.setArguments(args);
		return frag;
	}
	
	/**
	 * 点击确定执行某方法
	 * @param okListener 监听器
	 */
	public static WornDialog newInstance(String message, 
			DialogInterface.OnClickListener okListener) {
		ok = okListener;
		WornDialog frag = new WornDialog();
		Bundle args = new Bundle();
		args.putString("message", message);
		args.putInt("title", R.string.actdialog_title);
		
		frag.setArguments(args);
		return frag;
	}
	
	/**
	 * 点击确定执行某方法
	 * @param title 标题
	 * @param okListener 监听器
	 */
	public static WornDialog newInstance(String message, int title,
			DialogInterface.OnClickListener okListener) {
		ok = okListener;
		WornDialog frag = new WornDialog();
		Bundle args = new Bundle();
		args.putString("message", message);
		args.putInt("title", title);
		frag.setArguments(args);
		return frag;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String message = getArguments().getString("message");
		// The title is a string resource id, passed to setTitle(int).
		int title = getArguments().getInt("title");
		return new AlertDialog.Builder(getActivity())
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton(R.string.dialog_ok, ok)
		.create();
	}
}
