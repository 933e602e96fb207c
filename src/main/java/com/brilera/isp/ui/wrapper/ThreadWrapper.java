/*
 * Finds a thread row's subject, date, sender, count, delete and avatar views once in the
 * constructor and keeps per-row state for the thread.
 */
package com.brilera.isp.ui.wrapper;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilera.isp.R;

public class ThreadWrapper {
	public final TextView subject;
	public final TextView date;
	public final TextView from;
	public final TextView count;
	public final ImageButton delete;
	public final ImageView avatar;
	/**
	 * Public and also exposed through getThreadId and setThreadId, so either route changes the
	 * same value.
	 */
	public int threadId;
	/**
	 * Starts at zero; readStatus starts false and viewtype zero by Java field defaults until their
	 * setters run.
	 */
	public int readcount = 0;
	private boolean readStatus;
	private int viewtype;

	public ThreadWrapper(View row) {
		subject = (TextView) row.findViewById(R.id.subject);
		date = (TextView) row.findViewById(R.id.date);
		from = (TextView) row.findViewById(R.id.from);
		count = (TextView) row.findViewById(R.id.historyitems_count);
		delete = (ImageButton) row.findViewById(R.id.check);
		avatar = (ImageView) row.findViewById(R.id.avatar);
	}

	public int getViewtype() {
		return viewtype;
	}

	public void setViewtype(int viewtype) {
		this.viewtype = viewtype;
	}

	public boolean getReadStatus() {
		return readStatus;
	}

	public int getThreadId() {
		return threadId;
	}

	public void setReadStatus(boolean readStatus) {
		this.readStatus = readStatus;
	}

	public void setThreadId(int threadId) {
		this.threadId = threadId;
	}

}
