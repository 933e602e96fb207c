/*
 * Checks the server for a newer app version, downloads the APK through the system DownloadManager
 * and hands it to the package installer. It also refreshes the cached start-page background image.
 * Each start command carries an int "data" extra that selects install, stop, download or forced
 * check, and any other value runs a normal check. A normal check queries the version at most once
 * per 24 hours and opens UpdateTipActivity when an update is offered. The UpdateInfo kept in
 * mUpdateInfo, built from that response or passed in through the "updateInfo" extra, supplies the
 * URL and file name that later download and install commands use.
 */
package com.brilera.isp.services;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;

import com.android.volley.VolleyError;
import com.brilera.isp.R;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.common.AccountInfo;
import com.brilera.isp.common.AppContants;
import com.brilera.isp.entity.GetStartPageInfoResponseEntity;
import com.brilera.isp.entity.QueryVersionResponseEntity;
import com.brilera.isp.manager.http.BaseNetworkLoadedListener;
import com.brilera.isp.manager.http.CommonHttpManager;
import com.brilera.isp.ui.activity.settings.UpdateTipActivity;
import com.brilera.isp.utils.CommonUtils;
import com.brilera.isp.utils.FileUtils;
import com.brilera.isp.utils.StringUtil;
import com.brilera.isp.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class UpdateService extends Service {
	
	/**
	 * These are values of the "data" extra; a missing extra reads as 0 and runs an ordinary check.
	 */
	public static final int PARAM_INSTALL_APK = 1;
    public static final int PARAM_STOP_SELF = 2;
    public static final int PARAM_START_DOWNLOAD = 3;
    public static final int PARAM_FORCE_CHECK = 4;
	
	/**
	 * When true, a missing network is not reported with a toast.
	 */
	public static final String EXTRA_BACKGROUND = "EXTRA_BACKGROUND";

	public static final String EXTRA_WIFI = "EXTRA_WIFI";
	public static final String EXTRA_DEL_OLD_APK = "EXTRA_DEL_OLD_APK";
	/**
	 * 86,400,000 ms = 24 × 60 × 60 × 1000, the minimum gap between version queries, measured from
	 * the stored jumpTime.
	 */
	private static final long DEFAULT_CHECK_TIME = 86400000;//检测间隔时间一天
    private UpdateInfo mUpdateInfo;

	/**
	 * Set when a check begins; a check request that arrives while it is set just stops the
	 * service.
	 */
	private boolean isChecking = false;
	
	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		mForceChecked = false;

        int param = 0;
        param = intent.getIntExtra("data", 0);

        // An incoming UpdateInfo replaces the stored one before dispatch, so install and download
        // commands act on the version the caller describes.
        if (intent.hasExtra("updateInfo")) {
            mUpdateInfo = (UpdateInfo) intent.getSerializableExtra("updateInfo");
        }
        if (param == PARAM_INSTALL_APK) {
            installApk();
        } else if (param == PARAM_STOP_SELF) {
            stopSelf();
        } else if (param == PARAM_START_DOWNLOAD) {
            downloadApp();
        } else if (param == PARAM_FORCE_CHECK) {
            // Sets the flag and starts a check; the flag is cleared again at the top of the next
            // start.
            mForceChecked = true;
            run(intent);
        } else {
            run(intent);
        }

		// With START_NOT_STICKY the system does not recreate the service after it is killed, so an
		// interrupted check or command is dropped.
		return Service.START_NOT_STICKY;
	}
	
	

	@Override
	public void onCreate() {
		super.onCreate();
		  // The completion receiver lives exactly as long as the service; it is unregistered in
		  // onDestroy, so a download that finishes later is not handled here.
		  mCompleteReceiver = new CompleteReceiver();
	        mDownloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
	        registerReceiver(mCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	
	
	@Override
	public void onDestroy() {
		unregisterReceiver(mCompleteReceiver);
		super.onDestroy();
	}

	private CompleteReceiver mCompleteReceiver;
    private DownloadManager mDownloadManager;
    /**
     * DownloadManager id of this service's APK download; 0 means nothing has been enqueued yet.
     */
    private long mEnqueue = 0;
    
	private boolean checkNetwork(){
		return CommonUtils.isNetWorkConnected(UpdateService.this);
	}
	
	 class CompleteReceiver extends BroadcastReceiver {

	        @Override
	        public void onReceive(Context context, Intent intent) {
	            /**
	             * look up our own download, and if its status is successful,
	             * then install it
	             **/
	            DownloadManager.Query query = new DownloadManager.Query();
	            // Every ACTION_DOWNLOAD_COMPLETE broadcast ends in stopSelf. Only a successful
	            // status for mEnqueue leads to installation.
	            query.setFilterById(mEnqueue);
	            Cursor c = mDownloadManager.query(query);

	            if (c.moveToFirst()) {
	                int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
	                if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {

	                    installApk();

	                }
	            }
	            stopSelf();
	        }
	    }
	
	 private void downloadApp() {
	        try {
	            // Repeated download commands within one service lifetime reuse the first enqueued
	            // request instead of downloading again.
	            if (mEnqueue == 0) {
	                /**Request a download of a given URI to a directory**/
	                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mUpdateInfo.url))
	                        .setTitle("知之")
	                        .setDescription("下载知之客户端" + mUpdateInfo.name)
	                        .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, mUpdateInfo.apkName())
	                        .setVisibleInDownloadsUi(false);
	                mEnqueue = mDownloadManager.enqueue(request);
	            }
	        }catch(Exception e){
	        	ToastUtils.showLong(UpdateService.this, R.string.no_system_download_service);
	        }
	    }
	
	private boolean mForceChecked = false;
	
	private void run(Intent intent){
        if (isChecking) {
            stopSelf();
        } else {
            isChecking = true;
            boolean isBackground = intent.getBooleanExtra(EXTRA_BACKGROUND, false);
            if (!checkNetwork()) {
                if (!isBackground) {
                    ToastUtils.showLong(UpdateService.this, R.string.network_not_connected);
                }
                isChecking = false;
                stopSelf();
            } else {
            	
            	// jumpTime is compared with System.currentTimeMillis(), so it is a millisecond
            	// timestamp; it reads 0 if it was never stored.
            	SharedPreferences preferences = getSharedPreferences("time",
            			Context.MODE_PRIVATE);
            	long jumpTime = preferences.getLong("jumpTime", 0);
            	
            	 //因为超过了24小时
                if (System.currentTimeMillis() - jumpTime > DEFAULT_CHECK_TIME || jumpTime == 0 || mForceChecked) {
                	CommonHttpManager.getInstance(this).queryVersion(new BaseNetworkLoadedListener<QueryVersionResponseEntity>() {
                        @Override
                        public void onSuccess(QueryVersionResponseEntity response) {
                            mUpdateInfo = new UpdateInfo(response);
                            // Mandatory and optional updates open the same dialog; only the isMust
                            // field inside the UpdateInfo tells them apart.
                            if (isMustUpdate(mUpdateInfo)) {
                                gotoUpdateDialog(response);
                            } else if (isUpdate(mUpdateInfo)) {
                                gotoUpdateDialog(response);
                            } else {
                                handleNoUpdate();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            handleNoUpdate();
                            isChecking = false;
                        }

                        @Override
                        public void onException(VolleyError error) {
                            handleNoUpdate();
                            isChecking = false;
                        }
                    });
                	
                }
                
                // The start-page refresh runs on every check that has a network, even when the
                // 24-hour gap skipped the version query. It sends the cached background's version,
                // or 0 when none is cached.
                GetStartPageInfoResponseEntity.ModelEntity background = AccountInfo.getBackground(this);
                int v = 0;
                if (background != null){
                	v = background.getVersion();
                }

                CommonHttpManager.getInstance(this).getStartPageInfo(v, new BaseNetworkLoadedListener<GetStartPageInfoResponseEntity>() {
                    @Override
                    public void onSuccess(GetStartPageInfoResponseEntity response) {
                        if (response.getErrorCode() == 200) {
                        	AccountInfo.saveBackground(UpdateService.this, response.getModel());
                            // The file name is the MD5 of the URL, so each URL maps to one file,
                            // and the image is fetched only while that file is missing.
                            String imageName = StringUtil.MD5Encode(response.getModel().getStartPageUrl());
                            File image = new File(AppContants.BASE_IMAGE_PATH, imageName);
                            if (!image.exists()) {
                                new ImageSaveAsyncTask(imageName, response.getModel().getStartPageUrl()).execute();
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                    }

                    @Override
                    public void onException(VolleyError error) {
                    }
                });
            }
        }
	}
	
	private boolean isUpdate(UpdateInfo info) {
        // Only errorCode -100 counts as an optional update; any other code, with isMust not equal
        // to "1", is treated as no update.
        return info.errorCode == -100;
    }
	
	private boolean isMustUpdate(UpdateInfo info) {
        String isMust = info.isMust;
        // Only the exact string "1" means mandatory; null, empty or any other value does not.
        if (StringUtil.notEmpty(isMust) && isMust.equals("1")) {
            return true;
        }
        return false;
    }
	
	private void saveShouldUpdateInfo(boolean shouldupdate, String apkVersion) {
        AccountInfo.setShouldupdate(this, shouldupdate);
        AccountInfo.setApkVersion(this, apkVersion);
    }
	
	private void gotoUpdateDialog(QueryVersionResponseEntity response) {
        // Records that an update is pending, along with the offered version name; handleNoUpdate
        // overwrites this with false and the installed version name.
        saveShouldUpdateInfo(true, response.getModel().getVerNumb());

        Intent intentUpdateTipActivity = new Intent(this, UpdateTipActivity.class);
        intentUpdateTipActivity.putExtra("data", mUpdateInfo);
        // NEW_TASK is required when starting an activity from a Service context.
        intentUpdateTipActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intentUpdateTipActivity);
    }
	
	private void handleNoUpdate() {

        saveShouldUpdateInfo(false, CommonUtils.getVersionName(this));
    }
	
	 private void installApk() {
	        if (mUpdateInfo != null) {
	            File apkFile = mUpdateInfo.apkFile();
	            // The APK goes to the installer only if the file exists and isSignedLikeThisApp
	            // accepts it; otherwise the service just stops.
	            if (!apkFile.exists() || !isSignedLikeThisApp(apkFile)) {
	                stopSelf();
	                return;
	            }
	            Intent i = new Intent(Intent.ACTION_VIEW);
	            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            i.setDataAndType(Uri.parse("file://" + apkFile.toString()), "application/vnd.android.package-archive");
	           startActivity(i);
	        }
	        stopSelf();
	    }

	private boolean isSignedLikeThisApp(File apkFile) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		// The archive must parse, carry at least one signature and declare this app's own package
		// name.
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null) {
				return false;
			}
			// The signatures are compared as sets, so their order does not matter, but the archive
			// must have exactly the same signers as the installed app.
			return new HashSet<>(Arrays.asList(installed.signatures))
					.equals(new HashSet<>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * Serializable, so it can travel as an Intent extra to UpdateTipActivity and into this service
	 * through the "updateInfo" extra.
	 */
	public static class UpdateInfo implements Serializable {
        public int version;
        public String name;
        public String url;
        public String msg;
        public int errorCode;
        public String isMust;

        /**
         * errorCode is required, and the model fields are read only when "model" is present. On a
         * JSONException, fields not yet assigned keep their defaults of 0 or null.
         */
        public UpdateInfo(JSONObject j) {
            try {
                errorCode = j.getInt("errorCode");
                if (j.has("model")) {
                    JSONObject data = j.getJSONObject("model");
                    version = data.getInt("seqNumb");
                    name = data.getString("verNumb");
                    url = data.getString("url");
                    msg = data.getString("content");
                    isMust = data.getString("isMust");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Calls getModel() without a null check, so the entity must carry a model.
         */
        public UpdateInfo(QueryVersionResponseEntity entity) {
            this.errorCode = entity.getErrorCode();
            this.version = entity.getModel().getSeqNumb();
            this.name = entity.getModel().getVerNumb();
            this.url = entity.getModel().getUrl();
            this.msg = entity.getModel().getContent();
            this.isMust = entity.getModel().getIsMust();
        }

        public static String makeFileName(String vername) {
            // Example: verNumb "2.1.0" gives zz_android_2.1.0.apk.
            return "zz_android_" + vername + ".apk";
        }

        public String apkName() {
            return makeFileName(name);
        }

        public File apkFile() {
            return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), apkName());
        }
    }
	
	private class ImageSaveAsyncTask extends AsyncTask<Void, Void, Integer> {

        private String mFileName;

        private String mImageUrl;

        public ImageSaveAsyncTask(String fileName, String imageUrl) {
            this.mFileName = fileName;
            mImageUrl = imageUrl;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int result = 0;

            // The FutureTarget's get() blocks until Glide has the image file, which is why this
            // work runs in doInBackground.
            FutureTarget<File> future = Glide.with(UpdateService.this)
                    .load(mImageUrl)
                    .downloadOnly(RRTApplication.sWidthPix, RRTApplication.sHeightPix);
            try {
                File imageFile = future.get();
                File newFile = new File(AppContants.BASE_IMAGE_PATH, mFileName);
                // The existence check is repeated here because time has passed since run() checked
                // the same MD5-named path.
                if (!newFile.exists()) {
                    if (!newFile.getParentFile().exists()) {
                        newFile.getParentFile().mkdirs();
                    }
                    try {
                        FileUtils.copyFile(imageFile, newFile);
                    } catch (Exception exception) {
                        // The result is -1 when the download or the copy fails and 0 otherwise;
                        // onPostExecute does nothing with it.
                        result = -1;
                    }

                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                result = -1;
            } catch (ExecutionException e) {
                e.printStackTrace();
                result = -1;
            } finally {
                return result;
            }
        }

        @Override
        protected void onPostExecute(Integer integer) {

        }
    }

}
