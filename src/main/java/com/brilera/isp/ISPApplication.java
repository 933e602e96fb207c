package com.brilera.isp;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import com.brilera.isp.controller.dao.ResetUserInfo;
import com.brilera.isp.controller.dao.identity.Grade;
import com.brilera.isp.controller.dao.identity.SubjectInfo;
import com.brilera.isp.database.DbUtils;
import com.brilera.isp.database.IspDatabaseProvider;
import com.brilera.isp.database.IspHelper;
import com.brilera.isp.database.MessageCount;
import com.brilera.isp.database.app.IspAppHelper;
import com.brilera.isp.demo.ISPPushService;
import com.brilera.isp.messages.ISPMessageManager;
import com.brilera.isp.network.NetworkConnector;
import com.brilera.isp.network.NetworkConnector;
import com.brilera.isp.notification.IspNotificationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;

/**
 *
 *	记录各种本地信息：SharedPreferences 访问域名
 *不用关注什么时候初始化，只需仔细看那个方法放回页面需要的对象
 */
public class ISPApplication extends Application {

	private SQLiteDatabase database;

	private SQLiteDatabase appdatabase;

	private final static String SCHOOLID = "1002";
	private final static String PACKAGENAME = "com.brilera.isp";
	private boolean isupdated = false;


	private String impass = "";
	private static ISPApplication instance = null;

	private final AtomicReference<ISPMessageManager> messagesManager = new AtomicReference<ISPMessageManager>();

	/**
	 * Logs out: clears auto-login, closes the databases, resets the cached URL, shuts down the
	 * connectors, then restarts the launcher activity. A failure in the first block returns false,
	 * and the restart is then skipped.
	 */
	public class ExitAsynTask extends AsyncTask<Void, Void, Boolean> {
		private Activity mActivity;
		private ProgressDialog dialog;

		public ExitAsynTask(Activity activity) {
			mActivity = activity;
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {

			try {

				final SharedPreferences spPreferences = getSharedPreferences(
						"loginshare",
						Context.MODE_PRIVATE);
				// Written before anything is closed, so the next launch does not log in again on
				// its own even if a later step throws.
				spPreferences.edit().putBoolean("autologin", false).commit();

				closeDatabase();
				clearUrl();
				NetworkConnector.shutdownall();
				NetworkConnector.shutdownall();

			} catch (final Exception e) {
				e.printStackTrace();
				return false;
			}


			try {
				// The manager is detached before it is destroyed, so other threads calling
				// getispId get "" instead of a manager that is being torn down.
				final ISPMessageManager mm=getMessagesManager();
				setMessagesManager(null);
				if (mm!=null)
				{
					mm.imdestroy();
					mm.cancelLogin();
				}
			}catch (Exception e)
			{
				// Errors while destroying the manager are only logged; logout still counts as a
				// success.
				e.printStackTrace();
			}

			return true;

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			super.onPostExecute(result);

			try {
				// The dialog may already be gone if the activity was destroyed, so any exception
				// is logged and ignored.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}

			if (!result)
				return;

			ISPPushService.actionStop(getApplicationContext());
			final Intent i = getBaseContext().getPackageManager()

			.getLaunchIntentForPackage(getBaseContext().getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivity(i);

			// 除非是被强制下线，否则结束进程
			if (ISPMessageManager.connectState != ISPMessageManager.ConnectState.OFFLINE_FORCE) {
				System.exit(0);
			}

			mActivity.finish();

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(mActivity);
			dialog.setMessage(getString(R.string.progress_loading));
			dialog.show();
		}

	};

	private String readcount;

	private List<ResetUserInfo> resetUserInfos;
	private ResetUserInfo resetUserInfo;
	private ArrayList<Map<String, String>> subjects;
	private ArrayList<SubjectInfo> subjectInfos = null;
	private ArrayList<Grade> gradeinfos = null;
	private JSONArray city = null;
	private JSONArray cityAddress = null;


	public ISPApplication() {
		super();
	}

	public void setSubject(final ArrayList<Map<String, String>> subject) {
		subjects = subject;
	}

	public ArrayList<Map<String, String>> getSubject() {
		return subjects;
	}

	public void setResetUserInfo(final ResetUserInfo resetUserInfo) {
		this.resetUserInfo = resetUserInfo;
	}

	public ResetUserInfo getResetUserInfo() {
		return resetUserInfo;
	}

	public void setResetUserInfos(final List<ResetUserInfo> resetUserInfos) {
		this.resetUserInfos = resetUserInfos;
	}

	public List<ResetUserInfo> getResetUserInfos() {
		return resetUserInfos;
	}

	public void setGrades(final ArrayList<Grade> grades) {
		gradeinfos = grades;
	}

	public ArrayList<Grade> getGrades() {
		return gradeinfos;
	}



	public void setCity(final JSONArray city) {
		this.city = city;

	}

	public JSONArray getCity() {
		return city;
	}


	public void setCityAddress(final JSONArray cityAddress) {
		this.cityAddress = cityAddress;

	}

	public JSONArray getCityAddress() {
		return cityAddress;
	}



	// 设置学科版本号
	public void setSubjectsVersion(final String version) {
		final SharedPreferences spPreferences = getSharedPreferences(
				"application", Context.MODE_PRIVATE);
		spPreferences.edit().putString("subjectVersion", version).commit();
	}

	// 设置地区版本号
	public void setCityVersion(final String version) {
		final SharedPreferences spPreferences = getSharedPreferences(
				"application", Context.MODE_PRIVATE);
		spPreferences.edit().putString("cityVersion", version).commit();
	}

	// 设置地址版本号
	public void setCityAddressVersion(final String version) {
		final SharedPreferences spPreferences = getSharedPreferences(
				"application", Context.MODE_PRIVATE);
		spPreferences.edit().putString("cityAddressVersion", version).commit();
	}


	// 获取学科版本号
	public String getSubjectsVersion() {
		final SharedPreferences spPreferences = getSharedPreferences(
				"application", Context.MODE_PRIVATE);
		final String version = spPreferences.getString("subjectVersion", "0");

		return version;
	}

	// 获取地区版本号
	public String getCityVersion() {
		final SharedPreferences spPreferences = getSharedPreferences(
				"application", Context.MODE_PRIVATE);
		return spPreferences.getString("cityVersion", "0");
	}

	// 获取地址版本号
	public String getCityAddressVersion() {
		final SharedPreferences spPreferences = getSharedPreferences(
				"application", Context.MODE_PRIVATE);
		final String version = spPreferences
				.getString("cityAddressVersion", "0");
		return version;
	}


	public boolean getIsupdate() {
		return isupdated;
	}

	public String getDcollectionuserid() {
		final SharedPreferences spPreferences = getSharedPreferences(
				"application", Context.MODE_PRIVATE);
		final String dcollectionuserid = spPreferences.getString("collectionid",
				"");
		return dcollectionuserid;
	}


	public String getPublicid() {
		final SharedPreferences spPreferences = getSharedPreferences(
				"application", Context.MODE_PRIVATE);
		return spPreferences.getString("publicid", "");
	}

	public int getidentity() {
		final SharedPreferences spPreferences = getSharedPreferences(
				"application", Context.MODE_PRIVATE);
		return spPreferences.getInt("role", 0);
	}

	public void setIsupdate(final boolean isupdate) {
		isupdated = isupdate;
	}

	public void setPass(final String pass) {
		impass = pass;
	}

	public String getPass() {
		return impass;
	}

	/**
	 * The preference file is per user: an ispId of "123" gives "readcount123". The name is cached
	 * until closeDatabase resets it, and the counts are seeded only if the database is already
	 * open at that first call.
	 */
	public SharedPreferences getShareReadCount() {
		// getispId never returns null, so with no manager this goes on and caches the file name
		// "readcount".
		if (getispId() == null)
		{
			return null;
		}
		if (readcount == null) {
			readcount = "readcount" + getispId();
			if (database != null) {
				try {
					final SharedPreferences spPreferences = getSharedPreferences(
							readcount, Context.MODE_PRIVATE);
					initMessageCount(spPreferences);
				} catch (final Exception e) {
					e.printStackTrace();
				}

			}
		}
		final SharedPreferences spPreferences = getSharedPreferences(readcount,
				Context.MODE_PRIVATE);
		return spPreferences;
	}

	public void updateMessageCount() {
		final SharedPreferences msgCount = getShareReadCount();
		initMessageCount(msgCount);
	}

	/**
	 * msgreadcount counts unread messages of every type except 1; appreadcount counts unread
	 * type-0 messages whose msgtype is above 0. An empty result leaves a count at 0.
	 */
	private void initMessageCount(final SharedPreferences spPreferences) {
		int allcount = 0;
		int lates = 0;
		final String[] projection = { "_id" };
		String where;
		Cursor cursor;

		where = "read=0 AND type<>1";

		cursor = getContentResolver().query(IspDatabaseProvider.Messages.CONTENT_URI, projection,
				where, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			allcount = cursor.getCount();
		}
		DbUtils.closeCursor(cursor);

		where = "read=0 AND type=0 AND msgtype>0";
		cursor = getContentResolver().query(IspDatabaseProvider.Messages.CONTENT_URI, projection,
				where, null, null);
		if (cursor != null && cursor.moveToFirst()) {

			lates = cursor.getCount();
		}
		DbUtils.closeCursor(cursor);

		final SharedPreferences.Editor editor = spPreferences.edit();
		// Each put is committed on its own, so the two counts are written separately and are not
		// stored as one atomic change.
		editor.putInt("appreadcount", lates).commit();
		editor.putInt("msgreadcount", allcount).commit();
	}

	/**
	 * Cached after the first call: an empty FILE setting gives just "/FileUpload/", and that value
	 * stays until the process restarts.
	 */
	public String getFileUrl() {
		if (fileurl == null) {
			final SharedPreferences spPreferences = getSharedPreferences(
					"servershare",
					Context.MODE_PRIVATE);
			fileurl = spPreferences.getString("FILE", "")
					.concat("/FileUpload/");
		}
		return fileurl;
	}

	private String fileurl;

	private String httpurl_zhang;

	public String getHttpUrl(final int type) {

		String url;
		// Only a non-empty value is cached, so an empty result is read from preferences again on
		// the next call. clearUrl forces a new read.
		if (httpurl_zhang == null) {
			final SharedPreferences spPreferences = getSharedPreferences(
					"servershare",
					Context.MODE_PRIVATE);
			url = spPreferences.getString("APPINTERFACE", "");

			if (url.length() > 0) {
				httpurl_zhang = url;
			} else {
				return url;
			}
		}
		url = httpurl_zhang;
		return url;
	}


	public void clearUrl() {
		httpurl_zhang = null;
	}

	/**
	 * The instance is normally the one the system set in onCreate. The fallback object built here
	 * has no base context.
	 */
	public static ISPApplication getInstance() {
		if (instance == null) {
			instance = new ISPApplication();
		}
		return instance;
	}

	public SQLiteDatabase getCurrentDatabase() {
		if (database == null) {
			final IspHelper ispHelper = IspHelper.getInstance(this);
			database = ispHelper.getWritableDatabase();
		}
		return database;
	}

	public SQLiteDatabase getAppDatabase() {
		if (appdatabase == null) {
			final IspAppHelper ispHelper = IspAppHelper.getInstance(this);
			appdatabase = ispHelper.getWritableDatabase();
		}
		return appdatabase;
	}

	public void closeDatabase() {

		try {
			// The order matters: handles are closed and nulled first, then the helper singletons
			// are cleared, so the next getCurrentDatabase opens a fresh helper.
			SQLiteDatabase.releaseMemory();
			if (database != null) {

				database.close();
				database = null;
			}
			if (appdatabase != null) {
				appdatabase.close();
				appdatabase = null;
			}

			final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancelAll();

			IspNotificationManager.clearNotificationManager();

			IspHelper.clearInstance();
			IspAppHelper.clearInstance();
			readcount = null;

			MessageCount.clearInstance();

		} catch (final Exception e) {
			e.printStackTrace();
			database = null;
			readcount = null;
			IspHelper.clearInstance();
			IspAppHelper.clearInstance();
			MessageCount.clearInstance();
		}

	}

	/**
	 * Always the fixed package string, whatever package the app is installed under.
	 */
	@Override
	public String getPackageName() {

		return PACKAGENAME;
	}

	public String getVersionName() {
		return getString(R.string.isp_version);
	}



	/**
	 * Six digits, from 100000 to 999999, different on each call.
	 */
	private String getRandomNum() {
		int rint = 0;
		rint = new Random().nextInt(900000) + 100000;

		return String.valueOf(rint);
	}

	public String getIMEI() {
		String s = null;

		try {
			final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			s = telephonyManager.getDeviceId();
			// With no device id, a new random number is made on each call, so the value is not
			// stable across calls. Any exception gives "".
			if (s == null) {
				s = getRandomNum();
			}
		} catch (final Exception e) {
			e.printStackTrace();
			s = "";
		}

		return s;
	}
	/**
	 * Unlike getIMEI, this can return null when the device reports no id.
	 */
	public String getIMEIRaw() {
		String s = null;

		try {
			final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			s = telephonyManager.getDeviceId();

		} catch (final Exception e) {
			e.printStackTrace();
			s = "";
		}

		return s;
	}

	/**
	 * Falls back to the built-in school id when none is stored.
	 */
	public String getSchoolId() {
		final String schoolid = getSharedPreferences(
				"application", Context.MODE_PRIVATE)
				.getString("schoolid", SCHOOLID);
		return schoolid;
	}


	public String getImdomain() {
		final SharedPreferences spPreferences = getSharedPreferences(
				"servershare", Context.MODE_PRIVATE);
		return spPreferences.getString("domain", "");
	}



	public String getApptoken() {

		final SharedPreferences spPreferences = getSharedPreferences(
				"application", Context.MODE_PRIVATE);
		final String id = spPreferences.getString("token", "");


		return id;
	}

	public String getispId() {
		final ISPMessageManager messagesManager = getMessagesManager();
		if (messagesManager == null) {
			return "";
		}
		final String ispid = messagesManager.getISPID();
		return (ispid == null) ? "" : ispid;
	}


	public String getJid() {
		final ISPMessageManager messagesManager = getMessagesManager();
		// Returns null with no manager but "" with a manager that has no JID; callers must handle
		// both.
		if (messagesManager == null) {
			return null;
		}
		final String jid = messagesManager.getJID();
		return (jid == null) ? "" : jid;
	}

	public ISPMessageManager getMessagesManager() {
		return messagesManager.get();
	}

	public void setMessagesManager(final ISPMessageManager messagesManager ) {
		// Replaces the manager only if no other thread changed it since it was read; otherwise the
		// call does nothing.
		this.messagesManager.compareAndSet(getMessagesManager(), messagesManager);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Only from here on does getInstance return the real application object.
		instance = this;

	}

	public void initMessageManager(final String ispid, final String chatpass)
	{
		// Installs a manager only if none is set; while one exists, later calls keep the current
		// manager and ignore the new id and password.
		messagesManager.compareAndSet(null, new ISPMessageManager(this,ispid,chatpass));

	}



	@Override
	public void onTerminate() {
		super.onTerminate();
	}

}
