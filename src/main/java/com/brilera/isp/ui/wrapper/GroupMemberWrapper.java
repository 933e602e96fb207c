/*
 * Holds the avatar and name views found once in a list row, plus the contact id and ispid stored
 * for that row through the setters.
 */
package com.brilera.isp.ui.wrapper;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilera.isp.R;

/**
 * 成员/联系人列表行：头像和名字，并记下该行联系人的 id 与 ispid
 */
public class GroupMemberWrapper {

	public final ImageView avatar;
	public final TextView from;
	private long contactId;
	private String ispid;

	public GroupMemberWrapper(View row) {
		// Looks up the views once per row, so binding data does not search the row again.
		avatar = (ImageView) row.findViewById(R.id.avatar);
		from = (TextView) row.findViewById(R.id.from);
	}

	public long getContactId() {
		return contactId;
	}

	public void setContactId(long contactId) {
		this.contactId = contactId;
	}

	public String getIspid() {
		return ispid;
	}

	public void setIspid(String ispid) {
		this.ispid = ispid;
	}
}
