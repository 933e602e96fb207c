/*
 * Stores and reads small values in three SharedPreferences files: "application" for login state,
 * credentials, tokens and flags, "msgFile" for message booleans, and "setting" for settings. A
 * lazily created singleton does this, and each method reopens its file by name and keeps it in
 * mPreferences. Every write goes through commit. Reads return defaults when a key is absent: false
 * for booleans, null for strings, and -1 for ints.
 */
package com.brilera.isp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class ShareUtils {
	private static ShareUtils mShareUtils;

	/**
	 * Double-checked creation: the lock is only taken while the instance is still null.
	 */
	public static ShareUtils getInstance() {
		if (mShareUtils == null) {
			synchronized (ShareUtils.class) {
				if (mShareUtils == null) {
					mShareUtils = new ShareUtils();
				}
			}
		}
		return mShareUtils;
	}

	/**
	 * Reassigned by every call, so it only ever holds whichever file the latest method opened.
	 */
	private SharedPreferences mPreferences;
	private String application_file = "application";

	private String msg_file = "msgFile";
	private String settingFile = "setting";

	public void saveIsFirstLogin(Context context, boolean isFirst) {
		mPreferences = context.getSharedPreferences(application_file,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreferences.edit();
		String versionName = CommonUtils.getVersionName(context);
		// The key includes the app version name, so after the version name changes this flag reads
		// false again until it is saved.
		editor.putBoolean(versionName + "isLogin", isFirst);
		editor.commit();
	}

	public boolean getIsFirstLogin(Context context) {
		mPreferences = context.getSharedPreferences(application_file,
				Context.MODE_PRIVATE);
		String versionName = CommonUtils.getVersionName(context);
		return mPreferences.getBoolean(versionName + "isLogin", false);
	}

	/**
	 * Per-user variant: the raw user id is the key, in the same file as the other application
	 * keys.
	 */
	public void saveIsFirstLogin(Context context, String userId, boolean isFirst) {
		mPreferences = context.getSharedPreferences(application_file,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.remove(userId);
		editor.putBoolean(userId, isFirst);
		editor.commit();
	}

	public boolean getIsFirstLogin(Context context, String userId) {
		mPreferences = context.getSharedPreferences(application_file,
				Context.MODE_PRIVATE);
		return mPreferences.getBoolean(userId, false);
	}

	/**
	 * Saving a user name and password removes any stored mobile token.
	 */
	public void saveUserInfo(Context context, String userName, String pwd) {
		mPreferences = context.getSharedPreferences(application_file,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString("user", userName);
		editor.putString("pwd", pwd);
		editor.remove("mobileToken");
		editor.commit();
	}
	
	/**
	 * Saving a mobile token removes the stored user name, so a later read finds only the most
	 * recent of the two login forms.
	 */
	public void saveMobileUserToken(Context context,String mobileToken){
		mPreferences = context.getSharedPreferences(application_file,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString("mobileToken", mobileToken);
		editor.remove("user");
		editor.commit();
	}
	
	public String findMobileUserToken(Context context){
		mPreferences = context.getSharedPreferences(application_file,
				Context.MODE_PRIVATE);
		return mPreferences.getString("mobileToken", null);
	}
	
	public String findApplicaitonStringData(Context context,String key){
		mPreferences = context.getSharedPreferences(application_file,
				Context.MODE_PRIVATE);
		return mPreferences.getString(key, null);
	}
	
	public Boolean findMsgBooleanData(Context context,String key){
		mPreferences = context.getSharedPreferences(msg_file,
				Context.MODE_PRIVATE);
		return mPreferences.getBoolean(key, false);
	}

	public void setMsgBooleanData(Context context, String key, boolean value) {
		mPreferences = context.getSharedPreferences(msg_file,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	public void setApplicationStringData(Context context, String key, String value) {
		mPreferences = context.getSharedPreferences(application_file,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Removes the password, the token and the login user id, but keeps "user" and the first-login
	 * flags.
	 */
	public void clearLoginInfo(Context context) {
		Log.d(this.getClass().getName(), "Clear SharePreferences");
		mPreferences = context.getSharedPreferences(application_file,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.remove("pwd");
		editor.remove("mobileToken");
		editor.remove("loginUserId");
		editor.commit();
	}
	
	public boolean getAuthChanged(Context context) {
		mPreferences = context.getSharedPreferences(application_file, 
				Context.MODE_PRIVATE);
		return mPreferences.getBoolean("AuthedChanged", false);
	}
	
	public void setAuthChanged(Context context, boolean changed) {
		mPreferences = context.getSharedPreferences(application_file, 
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean("AuthedChanged", changed);
		editor.commit();
	}

	public void setSetting(Context context, String key, String value) {
		mPreferences = context.getSharedPreferences(settingFile,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public String getSetting(Context context, String key) {
		mPreferences = context.getSharedPreferences(settingFile,
				Context.MODE_PRIVATE);
		return mPreferences.getString(key, null);
	}

	/**
	 * -1 is returned when the key has never been set.
	 */
	public int getIntSetting(Context context, String key) {
		mPreferences = context.getSharedPreferences(settingFile,
				Context.MODE_PRIVATE);
		return mPreferences.getInt(key, -1);
	}

	public void setIntSetting(Context context, String key, int value) {
		mPreferences = context.getSharedPreferences(settingFile,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * Holds two named key strings.
	 */
	public interface SettingKey {
		
		public static final String NOTICE_DIALOG_SETTING = "notice_setting_photo";
		public static final String HOMEWORK_DIALOG_SETTING = "homework_setting_photo";
	}
}
