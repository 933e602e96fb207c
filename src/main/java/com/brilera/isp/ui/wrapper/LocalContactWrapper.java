/*
 * Keeps a local contact row view and resolves its header, header text and name views lazily,
 * caching each; it also holds a contact id set through setContectId.
 */
package com.brilera.isp.ui.wrapper;

import android.view.View;
import android.widget.TextView;

import com.brilera.isp.R;

public class LocalContactWrapper {

	private final View base;
	private View header;
	private TextView headerText;
	private TextView name;
	private long contactId;

	public LocalContactWrapper(View base) {
		super();
		this.base = base;
	}

	public TextView getHeaderText() {
		if (headerText == null) {
			headerText = (TextView) base.findViewById(R.id.header_text);
		}
		return headerText;
	}

	public TextView getName() {
		if (name == null) {
			// The name is read from the view with id from, not a name id.
			name = (TextView) base.findViewById(R.id.from);
		}
		return name;
	}

	public long getContactId() {
		return contactId;
	}

	public void setContectId(long contactId) {
		this.contactId = contactId;
	}

	public View getHeader() {
		if (header == null) {
			header = base.findViewById(R.id.header);
		}
		return header;
	}
}
