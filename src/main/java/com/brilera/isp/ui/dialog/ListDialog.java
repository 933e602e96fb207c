package com.brilera.isp.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 *列表选择对话框
 */
public class ListDialog extends DialogFragment {
	/**
	 * 点击某一项时回调，which 为该项的下标
	 */
	private DialogInterface.OnClickListener listener;

	/**
	 * @param items 列表项
	 * @param title 标题
	 * @param listener 监听器
	 */
	public static ListDialog newInstance(String[] items, String title,
			DialogInterface.OnClickListener listener) {
		ListDialog frag = new ListDialog();
		Bundle args = new Bundle();
		args.putStringArray("items", items);
		args.putString("title", title);
		frag.setArguments(args);
		// The listener is kept only in this field and not in the arguments, so it is lost when the
		// fragment is recreated.
		frag.listener = listener;
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (listener == null) {
			// On recreation the target fragment is tried before the activity.
			if (getTargetFragment() instanceof DialogInterface.OnClickListener) {
				listener = (DialogInterface.OnClickListener) getTargetFragment();
			} else if (getActivity() instanceof DialogInterface.OnClickListener) {
				listener = (DialogInterface.OnClickListener) getActivity();
			}
		}
		// A dialog recreated without a listener could not report the choice, so it is closed
		// and the user opens it again.
		if (listener == null) {
			// This is turned off before dismissing, so no dialog is built for a fragment that is
			// being closed.
			setShowsDialog(false);
			dismissAllowingStateLoss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String[] items = getArguments().getStringArray("items");
		String title = getArguments().getString("title");
		return new AlertDialog.Builder(getActivity())
		.setTitle(title)
		.setItems(items, listener)
		.create();
	}
}
