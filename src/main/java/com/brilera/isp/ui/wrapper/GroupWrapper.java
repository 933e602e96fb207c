/*
 * Finds a row's member-number text view once and carries group fields callers set directly; child
 * count starts at zero.
 */
package com.brilera.isp.ui.wrapper;

import android.view.View;
import android.widget.TextView;

import com.brilera.isp.R;

public class GroupWrapper {

	public int groupId;
	public String name;
	public String grid;
	public final TextView num;
	public int childcount;
	public String schoolid;

	public GroupWrapper(View row) {
		childcount = 0;
		num = (TextView) row.findViewById(R.id.membernum);
	}
}
