/*
 * Downloads files over HTTP on its own shared WorkerThread and saves them under
 * Constants.ISP_NEWSIMAGE_PATH in one folder per type. startDownload records the messageid with
 * its listener in workerIdList and queues an InformationDownloadTask. requestDownloadFile and
 * saveInFile give the request and storage steps, with the same contracts as in AppDownloadUtil.
 */
package com.brilera.isp.util.app;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Environment;

import com.brilera.isp.ISPApplication;
import com.brilera.isp.util.Constants;
import com.brilera.isp.util.concurrent.WorkerThread;
import com.brilera.isp.util.upload.DownloadListener;
import com.brilera.isp.util.upload.FailListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class InfomationDownloadUtil {
	public static final int STATUS_OK = 1;
	public static final int STATUS_ERROR = 2;
	public static final String TAG = "InfomationDownloadUtil";

	public static final int CONNECTION_TIME_OUT = 5000;
	private static final int BUFFER_SIZE = 1024;

	private static void setupConnection(HttpURLConnection con) throws Exception {

		con.setDoInput(true);
		con.setUseCaches(false);
		con.setRequestMethod("GET");
	}

	private static WorkerThread downloadWorker;
	static{
		downloadWorker = new WorkerThread(2);
	}
	
	/**
	 * Keyed by messageid; while an entry is present, startDownload ignores that id.
	 */
	static HashMap<String, FailListener> workerIdList = new HashMap<String, FailListener>();
	
	private static ContentResolver getCR() {
		return ISPApplication.getInstance().getContentResolver();
	}

	private static String getDownloadDir(String type) {
		// E.g. type "t" gives ISP_NEWSIMAGE_PATH + "t/"; the constant is joined as is, so it must
		// end with a separator.
		String temp =Constants.ISP_NEWSIMAGE_PATH;

		temp+=type+"/";
		
		return temp;

	}

	/**
	 * 保存输入流到文件
	 */
	static Uri saveInFile(String type, InputStream input, String filename, long num) throws Exception {
		String sdStatus = Environment.getExternalStorageState();
		// Unlike AppDownloadUtil there is no internal-cache fallback: without mounted external
		// storage nothing is written and the caller gets an exception.
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			throw new Exception("sdcard unmounted");
		}

		byte[] buf = new byte[BUFFER_SIZE];
		OutputStream output;

		Uri newFileUri;
		String directory = getDownloadDir(type);

		new File(directory).mkdirs();

		File file = new File(directory, filename);
		file.createNewFile();

		newFileUri = Uri.fromFile(file);
		output = getCR().openOutputStream(newFileUri);

		int cur = input.read(buf);
		while (cur != -1) {

			output.write(buf, 0, cur);
			cur = input.read(buf);
		}
		output.flush();
		output.close();
		input.close();

		return newFileUri;

	}

	/**
	 * 请求下载文件，size[0] 返回内容长度，重定向时返回 null
	 */
	static InputStream requestDownloadFile(String url, int[] size) throws Exception {
		HttpURLConnection con;

		URL urlMapping = new URL(url);
		con = (HttpURLConnection) urlMapping.openConnection();
		// Reads may stall for up to five minutes (300,000 ms), but connecting is capped at 5 s.
		con.setReadTimeout(300000);
		con.setConnectTimeout(5000);
		setupConnection(con);
		con.connect();
		InputStream realInput = null;
		int responseCode = con.getResponseCode();

		// Same status handling as AppDownloadUtil: 200 or 203 give the stream and length, the
		// listed redirects give null, and anything else throws IOException.
		switch (responseCode) {
		case 200:
		case 203:
			int num = con.getContentLength();
			size[0] = num;
			realInput = con.getInputStream();
			break;
		case 301: // Moved Permanently
		case 302: // Moved Temporarily
		case 303: // See Other
		case 307: // Temporary Redirect
			return null;
		default:
			throw new IOException("wrong server repose:" + responseCode);
		}

		return realInput;
	}
	
	/**
	 * para is handed unchanged to the task; a repeated messageid returns without queuing anything.
	 */
	public static void startDownload(ArrayList<String> urls, String messageid,String para, DownloadListener downloadListener) {
		if(workerIdList.containsKey(messageid))return;
		workerIdList.put(messageid, downloadListener);
		
		InformationDownloadTask task = new InformationDownloadTask(urls, messageid, para, downloadListener);
		/* 增加任务 */
		downloadWorker.put(task);
	}
	
}
