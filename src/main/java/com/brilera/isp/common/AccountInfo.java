/*
 * Keeps account data on the device in two SharedPreferences files: objects are saved to the
 * account file as Gson JSON strings, and settings go to the settings file as strings and booleans.
 * Each write calls commit, which writes to disk before it returns. Reading an object that was
 * never saved gives null; reading a setting that was never set gives the default coded in its
 * getter. Menu entries share the account file under keys that start with "menu_".
 */
package com.brilera.isp.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.brilera.isp.entity.FindAllEduOrgInfoResponseEntity;
import com.brilera.isp.entity.GetStartPageInfoResponseEntity;
import com.brilera.isp.entity.HomeWork2SubjectResponseEntity;
import com.brilera.isp.entity.LoginInfoResponseEntity;
import com.google.gson.Gson;

/**
 * 账户信息及设置的本地保存，对象以JSON字符串存入SharedPreferences
 */
public class AccountInfo {

	/**
	 * Settings live in a separate file, so loginOut and other account changes leave them in place.
	 */
	private static final String ACCOUNT_FILE = "account";
	private static final String SETTING_FILE = "account_setting";

	private static final String KEY_ACCOUNT = "account";
	private static final String KEY_BACKGROUND = "background";
	private static final String KEY_EDU_ORG_INFO = "eduOrgInfo";
	private static final String KEY_SUBJECT_RECORD = "subjectRecord";
	private static final String KEY_MENU_PREFIX = "menu_";

	private static final String KEY_APK_VERSION = "apkVersion";
	private static final String KEY_SHOULD_UPDATE = "shouldUpdate";
	private static final String KEY_DISTURB = "disturb";
	private static final String KEY_MSG_SOUND = "msgSound";
	private static final String KEY_VTALK_SOUND = "vtalkSound";
	private static final String KEY_VTALK_TEACHER_SOUND = "vtalkTeacherSound";
	private static final String KEY_VIBRATE = "vibrate";

	/**
	 * One Gson instance shared by all the static methods.
	 */
	private static Gson gson = new Gson();

	private static SharedPreferences getAccountPreferences(Context context) {
		return context.getSharedPreferences(ACCOUNT_FILE, Context.MODE_PRIVATE);
	}

	private static SharedPreferences getSettingPreferences(Context context) {
		return context.getSharedPreferences(SETTING_FILE, Context.MODE_PRIVATE);
	}

	private static void saveObject(Context context, String key, Object obj) {
		SharedPreferences.Editor editor = getAccountPreferences(context).edit();
		// A null object removes the key, so the next getObject returns null rather than parsing a
		// stored "null".
		if (obj == null) {
			editor.remove(key);
		} else {
			editor.putString(key, gson.toJson(obj));
		}
		// commit blocks until the file is written.
		editor.commit();
	}

	/**
	 * 未保存过时返回null
	 */
	private static <T> T getObject(Context context, String key, Class<T> clazz) {
		String json = getAccountPreferences(context).getString(key, null);
		if (json == null) {
			return null;
		}
		// Fields absent from the stored JSON keep their Java defaults in the returned object; text
		// that does not match clazz makes Gson throw JsonSyntaxException.
		return gson.fromJson(json, clazz);
	}

	private static void setBoolean(Context context, String key, boolean value) {
		SharedPreferences.Editor editor = getSettingPreferences(context).edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * 保存登录用户信息
	 */
	public static void saveAccount(Context context, LoginInfoResponseEntity.ModelEntity account) {
		saveObject(context, KEY_ACCOUNT, account);
	}

	/**
	 * 登录用户信息，未登录时为null
	 */
	public static LoginInfoResponseEntity.ModelEntity getAccount(Context context) {
		return getObject(context, KEY_ACCOUNT, LoginInfoResponseEntity.ModelEntity.class);
	}

	/**
	 * 退出登录，清除登录用户信息
	 */
	public static void loginOut(Context context) {
		// Removes only the account key; background, organisation info, menus and the subject
		// record stay saved.
		SharedPreferences.Editor editor = getAccountPreferences(context).edit();
		editor.remove(KEY_ACCOUNT);
		editor.commit();
	}

	/**
	 * 保存启动页配置信息
	 */
	public static void saveBackground(Context context, GetStartPageInfoResponseEntity.ModelEntity background) {
		saveObject(context, KEY_BACKGROUND, background);
	}

	public static GetStartPageInfoResponseEntity.ModelEntity getBackground(Context context) {
		return getObject(context, KEY_BACKGROUND, GetStartPageInfoResponseEntity.ModelEntity.class);
	}

	/**
	 * 保存省市区教育机构信息
	 */
	public static void saveEduOrgInfo(Context context, FindAllEduOrgInfoResponseEntity eduOrgInfo) {
		saveObject(context, KEY_EDU_ORG_INFO, eduOrgInfo);
	}

	public static FindAllEduOrgInfoResponseEntity getEduOrgInfo(Context context) {
		return getObject(context, KEY_EDU_ORG_INFO, FindAllEduOrgInfoResponseEntity.class);
	}

	/**
	 * 保存菜单信息
	 *
	 * @param key 菜单标识
	 */
	public static void saveMenuInfo(Context context, String key, Object menuInfo) {
		// With key "home" the entry is stored as "menu_home"; getMenuInfo must use the same key
		// and a class that fits the saved object.
		saveObject(context, KEY_MENU_PREFIX + key, menuInfo);
	}

	public static <T> T getMenuInfo(Context context, String key, Class<T> clazz) {
		return getObject(context, KEY_MENU_PREFIX + key, clazz);
	}

	/**
	 * 保存最近一次布置作业的科目
	 */
	public static void saveSubjectRecord(Context context, HomeWork2SubjectResponseEntity.ModelEntity subject) {
		saveObject(context, KEY_SUBJECT_RECORD, subject);
	}

	public static HomeWork2SubjectResponseEntity.ModelEntity getSubjectRecord(Context context) {
		return getObject(context, KEY_SUBJECT_RECORD, HomeWork2SubjectResponseEntity.ModelEntity.class);
	}

	/**
	 * 服务器上最新的版本号，未检查过时为空串
	 */
	public static String getApkVersion(Context context) {
		// Returns "" when the key has never been set.
		return getSettingPreferences(context).getString(KEY_APK_VERSION, "");
	}

	public static void setApkVersion(Context context, String apkVersion) {
		SharedPreferences.Editor editor = getSettingPreferences(context).edit();
		editor.putString(KEY_APK_VERSION, apkVersion);
		editor.commit();
	}

	/**
	 * 是否有新版本
	 */
	public static boolean getShouldupdate(Context context) {
		return getSettingPreferences(context).getBoolean(KEY_SHOULD_UPDATE, false);
	}

	public static void setShouldupdate(Context context, boolean shouldUpdate) {
		setBoolean(context, KEY_SHOULD_UPDATE, shouldUpdate);
	}

	/**
	 * 夜间免打扰，默认关闭
	 */
	public static boolean getDisturb(Context context) {
		return getSettingPreferences(context).getBoolean(KEY_DISTURB, false);
	}

	public static void setDisturb(Context context, boolean disturb) {
		setBoolean(context, KEY_DISTURB, disturb);
	}

	/**
	 * 单聊消息声音，默认开启
	 */
	public static boolean getMsgSound(Context context) {
		return getSettingPreferences(context).getBoolean(KEY_MSG_SOUND, true);
	}

	public static void setMsgSound(Context context, boolean msgSound) {
		setBoolean(context, KEY_MSG_SOUND, msgSound);
	}

	/**
	 * 班级群聊消息声音，默认开启
	 */
	public static boolean getVtalkSound(Context context) {
		return getSettingPreferences(context).getBoolean(KEY_VTALK_SOUND, true);
	}

	public static void setVtalkSound(Context context, boolean vtalkSound) {
		setBoolean(context, KEY_VTALK_SOUND, vtalkSound);
	}

	/**
	 * 教师群聊消息声音，默认开启
	 */
	public static boolean getVtalkTeacherSound(Context context) {
		return getSettingPreferences(context).getBoolean(KEY_VTALK_TEACHER_SOUND, true);
	}

	public static void setVtalkTeacherSound(Context context, boolean vtalkTeacherSound) {
		setBoolean(context, KEY_VTALK_TEACHER_SOUND, vtalkTeacherSound);
	}

	/**
	 * 新消息震动，默认开启
	 */
	public static boolean getVibrate(Context context) {
		return getSettingPreferences(context).getBoolean(KEY_VIBRATE, true);
	}

	public static void setVibrate(Context context, boolean vibrate) {
		setBoolean(context, KEY_VIBRATE, vibrate);
	}
}
