/*
 * Spinner adapter specialised for KeyValue entries, adding only a context constructor.
 */
package com.brilera.isp.ui.widget.spinner;

import android.content.Context;

import com.brilera.isp.entity.KeyValue;

public class CustomSpinnerAdapter extends AbstractSpinnerAdapter<KeyValue> {

	public CustomSpinnerAdapter(Context context) {
		super(context);
	}

}
