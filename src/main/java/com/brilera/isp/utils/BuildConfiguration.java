/*
 * Holds the server base URLs the app reads as static fields, all five picked together by an
 * integer environment code. The static block selects code 4 when the class loads, so the fields
 * hold values before any read. switchEnvironment records the new code and rewrites the fields
 * through update. Code that reads the fields after a switch sees the new set.
 */
package com.brilera.isp.utils;

/**
 * 构建配置
 *
 */
public class BuildConfiguration {


    /**
     * Holds the last code passed in, or 4 from the static block. A code outside 0 to 4 is still
     * recorded here, while the URL fields keep their earlier values.
     */
    public static int environmentType ;

    /**
     * Only in case 0 does this end with a slash, so callers that append paths see both forms.
     */
    public static String HOST_URL;
    public static String H5_PASSPORT_URL;
    public static String H5_MAIN_URL;
    public static String HOST_IMG_URL;

    /**
     * Equals H5_MAIN_URL in cases 0 to 3; only case 4 sets a different host.
     */
    public static String HOST_IMG_URL_SUBJECT;

    static {
        environmentType = 4;
        // Runs once at class load, before any static field can be read.
        update(environmentType);
    }

    public static void switchEnvironment(int environment) {
        environmentType = environment;
        update(environment);
    }

    /**
     * Each of cases 0 to 4 assigns all five URL fields, so no field keeps a value from another
     * environment.
     */
    private static void update(int environment) {
        switch (environment) {

            case 0:
                HOST_URL = "http://203.0.113.10:28091/edu-soa-rrt/";
                HOST_IMG_URL = "http://203.0.113.10:28091/";
                H5_PASSPORT_URL = "http://203.0.113.10:28092/edu-passport";
                H5_MAIN_URL = "http://203.0.113.10:28092/edu-front";
                HOST_IMG_URL_SUBJECT = "http://203.0.113.10:28092/edu-front";
                break;
            case 1:
                HOST_URL = "http://203.0.113.10:9999/soarrt";
                HOST_IMG_URL = "http://203.0.113.10:28091/";
                H5_PASSPORT_URL = "http://203.0.113.10:9999/passport";
                H5_MAIN_URL = "http://203.0.113.10:9999/front";
                HOST_IMG_URL_SUBJECT = "http://203.0.113.10:9999/front";
                break;
            case 2:
                HOST_URL = "http://203.0.113.20:9195/ssoarrt";
                HOST_IMG_URL = "http://static.portal.example/";
                H5_PASSPORT_URL = "http://203.0.113.20:9195/ppassport";
                H5_MAIN_URL = "http://203.0.113.20:9195/ffront";
                HOST_IMG_URL_SUBJECT = "http://203.0.113.20:9195/ffront";
                break;
            case 3:
                HOST_URL = "http://203.0.113.10:11111/soarrt";
                HOST_IMG_URL = "http://203.0.113.10:28091/";
                H5_PASSPORT_URL = "http://203.0.113.10:11111/passport";
                H5_MAIN_URL = "http://203.0.113.10:11111/front";
                HOST_IMG_URL_SUBJECT = "http://203.0.113.10:11111/front";
                break;
            // 正式服务器
            case 4:
                HOST_URL = "http://inter.portal.example";
                HOST_IMG_URL = "http://static.portal.example/";
                H5_PASSPORT_URL = "https://passport.portal.example";
                H5_MAIN_URL = "https://www.portal.example";
                HOST_IMG_URL_SUBJECT = "https://misc.portal.example";
                break;

            // An unknown code changes nothing here, leaving the previous environment's URLs in
            // place.
            default:
                break;
        }

    }

}
