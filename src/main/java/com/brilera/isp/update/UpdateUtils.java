/*
 * Downloads an APK over HTTP into the app cache while a horizontal progress dialog shows kilobytes
 * received, then opens the package installer on it. showDownloadDialog builds the dialog and
 * starts a worker thread that runs loadFile, which streams the response body into downloadCache.
 * The worker reports progress, completion and errors only through sendMsg, so they are handled in
 * handleMessage on the handler's thread. Message what codes are -1 for a failure with its reason
 * in arg1, 1 for progress, and 2 or 3 for a finished file, which down turns into update. The
 * singleton keeps one dialog, request and context, so a new getInstance call retargets all of
 * them.
 */
package com.brilera.isp.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;

import com.brilera.isp.R;
import com.brilera.isp.util.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 应用下载更新工具类
 *
 */
public class UpdateUtils {

	private HttpClient client = null;
	private HttpGet get = null;
	private Context context;
	private ProgressDialog pBar;
	/**
	 * Shared single instance; getInstance overwrites its context on each call, so dialogs and
	 * installs use the context from the latest call.
	 */
	private static UpdateUtils instance;

	private UpdateUtils() {
		client = null;
		get = null;
	}

	public static UpdateUtils getInstance(Context context) {
		if (instance == null) {
			instance = new UpdateUtils();
		}
		instance.context = context;
		return instance;
	}

	/**
	 * Cancelling the dialog, by its button or the back key, aborts the current request, and the
	 * blocked worker then fails with reason 2; touches outside the dialog do not cancel it.
	 */
	public void showDownloadDialog(final String url) {
		pBar = new ProgressDialog(this.context);
		pBar.setTitle(R.string.update_title);
		pBar.setMessage(this.context.getString(R.string.update_message));
		pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				unloadfile();
			}
		});
		pBar.setButton(this.context.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		pBar.setCanceledOnTouchOutside(false);
		pBar.show();
		new Thread() {
			@Override
			public void run() {
				loadFile(url);
			}
		}.start();
	}

	/**
	 * Runs on the handler's thread: closes the dialog before starting the installer for the given
	 * completion code.
	 */
	void down(final int what) {
		handler.post(new Runnable() {
			public void run() {
				pBar.cancel();
				update(what);
			}
		});
	}

	public void execMethod() {
		String cachePath = this.context.getCacheDir().getAbsolutePath();
		String[] runCommand = { "chmod", "644", cachePath.concat("/ISPClient.apk") };
		try {
			Runtime.getRuntime().exec(runCommand);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Code 2 installs the copy on external storage, code 3 the copy in the cache directory; other
	 * codes do nothing.
	 */
	void update(int what) {
		switch (what) {
		case 2:
			Intent intent3 = new Intent(Intent.ACTION_VIEW).addFlags(262144);
			intent3.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "ISPClient.apk")),
					"application/vnd.android.package-archive");
			this.context.startActivity(intent3);
			break;
		case 3:
			// the installer must be able to read the apk from the private cache directory
			execMethod();
			Intent iten = new Intent(Intent.ACTION_VIEW).addFlags(262144);
			iten.setDataAndType(Uri.fromFile(new File(this.context.getCacheDir(), "ISPClient.apk")),
					"application/vnd.android.package-archive");
			this.context.startActivity(iten);
			break;
		}
	}

	private void downloadSDcard(InputStream ins, float len) {
		FileOutputStream outs = null;
		StatFs statfs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
		long blocksize = statfs.getBlockSize();
		long blocks = statfs.getFreeBlocks();
		long bsize = blocksize * blocks;
		if ((bsize > 0) && (bsize < (long) len)) {
			sendMsg(-1, 1);
			return;
		}
		File file = new File(Environment.getExternalStorageDirectory(), "ISPClient.apk");
		try {
			outs = new FileOutputStream(file);
			byte[] buf = new byte[1024];
			int ch = 0;
			float tmp = 0;
			while (true) {
				if ((ch = ins.read(buf)) != -1) {
					outs.write(buf, 0, ch);
					tmp += ch;
					sendMsg(1, (int) tmp / 1024);
				} else {
					sendMsg(2, 0);
					break;
				}
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			sendMsg(-1, 3);
		} catch (IOException e) {
			e.printStackTrace();
			sendMsg(-1, 2);
		} catch (Exception e) {
			e.printStackTrace();
			sendMsg(-1, 0);
		} finally {
			try {
				if (outs != null) {
					outs.flush();
					outs.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void unloadfile() {
		get.abort();
	}

	public void loadFile(String url) {
		client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		// Waits up to 5000 ms to connect and 15000 ms between reads.
		HttpConnectionParams.setConnectionTimeout(params, 5000);
		HttpConnectionParams.setSoTimeout(params, 15000);
		get = new HttpGet(url);
		InputStream ins = null;
		try {
			HttpResponse res = client.execute(get);
			HttpEntity entity = res.getEntity();
			float filelength = entity.getContentLength();
			// The dialog maximum is in whole kilobytes to match the progress messages, so
			// 3,500,000 bytes gives 3417; an unknown length reads as -1, which gives a maximum of
			// 0.
			int files = (int) filelength / 1024;
			pBar.setMax(files);
			ins = entity.getContent();
			if (ins != null) {
				// The package goes to the private cache, where no other app can replace it before
				// it is installed.
				downloadCache(ins, filelength);
			}
		} catch (Exception e) {
			e.printStackTrace();
			sendMsg(-1, 2);
		} finally {
			if (ins != null) {
				try {
					ins.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Releases the client's connections whether the download succeeded or failed.
			client.getConnectionManager().shutdown();
		}

	}

	private void downloadCache(InputStream ins, float filelength) {
		FileOutputStream outs = null;
		File file = new File(context.getCacheDir(), "ISPClient.apk");
		try {
			outs = new FileOutputStream(file);
			byte[] buf = new byte[1024];
			int ch = 0;
			float tmp = 0;
			// Each chunk sends the running total in kilobytes, so after 2,048 bytes the dialog
			// shows 2; a message goes out on every read even when the value has not changed.
			while ((ch = ins.read(buf)) != -1) {
				outs.write(buf, 0, ch);
				tmp += ch;
				sendMsg(1, (int) tmp / 1024);
			}
			// Reached only when the stream ends without an exception, so the installer starts only
			// for a file whose stream reached its end.
			sendMsg(3, 0);
		} catch (FileNotFoundException e2) {
			sendMsg(-1, 3);
			e2.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			sendMsg(-1, 2);
		} catch (Exception e) {
			e.printStackTrace();
			sendMsg(-1, 0);
		} finally {
			// Flushing and closing here covers both the success and the error paths.
			try {
				if (outs != null) {
					outs.flush();
					outs.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Created when the singleton is built, so it binds to the looper of the thread that first
	 * called getInstance, and that thread must have one.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				// Closes the dialog and picks the toast by arg1: 1 too little free space, 2 a
				// network or read failure, 3 a file that could not be created, anything else a
				// generic failure.
				case -1:
					pBar.cancel();
					if (msg.arg1 == 1) {
						ToastUtils.showLong(context, R.string.not_enough);
					} else if (msg.arg1 == 2) {
						ToastUtils.showLong(context, R.string.update_abort);
					} else if (msg.arg1 == 3) {
						ToastUtils.showLong(context, R.string.update_fileerror);
					} else {
						ToastUtils.showLong(context, R.string.update_failed);
					}
					break;
				case 1:
					pBar.setProgress(msg.arg1);
					break;
				case 2:
				case 3:
					down(msg.what);
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * The only path from the worker thread back to the handler; what and arg1 carry the codes
	 * handled above.
	 */
	private void sendMsg(int what, int arg1) {
		Message message = new Message();
		message.what = what;
		message.arg1 = arg1;
		handler.sendMessage(message);
	}
}
