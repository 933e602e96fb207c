/*
 * Moves files between the device and the file service over HTTP. startUpload and startDownload
 * register the caller's listener in workerIdList under a key, ignore a key already present, and
 * queue an UploaderRequestTask on one of two WorkerThreads; that task calls back into
 * requestUploadFile, or into requestDownloadFile and saveInFile. While an upload runs, its
 * HttpClient and a one-element stop flag sit in static maps under the id, so cancelUploadMessage
 * or stopUpload can shut the connection down and mark the resulting exception as a user stop.
 * These maps are plain HashMaps reached from several threads.
 */
package com.brilera.isp.util.upload;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.brilera.isp.ISPApplication;
import com.brilera.isp.ui.activity.RegIdcardActivity;
import com.brilera.isp.util.Constants;
import com.brilera.isp.util.Logger;
import com.brilera.isp.util.concurrent.AbstractRunnableTask;
import com.brilera.isp.util.concurrent.WorkerThread;
import com.brilera.isp.util.picture.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 
 * 下载工具
 * TODO 下载出错本次下载就前功尽弃了，不支持断点续传 
 * 
 */
public class UploadUtil {
	/**
	 * Status codes for FailListener.onFail; cancelUploadMessage reports STATUS_CANCELED.
	 */
	public static final int STATUS_OK = 1;
	public static final int STATUS_ERROR = 2;
	public static final int STATUS_INTERRUPTED = 3;
	public static final int STATUS_CANCELED = 4;
	

	public static final int SENDING_TIME_OUT = 0;
	/**
	 * Connect timeout for downloads, in milliseconds (60 × 1000 = 60000).
	 */
	public static final int CONNECTION_TIME_OUT = 60 * 1000; //60秒

	public static final String TAG = "UploadUtil";

	/**
	 * Uploads, including ID-card uploads, are queued on uploadWorker and downloads on
	 * downloadWorker.
	 */
	private static WorkerThread uploadWorker = new WorkerThread();
	private static WorkerThread downloadWorker = new WorkerThread();
	/**
	 * Listener per active transfer key; its presence blocks a second start with the same key, and
	 * UploaderRequestTask removes the entry when it finishes.
	 */
	static HashMap<String, FailListener > workerIdList = new HashMap<String, FailListener>();

	private static HashMap<String, HttpClient > clients = new HashMap<String, HttpClient>();
	/**
	 * One-element arrays let the upload code and a canceller share a mutable flag; true means the
	 * stop was requested.
	 */
	private static HashMap<String, boolean[] > timeouts = new HashMap<String, boolean[]>();
	
	private static final int BUFFER_SIZE	= 1024;
	
	/**
	 * Sets the flag before shutting the client down, so the failing execute is treated as a user
	 * stop, then removes the registered listener and tells it STATUS_CANCELED; returns whether a
	 * listener was found.
	 */
	public static boolean cancelUploadMessage(long id){

		String key = String.valueOf(id);
		HttpClient httpClient = clients.remove(key );
		boolean[] timeOut = timeouts.remove(key);
		if (httpClient != null) {
			if (timeOut != null && timeOut.length > 0) {
				timeOut[0] = true;
			}
			httpClient.getConnectionManager().shutdown();
		}
		String toKey = String.valueOf(id);
		timeouts.remove(toKey);
		key = String.valueOf(id);
		FailListener downloadListener = workerIdList.remove(key );
		if(downloadListener != null){
			downloadListener.onFail(STATUS_CANCELED);
			return true;
		}
		return false;
	}
	
	private static ContentResolver getCR(){
		return ISPApplication.getInstance().getContentResolver();
	}
	
	/**
	 * Maps image, video, sound or file to its storage directory; any other type returns an empty
	 * string.
	 */
	private static String getDownloadDir(String type){
		String dir = "";
		if("image".equals(type)){
			dir = Constants.ISP_IMAGE_PATH;
		}
		if("video".equals(type)){
			dir = Constants.ISP_VIDEO_PATH;
		}
		if("sound".equals(type)){
			dir = Constants.ISP_AUDIO_PATH;
		}
		if("file".equals(type)){
			dir = Constants.ISP_FILE_PATH;
		}
		return dir;
	}
	
	private static int getFileSize(Uri uri) throws FileNotFoundException, IOException{
		InputStream imageStream = getCR().openInputStream(uri);
		int size = imageStream.available();
		imageStream.close();
		return size;
	}

	/**
	 * Registers the saved file's path in the MediaStore image table and returns the inserted row's
	 * Uri.
	 */
	public static Uri insertImage(Uri responseUri) {
		
		ContentValues values = new ContentValues();
		values.put("mime_type", "image/jpg");
		String filePathString = responseUri.getPath();
		values.put("_data", filePathString);
		return getCR().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}
	
	/**
	 * Streams is into dir/messageId while reporting progress, closes both streams, and returns the
	 * file Uri, or null when the last computed percent is 98 or less; external storage must be
	 * mounted.
	 */
	static Uri saveInFile(String type, InputStream is, ProgressListener ppl, String messageId, long totalSize) throws Exception{

		String sdStatus = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(sdStatus)) {
			throw new Exception("sdcard unmounted");
		}
		
		byte buf[] = new byte[BUFFER_SIZE];
		int len = 0;
		String dir = getDownloadDir(type);
		// The directory tree must exist before createNewFile below.
		new File(dir).mkdirs();
		
		File file = new File(dir, messageId);
		// Rejects names that resolve outside dir, for example a messageId of ../x.
		if (!isInsideDir(new File(dir, "."), file)) {
			throw new IOException("invalid file name: " + messageId);
		}
		file.createNewFile();
		Uri uri = Uri.fromFile(file);
		OutputStream os = getCR().openOutputStream(uri); 
		
		long len2 = 0;
		int percent = 0;
		while ((len = is.read(buf)) != -1) { 
			os.write(buf, 0, len);  
			
			// When ppl is null, percent is never updated and stays 0, so the method returns null.
			if (ppl!=null) {
				len2 += len;
				// For example, 512 of 2048 bytes gives 100 × 512 / 2048 = 25. A totalSize of -1
				// gives negative percents, and 0 gives Infinity, which casts to Integer.MAX_VALUE.
				percent = (int)((float)(100*len2)/totalSize);
				ppl.transferred(percent);
			} 
		}
		os.flush();
		os.close();
		is.close();
		
		// The image is indexed before the completeness check, so it is registered even when null
		// is returned.
		if ("image".equals(type)) {
			insertImage(uri);
		}
		// 未下载完整则视为失败
		if (percent <= 98) {
			// Truncation matters here: 2047 of 2048 bytes is 99.95, which becomes 99 and passes.
			uri = null;
		}
		return uri;
	}
	
	/**
	 * Compares canonical paths, so .. segments are resolved, and the trailing separator stops a
	 * sibling such as images2 from matching a base of images.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String basePath = dir.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}
	
	/**
	 * GETs fileUrl and returns the body stream, with Content-Length in tmpLen[0] (-1 when the
	 * server omits it); redirect statuses return null, and any other status throws.
	 */
	static InputStream requestDownloadFile(String fileUrl, String messageId, String filename, String type, int[] tmpLen) throws Exception{
		
		URL url = new URL(fileUrl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Read timeout of 300000 ms, that is five minutes, for each blocking read.
		conn.setReadTimeout(300000); //5分钟
		conn.setConnectTimeout(CONNECTION_TIME_OUT);
		setupConnection(conn);
		
		conn.connect();
									
		int status = conn.getResponseCode();
		InputStream is = null;
		switch (status) {
		case HttpURLConnection.HTTP_MOVED_PERM:
		case HttpURLConnection.HTTP_MOVED_TEMP:
		case HttpURLConnection.HTTP_SEE_OTHER:
		// A redirect yields a null stream, and UploaderRequestTask then saves nothing and calls no
		// listener.
		case 307:
			break;
		case HttpURLConnection.HTTP_OK:
		case HttpURLConnection.HTTP_NOT_AUTHORITATIVE:
			int len = conn.getContentLength();
			tmpLen[0] = len;
			is = conn.getInputStream();
			break;
		default:
			throw new IOException("wrong server repose:" + status);
		}
		return is;
	}
	
	/**
	 * Posts the file as multipart with sourceispid, destispid and desttype fields and returns the
	 * HTTP status, or -1 when execute failed after a stop. The client and flag are registered
	 * first so that stopUpload can interrupt execute.
	 */
	static int requestUploadFile(String fileOutUrl, String fileUri, String from, String to, int isgroup,final String messageId) throws Exception
	{
		HttpClient httpClient = new DefaultHttpClient();
		
		final boolean[] timeOutArr = new boolean[1];
		clients.put(messageId, httpClient);
		timeouts.put(messageId, timeOutArr);
		
		HttpPost httpPost = new HttpPost(fileOutUrl);
		MultipartEntity mpEntity = new MultipartEntity();
		
		StringBody fromBody = new StringBody( from );
		mpEntity.addPart("sourceispid" , fromBody);
		StringBody toBody = new StringBody( to );
		mpEntity.addPart("destispid" , toBody);
		StringBody groutBody = new StringBody( String.valueOf(isgroup) );
		mpEntity.addPart("desttype" , groutBody);
		
		InputStream fis =  getCR().openInputStream(Uri.fromFile(new File(fileUri)));
		// available() is taken as the file length for ImageUtils, which may return a resized copy;
		// in that case the original stream is closed, the copy is sent, and the copy is deleted
		// afterwards.
		long totalLength = fis.available();
		Uri compressUri = ImageUtils.getRightsizeimage(fileUri, totalLength);
		InputStream fis2 = fis;
		if (compressUri != null) {
			fis.close();
			fis2 = getCR().openInputStream(compressUri);
		}
		final InputStream berry = fis2;
		
        // The content length is re-read from available() each time it is asked for, and is -1 if
        // that throws.
        InputStreamBody fileBody = new InputStreamBody(berry, "file", messageId) {
        	
			@Override
			public long getContentLength() {
				long ln = -1;
				try {
					ln = berry.available();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return ln;
			}
		};
		mpEntity.addPart("file", fileBody);
		httpPost.setEntity(mpEntity);
		
		
		int ret = -1;
		try {
			HttpResponse resp = httpClient.execute(httpPost);
			ret = resp.getStatusLine().getStatusCode();
			Logger.logI(TAG, ""+ret);
		} catch (Exception e) {
			// A set flag means the exception came from a deliberate shutdown, so ret stays -1 and
			// the caller reports onFail(0); any other failure becomes a TimeoutException.
			if (timeOutArr[0]) { // 用户自身停止则不应报错
				
			} else {
				throw new TimeoutException("Connection timeout on upload file");
			}
		}finally{
			
			// Cleanup runs on every path: the map entries are cleared so later cancels find
			// nothing, and the temporary resized image is removed.
			fis2.close();
			clients.remove(messageId);
			timeouts.remove(messageId);
			
			if (compressUri != null) {
				ImageUtils.deleteTempImageFile(compressUri);
			}
			
			
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		
		return ret;
	}
	
	private static void setupConnection(HttpURLConnection conn)
	throws Exception
	{
		
		conn.setDoInput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod( "GET" );		
	}
	
    /**
     * Queues a download only if messageId has no registered listener; a repeat call is dropped
     * without notice.
     */
    public static void startDownload( String urlid,String messageId,String filename,DownloadListener downloadListener, ProgressListener pl)
    {
        
		if (!workerIdList.containsKey(messageId)) {
			workerIdList.put(messageId, downloadListener);
			    UploaderRequestTask up = new UploaderRequestTask(urlid, messageId, filename, downloadListener, pl);
			    downloadWorker.put(up);
		}
    }
    
    /**
     * Registers under the bare messageId, while the request task keys its HttpClient under
     * messageId plus the file extension.
     */
    public static void startUpload( String filePath, String messageId,String from,String to, int isgroup, UploadListener uploadListener)
    {
    	
		if (!workerIdList.containsKey(messageId)) {
			workerIdList.put(messageId, uploadListener);
		    UploaderRequestTask up = new UploaderRequestTask(filePath,messageId,from,to,isgroup,uploadListener);
		    uploadWorker.put(up);
		}
    }
	
	/**
	 * Unlike cancelUploadMessage, this only aborts the connection and leaves the listener
	 * registered, so the task then reports onFail(0); nothing happens unless both client and flag
	 * are present.
	 */
	public static void stopUpload(long msgId) {

		String key = String.valueOf(msgId);
		HttpClient httpClient = clients.remove(key);
		String toKey = String.valueOf(msgId);
		boolean[] timeOut = timeouts.remove(toKey);
		if (httpClient != null && timeOut != null && timeOut.length > 0) {
			timeOut[0] = true;
			httpClient.getConnectionManager().shutdown();
		}
	}

	private static String streamToString(InputStream is) throws IOException {    
		
	    ByteArrayOutputStream  baos = new ByteArrayOutputStream(); 
	    byte[] buffer = new byte[BUFFER_SIZE];  
	    int len;    
	    while( (len = is.read( buffer )) != -1 ) { 
	    	baos.write( buffer, 0, len );
	    }    
	    byte[] data = baos.toByteArray();    
	    baos.close();
	    return new String(data);  
	}
	
	
	/**
	 * Keys on option and returns the queued task so the caller can later pass it to
	 * stopUploadIdcard, or returns null when that option is already registered.
	 */
	public static UploadCardRequestTask startUploadIdcard(String filePath, String option, UploadListener uploadListener, RegIdcardActivity.UploaderListener uiListener) {
		UploadCardRequestTask up = null;
		if (workerIdList.containsKey(option)) {
			
		} else {
			workerIdList.put(option, uploadListener);
			up = new UploadCardRequestTask(filePath, option, uploadListener, uiListener);
			uploadWorker.put(up);
		}
		return up;
	}

	/**
	 * Drops the key and interrupts the given task, and does nothing if option isn't registered.
	 */
	public static void stopUploadIdcard(String option, AbstractRunnableTask artTask) {
		if (workerIdList.containsKey(option)) {
			workerIdList.remove(option);
			artTask.interrupt();
		}
	}
	
}
