/*
 * Gives screens two shared tools: short toast messages and page switching by integer code. Each
 * short switchPage overload fills in defaults (no result, FLAG_ACTIVITY_NO_USER_ACTION) and
 * forwards to one of two full versions, one for an Activity and one for a support Fragment. Each
 * full version maps a page code from AppContants to an activity class. It then sets the flags,
 * copies the parameter map into extras through putIntentParams, and starts the activity either
 * plainly or for a result keyed by the page code. A code with no case starts nothing and raises no
 * error.
 */
package com.brilera.isp.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.brilera.isp.ui.activity.FavoriteTabActivity;
import com.brilera.isp.ui.activity.ImagePreViewActivity;
import com.brilera.isp.ui.activity.ImageShower;
import com.brilera.isp.ui.activity.MainTabActivity;
import com.brilera.isp.ui.activity.MyLocalWebActivity;
import com.brilera.isp.ui.activity.SearchActivity;
import com.brilera.isp.ui.activity.WebActivity;
import com.brilera.isp.ui.activity.chat.ChattingActivity;
import com.brilera.isp.ui.activity.chat.UserDetailActivity;
import com.brilera.isp.ui.activity.commonInfo.CampusBulletinActivity;
import com.brilera.isp.ui.activity.commonInfo.EduNewsActivity;
import com.brilera.isp.ui.activity.commonInfo.HomeWorkNoticeActivity;
import com.brilera.isp.ui.activity.commonInfo.ServiceNumberActivity;
import com.brilera.isp.ui.activity.commonInfo.ZZScoreNoticeActivity;
import com.brilera.isp.ui.activity.forget.Forget1Activity;
import com.brilera.isp.ui.activity.grouptalk.GroupTalkListActivity;
import com.brilera.isp.ui.activity.grouptalk.VGroupTalkInfoActivity;
import com.brilera.isp.ui.activity.login.ChooseRoleLoginActivity;
import com.brilera.isp.ui.activity.login.LoginActivity;
import com.brilera.isp.ui.activity.login.NotFindAccountActivity;
import com.brilera.isp.ui.activity.login.PhoneNumberLoginActivity;
import com.brilera.isp.ui.activity.my.AccountMgrActivity;
import com.brilera.isp.ui.activity.my.EduCardActivity;
import com.brilera.isp.ui.activity.my.PasswordChangeActivity;
import com.brilera.isp.ui.activity.my.ShareDialogActivity;
import com.brilera.isp.ui.activity.my.homework.HomeworkAddActivity;
import com.brilera.isp.ui.activity.my.homework.HomeworkListActivity;
import com.brilera.isp.ui.activity.my.notice.NoticeAddActivity;
import com.brilera.isp.ui.activity.my.notice.NoticeListActivity;
import com.brilera.isp.ui.activity.my.notice.NoticePulbisherRoleActivity;
import com.brilera.isp.ui.activity.register.Register1Activity;
import com.brilera.isp.ui.activity.retake.RetakeActivity;
import com.brilera.isp.ui.activity.settings.AboutActivity;
import com.brilera.isp.ui.activity.settings.FeedbackActivity;
import com.brilera.isp.ui.activity.settings.FeedbackSuccessActivity;
import com.brilera.isp.ui.activity.settings.HelpActivity;
import com.brilera.isp.ui.activity.settings.NewMsgSetActivity;
import com.brilera.isp.ui.activity.settings.SettingsActivity;
import com.brilera.isp.ui.activity.splash.GuideActivity;
import com.brilera.isp.ui.activity.splash.RemindSettingActivity;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

public class UIHelper {
	/**
	 * Toast.makeText needs a thread with a Looper, normally the main thread.
	 */
	public static void ToastMessage(Context cont, String msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The int is taken as a string resource id, not a number to display; an id that matches no
	 * resource throws Resources.NotFoundException.
	 */
	public static void ToastMessage(Context cont, int msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * time goes straight to Toast as its duration, so it should be Toast.LENGTH_SHORT or
	 * Toast.LENGTH_LONG rather than a count of milliseconds.
	 */
	public static void ToastMessage(Context cont, String msg, int time) {
		Toast.makeText(cont, msg, time).show();
	}

	/**
	 * When result is true, pageName doubles as the request code, so the caller's onActivityResult
	 * gets it back unchanged; PAGE_LOGIN, for example, returns as requestCode 22.
	 */
	public static void switchPage(Activity activity, int pageName,
			Map<String, Object> params, boolean result, int flag) {
		// Stays null for any code the switch lacks, which makes the whole call a silent no-op.
		Intent intent = null;
		switch (pageName) {
		case AppContants.PAGE_TIPS:
			intent = new Intent(activity, GuideActivity.class);
			break;
		case AppContants.PAGE_MAIN:
			intent = new Intent(activity, MainTabActivity.class);
			break;
		case AppContants.PAGE_ACCOUNT_MGR:
			intent = new Intent(activity, AccountMgrActivity.class);
			break;
		case AppContants.PAGE_MY_SCHOOL_NOTICE:
			intent = new Intent(activity, NoticeListActivity.class);
			break;
		case AppContants.PAGE_MY_HOMEWORK:
			intent = new Intent(activity, HomeworkListActivity.class);
			break;
		case AppContants.PAGE_MY_CHANGE_PASSWORD:
			intent = new Intent(activity, PasswordChangeActivity.class);
			break;
		case AppContants.PAGE_WEB_VIEW:
			intent = new Intent(activity, WebActivity.class);
			break;
		case AppContants.PAGE_NOTICE_ADD:
			intent = new Intent(activity, NoticeAddActivity.class);
			break;
		case AppContants.PAGE_HOMEWORK_ADD:
			intent = new Intent(activity, HomeworkAddActivity.class);
			break;
		case AppContants.PAGE_NOTICE_PUBLISHER_ROLE:
			intent = new Intent(activity, NoticePulbisherRoleActivity.class);
			break;
		case AppContants.PAGE_CHATTING:
			intent = new Intent(activity, ChattingActivity.class);
			break;
		case AppContants.PAGE_SINGLE_INFO:
			intent = new Intent(activity, UserDetailActivity.class);
			break;
		case AppContants.PAGE_SEARCH:
			intent = new Intent(activity, SearchActivity.class);
			break;
		case AppContants.PAGE_GROUP_TALK_INFO:
			intent = new Intent(activity, VGroupTalkInfoActivity.class);
			break;
		case AppContants.PAGE_GUIDE:
			intent = new Intent(activity, GuideActivity.class);
			break;
		case AppContants.PAGE_LOGIN:
			intent = new Intent(activity, LoginActivity.class);
			break;
		case AppContants.PAGE_REGISTER1:
			intent = new Intent(activity, Register1Activity.class);
			break;
		case AppContants.PAGE_FORGET1:
			intent = new Intent(activity, Forget1Activity.class);
			break;
		case AppContants.PAGE_CAMPUS_BULLETIN:
			intent = new Intent(activity, CampusBulletinActivity.class);
			break;
		case AppContants.PAGE_HOMEWORK_NOTICE:
			intent = new Intent(activity, HomeWorkNoticeActivity.class);
			break;
		case AppContants.PAGE_SHOW_IMAGE:
			intent = new Intent(activity, ImageShower.class);
			break;
		case AppContants.PAGE_EDU_NEWS:
			intent = new Intent(activity, EduNewsActivity.class);
			break;
		case AppContants.PAGE_RETAKE_ACCOUNT:
			intent = new Intent(activity, RetakeActivity.class);
			break;
		case AppContants.PAGE_MOBILE_LOGIN:
			intent = new Intent(activity, PhoneNumberLoginActivity.class);
			break;
		case AppContants.PAGE_ROLE_LOGIN:
			intent = new Intent(activity, ChooseRoleLoginActivity.class);
			break;
		case AppContants.PAGE_NOT_FIND_ACCOUNT:
			intent = new Intent(activity, NotFindAccountActivity.class);
			break;
		case AppContants.PAGE_PICTURE_BROWWSE:
			intent = new Intent(activity, ImagePreViewActivity.class);
			break;
		case AppContants.PAGE_MY_FAVORITE:
			intent = new Intent(activity, FavoriteTabActivity.class);
			break;
		case AppContants.PAGE_MY_SHARE:
			intent = new Intent(activity, ShareDialogActivity.class);
			break;
		case AppContants.PAGE_ZZ_SCORE_NEWS:
			intent = new Intent(activity, ZZScoreNoticeActivity.class);
			break;
		case AppContants.PAGE_WEB_LOCAL_VIEW:
			intent = new Intent(activity, MyLocalWebActivity.class);
			break;
		case AppContants.PAGE_SETTINGS:
			intent = new Intent(activity, SettingsActivity.class);
			break;
		case AppContants.PAGE_ABOUT:
			intent = new Intent(activity, AboutActivity.class);
			break;
		case AppContants.PAGE_HELP:
			intent = new Intent(activity, HelpActivity.class);
			break;
		case AppContants.PAGE_FEEDBACK:
			intent = new Intent(activity, FeedbackActivity.class);
			break;
		case AppContants.PAGE_FEEDBACK_SUCC:
			intent = new Intent(activity, FeedbackSuccessActivity.class);
			break;
		case AppContants.PAGE_NEW_MSG_SET:
			intent = new Intent(activity, NewMsgSetActivity.class);
			break;
		case AppContants.PAGE_REMIND_SETTING:
			intent = new Intent(activity, RemindSettingActivity.class);
			break;

		default:
			break;
		}
		if (intent != null) {
			// setFlags replaces every flag rather than adding one, so the value passed in is the
			// complete flag set for the new activity.
			intent.setFlags(flag);
			// Extras are attached before the start call so the target can read them in its first
			// onCreate.
			putIntentParams(params, intent);
			if (result) {
				activity.startActivityForResult(intent, pageName);
			} else {
				activity.startActivity(intent);
			}
		}
	}

	/**
	 * The default FLAG_ACTIVITY_NO_USER_ACTION stops the current activity's onUserLeaveHint from
	 * firing when the new one opens.
	 */
	public static void switchPage(Activity activity, int pageName,
			Map<String, Object> params) {
		switchPage(activity, pageName, params, false,
				Intent.FLAG_ACTIVITY_NO_USER_ACTION);
	}

	/**
	 * Forwards to the Fragment full version, which supports a different set of page codes from the
	 * Activity one.
	 */
	public static void switchPage(Fragment fragment, int pageName,
			Map<String, Object> params) {
		switchPage(fragment, pageName, params, false,
				Intent.FLAG_ACTIVITY_NO_USER_ACTION);
	}

	/**
	 * Same defaults as the shorter overload, but lets the caller ask for a result keyed by
	 * pageName.
	 */
	public static void switchPage(Activity activity, int pageName,
			Map<String, Object> params, boolean result) {
		switchPage(activity, pageName, params, result,
				Intent.FLAG_ACTIVITY_NO_USER_ACTION);
	}

	public static void switchPage(Fragment fragment, int pageName,
			Map<String, Object> params, boolean result) {
		switchPage(fragment, pageName, params, result,
				Intent.FLAG_ACTIVITY_NO_USER_ACTION);
	}

	/**
	 * A caller-supplied flag drops FLAG_ACTIVITY_NO_USER_ACTION unless the caller includes it.
	 */
	public static void switchPage(Activity activity, int pageName,
			Map<String, Object> params, int flag) {
		switchPage(activity, pageName, params, false, flag);
	}

	public static void switchPage(Fragment fragment, int pageName,
			Map<String, Object> params, int flag) {
		switchPage(fragment, pageName, params, false, flag);
	}

	/**
	 * The fragment must be attached: getActivity() gives the host used to build each Intent, and
	 * the arms calling it again get the same host within this call. This version adds
	 * PAGE_EDU_INFO_LIST, PAGE_GROUP_TALK_LIST, PAGE_EDU_CARD and PAGE_ZZ_STUDENT_SERVICE. It
	 * leaves out codes such as PAGE_GUIDE, PAGE_SHOW_IMAGE and PAGE_ABOUT, which only the Activity
	 * version opens.
	 */
	public static void switchPage(Fragment fragment, int pageName,
			Map<String, Object> params, boolean result, int flag) {
		Intent intent = null;
		Activity activity = fragment.getActivity();
		switch (pageName) {
		case AppContants.PAGE_TIPS:
			intent = new Intent(fragment.getActivity(), GuideActivity.class);
			break;
		case AppContants.PAGE_MAIN:
			intent = new Intent(activity, MainTabActivity.class);
			break;
		case AppContants.PAGE_ACCOUNT_MGR:
			intent = new Intent(fragment.getActivity(), AccountMgrActivity.class);
			break;
		case AppContants.PAGE_MY_SCHOOL_NOTICE:
			intent = new Intent(fragment.getActivity(),
					NoticeListActivity.class);
			break;
		case AppContants.PAGE_MY_HOMEWORK:
			intent = new Intent(fragment.getActivity(),
					HomeworkListActivity.class);
			break;
		case AppContants.PAGE_WEB_VIEW:
			intent = new Intent(fragment.getActivity(), WebActivity.class);
			break;
		case AppContants.PAGE_CHATTING:
			intent = new Intent(fragment.getActivity(), ChattingActivity.class);
			break;
		case AppContants.PAGE_SINGLE_INFO:
			intent = new Intent(activity, UserDetailActivity.class);
			break;
		case AppContants.PAGE_LOGIN:
			intent = new Intent(activity, LoginActivity.class);
			break;
		case AppContants.PAGE_REGISTER1:
			intent = new Intent(activity, Register1Activity.class);
			break;
		case AppContants.PAGE_EDU_INFO_LIST:
		// PAGE_EDU_INFO_LIST has no body and falls through to PAGE_SEARCH, so both open
		// SearchActivity.
		case AppContants.PAGE_SEARCH:
			intent = new Intent(fragment.getActivity(), SearchActivity.class);
			break;
		case AppContants.PAGE_GROUP_TALK_LIST:
			intent = new Intent(fragment.getActivity(),
					GroupTalkListActivity.class);
			break;
		case AppContants.PAGE_CAMPUS_BULLETIN:
			intent = new Intent(activity, CampusBulletinActivity.class);
			break;
		case AppContants.PAGE_HOMEWORK_NOTICE:
			intent = new Intent(activity, HomeWorkNoticeActivity.class);
			break;
		case AppContants.PAGE_EDU_CARD:
			intent = new Intent(fragment.getActivity(), EduCardActivity.class);
			break;
		case AppContants.PAGE_EDU_NEWS:
			intent = new Intent(activity, EduNewsActivity.class);
			break;
		case AppContants.PAGE_RETAKE_ACCOUNT:
			intent = new Intent(activity, RetakeActivity.class);
			break;
		case AppContants.PAGE_MOBILE_LOGIN:
			intent = new Intent(activity, PhoneNumberLoginActivity.class);
			break;
		case AppContants.PAGE_ROLE_LOGIN:
			intent = new Intent(activity, ChooseRoleLoginActivity.class);
			break;
		case AppContants.PAGE_ZZ_SCORE_NEWS:
			intent = new Intent(activity, ZZScoreNoticeActivity.class);
			break;
		case AppContants.PAGE_WEB_LOCAL_VIEW:
			intent = new Intent(fragment.getActivity(),
					MyLocalWebActivity.class);
			break;
		case AppContants.PAGE_SETTINGS:
			intent = new Intent(activity, SettingsActivity.class);
			break;
		case AppContants.PAGE_ZZ_STUDENT_SERVICE:
			intent = new Intent(activity, ServiceNumberActivity.class);
			break;

		default:
			break;
		}
		if (intent != null) {
			intent.setFlags(flag);
			putIntentParams(params, intent);
			if (result) {
				// Starting through the fragment routes the result to this fragment's
				// onActivityResult. The support library accepts only request codes within the
				// lower 16 bits, and every page code, at most 67, fits.
				fragment.startActivityForResult(intent, pageName);
			} else {
				fragment.startActivity(intent);
			}
		}
	}

	/**
	 * Adds one extra per map entry, named key.toString(); a null map adds nothing. Strings,
	 * numbers and booleans are all stored as text, so a target given Integer 5 must read it with
	 * getStringExtra and parse "5", not call getIntExtra. Other Serializable values keep their
	 * type, and anything else becomes its toString text.
	 */
	@SuppressWarnings("unchecked")
	private static void putIntentParams(Map<String, Object> params, Intent intent) {
		if (params != null) {
			Iterator iter = params.keySet().iterator();
			while (iter.hasNext()) {
				Object key = iter.next();
				Object val = params.get(key);
				// Order matters: String, Number and Boolean are themselves Serializable, so
				// testing them first is what turns them into strings; moving the Serializable
				// branch up would keep their original types.
				if (val instanceof String) {
					intent.putExtra(key.toString(), val.toString());
				} else if (val instanceof Number) {
					intent.putExtra(key.toString(), val.toString());
				} else if (val instanceof Boolean) {
					intent.putExtra(key.toString(), val.toString());
				} else if (val instanceof Serializable) {
					intent.putExtra(key.toString(), (Serializable) val);
				} else {
					intent.putExtra(key.toString(), val.toString());
				}
			}
		}
	}
}
