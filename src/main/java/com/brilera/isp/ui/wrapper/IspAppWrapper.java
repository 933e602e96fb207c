/*
 * Looks up a row's name, icon and count views once in the constructor so rebinding reuses them;
 * the public fields carry app data callers assign directly.
 */
package com.brilera.isp.ui.wrapper;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilera.isp.R;

public class IspAppWrapper {
	public final TextView countView;
	public final ImageView iconView;
	public final TextView nameView;
	public int apptype;
	public String name;
	public String appid;
	public String appmark;
	public String appsign;
	public String showtype;
	public String ssourl;

	public IspAppWrapper(View row) {
		nameView = (TextView) row.findViewById(R.id.item_text);
		iconView = (ImageView) row.findViewById(R.id.item_image);
		// Any of the three ids missing from the row layout leaves that field null.
		countView = (TextView) row.findViewById(R.id.tabitems_count);
	}

	public TextView getNameView() {
		return nameView;
	}

	public ImageView getIconView() {
		return iconView;
	}

	public TextView getCountView() {
		return countView;
	}
}
