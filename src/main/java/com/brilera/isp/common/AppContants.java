/*
 * Holds the app's shared constants. Storage paths are built once when the class loads. Integer
 * page codes are what UIHelper.switchPage maps to activities, and it also uses them as request
 * codes. Role, user type, verification, group, chat and code-type values are grouped in nested
 * interfaces, along with five environment interfaces that declare the same set of server base
 * fields. createHelpUrl joins a base read from BuildConfiguration with a fixed help page path.
 * Nothing here creates directories; the path fields are only strings.
 */
package com.brilera.isp.common;

import android.os.Environment;

import com.brilera.isp.utils.BuildConfiguration;

public class AppContants {
	/**
	 * Unlike every other field here this one is not final, so its value is whatever code last
	 * assigned, starting at 100.
	 */
	public static int testtemp = 100;
	public static final int GET_VALIDTIME_DURATION = 60;
	public static final String DB_NAME = "rrt_app";
	public static final String APPNAME = "zz";
	public static final String CITY_FILE_NAME = "eduorgjson.json";
	public static final String RRT_RECIVER_NMESSAGE_ACTION = "com.brilera.isp.action.recevierNMessage";

	// 设置文件
	public static final String SD_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * SD_PATH is read from external storage at class load and is not a compile-time constant, so
	 * it must stay declared above this field; a static initializer that read a later-declared
	 * non-constant field would see null. With a storage root of /storage/emulated/0 this becomes
	 * /storage/emulated/0/zz/images.
	 */
	public static final String BASE_IMAGE_PATH = SD_PATH + "/" + APPNAME
			+ "/images";
	/**
	 * Sits under the shared DCIM directory rather than under SD_PATH, ending in /DCIM/zz.
	 */
	public static final String BASE_CAMERA_IMAGE_PATH = Environment
			.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
			.getAbsolutePath() + "/" + APPNAME;
	/**
	 * Nested inside BASE_IMAGE_PATH, so with the root above it is
	 * /storage/emulated/0/zz/images/cache.
	 */
	public static final String BASE_IMAGE_CACHE = BASE_IMAGE_PATH + "/cache";

	/**
	 * Page codes serve as switch labels and as request codes in UIHelper.switchPage. Each one used
	 * there must stay unique, because a repeat is a duplicate case label and will not compile.
	 * Each must also stay non-negative and within 16 bits, because support-library fragments
	 * reject larger request codes. Codes 42 to 47 are unassigned, and the values from 64 on are
	 * not in declaration order.
	 */
	public static final int PAGE_TIPS = 0;
	public static final int PAGE_MAIN = 1;
	public static final int PAGE_ACCOUNT_MGR = 2;
	public static final int PAGE_MY_SCHOOL_NOTICE = 3;
	public static final int PAGE_MY_HOMEWORK = 4;
	public static final int PAGE_MY_CHANGE_PASSWORD = 5;
	public static final int PAGE_WEB_VIEW = 6;
	/**
	 * PAGE_NOTICE_DETAIL, PAGE_HOMEWORK_DETAIL, PAGE_HOMEWORK_PUBLISHER, PAGE_HOMEWORK_CLASS and
	 * PAGE_NOTICE_PUBLISHER have no case in either switchPage form, so passing them there starts
	 * nothing.
	 */
	public static final int PAGE_NOTICE_DETAIL = 7;
	public static final int PAGE_HOMEWORK_DETAIL = 8;
	public static final int PAGE_NOTICE_ADD = 9;
	public static final int PAGE_HOMEWORK_ADD = 10;
	public static final int PAGE_HOMEWORK_PUBLISHER = 11;
	public static final int PAGE_HOMEWORK_CLASS = 12;
	public static final int PAGE_NOTICE_PUBLISHER = 13;
	public static final int PAGE_NOTICE_PUBLISHER_ROLE = 14;
	public static final int PAGE_CHATTING = 15;
	public static final int PAGE_SINGLE_INFO = 16;
	/**
	 * Handled only by the Fragment form of switchPage, where it shares the PAGE_SEARCH case and
	 * opens SearchActivity.
	 */
	public static final int PAGE_EDU_INFO_LIST = 17;
	public static final int PAGE_GROUP_TALK_LIST = 18;
	public static final int PAGE_GROUP_TALK_INFO = 19;
	public static final int PAGE_SEARCH = 20;
	/**
	 * PAGE_TIPS and PAGE_GUIDE are distinct codes, yet the Activity form of switchPage opens
	 * GuideActivity for both; the Fragment form handles only PAGE_TIPS.
	 */
	public static final int PAGE_GUIDE = 21;
	public static final int PAGE_LOGIN = 22;
	public static final int PAGE_REGISTER1 = 23;
	public static final int PAGE_FORGET1 = 24;
	public static final int PAGE_CAMPUS_BULLETIN = 25;
	public static final int PAGE_HOMEWORK_NOTICE = 26;
	/**
	 * The auth codes 27 to 32 and 35 to 37 have no case in either switchPage form, so passing them
	 * there opens nothing.
	 */
	public static final int PAGE_AUTH_TIP1 = 27;
	public static final int PAGE_AUTH_TIP2 = 28;
	public static final int PAGE_AUTH_PASS = 29;
	public static final int PAGE_AUTH_NOT_PASS = 30;
	public static final int PAGE_AUTH_IN_PROCESS = 31;
	public static final int PAGE_AUTH_REJECT = 32;
	public static final int PAGE_EDU_CARD = 33;
	public static final int PAGE_SHOW_IMAGE = 34;
	public static final int PAGE_AUTH_PASS_FROM_PUSH = 35;
	public static final int PAGE_AUTH_NOT_PASS_FROM_PUSH = 36;
	public static final int PAGE_AUTH_IN_PROCESS_FROM_PUSH = 37;
	public static final int PAGE_EDU_NEWS = 38;
	public static final int PAGE_RETAKE_ACCOUNT = 39;
	public static final int PAGE_MOBILE_LOGIN = 40;
	public static final int PAGE_ROLE_LOGIN = 41;
	public static final int PAGE_NOT_FIND_ACCOUNT = 48;
	public static final int PAGE_PICTURE_BROWWSE = 49;
	public static final int PAGE_MY_FAVORITE = 50;
	public static final int PAGE_MY_SHARE = 51;
	public static final int PAGE_ZZ_SCORE_NEWS = 52;
	public static final int PAGE_WEB_LOCAL_VIEW = 53;
	public static final int PAGE_SETTINGS = 54;
	public static final int PAGE_ABOUT = 55;
	public static final int PAGE_HELP = 56; // 帮助
	public static final int PAGE_FEEDBACK = 57; // 反馈
	/**
	 * Handled only by the Fragment form of switchPage, which opens ServiceNumberActivity; the
	 * Activity form ignores this code.
	 */
	public static final int PAGE_ZZ_STUDENT_SERVICE = 66;
	public static final int PAGE_FEEDBACK_SUCC = 64;
	public static final int PAGE_NEW_MSG_SET = 65; // 新消息提醒
	public static final int PAGE_REMIND_SETTING = 67; // 提醒设置

	public static final String SUCCESS = "success";
	public static final String ERROR_MSG = "errorMsg";
	public static final String ERROR_CODE = "errorCode";

	/**
	 * Interface fields are implicitly public static final, so these nested interfaces act purely
	 * as named groups of constants.
	 */
	public interface UserRole {
		public static final int ROLE_STUDENT = 1;
		public static final int ROLE_PARENT = 2;
		public static final int ROLE_TEACHER = 3;
		public static final int ROLE_ADMIN = 5;
	}

	public interface UserType {
		public static final int INSTITUTIONER = 33;

		public static final int ADMIN_SCHOOL = 2;
		public static final int ADMIN_GRADE = 3;
		public static final int ADMIN_CLASS = 4;
		public static final int TEACHER_NORML = 5;
		public static final int TEACHER_AND_INSTITUTION = 6;
		public static final int TEACHER_CLASS_MASTER_AND_INSTITUTION = 7;

		public static final int ADMIN_PROVINCE = 11;
		public static final int ADMIN_CITY = 12;
		public static final int ADMIN_AREA = 13;
		public static final int ADMIN_PROVINCE_ROOM = 14;
		public static final int ADMIN_CITY_ROOM = 15;
		public static final int ADMIN_AREA_ROOM = 16;
		public static final int TEACHER_SCHOOL_ROOM = 17;
	}

	/**
	 * The codes mix negatives with two-digit values in no single sequence, so checks should
	 * compare for exact equality rather than by sign or range.
	 */
	public interface VerifyStatus {
		public static final int VERIFY_STATE_NO = -1;
		public static final int VERIFY_STATE_FIRST_PASS = -2;
		public static final int VERIFY_STATE_CONFIRM_ROLL = 30;
		public static final int VERIFY_STATE_PENDING = 20;
		public static final int VERIFY_STATE_REJECT = 10;
		public static final int VERIFY_STATE_REJECT_AGAIN = 11;
		public static final int VERIFY_STATE_DONE = 39;
	}

	public interface GroupType {
		public static final int GROUP_TYPE_SCHOOL = 1;
		public static final int GROUP_TYPE_GRADE = 2;
		public static final int GROUP_TYPE_CLASS = 3;
	}

	public interface ChatType {
		public static final int CHATTYPE_SINGLE = 1;
		public static final int CHATTYPE_GROUP = 2;
		public static final int CHATTYPE_SYS = 3;
	}

	public interface ValidCodeType {
		public static final int VALID_CODE_REGISTER = 1;
		public static final int VALID_CODE_FIND_PASSWORD = 2;
		public static final int VALID_CODE_NO_PASSWD = 3;
		public static final int VALID_CODE_RETAKE = 4;
	}

	/**
	 * Each environment interface declares the same five field names, so switching environments
	 * means changing only which interface is referenced. HOST_IMG_URL ends with a slash in every
	 * set, while the H5 and icon bases never do, so callers appending paths to those must add the
	 * separator themselves. HOST_URL ends with a slash only in DevEnvironment.
	 */
	public interface ReleaseEnvironment {
		public static final String HOST_URL = "http://inter.schoolapp.example";
		// H5
		public static final String H5_MAIN_URL = "https://www.schoolapp.example";
		public static final String H5_PASSPORT_URL = "https://passport.schoolapp.example";
		// IMG
		public static final String HOST_IMG_URL = "http://static.schoolapp.example/";
		// Icon
		public static final String HTTP_SUBJECT_ICON = "https://misc.schoolapp.example";
	}
	public interface RegressionEnvironment {
		public static final String HOST_URL = "http://203.0.113.10:11111/soarrt";
		// H5
		public static final String H5_MAIN_URL = "http://203.0.113.10:11111/front";
		public static final String H5_PASSPORT_URL = "http://203.0.113.10:11111/passport";
		// IMG
		public static final String HOST_IMG_URL = "http://203.0.113.10:28091/";
		// Icon
		public static final String HTTP_SUBJECT_ICON = "http://203.0.113.10:11111/front";
	}

	/**
	 * HOST_IMG_URL here matches ReleaseEnvironment's, while the other four fields share a
	 * different host.
	 */
	public interface PreReleaseEnvironment {
		public static final String HOST_URL = "http://203.0.113.20:9195/ssoarrt";
		// H5
		public static final String H5_MAIN_URL = "http://203.0.113.20:9195/ffront";
		public static final String H5_PASSPORT_URL = "http://203.0.113.20:9195/ppassport";
		// IMG
		public static final String HOST_IMG_URL = "http://static.schoolapp.example/";
		// Icon
		public static final String HTTP_SUBJECT_ICON = "http://203.0.113.20:9195/ffront";
	}

	public interface TestEnvironment {
		public static final String HOST_URL = "http://203.0.113.10:9999/soarrt";
		// H5
		public static final String H5_MAIN_URL = "http://203.0.113.10:9999/front";
		public static final String H5_PASSPORT_URL = "http://203.0.113.10:9999/passport";
		// IMG
		public static final String HOST_IMG_URL = "http://203.0.113.10:28091/";
		// Icon
		public static final String HTTP_SUBJECT_ICON = "http://203.0.113.10:9999/front";
	}

	public interface DevEnvironment {
		public static final String HOST_URL = "http://203.0.113.10:28091/edu-soa-rrt/";
		// H5
		public static final String H5_MAIN_URL = "http://203.0.113.10:28092/edu-front";
		public static final String H5_PASSPORT_URL = "http://203.0.113.10:28092/edu-passport";
		// IMG
		public static final String HOST_IMG_URL = "http://203.0.113.10:28091/";
		// Icon
		public static final String HTTP_SUBJECT_ICON = "http://203.0.113.10:28092/edu-front";
	}

	public interface BCType {
		public static final int ROLE_OFF_LINE = 1;
		public static final int ROLE_AUTH_CHANGED = 2;
		public static final int ROLE_LEAVE_GROUP = 3;
		public static final int ROLE_CHANGE_CLASS = 4;
		public static final int ROLE_ADD_MEMBERS = 5;
		public static final int ROLE_KICK_MEMBERS = 6;
		public static final int ROLE_CHANGE_ORG = 7;

	}

	public interface NewEduConstants {
		/**
		 * Begins with '?', so it forms a valid query only when appended to a URL that has none
		 * yet.
		 */
		public static final String EDU_SHARE_STRING = "?xzInfo=pass";
	}

	/**
	 * String.format inserts the slash itself, so a base B gives B/statics/zz/html/tips.html, and a
	 * base already ending in '/' would produce a double slash.
	 */
	public static String createHelpUrl() {
		String passportUrl = BuildConfiguration.HOST_IMG_URL_SUBJECT;
		return String.format("%s/statics/zz/html/tips.html", passportUrl);
	}
}
