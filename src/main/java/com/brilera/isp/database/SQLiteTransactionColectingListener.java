package com.brilera.isp.database;

import android.content.ContentResolver;
import android.content.Context;
import android.database.sqlite.SQLiteTransactionListener;
import android.net.Uri;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Collects the URIs changed inside a transaction and notifies them once it commits.
 */
public class SQLiteTransactionColectingListener implements
		SQLiteTransactionListener {
	/**
	 * A set, so one URI added twice is notified only once.
	 */
	private Set<Uri> uris = new HashSet<Uri>(10);
	private final ContentResolver cr;

	public SQLiteTransactionColectingListener(Context context) {
		super();
		cr = context.getContentResolver();
	}

	public void addUri(Uri paramUri) {
		this.uris.add(paramUri);
	}

	public void onBegin() {

	}

	public void onCommit() {
		Iterator<Uri> localIterator = this.uris.iterator();
		while (true) {
			if (!localIterator.hasNext()) {
				return;
			}
			this.cr.notifyChange(localIterator.next(), null);
		}
	}

	public void onRollback() {
	}
}
