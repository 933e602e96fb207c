/*
 * Hands an upload off through an AsyncTask. executeUpload boxes six arguments into an array, and
 * doInBackground casts them back by position and passes them to UploadUtil.startUpload, which only
 * queues the work.
 */
package com.brilera.isp.util.upload;

import android.os.AsyncTask;

public class UploadTask extends AsyncTask<Object, Integer, Object>{

	private static final String TAG = "UploadTask";

	@Override
    protected Object doInBackground(Object[] args) {
	    String path = (String)args[0];
	    String messageid = (String)args[1];
	    String from = (String)args[2];
	    String to = (String)args[3];
	    int isgroup = (Integer)args[4];
	    UploadListener uploadListener = (UploadListener)args[5];
	    UploadUtil.startUpload(path, messageid, from, to, isgroup, uploadListener);
	    return null;
	}
    

	/**
	 * Slot order (path, messageid, from, to, isgroup, listener) must match the casts in
	 * doInBackground, and isgroup is autoboxed here and unboxed there.
	 */
	public void executeUpload(String path, String messageid,
			String from, String to, int isgroup, UploadListener uploadListener) {
        Object[] o = new Object[6];
        o[0] = path;
        o[1] = messageid;
        o[2] = from;
        o[3] = to;
        o[4] = isgroup;
        o[5] = uploadListener;
        super.execute( o );
    }

	
	@Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
    }

	
	@Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

}
