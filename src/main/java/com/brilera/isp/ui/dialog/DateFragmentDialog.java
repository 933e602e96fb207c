package com.brilera.isp.ui.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;

/**
 *日期选择对话框，从今天开始，不能选今天以后的日期
 */
public class DateFragmentDialog extends DialogFragment {
	/**
	 * 点击确定后回调选中的日期
	 */
	private DatePickerDialog.OnDateSetListener listener;

	public static DateFragmentDialog newInstance(
			DatePickerDialog.OnDateSetListener listener) {
		DateFragmentDialog frag = new DateFragmentDialog();
		frag.listener = listener;
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar c = Calendar.getInstance();
		DatePickerDialog dialog = new DatePickerDialog(getActivity(), listener,
				c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		dialog.getDatePicker().setMaxDate(c.getTimeInMillis());
		return dialog;
	}
}
