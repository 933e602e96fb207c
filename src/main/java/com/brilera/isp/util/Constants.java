/*
 * Holds fixed values shared across the client: timeouts, MIME and URI scheme strings, badge and
 * registration keys, log limits, and the external-storage folders it writes under. Every path is
 * computed once, when the class loads, from Environment.getExternalStorageDirectory(). The paths
 * nest: the ispclient root feeds the media and apps folders, which feed the image, video, audio
 * and thumbnail folders. A static block then builds a UriMatcher that turns media-provider item
 * URIs, and files under the audio folder, into the MEDIA_* codes.
 */
package com.brilera.isp.util;

import android.content.UriMatcher;
import android.os.Environment;

/**
 * Constants
 * 
 * define some contant values
 */
public class Constants {

	// component version code;
	public static final int ISP_ACCOUNT_VERSION = 3;
	public static final int INITIAL_ADDRESS_BOOK_VERSION = 1;

	// timeouts in milliseconds
	public static final int KEEP_ALIVE_REFRESH_TIMEOUT = 600000;
	public static final int VERSION_CHECK_TIMEOUT = 43200000; // 12 hours

	public static final String PHONE_LABEL_ISP = "ISP";
	public static final String MIME_SMS_ADDRESS = "vnd.android.cursor.item/sms-address";

	// media files
	public static final int MEDIA_VIDEO = 1;
	public static final int MEDIA_IMAGES = 2;
	public static final int MEDIA_RECORDS = 3;

	// image
	public static final String MIME_TYPE_IMAGE = "image";
	// audio
	public static final String MIME_TYPE_AUDIO = "audio";
	// vedio
	public static final String MIME_TYPE_VIDEO = "video";
	
	public static final int THUMBNAILS_CORNER_RADIUS = 6;
	// photo
	public static final int PHOTO_THUMBNAILS_SIZE = 75;

	public static final String UNKNOWN_NUMBER = "-1";
	public static final String PRIVATE_NUMBER = "-2";

	/**
	 * ISO-8859-1 maps each of the 256 byte values to exactly one char, so bytes turned into a
	 * String with it and back again come out unchanged.
	 */
	public static final String THUMBNAILS_ENCODING = "ISO-8859-1";

	public static final String DEFAULT_ENCODING = "utf-8";

	// keys for tabs badges
	public static final String NEW_MESSAGE_NUMBER = "new_message_number";
	public static final String MISSED_CALL_NUMBER = "missed_call_number";
	public static final String BADGES_MESSAGES_COUNT = "badges_count";
	public static final String MESSAGES_COUNT = "nessages_count";
	public static final String CALL_COUNT = "call_count";
	
	public static final String EXTRA_LAST_RESOLVED = "last_resolved";
	
	public static final String ISP_VERSION_STRING_PREFIX = "Version";
	
	// path name for logs
	public static final String PATH_LOGS_ABS_DIR = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/ispclient/.logs/";

	public static final int LOG_FILES_MAX_COUNT = 2;
	/**
	 * 5 * 1024 * 1024 is 5,242,880 bytes, a 5 MiB cap per log file.
	 */
	public static final int MAX_LOG_FILE_SIZE = 5 * 1024 * 1024;
	public static final int MAX_LOG_BUFFER_SIZE = 3072;

	public static final boolean FTP_PUSH_LOGS_ENABLED = false;

	// dir for crash logs
	public static final String CRASH_LOGS_REL_DIR = "/crash/";
	public static final String CRASH_LOG_EXTENSION = ".stacktrace";
	
	public static final String LOGS_REL_SUBDIR = "/trace/";

	/**
	 * SDCard 存储目录
	 */
	public static final String SDCARD_ISP_ABS_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/ispclient/";
	public static final String SDCARD_MEDIA_PATH = SDCARD_ISP_ABS_PATH
			+ "media/";
	public static final String ISP_IMAGE_PATH = SDCARD_MEDIA_PATH + "images/";
	public static final String ISP_NEWSIMAGE_PATH = SDCARD_ISP_ABS_PATH
			+ "apps/infomation/";
	public static final String ISP_ICON_PATH = SDCARD_ISP_ABS_PATH
			+ "apps/icons/";
	public static final String ISP_ICONTHUMBNAILS_PATH = SDCARD_ISP_ABS_PATH
			+ "apps/.thumbnails/";
	/**
	 * Resolves to <external storage>/ispclient/media/images/ske/, one level below ISP_IMAGE_PATH.
	 */
	public static final String ISP_IMAGESTC_PATH = ISP_IMAGE_PATH + "ske/";
	public static final String ISP_VIDEO_PATH = SDCARD_MEDIA_PATH + "video/";
	public static final String ISP_AUDIO_PATH = SDCARD_MEDIA_PATH + "audio/";
	public static final String ISP_FILE_PATH = SDCARD_ISP_ABS_PATH
			+ "download/";
	public static final String ISP_THUMBNAILS_PATH = SDCARD_MEDIA_PATH + ".thumbnails/";
	
	

	public static final String PERCENT = "%";

	public static final String SCHEME_TEL = "tel";
	public static final String SCHEME_IMTO = "imto";
	public static final String SCHEME_SMSTO = "smsto";
	public static final String SCHEME_MAILTO = "mailto";
	public static final String UTF_8 = "utf-8";


	// media uri index
	public static final UriMatcher mediaUriMatcher;

	public static final String KEY_REG_COUNTRY_CODE = "reg_ISP_country_code";
	public static final String KEY_REG_PHONE_NUM = "reg_ISP_phone_num";
	public static final String KEY_REG_LOCAL_COUNTRY_CODE = "reg_ISP_local_country_code";
	static {
		// Static initialisers run in textual order, so ISP_AUDIO_PATH and the other fields
		// declared above are already set when this block runs.
		String audioPath = ISP_AUDIO_PATH;
		// Keeps a path that does not start with '/' and drops the leading '/' otherwise, so the
		// pattern begins with the first directory name.
		if (audioPath.charAt(0) != '/') {
			audioPath = ISP_AUDIO_PATH;
		} else {
			audioPath = ISP_AUDIO_PATH.substring(1);
		}
		// With NO_MATCH as the root code, match() returns -1 for any URI that fits none of the
		// patterns below.
		mediaUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// '#' matches one all-digit path segment, so only item URIs with a numeric id match, not
		// the collection URIs.
		mediaUriMatcher.addURI("media", "external/video/media/#", MEDIA_VIDEO);
		mediaUriMatcher
				.addURI("media", "external/images/media/#", MEDIA_IMAGES);
		// Internal-storage images share the MEDIA_IMAGES code with external ones, so the code
		// alone does not tell the two apart.
		mediaUriMatcher
				.addURI("media", "internal/images/media/#", MEDIA_IMAGES);
		// The '*' authority accepts any provider, and the trailing '*' accepts any single segment,
		// such as a file name directly inside the audio folder.
		mediaUriMatcher.addURI("*", audioPath + "*", MEDIA_RECORDS);
		
	}
}
