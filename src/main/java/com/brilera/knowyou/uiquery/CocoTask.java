/*
 * Base for one background job: subclasses implement backgroundWork and override whichever
 * callbacks they need. execute wraps each run in a new AsyncTask Runner, so one task object can be
 * run again, optionally behind a progress dialog.
 */
package com.brilera.knowyou.uiquery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 * 异步任务<br>
 * backgroundWork在后台线程执行，结果交给callback，异常交给failcallback，最后end<br>
 * 同一个任务可以多次交给CocoQuery.task执行
 * 
 * @param <T>
 */
public abstract class CocoTask<T> implements CocoQueryCallBack<T> {

	/**
	 * 0 means no progress dialog.
	 */
	private int dialogResId;

	/**
	 * 执行时显示进度框
	 * 
	 * @param resId
	 *            进度框文字
	 * @return
	 */
	public CocoTask<T> dialog(int resId) {
		this.dialogResId = resId;
		return this;
	}

	/**
	 * 后台工作
	 * 
	 * @return
	 * @throws Exception
	 */
	public abstract T backgroundWork() throws Exception;

	@Override
	public void callback(T t) {
	}

	@Override
	public void failcallback(T t, Exception e) {
		e.printStackTrace();
	}

	@Override
	public void progressUpdate(String... str) {
	}

	@Override
	public void end() {
	}

	void execute(Context context) {
		ProgressDialog dialog = null;
		// A progress dialog needs an Activity context; with any other context the task runs
		// without one.
		if (dialogResId != 0 && context instanceof Activity) {
			dialog = new ProgressDialog(context);
			dialog.setMessage(context.getString(dialogResId));
		}
		new Runner(dialog).execute();
	}

	private class Runner extends AsyncTask<Void, Void, T> {

		private ProgressDialog dialog;
		/**
		 * Set on the worker thread and read in onPostExecute to choose between callback and
		 * failcallback; failcallback then receives a null result.
		 */
		private Exception error;

		Runner(ProgressDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		protected void onPreExecute() {
			if (dialog != null) {
				dialog.show();
			}
		}

		@Override
		protected T doInBackground(Void... params) {
			try {
				return backgroundWork();
			} catch (Exception e) {
				error = e;
				return null;
			}
		}

		@Override
		protected void onPostExecute(T result) {
			if (dialog != null) {
				dialog.dismiss();
			}
			if (error == null) {
				callback(result);
			} else {
				failcallback(result, error);
			}
			// end runs after either outcome, once the dialog is dismissed.
			end();
		}
	}

}
