/*
 * Caches user records in a table keyed by user id string, loads them once from the database on the
 * shared executor, and keeps them until logout. saveUserInfo merges incoming records into cached
 * ones so existing references stay current, and optionally persists on the executor.
 */
package com.brilera.isp.manager.data;

import android.content.Context;

import com.brilera.isp.RRTApplication;
import com.brilera.isp.db.entity.DBHelper;
import com.brilera.isp.db.entity.UserInfo;
import com.brilera.isp.util.Logger;
import com.brilera.isp.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * contact manager class
 */
public class UserInfoManager {

	private static final String TAG = UserInfoManager.class.getSimpleName();

	private static UserInfoManager instance = null;

	/**
	 * Hashtable makes each single call synchronized; keys are "" + userId.
	 */
	private Map<String, UserInfo> allUserInfos = new Hashtable<String, UserInfo>();

	/**
	 * Cleared by logout so the next load reads the database again.
	 */
	private boolean allDataLoaded = false;

	private ExecutorService executorService;

	private Context mContext;

	private UserInfoManager(Context context) {
		executorService = RRTApplication.getInstance().getExecutorService();
		mContext = context.getApplicationContext();
	}

	public static UserInfoManager getInstance(Context context) {
		if (instance == null) {
			synchronized (UserInfoManager.class) {
				if (instance == null) {
					instance = new UserInfoManager(context);
				}
			}
		}
		return instance;
	}

	public List<UserInfo> getAllUserInfoList() {
		List<UserInfo> userlist = new ArrayList<UserInfo>(allUserInfos.values());
		// A read-only snapshot; later cache changes are not reflected.
		return Collections.unmodifiableList(userlist);
	}

	/**
	 * Returns at once; the callback runs on an executor thread.
	 */
	public void loadAllUsers(final EMCallback callback) {
		executorService.submit(new Runnable() {

			@Override
			public void run() {
				syncLoadOrgs(callback);
			}
		});
	}

	protected void syncLoadOrgs(final EMCallback callback) {
		if (allDataLoaded) {// allcontacts already loaded
			if (callback != null)
				callback.onSuccess();
		} else {
			List<UserInfo> userInfos = DBHelper.getInstance(mContext)
					.getUserInfoList();
			allUserInfos.clear();
			// The cache is cleared and refilled only with database rows.
			for (UserInfo userInfo : userInfos) {
				allUserInfos.put("" + userInfo.getUserId(), userInfo);
			}
			if (callback != null)
				callback.onSuccess();
			// The flag is set only after the callback has returned.
			allDataLoaded = true;
		}

	}

	public UserInfo getUserInfo(String userId) {
		return allUserInfos.get(userId);
	}

	public UserInfo saveUserInfo(final String userId, final UserInfo userInfo) {
		return saveUserInfo(userId, userInfo, true);
	}

	public UserInfo saveUserInfo(final String userId, final UserInfo userInfo,
			boolean saveDb) {
		// An existing entry is updated in place rather than replaced, so objects held by groups
		// stay current.
		UserInfo info = allUserInfos.get(userId);
		if (info == null) {
			allUserInfos.put(userId, userInfo);
			if (saveDb) {
				final UserInfo info1 = userInfo;
				executorService.submit(new Runnable() {

					@Override
					public void run() {
						DBHelper.getInstance(mContext).insertOrReplace(info1);
					}
				});
			}
		} else {
			// Only eight fields are merged, each only when the incoming value is non-empty, so a
			// blank value never clears cached data. Example: cached nickname "A", incoming ""
			// keeps "A". Other incoming fields, such as jid, are dropped.
			if (StringUtil.notEmpty(userInfo.getLoginAccount())) {
				info.setLoginAccount(userInfo.getLoginAccount());
			}
			if (StringUtil.notEmpty(userInfo.getContactPhone())) {
				info.setContactPhone(userInfo.getContactPhone());
			}
			if (StringUtil.notEmpty(userInfo.getSchoolName())) {
				info.setSchoolName(userInfo.getSchoolName());
			}
			if (StringUtil.notEmpty(userInfo.getClassName())) {
				info.setClassName(userInfo.getClassName());
			}
			if (StringUtil.notEmpty(userInfo.getNickName())) {
				info.setNickName(userInfo.getNickName());
			}
			if (StringUtil.notEmpty(userInfo.getRoleCode())) {
				info.setRoleCode(userInfo.getRoleCode());
			}
			if (StringUtil.notEmpty(userInfo.getImgSign())) {
				info.setImgSign(userInfo.getImgSign());
			}
			if (StringUtil.notEmpty(userInfo.getShouldUpdate())) {
				info.setShouldUpdate(userInfo.getShouldUpdate());
			}
			if (saveDb) {
				executorService.submit(new Runnable() {

					@Override
					public void run() {
						DBHelper.getInstance(mContext).insertOrReplace(info);
					}
				});
			}
			return info;
		}
		// A new user is cached as the passed object, which is returned.
		return userInfo;
	}

	public void logout() {
		allDataLoaded = false;
		Logger.d(TAG, "UserInfoManager quit");
		if (allUserInfos != null)
			allUserInfos.clear();
	}

}
