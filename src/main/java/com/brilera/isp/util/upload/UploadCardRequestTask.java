/*
 * Streams the file at path as the raw body of one POST, reporting percent progress to uiListener
 * as bytes are written. A 200 reply is parsed by uiListener, and its getRusult value picks
 * onUploadComplete or onFail on uploadListener. Any other status is reported to both listeners.
 * Every exit, including cancellation, closes the file, disconnects and frees path in
 * UploadUtil.workerIdList.
 */
package com.brilera.isp.util.upload;

import com.brilera.isp.ui.activity.RegIdcardActivity;
import com.brilera.isp.util.concurrent.AbstractRunnableTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads the photo of an ID card: the file's bytes are POSTed as the body to url (which names
 * filetype and filename). Progress goes to the activity's listener, which also parses the
 * reply; the fileid it finds is handed to uploadListener.
 */
public class UploadCardRequestTask extends AbstractRunnableTask {

	private static final int BUFFER_SIZE = 1024;

	private String url;
	private String path;
	private UploadListener uploadListener;
	private RegIdcardActivity.UploaderListener uiListener;

	public UploadCardRequestTask(String url, String path,
			UploadListener uploadListener,
			RegIdcardActivity.UploaderListener uiListener) {
		this.url = url;
		this.path = path;
		this.uploadListener = uploadListener;
		this.uiListener = uiListener;
	}

	@Override
	public void execute() {
		HttpURLConnection conn = null;
		InputStream fis = null;
		try {
			// A missing file gives length 0 here, then fails in the FileInputStream constructor,
			// which ends in the catch.
			File file = new File(path);
			long total = file.length();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(UploadUtil.CONNECTION_TIME_OUT);
			conn.setReadTimeout(UploadUtil.CONNECTION_TIME_OUT);
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			// Fixed-length mode sends Content-Length up front and streams without buffering the
			// whole body, so the bytes written must add up to total.
			conn.setFixedLengthStreamingMode((int) total);

			fis = new FileInputStream(file);
			OutputStream os = conn.getOutputStream();
			byte[] buffer = new byte[BUFFER_SIZE];
			// Progress is sent bytes times 100 over total, e.g. 1024 of 2048 bytes gives 50; an
			// empty file never enters the loop, so no progress is reported.
			long sent = 0;
			int len;
			while ((len = fis.read(buffer)) != -1) {
				// 用户取消时停止上传，不再回调
				if (isInterrupted()) {
					// Returning here skips every listener callback, but the finally block still
					// runs.
					os.close();
					return;
				}
				os.write(buffer, 0, len);
				sent += len;
				uiListener.transferred((int) (sent * 100 / total));
			}
			os.close();

			int status = conn.getResponseCode();
			if (status == HttpURLConnection.HTTP_OK) {
				uiListener.dataReceived(conn.getInputStream());
				String result = uiListener.getRusult();
				if (result != null) {
					uploadListener.onUploadComplete(result);
				} else {
					uploadListener.onFail(0);
				}
			} else {
				uiListener.dataReceiveFailed(status, String.valueOf(status));
				uploadListener.onFail(0);
			}
		} catch (Exception e) {
			// 与 UploaderRequestTask 相同，所有异常都按发送超时报告
			uploadListener.onSendingTimeout();
			e.printStackTrace();
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
			// 结束后同一文件可以再次上传
			UploadUtil.workerIdList.remove(path);
		}
	}
}
