/*
 * Thread that downloads one app package from its package link into the app cache directory while
 * showing a progress notification, then offers installation. run sends MSG_DOWNING to the caller's
 * Handler and posts a notification keyed by app.appid. It then calls downloadFile, which updates
 * that notification as bytes arrive, and finally sends one message whose what is MSG_FINISH or
 * MSG_FAILURE. On success the file is chmodded and the notification becomes a tap-to-install
 * entry.
 */
package com.brilera.isp.util.app;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.brilera.isp.ISPApplication;
import com.brilera.isp.R;
import com.brilera.isp.SplashActivity;
import com.brilera.isp.controller.dao.OtherApp;
import com.brilera.isp.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressLint("HandlerLeak")
public class AppFileDownUtils extends Thread {

	public static final int MSG_UNDOWN = 0;
	public static final int MSG_FINISH = 1;
	public static final int MSG_DOWNING = 3;
	public static final int MSG_FAILURE = 2;

	private String mDownloadUrl;
	private String mFileName;
	private Context mContext;
	private Handler mHandler;
	/**
	 * Result message created up front and sent once, in run's finally block; whichever branch ends
	 * the download sets its what.
	 */
	private Message msg;
	/**
	 * Both manager fields come from the same notification service: mNotifManager only cancels the
	 * progress entry, while mNotifyManager posts updates and cancels on an exception.
	 */
	private NotificationManager mNotifManager;
	private NotificationManager mNotifyManager;

	private final OtherApp app;
	private int id;
	private final String iconpath;

	public AppFileDownUtils(Context context, Handler handler, OtherApp app, String iconpath,
			String fileName) {
		this.app = app;
		this.id = app.appid;
		this.iconpath = iconpath;
		mContext = context;
		mHandler = handler;
		mDownloadUrl = app.packagelink;
		mFileName = fileName;
		mNotifManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		msg = new Message();

		this.mNotifyManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mBuilder = new NotificationCompat.Builder(context);
	}

	/**
	 * Loads the icon from iconpath + name + ".hkt", the suffix AppDownloadTask gives saved icons;
	 * decodeFile returns null for a missing or bad file, and that or an out-of-memory error falls
	 * back to a bundled drawable.
	 */
	private Bitmap getDrawable(String name) {
		Bitmap d = null;
		try {
			d =  BitmapFactory.decodeFile(iconpath+name+".hkt");
		}catch(Exception e){
			e.printStackTrace();
		}catch(OutOfMemoryError o){
			o.printStackTrace();
		}
		if(d==null)d=BitmapFactory.decodeResource(mContext.getResources(), R.drawable.button_default_normal);
		return d;
	}
	/**
	 * Runs chmod 644 on the downloaded file so the installer opened from the notification can read
	 * it in the app's cache directory; exec starts the process without waiting for it.
	 */
	private void execMethod(Context context,String path) {
		String[] command = { "chmod", "644", path };
		try {
			Runtime.getRuntime().exec(command);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private final NotificationCompat.Builder mBuilder;

	@Override
	public void run() {
		try {
			Message downingMsg = new Message();
			downingMsg.what = MSG_DOWNING;
			mHandler.sendMessage(downingMsg);
			boolean status = false;
			File sdcardDir = FileUtils.getCacheDir(mContext);
			// FileOutputStream later overwrites any existing file of this name in the cache
			// directory.
			File saveFilePath = new File(sdcardDir, mFileName);

			Intent resultIntent = new Intent(mContext, SplashActivity.class);
			resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent resultPendingIntent = PendingIntent.getActivity(
					mContext, 0, resultIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentTitle(app.title).setWhen(System.currentTimeMillis())
				.setContentText("下载中...")
				.setTicker("下载"+app.title).setSmallIcon(R.drawable.status_unread_message)
				.setContentIntent(resultPendingIntent)
				.setLargeIcon(getDrawable(app.iconname))
				.setProgress(100, 0, false)
				.setContentInfo("0%");
			mNotifyManager.notify(id, mBuilder.build());

			status = downloadFile(mDownloadUrl, saveFilePath);
			if (status) {
				msg.what = MSG_FINISH;
				
				//更改目录权限
				execMethod(mContext,saveFilePath.getAbsolutePath());
				
				// The install intent points at the saved file with the APK MIME type; NEW_TASK
				// lets it start from outside an activity context.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.fromFile(saveFilePath),
						"application/vnd.android.package-archive");
				PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
				// Turns the notification into a tap-to-install entry; setProgress(0, 0, false)
				// removes the bar.
				mBuilder.setContentText("下载完成,点击安装!")
						.setContentIntent(contentIntent)
						.setOngoing(true)
						.setTicker(app.title+"下载完成")
                        .setAutoCancel(true)
						.setProgress(0, 0, false);
				mBuilder.setContentInfo("100%");
				mNotifyManager.notify(id, mBuilder.build());
			}else{
				msg.what = MSG_FAILURE;
				mBuilder.setContentText("下载失败").setAutoCancel(true);
				mNotifyManager.notify(id, mBuilder.build());
			}
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = MSG_FAILURE;
			// An exception removes the notification entirely instead of showing a failure text.
			mNotifyManager.cancel(id);
		} finally {
			mHandler.sendMessage(msg);
		}
	}

	public boolean downloadFile(String downloadUrl, File saveFilePath) {
		boolean downLoadStatus = false;
		try {
			URL url = new URL(downloadUrl);

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			if (conn == null) {
				downLoadStatus = false;
				return downLoadStatus;
			}
			conn.setRequestProperty("imei", ISPApplication.getInstance().getIMEI());
			conn.setReadTimeout(10000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.connect();
			// Only HTTP 200 counts; any other status returns false without reading the body.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				int fileSize = conn.getContentLength();
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(saveFilePath);
				byte[] buffer = new byte[1024];
				int len = 0;
				int tempProgress = -1;
				int downFileSize = 0;
				while ((len = is.read(buffer)) != -1) {
					downFileSize += len;
					// Percent of bytes received; e.g. 2,048,000 bytes in total gives 0 after the
					// first 1 KB read and first reaches 1 at 20,480 bytes.
					int progress = (int) ((downFileSize * 100.0) / fileSize);
					fos.write(buffer, 0, len);
					synchronized (this) {
						// On the final chunk the progress entry is cancelled. Otherwise the
						// notification is rebuilt only when the whole percent changes, so a large
						// file gives about 100 updates rather than one per 1 KB read. tempProgress
						// starts at -1 so the first chunk posts an update.
						if (downFileSize == fileSize) {
							mNotifManager.cancel(id);
						}else if( tempProgress != progress){
							tempProgress = progress;
							mBuilder.setProgress(100, progress, false).setContentInfo(progress+"% "+downFileSize/1024+"KB");	
							// 在这里传递下载进度
							mNotifyManager.notify(id, mBuilder.build());
						}
					}
				}
				// important! flush and close io stream
				fos.flush();
				fos.close();
				is.close();
				downLoadStatus = true;
			} else {
				downLoadStatus = false;
			}
		} catch (Exception e) {
			// Any failure, such as a malformed URL or a dropped connection, yields false rather
			// than an exception.
			downLoadStatus = false;
		}
		return downLoadStatus;
	}

}
