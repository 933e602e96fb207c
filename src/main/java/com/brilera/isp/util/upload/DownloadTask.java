/*
 * Wraps a download in an AsyncTask. executeDownload packs its arguments into a four-slot array in
 * url, listener, messageId, filename order, and doInBackground unpacks them by position for
 * UploadUtil.startDownload. Progress percentages are passed straight to the stored
 * DownLoadProgressListener.
 */
package com.brilera.isp.util.upload;

import android.os.AsyncTask;

import com.brilera.isp.messages.ISPMessageManager;

public class DownloadTask extends AsyncTask<Object, Integer, Object>{

	private static final String TAG = "DownloadTask";
	private ISPMessageManager.DownLoadProgressListener downLoadProgressListener;

	@Override
    protected Object doInBackground(Object[] args) { //url, DownloadListener, messageId, filename
	    String url = (String)args[0];
	    String messageid = (String)args[2];
	    String filename =  (String)args[3];
	    DownloadListener downloadListener = (DownloadListener) args[1];
	    // Calls onProgressUpdate directly rather than through publishProgress, so the listener
	    // runs on whichever thread reports progress.
	    ProgressListener ppl = new ProgressListener() {
        	public void transferred(int percent) {
        		Integer[] percentIntArr = new Integer[1];
        		percentIntArr[0] = Integer.valueOf( percent );
	        	onProgressUpdate(percentIntArr);
        	}
        };
	    UploadUtil.startDownload(url, messageid, filename, downloadListener, ppl);
	    return null;
	}
    

	/**
	 * The listener is stored before execute so that onProgressUpdate can see it, and the slot
	 * order here must match the casts in doInBackground.
	 */
	public void executeDownload(ISPMessageManager.DownLoadProgressListener p, String Url, String messageId, String filename, DownloadListener downloadListener) {
		downLoadProgressListener = p;
        Object[] o = new Object[4]; //url, DownloadListener, messageId, filename
        o[0] = Url;
        o[1] = downloadListener;
        o[2] = messageId;
        o[3] = filename;
        super.execute( o );
    }
	
	
	@Override
    protected void onPreExecute() {
        super.onPreExecute();
    }


	@Override
	protected void onProgressUpdate(Integer[] values) {
		// A null listener is allowed, in which case progress is dropped.
		if (downLoadProgressListener != null) {
			downLoadProgressListener.transferred(values[0]);
		}
		super.onProgressUpdate(values);
	}


	

}
