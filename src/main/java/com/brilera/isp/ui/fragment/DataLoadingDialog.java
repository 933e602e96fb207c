/*
 * Shows a loading dialog with no title that the user cannot cancel, showing the text passed to the
 * constructor, or the layout's default text when that is null or empty.
 */
package com.brilera.isp.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.brilera.isp.R;

public class DataLoadingDialog extends DialogFragment {
	private String mLoadingString;

	public DataLoadingDialog() {
	}

	/**
	 * The text is kept in a field, not in arguments, so a dialog rebuilt by the framework through
	 * the no-arg constructor shows the default text.
	 */
	@SuppressLint("ValidFragment")
	public DataLoadingDialog(String loadString) {
		this.mLoadingString = loadString;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Back presses and outside touches cannot dismiss it, so the caller must dismiss it.
		getDialog().setCancelable(false);
		getDialog().setCanceledOnTouchOutside(false);
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.loading_dialog, null);
		TextView loadingText = (TextView) view.findViewById(R.id.loadingTips);
		if (!TextUtils.isEmpty(mLoadingString)) {
			loadingText.setText(mLoadingString);
		}
		return view;
	}

}
