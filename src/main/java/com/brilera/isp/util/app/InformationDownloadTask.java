/*
 * Downloads each URL of one message in list order through InfomationDownloadUtil and saves every
 * stream to a file named from the message id and the URL's position. It tells the listener of
 * completion, timeout or failure, then removes the message id from workerIdList; the interrupt
 * flag is never checked during the loop.
 */
package com.brilera.isp.util.app;

import android.net.Uri;

import com.brilera.isp.util.concurrent.AbstractRunnableTask;
import com.brilera.isp.util.upload.DownloadListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

class InformationDownloadTask extends AbstractRunnableTask {
	
	private DownloadListener downloadListener;
	private ArrayList<String> urls;
	private String messageid;
	private String datetime;
	
	public InformationDownloadTask(ArrayList<String> urls,String messageid,String datatime,DownloadListener l){
		this.downloadListener = l;
		this.urls = urls;
		this.messageid = messageid;
		this.datetime = datatime;
	}
	
	@Override
	public void execute() {
		try {
			// requestDownloadFile receives this one-slot array and saveInFile reads its length
			// from size[0].
			int[] size = new int[1];
			Iterator<String> it = urls.iterator();
			int index = 0;
			Uri uri = null;
			while(it.hasNext()){
				String aUrl = it.next();
				// For message id "m7" the files are m70.nmb, m71.nmb and so on.
				String fileName = messageid+(index++)+".nmb";
				InputStream result = InfomationDownloadUtil.requestDownloadFile(aUrl, size);
				if(result!=null){
					uri = InfomationDownloadUtil.saveInFile(datetime ,result, fileName, size[0]);
					// A failed save stops the loop, leaving uri null, so the result is reported as
					// a timeout.
					if (uri == null) {
						break;
					}
				}else{
					throw new IOException();
				}
			}
			// An empty URL list also leaves uri null and so is reported as a timeout.
			if (uri!=null) {
				downloadListener.onDownloadComplete(messageid);
			}else{
				downloadListener.onDownloadTimeout();
			}
		} catch (Exception e) {
			downloadListener.onFail(0);
			e.printStackTrace();
		}
		InfomationDownloadUtil.workerIdList.remove(messageid);
	}

	@Override
	public void interrupt(){
		super.interrupt();
	}
}
