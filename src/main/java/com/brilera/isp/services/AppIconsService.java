/*
 * Downloads app icons in the background and records each outcome in the Apps content provider. A
 * bound client passes a list to IconsBinder.downloadicons, which cancels any running
 * IconsDownloadTask and starts a new one. Binding and unbinding also cancel it, so at most one
 * task is held at a time. The task hands each app's two logo URLs to AppDownloadUtil and marks the
 * row's status through a listener.
 */
package com.brilera.isp.services;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;

import com.brilera.isp.controller.dao.AppInfo;
import com.brilera.isp.database.IspDatabaseProvider;
import com.brilera.isp.util.app.AppDownloadUtil;
import com.brilera.isp.util.upload.DownloadListener;

import java.util.ArrayList;
import java.util.Iterator;

public class AppIconsService extends Service {
	private static final String TAG = AppIconsService.class.getSimpleName();

	private IconsBinder binder = new IconsBinder();

	private IconsDownloadTask task;

	@Override
	public IBinder onBind(Intent intent) {
		if (task != null) {
			task.cancel(true);
			task = null;
		}
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		if (task != null) {
			task.cancel(true);
			task = null;
		}
		return super.onUnbind(intent);
	}

	public class IconsBinder extends Binder {

		public void downloadicons(ArrayList<AppInfo> infos) {
			if (task != null) {
				task.cancel(true);
				task = null;
			}
			task = new IconsDownloadTask(infos);
			task.execute();
		}
	}

	class IconsDownloadTask extends AsyncTask<Void, Void, Void> {
		private ArrayList<AppInfo> infos;

		IconsDownloadTask(ArrayList<AppInfo> infos) {
			this.infos = infos;
		}

		@Override
		protected Void doInBackground(Void... params) {
			Iterator<AppInfo> iterator = infos.iterator();
			while (iterator.hasNext()) {
				final AppInfo info = iterator.next();
				// Both logos go in one request, saved under the appid as the file name.
				String[] url = { info.getLogo(), info.getLogow() };
				final String appid = info.getAppid();
				String filename = appid;
				final DownloadListener localDownloadListener = new DownloadListener() {
					@Override
					public void onFail(int StatusCode) {
						// Status 2 marks failure for the row whose appid matched this entry.
						ContentValues localContentValues = new ContentValues();
						localContentValues.put("status", 2);
						getContentResolver().update(IspDatabaseProvider.Apps.CONTENT_URI,
								localContentValues, "appid=?",
								new String[] { appid });
					}

					@Override
					public void onDownloadComplete(String paramString) {

						// Status 1 is written for the id the util reports back, not the captured
						// appid.
						ContentValues localContentValues = new ContentValues();
						localContentValues.put("status", 1);
						getContentResolver().update(IspDatabaseProvider.Apps.CONTENT_URI,
								localContentValues, "appid=?",
								new String[] { paramString });
					}

					// A timeout leaves the row's status as it was.
					@Override
					public void onDownloadTimeout() {
						// ignore timeout;
					}
				};
				AppDownloadUtil.startDownload(url, appid, filename,
						localDownloadListener);
			}
			return null;
		}
	}
}
