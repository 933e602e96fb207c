/*
 * Shows one image full screen with pinch zoom, loading it with Glide from the URL in the intent
 * while a loading dialog is up, and closes on any tap. A long press offers a menu whose first item
 * saves the image under the MD5 of its URL, asking first when that file already exists. A
 * background task then fetches the image through Glide's download cache and copies it into the app
 * image folder, and a toast reports the outcome.
 */
package com.brilera.isp.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.brilera.isp.R;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.common.AppContants;
import com.brilera.isp.ui.widget.photoview.PhotoView;
import com.brilera.isp.ui.widget.photoview.PhotoViewAttacher;
import com.brilera.isp.ui.widget.views.CustomDialog;
import com.brilera.isp.utils.FileUtils;
import com.brilera.isp.utils.StringUtil;
import com.brilera.isp.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.concurrent.ExecutionException;

public class ImageShower extends Activity {
	/** 图像地址 */
	private String photoImageUrl;
	/** 可以缩放的图像控件 */
	private PhotoView photoImageView;
	
	/**
	 * Returns 0 on success and -1 when the download or the copy throws; onPostExecute picks the
	 * toast from this value.
	 */
	private class ImageSaveAsyncTask extends AsyncTask<Void, Void, Integer>{
		
		private String mFileName;
		private String mImageUrl;
		public ImageSaveAsyncTask(String fileName, String imageUrl){
			mFileName = fileName;
			mImageUrl = imageUrl;
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Integer doInBackground(Void... params) {
			int ret = 0;
			// Requests the source file into Glide's disk cache; get() below blocks until it is
			// ready, which is why this runs off the main thread.
			FutureTarget<File> imageFile = Glide.with(ImageShower.this).load(mImageUrl).downloadOnly(500, 500);
			try {
				File cacheFile = imageFile.get();
				File file = new File(AppContants.BASE_IMAGE_PATH, mFileName + ".png");
				// The copy runs only when no file of that name exists yet; otherwise nothing is
				// written and the result stays 0.
				if(!file.exists()){
					if(!file.getParentFile().exists()){
						file.getParentFile().mkdirs();
					}
					try {
						FileUtils.copyFile(cacheFile, file);
					} catch (Exception e) {
						ret = -1;
					}
				}
			} catch (InterruptedException e) {
				ret = -1;
				e.printStackTrace();
			} catch (ExecutionException e) {
				ret = -1;
				e.printStackTrace();
			}finally{
				return ret;
			}
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Integer result) {
			if(result == 0){
				// Rebuilds the same path used in doInBackground so the toast names where the file
				// went.
				File file = new File(AppContants.BASE_IMAGE_PATH, mFileName + ".png");
				ToastUtils.showShort(ImageShower.this, "图片已保存到" + file.getAbsolutePath());
			}else{
				ToastUtils.showShort(ImageShower.this, "图片失败");
			}
		}
		
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageshower);
		
		photoImageView = (PhotoView) findViewById(R.id.iv_photo_big);
		
		final ImageLoadingDialog dialog = new ImageLoadingDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		
		photoImageUrl = getIntent().getStringExtra("IMAGE_PIC_URL");
		
		String from_flag = getIntent().getStringExtra("FLAG_FROM");
		
		// An empty or null URL skips loading; with the source flag present the default avatar is
		// shown instead.
		if (StringUtil.notEmpty(photoImageUrl)) {
		    // Only the presence of the flag matters, its value is never read; when present the URL
		    // is taken as relative and gets the download prefix.
		    if(from_flag != null){
		        photoImageUrl = RRTApplication.getInstance().getImageDownPrePath() + photoImageUrl;
		    }
			    dialog.show();
			    Glide.with(this)
			    .load(photoImageUrl)
			    .fitCenter()
			    .error(R.drawable.error_image)
			    .listener(new RequestListener<String, GlideDrawable>(){
			        @Override
			        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource){
			            dialog.dismiss();
			            // Returning false lets Glide go on to draw the error image or the loaded
			            // drawable into the view.
			            return false;
			        }
			        @Override
			        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource){
			            dialog.dismiss();
			            return false;
			        }
			    
			    })
			    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(photoImageView);
		} else {
		    if(from_flag != null){
		        photoImageView.setImageResource(R.drawable.default_avatar);
		    }
			dialog.dismiss();
		}
		
		photoImageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {
				finish();
			}
		});
		
		photoImageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			@Override
			public void onViewTap(View view, float x, float y) {
				finish();
			}
		});
		
		//长按弹出保存图片菜单
		photoImageView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ImageShower.this);
				builder.setItems(R.array.image_action_text, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int whichButton) {
						// Only the first menu entry has an action; choosing another just closes
						// the menu.
						switch (whichButton) {
						//打开大图查看，点击长按保存图片操作
						case 0:
							saveImage();
							break;
						}
					}
				});
				AlertDialog dialog = builder.show();
				CustomDialog.dialogTitleLineColor(ImageShower.this, dialog);                  
				return true;
			}
		});
	}

	/**
	 * 保存图片到本地
	 */
	private void saveImage() {
		if (photoImageView != null) {
			if (StringUtil.notEmpty(photoImageUrl)) {
				// Hashing the URL gives the same file name for the same image each time, which is
				// how an earlier save is detected.
				final String fileName = StringUtil.MD5Encode(photoImageUrl);
				File file = new File(AppContants.BASE_IMAGE_PATH, fileName + ".png");
				if(file.exists()){
					// The positive slot is labelled 否 and only dismisses; the negative slot,
					// labelled 替换, starts the save task.
					showDialog("保存图片",  "该图片已经存在,是否替换？", 
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}, 
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									new ImageSaveAsyncTask(fileName, photoImageUrl).execute();
								}
							}, "否", "替换");
				}else{
					new ImageSaveAsyncTask(fileName, photoImageUrl).execute();
				}
			}
		}
	}
	
	protected void showDialog(String title, String msg, 
			DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative, String ok, String cancel){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog alertDialog = builder.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(ok, positive)
				.setNegativeButton(cancel, negative)
				.show();
		CustomDialog.dialogTitleLineColor(this, alertDialog);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// Clears Glide's whole memory cache, not just this image, before the activity is torn
		// down.
		Glide.get(this).clearMemory();
		super.onDestroy();
	}
	
}
