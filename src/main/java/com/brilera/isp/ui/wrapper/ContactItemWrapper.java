/*
 * Holds one contact row view and finds its child views by id only when first asked for, keeping
 * each result so later calls skip the search; it also carries the contact id and an isp id that
 * callers set and read back.
 */
package com.brilera.isp.ui.wrapper;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilera.isp.R;

public class ContactItemWrapper {

	/**
	 * Root of the row; every lazy lookup searches beneath it, so it is fixed at construction.
	 */
	private final View base;
	private View header;
	private TextView headerText;
	private ImageView contactBadge;
	private TextView name;
	private TextView description;
	private Button callButton;
	private View callView;
	private long contactId;
	private String ispid;

	public String getIspId() {
		return ispid;
	}

	public void setIspId(String ispId) {
		ispid = ispId;
	}

	public ContactItemWrapper(View base) {
		super();
		this.base = base;
	}

	public Button getCallButton() {
		// A null field means not yet found; if the layout lacks this id, findViewById returns null
		// again and the search repeats on each call.
		if (callButton == null) {
			callButton = (Button) base.findViewById(R.id.call_button);
		}
		return callButton;
	}

	public View getCallView() {
		if (callView == null) {
			callView = base.findViewById(R.id.call_view);
		}
		return callView;
	}

	public ImageView getContactBadge() {
		if (contactBadge == null) {
			contactBadge = (ImageView) base.findViewById(R.id.icon);
		}
		return contactBadge;
	}

	public long getContactId() {
		return contactId;
	}

	public View getHeader() {
		if (header == null) {
			header = base.findViewById(R.id.header);
		}
		return header;
	}

	public TextView getHeaderText() {
		if (headerText == null) {
			headerText = (TextView) base.findViewById(R.id.header_text);
		}
		return headerText;
	}

	public TextView getName() {
		if (name == null) {
			name = (TextView) base.findViewById(R.id.name);
		}
		return name;
	}

	public TextView getDescription() {
		if (description == null) {
			description = (TextView) base.findViewById(R.id.description);
		}
		return description;
	}

	public void setContactId(long contactId) {
		this.contactId = contactId;
	}
}
