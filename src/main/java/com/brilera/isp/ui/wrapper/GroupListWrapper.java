/*
 * Finds the name text view once per row and carries the group fields that callers fill in
 * directly.
 */
package com.brilera.isp.ui.wrapper;

import android.view.View;
import android.widget.TextView;

import com.brilera.isp.R;

public class GroupListWrapper {

	public final TextView nameview;
	public int groupId;
	public String name;
	public String grid;
	public String schoolid;

	public GroupListWrapper(View row) {
		nameview = (TextView) row.findViewById(R.id.from);
	}
}
