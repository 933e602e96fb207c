/*
 * Downloads one app's URLs in turn into files named after the given filename and reports the
 * outcome to the DownloadListener. It is queued by AppDownloadUtil.startDownload, and at the end
 * it removes its appid from AppDownloadUtil.workerIdList so that app can be queued again.
 */
package com.brilera.isp.util.app;

import android.net.Uri;

import com.brilera.isp.util.concurrent.AbstractRunnableTask;
import com.brilera.isp.util.upload.DownloadListener;

import java.io.IOException;
import java.io.InputStream;

class AppDownloadTask extends AbstractRunnableTask {
	private DownloadListener downloadListener;
	private String[] urls;
	private String appid;
	private String filename;

	public AppDownloadTask(String[] urls,String appid,String filename, DownloadListener downloadListener) {
		this.downloadListener = downloadListener;
		this.urls = urls;
		this.appid = appid;
		this.filename = filename;
	}

	@Override
	public void execute() {
		try {
			int[] size = new int[1];
			InputStream input = null;
			Uri newFileUri = null;
			String iconname = filename;
			iconname += ".hkt";
			long num = 0;
			// The first URL is saved as filename.hkt and every later one as filename_p.hkt; e.g.
			// filename "a" with three URLs writes a.hkt, then a_p.hkt twice, the third overwriting
			// the second.
			for(String urlstr : urls){
				input = AppDownloadUtil.requestDownloadFile(urlstr, appid, null,null, size);
				if(input == null){
					// A redirect answer makes requestDownloadFile return null; throwing here sends
					// it down the catch path to onFail(0).
					throw new IOException();
				}
				num = size[0];
				newFileUri = AppDownloadUtil.saveInFile("icon", input, iconname, num);
				if(newFileUri == null)break;
				iconname = filename + "_p.hkt";
			}

			if (newFileUri != null) {
				downloadListener.onDownloadComplete(appid);
			} else {
				// Reached when urls is empty, since the loop then never sets newFileUri.
				downloadListener.onDownloadTimeout();
			}
		} catch (Exception e) {
			downloadListener.onFail(0);
			e.printStackTrace();
		}

		AppDownloadUtil.workerIdList.remove(appid);
	}

	@Override
	public void interrupt() {
		super.interrupt();
	}

}
