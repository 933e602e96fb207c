/*
 * Downloads app files over HTTP on a shared WorkerThread and stores them in a per-ISP icon
 * directory. startDownload records the appid and listener in workerIdList and queues an
 * AppDownloadTask, which calls requestDownloadFile for each URL and then saveInFile to write the
 * file into the directory from getDownloadDir. workerIdList keeps one queued task per appid until
 * that task removes its entry.
 */
package com.brilera.isp.util.app;

import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;

import com.brilera.isp.ISPApplication;
import com.brilera.isp.util.Constants;
import com.brilera.isp.util.Logger;
import com.brilera.isp.util.concurrent.WorkerThread;
import com.brilera.isp.util.upload.DownloadListener;
import com.brilera.isp.util.upload.FailListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class AppDownloadUtil {
	public static final int STATUS_OK = 1;
	public static final int STATUS_ERROR = 2;
	public static final String TAG = "DownloadUtil";

	public static final int CONNECTION_TIME_OUT = 60000;
	private static final int BUFFER_SIZE = 1024;

	private static void setupConnection(HttpURLConnection con) throws Exception {

		con.setDoInput(true);
		con.setUseCaches(false);
		con.setRequestMethod("GET");
	}

	private static WorkerThread downloadWorker;
	static{
		downloadWorker = new WorkerThread(3);
	}
	
	/**
	 * Keyed by appid; an entry exists from startDownload until its AppDownloadTask finishes, and
	 * while it exists startDownload ignores that appid.
	 */
	static HashMap<String, FailListener> workerIdList = new HashMap<String, FailListener>();
	
	private static ContentResolver getCR() {
		return ISPApplication.getInstance().getContentResolver();
	}

	public static String getDownloadDir(String type) {
		String temp = "";
		String sdStatus = Environment.getExternalStorageState();
		SharedPreferences pref = ISPApplication.getInstance().getSharedPreferences("loginshare",0);
		// The ISP id stored under databasename in the loginshare preferences names the last
		// folder, so each ISP gets its own icon directory.
		String ispid=pref.getString("databasename", "");
		// Without mounted external storage the app cache dir is used; e.g. cache dir /c and ISP id
		// 42 give /c/apps/icons/42/, the endsWith check keeping a single slash.
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			temp = ISPApplication.getInstance().getApplicationContext().getCacheDir().getAbsolutePath();
			if(temp.endsWith("/"))temp += "apps/icons/"+ispid+"/";
			else temp += "/apps/icons/"+ispid+"/";
		}else{
			temp=Constants.ISP_ICON_PATH+ispid+"/";
		}
		return temp;

	}

	/**
	 * 保存输入流到文件
	 */
	static Uri saveInFile(String type, InputStream input, String filename, long num) throws Exception {
		byte[] buf = new byte[BUFFER_SIZE];
		OutputStream output;

		Uri newFileUri;
		String directory = getDownloadDir(type);

		new File(directory).mkdirs();

		File file = new File(directory, filename);
		file.createNewFile();

		newFileUri = Uri.fromFile(file);
		output = getCR().openOutputStream(newFileUri);

		// Copies in 1 KB chunks until read returns -1, so the whole stream is stored even when the
		// server sent no content length.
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
	static InputStream requestDownloadFile(String url,String messageid, String type,
			String filename, int[] size) throws Exception {
		HttpURLConnection con;

		URL urlMapping = new URL(url);
		Logger.logI(TAG, url);
		con = (HttpURLConnection) urlMapping.openConnection();
		con.setReadTimeout(60000);
		con.setConnectTimeout(60000);
		setupConnection(con);
		con.connect();
		InputStream realInput = null;
		int responseCode = con.getResponseCode();

		// Only 200 and 203 yield a stream, and size[0] is -1 when the server sends no length.
		// HttpURLConnection follows same-protocol redirects by default, so the redirect codes
		// mostly surface on cross-protocol moves.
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
	 * Synchronized so two callers cannot both pass the containsKey check for one appid and queue
	 * two tasks.
	 */
	public static synchronized void startDownload(String[] urlid, String appid, String filename, DownloadListener downloadListener) {
		if(workerIdList.containsKey(appid))return;
		workerIdList.put(appid, downloadListener);
		
		AppDownloadTask task = new AppDownloadTask(urlid, appid, filename, downloadListener);
		/* 增加任务 */
		downloadWorker.put(task);
	}
	
}
