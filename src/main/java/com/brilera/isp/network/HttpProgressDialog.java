package com.brilera.isp.network;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A progress dialog that runs a blocking network job: once shown, runload runs on a thread of
 * its own, and the subclass dismisses the dialog when the job is done.
 */
public abstract class HttpProgressDialog extends ProgressDialog {

	public HttpProgressDialog(Context context) {
		super(context);
		setIndeterminate(true);
		// Back and outside taps cannot close it, so only the job's dismiss does.
		setCancelable(false);
	}

	@Override
	public void onStart() {
		super.onStart();
		// A new thread starts each time onStart runs, so showing the dialog again runs the job
		// again.
		new Thread(new Runnable() {

			@Override
			public void run() {
				runload();
			}
		}).start();
	}

	/**
	 * The job, run off the UI thread; it must call dismiss when done.
	 */
	protected abstract void runload();
}
