/*
 * Shows a full-screen, portrait-locked preview of an image file whose path arrives in the
 * launching intent's "fileid" extra, and lets the user copy that file into the public DCIM/Camera
 * folder. onCreate decodes the file into the bitmap field and retries with a thumbnail decode,
 * posted to mHandler, if the full decode runs out of memory. On either path showImage swaps the
 * progress bar for the image. Clicks route through onClick, and onDestroy recycles the held
 * bitmap.
 */
package com.brilera.isp.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilera.isp.ISPActivity;
import com.brilera.isp.R;
import com.brilera.isp.notification.IspNotificationManager;
import com.brilera.isp.ui.widget.TouchView;
import com.brilera.isp.util.ToastUtils;
import com.brilera.isp.util.picture.ThumbnailUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageShowActivity extends ISPActivity implements View.OnClickListener {
	private final static int MSG_RESET_IMAGE_URI = 1;// 接收到文件名
	private final static int MSG_RECEIVE_FILE_ERROR = 2;// 接收到文件错误
	/**
	 * Resolved once when the class loads; saved copies go into this path plus "/Camera".
	 */
	static final String SAVE_DIC = Environment.getExternalStoragePublicDirectory(
			Environment.DIRECTORY_DCIM).getAbsolutePath();

	private String mImageFilePath;
	private Bitmap bitmap;
	private Handler mHandler;
	private UIHandler mUIHandler = new UIHandler();
	private FileInputStream fis = null;
	private FileOutputStream fos = null;
	private ViewGroup mControllerLayout;
	private TouchView mImageView;
	private TextView mBackButton;
	private TextView mSaveButton;
	private ProgressBar mProgressbarLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 隐藏状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		//锁定为竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// The extra holds a filesystem path that decodeFile and the save copy both use directly.
		mImageFilePath = getIntent().getExtras().getString("fileid");
		setContentView(R.layout.layout_imageshow);
		mHandler = new Handler();
		mControllerLayout = (ViewGroup) findViewById(R.id.imageshow_controllerayout);
		mProgressbarLayout = (ProgressBar) findViewById(R.id.imageshow__progressbar_layout);
		mImageView = (TouchView) findViewById(R.id.imageshow_image);
		mBackButton = (TextView) findViewById(R.id.btn_back);
		mSaveButton = (TextView) findViewById(R.id.btn_cancel);
		q.id(R.id.header).text(R.string.preview_header);
		mSaveButton.setText(R.string.saveimage);
		mSaveButton.setVisibility(View.VISIBLE);
		// When the path is null nothing is decoded, so the progress bar stays visible and the
		// image stays hidden.
		try {
			if (mImageFilePath != null) {
				bitmap = BitmapFactory.decodeFile(mImageFilePath);
				mImageView.setImageBitmap(bitmap);
				showImage();
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					bitmap = ThumbnailUtils.makeBitmap(mImageFilePath, ThumbnailUtils.TARGET_SIZE_MINI_THUMBNAIL, ThumbnailUtils.MAX_NUM_PIXELS_THUMBNAIL, null);
					mImageView.setImageBitmap(bitmap);
					showImage();
				}
			});
		}
		initViewEvent();
	}

	private void initViewEvent() {
		mBackButton.setOnClickListener(this);
		mSaveButton.setOnClickListener(this);
	}
	private void showImage() {
		mImageView.setVisibility(View.VISIBLE);
		mProgressbarLayout.setVisibility(View.GONE);
	}
	/**
	 * Reacts to two message codes: it reloads the image from a file URI, or it shows an error
	 * toast.
	 */
	private class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_RESET_IMAGE_URI:
					if(mImageView!=null){
						mImageView.setImageURI(Uri.fromFile(new File(mImageFilePath)));
						showImage();
						mImageView.invalidate();
					}
					break;
				case MSG_RECEIVE_FILE_ERROR:
					ToastUtils.showShort(ImageShowActivity.this, "error");
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The btn_cancel view was relabelled as the save button in onCreate.
			case R.id.btn_cancel://保存原始文件
				if (mImageFilePath != null) {
					try {
						File inFile = new File(mImageFilePath);
						fis = new FileInputStream(inFile);
						File outFile = new File(SAVE_DIC + "/Camera");
						if (!outFile.exists()) {
							outFile.mkdirs();
						}
						// The extension is taken from the last dot onward, so "/sdcard/a.png"
						// gives ".png" and a saved name like "ispexport1700000000000.png"; a path
						// without a dot falls back to ".jpg".
						String ext = ".jpg";
						if (mImageFilePath.contains(".")) {
							int endindex = mImageFilePath.lastIndexOf('.');
							ext = mImageFilePath.substring(endindex);
						}
						// The millisecond timestamp in the name keeps repeated saves from
						// overwriting each other.
						File savedFile = new File(outFile.getAbsolutePath() +"/ispexport"+System.currentTimeMillis() + ext);
						fos = new FileOutputStream(savedFile);
						byte[] buf = new byte[1024];
						int readSize = 0;
						// Copies the original bytes unchanged in 1024-byte chunks until read
						// returns -1, so the displayed, possibly downscaled bitmap is never what
						// gets saved.
						while ((readSize = fis.read(buf)) != -1) {
							fos.write(buf, 0, readSize);
							fos.flush();
						}
						ToastUtils.showLong(ImageShowActivity.this, getString(R.string.imageshow_savefile_to) + outFile.getAbsolutePath());
						//发广播，通知相册更新
						// Asking the media scanner to index the new file makes it show in the gallery.
						MediaScannerConnection.scanFile(ImageShowActivity.this,
								new String[]{savedFile.getAbsolutePath()}, null, null);
					} catch (FileNotFoundException e) {
						// A missing source or an unwritable destination shows the error toast; any
						// other IOException is only logged.
						e.printStackTrace();
						ToastUtils.showLong(ImageShowActivity.this, R.string.imageshow_savefile_error);
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						// Both streams are closed whichever step failed, and any close failure is
						// ignored.
						try {
							if (fis != null)
								fis.close();
							if (fos != null)
								fos.close();
						} catch (IOException e) {
						}
					}
				}
				break;
			case R.id.btn_back:
				finish();
				break;
			// Tapping the image toggles the visibility of the control bar.
			case R.id.imageshow_image:
				if(mControllerLayout.isShown()){
					mControllerLayout.setVisibility(View.GONE);
				}else{
					mControllerLayout.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back finishes the activity and reports the key as handled, so the superclass never sees
		// it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Recycling frees the pixel memory at once; the bitmap is null when the path was null.
		if (bitmap != null) {
			bitmap.recycle();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onUserLeaveHint() {
		// Fires when the user leaves the activity, for example by pressing Home, and passes the
		// original intent's extras and action to the notification.
		IspNotificationManager.getInstance().showRunningNotification(this, getIntent()
				.getExtras(), getIntent().getAction());
	}
}
