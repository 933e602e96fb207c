/*
 * Carries one queued transfer for UploadUtil's worker threads. Each constructor fixes requestType,
 * and execute runs the matching HTTP call against the application's file service, reporting
 * through the listener for that direction. After the switch, the messageId entry in
 * UploadUtil.workerIdList is removed, so the same id can be started again.
 */
package com.brilera.isp.util.upload;

import android.net.Uri;

import com.brilera.isp.ISPApplication;
import com.brilera.isp.util.concurrent.AbstractRunnableTask;

import java.io.InputStream;
import java.net.HttpURLConnection;

class UploaderRequestTask extends AbstractRunnableTask {
	
	public static final int DOWNLOAD = 1;
	public static final int UPLOAD   = 2;
	
	
	private String id;
	private int requestType;
	
	private DownloadListener downloadListener;
	private UploadListener uploadListener;
	
	private int responseCode; //中断时记为 STATUS_INTERRUPTED
	
	private ProgressListener progressListener;
	private static final String UPLOAD_LOCATION = "PostFile";
	
	private String path;
	private String from;
	private String to;
	int isgroup;
	private String messageId;
	private String filename;
	
	public UploaderRequestTask(String filePath, String messageId,String from,String to,
			int isgroup, UploadListener uploadListener) {
		
		String type = "";
		// Keeps the extension with its dot, so photo.jpg gives .jpg and an id of msg1.jpg; a path
		// with no dot gives the bare id, and a dot in a directory name also counts.
		if (filePath.contains(".")) {
			int i = filePath.lastIndexOf(".");
			type = filePath.substring(i);
		}
		
		this.id = messageId.concat(type); //消息id加上文件扩展名
		this.path = filePath;
		this.isgroup = isgroup;
		this.from = from;
		this.to = to;
		this.messageId = messageId;
		this.requestType = UPLOAD;
		this.uploadListener = uploadListener;
	}
	
	/**
	 * urlid is used as a full URL when filename is set, and otherwise as a name appended to the
	 * file service base.
	 */
	public UploaderRequestTask(String urlid,String messageId,String filename,
			DownloadListener downloadListener, ProgressListener progressListener) {
		
		this.downloadListener = downloadListener;
		this.id = urlid;
		this.messageId = messageId;
		this.filename = filename;
		this.requestType = DOWNLOAD;
		this.progressListener = progressListener;
	}
	
	// 下载和上传使用同一个文件服务地址
	@Override
	public void execute(){
	
		String fileUrl = ISPApplication.getInstance().getFileUrl();
		
		switch (requestType) {
		case DOWNLOAD:
			try {
				
				String fileDownloadUrl = id;
				if (filename == null) {
					fileDownloadUrl = fileUrl + id;
				}
				
				// The one-slot array lets requestDownloadFile return the content length alongside
				// the stream.
				int[] fileSize = new int[1];
				InputStream is = UploadUtil.requestDownloadFile(fileDownloadUrl, messageId, null, null, fileSize);
				if (is!=null) {
					
					long length = fileSize[0];
					Uri fileToUri;
					// Without a filename the download is saved as an image named by id; with one,
					// it goes to the file directory under that name.
					if (filename == null) {
						fileToUri = UploadUtil.saveInFile("image", is, progressListener, id, length);
					} else {
						fileToUri = UploadUtil.saveInFile("file", is, progressListener, filename, length);
					}
					// A null Uri means 98 percent or less was computed, and this is surfaced as a
					// timeout.
					if (fileToUri!=null) {
						downloadListener.onDownloadComplete(messageId);
					} else {
						downloadListener.onDownloadTimeout();
					}
				} 
			} catch (Exception e) {
				// Any exception, including unmounted storage or a file name that escapes the
				// directory, reports onFail(0).
				downloadListener.onFail(0);
				e.printStackTrace();
			}
	
			break;
			
		case UPLOAD:
			
			try {
				String putFilePath = fileUrl + UPLOAD_LOCATION;
				
				// id, not messageId, is passed, so the HttpClient is keyed by the
				// extension-suffixed id.
				int status = UploadUtil.requestUploadFile(putFilePath, path, from, to, isgroup, id);
				
				// Any non-200 status, including -1 after a user stop, is reported as onFail(0).
				if (status == HttpURLConnection.HTTP_OK) {
					uploadListener.onUploadComplete(id);
				}else{
					uploadListener.onFail(0);
				}
				
			} catch (Exception e) {
				// A thrown exception, such as the TimeoutException from requestUploadFile, is
				// reported as a sending timeout.
				uploadListener.onSendingTimeout();
				e.printStackTrace();
			}
			
		
			break;

		default:
			break;
		}
        // Clearing the registration lets startUpload or startDownload accept this messageId again.
        UploadUtil.workerIdList.remove(messageId);
		
	}
	
    @Override
    public void interrupt() {
        super.interrupt();
        responseCode = UploadUtil.STATUS_INTERRUPTED;
    }
}
