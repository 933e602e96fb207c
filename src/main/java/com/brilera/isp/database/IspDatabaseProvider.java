package com.brilera.isp.database;

import android.net.Uri;
import android.provider.BaseColumns;

public class IspDatabaseProvider {

	/**
	 * Same strings as BaseColumns._ID and _COUNT.
	 */
	public static final String _ID = "_id";
	public static final String _COUNT = "_count";

	/**
	 * Column names of the friends table; ISP_ID is the key IspContactProvider's insert uses to
	 * decide between update and insert.
	 */
	public static final class Friends implements BaseColumns {
		public static final String ISP_ID = "ispid";
		public static final String NAME = "nickname";
		public static final String HEADIMAGE = "headimage";
		public static final String MOBILE = "bindmobile";
		public static final String SEX = "sex";
		public static final String SCHOOLID = "schoolid";
		public static final String GROUP_ID = "group_id";
		public static final String ONLINE = "online";

		/**
		 * Also used by UserInfos.CONTENT_URI and by every uriMatcher entry in IspContactProvider,
		 * so both tables live under this one authority.
		 */
		public static final String AUTHORITY = "com.isp.provider.ispfriends";
		public static final String CONTENT_TYPE = "vnd.isp.cursor.dir/friends";
		public static final String CONTENT_ITEM_TYPE = "vnd.isp.cursor.item/friends";
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/friends");

		public static final int ONLINE_OFF = 0;
		public static final int ONLINE_ON = 1;
	}

	/**
	 * Column names of the userinfos table; it has no authority of its own.
	 */
	public static final class UserInfos implements BaseColumns {
		public static final String ISP_ID = "ispid";
		public static final String USERVERSION = "uversion";
		public static final String HEADIMAGE = "headimage";
		public static final String COUNTRY = "country";
		public static final String SEX = "sex";
		public static final String EMAIL = "email";
		public static final String MOBILE = "bindmobile";
		public static final String STUDENTNO = "studentno";
		public static final String WEBURL = "weburl";
		public static final String BIRTHDAY = "birthday";
		public static final String SCHOOLID = "schoolid";
		public static final String LINKMOBILE = "linkmobile";
		public static final String NAME = "nickname";
		public static final String USERTYPE = "usertype";

		public static final String CONTENT_TYPE = "vnd.isp.cursor.dir/userinfos";
		public static final String CONTENT_ITEM_TYPE = "vnd.isp.cursor.item/userinfos";
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ Friends.AUTHORITY + "/userinfos");

		public static final int TYPE_STU = 0;
		public static final int TYPE_TECH = 1;
	}

	/**
	 * Columns and URIs for groups, under a separate authority from friends.
	 */
	public static final class Groups implements BaseColumns {
		public static final String GRID = "grid";
		public static final String GRNAME = "grname";
		public static final String GRCREATEUSER = "grcreater";
		public static final String GRCREATEUSERNAME = "grcreatername";
		public static final String GRBULLETIN = "grbulletin";
		public static final String GRVERSION = "grversion";
		public static final String GRINTRO = "grintro";
		public static final String GRTYPE = "grtype";
		public static final String SCHOOLID = "schoolid";
		public static final String GRIDENTITY = "gridentity";

		public static final String AUTHORITY = "com.isp.provider.ispgroups";
		public static final String CONTENT_TYPE = "vnd.isp.cursor.dir/groups";
		public static final String CONTENT_ITEM_TYPE = "vnd.isp.cursor.item/groups";
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/groups");

	}

	/**
	 * Columns and URIs for group members under their own authority; ROLE_* are string codes while
	 * the TYPE_* member types are integers 0 to 7.
	 */
	public static final class Members implements BaseColumns {
		public static final String GROUP_ID = "group_id";
		public static final String VERSION = "version";
		public static final String MID = "memid";
		public static final String NAME = "nickname";
		public static final String HEADIMAGE = "headimage";
		public static final String MOBILE = "bindmobile";
		public static final String SEX = "sex";
		public static final String STUDENTNO = "studentno";
		public static final String MEMBERTYPE = "memtype";
		public static final String ROLE = "role";
		public static final String CUSTOM = "custom";

		public static final String AUTHORITY = "com.isp.provider.ispmembers";
		public static final String CONTENT_TYPE = "vnd.isp.cursor.dir/members";
		public static final String CONTENT_ITEM_TYPE = "vnd.isp.cursor.item/members";
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/members");

		public static final String ROLE_OWNER = "owner";
		public static final String ROLE_ADMIN = "admin";
		public static final String ROLE_MEMBER = "member";

		public static final int TYPE_STU = 0;// 学生
		public static final int TYPE_TEA = 1;// 老师
		public static final int TYPE_CHA = 2;// 班主任
		public static final int TYPE_ADMIN = 3;// 校领导
		public static final int TYPE_LINE = 4;// 直线老师
		public static final int TYPE_PRE = 5;// 校长
		public static final int TYPE_STUFF = 6;// 行政
		public static final int TYPE_MONI = 7;// 班长

		/**
		 * SEX_MAN is the only sex code declared here.
		 */
		public static final int SEX_MAN = 1;

	}

	/**
	 * Columns and URIs for apps under their own authority, plus three status codes, 0 to 2.
	 */
	public static final class Apps implements BaseColumns {
		public static final String APPID = "appid";
		public static final String APPTYPE = "apptype";
		public static final String APPNAME = "appname";
		public static final String APPLOGO = "logo";
		public static final String APPLOGOW = "logow";
		public static final String LOGOSTATUS = "status";
		public static final String APPSIGN = "appsign";
		public static final String SSOURL = "ssourl";
		public static final String MARK = "appmark";
		public static final String SHOWTYPE = "showtype";
		public static final String APPSEQ = "appseq";
		public static final String APPSORT = "appsort";
		public static final String SORTNAME = "appsortname";
		public static final String SORTORDER = "appsortorder";

		public static final String AUTHORITY = "com.isp.provider.apps";

		public static final String CONTENT_TYPE = "vnd.isp.cursor.dir/apps";
		public static final String CONTENT_ITEM_TYPE = "vnd.isp.cursor.item/apps";
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/apps");

		public static final int STATUS_NEEDUPDATE = 0;
		public static final int STATUS_OK = 1;
		public static final int STATUS_FAILED = 2;
	}

	/**
	 * Columns and URIs for messages; this AUTHORITY is also the one Threads.CONTENT_URI is built
	 * on.
	 */
	public static final class Messages implements BaseColumns {
		public static final String THREAD_ID = "thread_id";
		public static final String ADDRESS = "address";
		public static final String DATE = "datetime";
		public static final String READ = "read";
		public static final String STATUS = "status";
		public static final String TYPE = "type";
		public static final String BODY = "body";
		public static final String MESSAGE_ID = "message_id";
		public static final String EXTRA_ATTACHED = "has_extras";
		public static final String EXTRA_STATUS = "extra_status";
		public static final String MSG_TYPE = "msgtype";

		public static final String AUTHORITY = "com.isp.provider.messages";
		public static final String CONTENT_TYPE = "vnd.isp.cursor.dir/messages";
		public static final String CONTENT_ITEM_TYPE = "vnd.isp.cursor.item/messages";
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/messages");

		public static final int TYPE_INCOMING = 0;
		public static final int TYPE_OUTGOING = 1;
		public static final int TYPE_GROUPAPP = 2;

		/**
		 * STATUS_ERROR is -1, so it cannot clash with the non-negative codes 0 to 2.
		 */
		public static final int STATUS_PENDING = 0;
		public static final int STATUS_SENT = 1;
		public static final int STATUS_DELIVERED = 2;
		public static final int STATUS_ERROR = -1;

		// 扩展信息（EXTRA）的状态
		public static final int EXTRA_STATUS_NEED_LOCATION = 0;
		/**
		 * Extra status codes are distinct but not in numeric order: NEED_UPLOAD is 2, READY 3,
		 * NEED_DOWNLOAD 4, so compare by constant rather than by position.
		 */
		public static final int EXTRA_STATUS_LOCATION_READY = 1;
		public static final int EXTRA_STATUS_NEED_DOWNLOAD = 4;
		public static final int EXTRA_STATUS_NEED_UPLOAD = 2;
		public static final int EXTRA_STATUS_READY = 3;
		public static final int EXTRA_STATUS_SENDING_TEMEOUT = 5;
		/**
		 * MSG_TYPE codes 1 to 7 have the same numbers as Threads.TYPE_PUBLISH to TYPE_EPUBLISH.
		 */
		public static final int MSG_TYPE_NORMAL = 0;
		public static final int MSG_TYPE_PUBLISH = 1;
		public static final int MSG_TYPE_SCORE = 2;
		public static final int MSG_TYPE_VOTE = 3;
		public static final int MSG_TYPE_ACT = 4;
		public static final int MSG_TYPE_WORK = 5;
		public static final int MSG_TYPE_NEWS = 6;
		public static final int MSG_TYPE_EPUBLISH = 7;
	}

	/**
	 * Columns and URIs for message threads; IspContactProvider removes a friend's threads by
	 * matching TABLE_ID to the friend's _id and TYPE to TYPE_NORMAL.
	 */
	public static final class Threads implements BaseColumns {
		public static final String SNIPPET = "snippet";
		public static final String READ = "read";
		public static final String DATE = "lastdate";
		public static final String DISPLAY = "display";
		public static final String TABLE_ID = "t_id";
		public static final String TYPE = "type";
		public static final String MESSAGE_COUNT = "message_count";

		public static final String CONTENT_TYPE = "vnd.isp.cursor.dir/msg_thread";
		public static final String CONTENT_ITEM_TYPE = "vnd.isp.cursor.item/msg_thread";
		public static final Uri CONTENT_URI = Uri.parse("content://"
				+ Messages.AUTHORITY + "/threads");
		/**
		 * Codes 100 to 102 lie outside 1 to 7, so no value is shared with TYPE_PUBLISH to
		 * TYPE_EPUBLISH.
		 */
		public static final int TYPE_GROUP =100;
		public static final int TYPE_GRMEMBER =101;
		public static final int TYPE_NORMAL =102;
		public static final int TYPE_PUBLISH = 1;
		public static final int TYPE_SCORE = 2;
		public static final int TYPE_VOTE = 3;
		public static final int TYPE_ACT = 4;
		public static final int TYPE_WORK = 5;
		public static final int TYPE_NEWS = 6;
		public static final int TYPE_EPUBLISH = 7;
	}

}
