/*
 * Builds a two-button AlertDialog in a DialogFragment. Title, message and the negative button's
 * string resource id go into the arguments, while both listeners live only in the static fields
 * that onCreateDialog reads. newInstance must therefore run before the dialog is shown.
 */
package com.brilera.isp.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.brilera.isp.R;

/**
 * 选择对话框：确定执行 ok，另一个按钮执行 cancel
 */
public class ChooseDialog extends DialogFragment {
	/**
	 * 与 WornDialog 一样保存在静态变量里，每次 newInstance 都会覆盖
	 */
	private static DialogInterface.OnClickListener ok;
	private static DialogInterface.OnClickListener cancel;

	/**
	 * @param message 内容
	 * @param title 标题
	 * @param okListener 确定
	 * @param cancelListener 另一个按钮
	 * @param cancelText 另一个按钮的文字
	 */
	public static ChooseDialog newInstance(String message, String title,
			DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener, int cancelText) {
		ok = okListener;
		cancel = cancelListener;
		ChooseDialog frag = new ChooseDialog();
		Bundle args = new Bundle();
		args.putString("message", message);
		args.putString("title", title);
		// This is a string resource id, passed to setNegativeButton(int, ...), not literal text.
		args.putInt("cancel", cancelText);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String message = getArguments().getString("message");
		String title = getArguments().getString("title");
		int cancelText = getArguments().getInt("cancel");
		// A null listener still lets its button close the dialog.
		return new AlertDialog.Builder(getActivity())
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton(R.string.dialog_ok, ok)
		.setNegativeButton(cancelText, cancel)
		.create();
	}
}
