/*
 * Converts between epoch milliseconds, Date, Calendar and formatted strings, and builds the
 * relative labels (time of day, 昨天, 星期X, full date) shown for message times. Most conversions go
 * through dateLongToString and dateStringToLong, which build a new SimpleDateFormat per call in
 * the default time zone and locale. The relative-label methods use three static formatters and
 * compare against local midnight, found by formatting now as yyyy-MM-dd and parsing it back. Parse
 * failures differ by method: dateStringToLong falls back to the current time, str2Date and
 * getWeekFormat return null, and compareTwoDays returns false.
 */
package com.brilera.isp.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Silences the lint warning for SimpleDateFormat built without an explicit Locale, which every
 * formatter here does.
 */
@SuppressLint("SimpleDateFormat")
public class DateFormatUtils {

	/**
	 * Gives the HH:mm time-of-day part in getVisbleTime and getWeekAndTime.
	 */
	private static SimpleDateFormat currentDayFormat = new SimpleDateFormat("HH:mm");
	private static SimpleDateFormat lastYearFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Is also used as a parser, to get local midnight and to compare day strings.
	 */
	private static SimpleDateFormat standFormat = new SimpleDateFormat("yyyy-MM-dd");
	public final static String FORMAT = "yyyy-MM-dd HH:mm:ss";
	public final static String JOINWORK_FORMAT = "yyyy";
	public final static String TASK_FORMAT = "yyyy-MM-dd HH:mm";
	public final static String NEWS_FORMAT = "yyyy年MM月dd日 HH:mm";
	public final static String HTTP_FORMAT = "yyyyMMddHHmmss";
	public final static String IDNUM_FORMAT = "yyyyMMdd";
	public final static String DAY_FORMAT = "yyyy-MM-dd";
	public final static String AMPM_FORMAT = "yyyy-MM-dd aHH:mm";
	public final static String CONVERSATION_FORMAT = "MM-dd HH:mm";
	public final static String HOUR_FORMAT = "MM-dd";
	public final static String HOUR_FORMAT2 = "HH:mm";

	/**
	 * 日期类型转换为字符串
	 * 
	 * @param datetime
	 *            当前日期 单位毫秒
	 * @return 返回格式 format
	 */
	public static String dateLongToString(long datetime,  String format ) {

		// An invalid pattern makes this constructor throw IllegalArgumentException, which is not
		// caught here.
		SimpleDateFormat dateformat = new SimpleDateFormat(format);
		return dateformat.format(new Date(datetime));

	}

	/**
	 * 获取当天凌晨时间 方便比较
	 */
	public static long getCurrentDaytimeStart() {
		// Formats now as a day, appends " 00:00:00" and parses it with FORMAT, giving today's
		// local midnight; at 14:20 the result is 14 hours and 20 minutes earlier than now.
		return dateStringToLong(dateLongToString(System.currentTimeMillis(),
				DAY_FORMAT) + " 00:00:00", FORMAT);
	}

	/**
	 * 从字符串中转换日期
	 * 
	 * @param date
	 *            2013-13-3
	 * @param oldformat
	 *            原格式
	 * @param newformat
	 *            要转换的格式
	 * @return 2013年13月3日
	 */
	public static String changeFormat(String date, String oldformat,
			String newformat) {

		// If date does not parse with oldformat, dateStringToLong returns the current time, so the
		// result is now in newformat rather than an error.
		long time = dateStringToLong(date, oldformat);
		return dateLongToString(time, newformat);
	}

	/**
	 * 精确到天判断是不是今天
	 */
	public static boolean isToday(long time) {

		String today = dateLongToString(System.currentTimeMillis(), DAY_FORMAT);
		String tagetday = dateLongToString(time, DAY_FORMAT);
		return today.equals(tagetday);

	}

	/**
	 * 日期字符串转换为毫秒，解析失败时返回当前时间
	 */
	public static long dateStringToLong(String datetime, String format) {
		long time;

		// Parsing is lenient by default, so out-of-range fields such as month 13 roll into the
		// next year instead of throwing.
		SimpleDateFormat sdf = new SimpleDateFormat(format);

		try {
			Date d = sdf.parse(datetime);
			time = d.getTime();

		} catch (ParseException e) {

			e.printStackTrace();

			// Callers cannot tell a parse failure from a genuine current timestamp.
			time = System.currentTimeMillis();
		}

		return time;

	}

	/**
	 * 当前时间和目标时间比较
	 * 
	 * @param time
	 *            毫秒
	 * @return 返回相差天数 忽略跨月
	 */

	public static int getDayDelay(long time) {

		// The result is only ever 0, 1 or 2: 2 stands for any gap of two or more days, before or
		// after today.
		long currenttime = System.currentTimeMillis();

		String today = dateLongToString(currenttime, DAY_FORMAT);
		String tagetday = dateLongToString(time, DAY_FORMAT);
		int delay = 0;

		// The first seven characters are yyyy-MM, so this branch handles dates in the same year
		// and month.
		if (today.substring(0, 7).equals(tagetday.substring(0, 7))) {

			// The third dash-separated field is the day of month; today the 30th and target the
			// 29th give 1, target the 10th gives 20, clamped to 2.
			int tod = Integer.parseInt(today.split("-")[2]);

			int tad = Integer.parseInt(tagetday.split("-")[2]);
			delay = Math.abs(tad - tod);
			// 时间在同一月内 最多跨一天 大于1 说明时间设置错误
			if (delay > 1) {
				delay = 2;
			}
		} else {

			// Whole calendar days between the two dates, rounded so daylight saving shifts do
			// not change the count.
			long cha = Math.abs(Math.round((dateStringToLong(tagetday, DAY_FORMAT)
					- dateStringToLong(today, DAY_FORMAT)) / 86400000.0));
			// Example: last day of the previous month against the first of this month differ by 1
			// day and stay 1; three days apart becomes 2.
			if (cha > 1) {
				cha = 2;
			}

			delay = (int) cha;
		}
		return delay;
	}

	/**
	 * 字符串转换成日期
	 */
	public static Date str2Date(String str) {
		// A null format makes the two-argument overload fall back to FORMAT.
		return str2Date(str, null);
	}

	/**
	 * 字符串转换成日期
	 */
	public static Date str2Date(String str, String format) {
		// Null or empty input returns null before any parsing is tried.
		if (null == str || str.length() == 0) {
			return null;
		}
		if (null == format || format.length() == 0) {
			format = FORMAT;
		}
		Date date = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			date = sdf.parse(str);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return date;
	}

	public static Calendar str2Calendar(String str) {
		return str2Calendar(str, null);
	}

	/**
	 * 字符串转换成日历
	 */
	public static Calendar str2Calendar(String str, String format) {
		// A null from str2Date, for empty or unparseable input, passes straight through.
		Date calendar = str2Date(str, format);
		if (null == calendar) {
			return null;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(calendar);
		return c;
	}

	/**
	 * 日期转换成字符串
	 */
	public static String date2Str(Calendar c) {
		return date2Str(c, null);
	}

	/**
	 * 日期转换成字符串
	 */
	public static String date2Str(Calendar c, String format) {
		// A null Calendar gives null; the Date overload also maps an empty format to FORMAT.
		if (c == null) {
			return null;
		}

		return date2Str(c.getTime(), format);
	}

	/**
	 * 日期转换成字符串
	 */
	public static String date2Str(Date d) {
		return date2Str(d, null);
	}

	/**
	 * 日期转换成字符串
	 */
	public static String date2Str(Date d, String format) {
		if (d == null) {
			return null;
		}
		if (null == format || format.length() == 0) {
			format = FORMAT;
		}
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(d);
	}
    
	/**
	 * 获取当前日期
	 * @return 2010-12-02形式
	 */
	public static String getCurDateStr() {
		Calendar c = Calendar.getInstance();
		return date2Str(c,DAY_FORMAT);
	}
	/**
	 * 按指定格式获取当前日期
	 */
	public static String getCurDateStr(String format) {
		Calendar c = Calendar.getInstance();
		return date2Str(c,format);
	}
	/**
	 *
	 * 功能描述：得到年月日时分秒
	 */
	public static String getMillon(long lgMillon){
		// The long is boxed to a Number, which DateFormat.format(Object) treats as epoch
		// milliseconds.
		return new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss").format(lgMillon);
	}
	/**
	 * 
	* 功能描述：获取时间天数
	 */
	public static String getDay(long lgMillon){
		return new SimpleDateFormat(
				"yyyy-MM-dd").format(lgMillon);
	}
	/**
	 * 
	* 功能描述：获取特定时间格式
	 */
	public static String getSMillon(long lgMillon){
		// Goes down to milliseconds, with every field joined by dashes.
		return new SimpleDateFormat(
				"yyyy-MM-dd-HH-mm-ss-SSS").format(lgMillon);
	}
	/**得到当前月*/
	public static int getCurrentMonth() {
		Calendar c = Calendar.getInstance();
		/* return 3 for March */
		return c.get(Calendar.MONTH) + 1;
	}
	/**得到当前年*/
	public static int getCurrentYear() {
		Calendar c = Calendar.getInstance();
		return c.get(Calendar.YEAR);
	}
	/**
	 * 判断两个时间是否相差不到一分钟
	 */
	public static boolean isCloseEnough(long time1 , long time2) {
	    // Works on the absolute difference, so argument order does not matter.
	    long diff = time1 - time2;
	     if(diff < 0){
	          diff = -diff;
	     }

	     // Strictly under 60000 ms: a gap of exactly one minute returns false.
	     return diff < 1000 * 60;
	}
	
	/**
	 * mouth is 1-based (3 means March), because it is parsed as text with MM rather than set on a
	 * Calendar.
	 */
	public static long getFormatDate(int year , int mouth , int day , int hour , int min){
		StringBuffer buffer = new StringBuffer();
		buffer.append(year);
		buffer.append("-");
		
		buffer.append(mouth);
		buffer.append("-");
		
		buffer.append(day);
		buffer.append(" ");
		
		buffer.append(hour);
		buffer.append(":");
		
		buffer.append(min);
		// Fields are not zero-padded, so (y, 3, 7, 9, 5) becomes "y-3-7 9:5", which lenient
		// parsing still accepts; unparseable input yields the current time.
		return dateStringToLong(buffer.toString(), TASK_FORMAT);
	}
	public static String getWeekFormat(String dateString) {//2015-05-30 12:00:00
		// format 5月30日 星期六
		String[] weekString = new String[] { "一", "二", "三", "四", "五", "六", "日" };
		// Maps Calendar.DAY_OF_WEEK (1 = Sunday ... 7 = Saturday) to positions in weekString,
		// which starts at Monday; DAY_OF_WEEK 7 matches index 5, "六".
		int[] weekInt = new int[] { 2, 3, 4, 5, 6, 7, 1 };
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String str = null;
		
		Date date;
		try {
			date = simpleDateFormat.parse(dateString);
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			int year = c.get(Calendar.YEAR);
			int mMonth = c.get(Calendar.MONTH) + 1;
			int mDay = c.get(Calendar.DAY_OF_MONTH);
			int mWay = c.get(Calendar.DAY_OF_WEEK);
			
			
			StringBuffer buffer = new StringBuffer();
			// Month and day are appended without padding, as in 5月3日; a parse failure leaves str
			// null.
			buffer.append(mMonth);
			buffer.append("月");
			buffer.append(mDay);
			buffer.append("日 ");
			buffer.append("星期");
			for (int i = 0; i < weekInt.length; i++) {
				if(weekInt[i] == mWay){
					buffer.append(weekString[i]);
				}
			}
			str = buffer.toString();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return str;

	}
	/** 消息时间显示：今天显示时分，昨天显示"昨天"，本周显示星期，更早显示年月日*/
	public static String getMessageDateFormat(long historyTime) {
		String value = null;
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int mouth = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int weekday = calendar.get(Calendar.DAY_OF_WEEK);
	
		// Converts Calendar's Sunday-first numbering to Monday = 1 ... Sunday = 7, so weekday - 1
		// is the number of days since Monday.
		if(weekday == 1){
			weekday =7;
		}else{
			weekday -=1;
		}
		
		// Sets the calendar to today's midnight, which becomes the anchor for every window below.
		calendar.set(year, mouth, day, 0, 0, 0);
		
		
		
		// value1 is tomorrow's midnight and value2 today's, so any time today gets HH:mm.
		long value1 =calendar.getTimeInMillis() + (1000*60*60*24);
		
		long value2 =calendar.getTimeInMillis();
		if(historyTime < value1 && historyTime >= value2){
			value = getDateFormat(historyTime, HOUR_FORMAT2);
		}else{
			value1 = calendar.getTimeInMillis();
			value2 = calendar.getTimeInMillis() -  (1000*60*60*24);
			// The strict lower bound means a time exactly at yesterday's midnight skips 昨天 and
			// falls to the checks below.
			if(historyTime < value1 && historyTime > value2){
				value = "昨天 ";
			}else{
				// value1 is this Monday's midnight: on Thursday (weekday 4) it is three days back.
				// On Monday value1 is today's midnight and lies above value2, so the window is
				// empty and the full date is shown.
				value1 = calendar.getTimeInMillis()-(1000*60*60*24)*(weekday-1);
				value2 = calendar.getTimeInMillis() - (1000*60*60*24);
				// Times on or after tomorrow's midnight also fail every window and end up as
				// yyyy-MM-dd.
				if(value1 < historyTime && historyTime < value2){
					value = getWeekAndTime(historyTime);
				}else{
					value = getDateFormat(historyTime, DAY_FORMAT);
				}
				
			}
		}
		return value;
	}
	
	/**
	 * Same as getMillon, but with a caller-chosen pattern.
	 */
	public static String getDateFormat(long lgMillon,String format){
		return new SimpleDateFormat(
				format).format(lgMillon);
	}
	public static String getVisbleTime(long historyTime) {
		String value = "";
		// The exact value 111 gives an empty label without any date check.
		if (historyTime == 111) {
			value = "";
		} else {
			// Today's midnight minus historyTime: zero or negative means today or later.
			long testDateCompare = calculateDifftime(historyTime);
			long currentTime = System.currentTimeMillis();
			if (testDateCompare <= 0) {
				value = currentDayFormat.format(new Date(historyTime));
			} else if (testDateCompare > 0 && testDateCompare <= 86400000) { // 昨天
				// A difference up to 86400000 ms means yesterday, including yesterday's exact
				// midnight.
				value = "昨天  " + currentDayFormat.format(new Date(historyTime));
			} else if (isSameDate(historyTime, currentTime)
					&& !isEndDay(historyTime)) { // 一周内
				// Reached only for times before yesterday; a Sunday target skips the weekday label
				// and gets the full date and time.
				value = getWeekAndTime(historyTime);
			} else {
				value = lastYearFormat.format(new Date(historyTime));
			}
		}
		return value;

	}

	/**
	 * Takes the same branches as getVisbleTime but gives shorter labels: no time after 昨天 or the
	 * weekday, and yyyy-MM-dd for older times.
	 */
	public static String getRecentlyMsgVisbleTime(long historyTime) {
		String value = "";
		if (historyTime == 111) {
			value = "";
		} else {
			long testDateCompare = calculateDifftime(historyTime);
			long currentTime = System.currentTimeMillis();
			if (testDateCompare <= 0) {
				value = currentDayFormat.format(new Date(historyTime));
			} else if (testDateCompare > 0 && testDateCompare <= 86400000) { // 昨天
				value = "昨天";
			} else if (isSameDate(historyTime, currentTime)
					&& !isEndDay(historyTime)) { // 一周内
				value = getWeek(historyTime);
			} else {
				value = standFormat.format(new Date(historyTime));
			}
		}
		return value;

	}

	/**
	 * Finds today's local midnight by formatting now as yyyy-MM-dd and parsing it back. An hour
	 * before midnight gives 3600000, which lands in the 昨天 branch.
	 */
	private static long calculateDifftime(long valueOf) {
		String format2 = standFormat.format(new Date().getTime());

		Date initD = null;
		try {
			initD = standFormat.parse(format2);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		// If the parse fails, midnight becomes 0 and the result is just -valueOf.
		long time = (initD != null) ? initD.getTime() : 0;
		return time - valueOf;
	}

	/**
	 * 判断两个时间是否在同一周内（以星期一为一周的第一天）
	 */
	public static boolean isSameDate(long valueOf1, long valueOf2) {
		Date d1 = null;
		Date d2 = null;
		try {
			d1 = new Date(valueOf1);
			d2 = new Date(valueOf2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// WEEK_OF_YEAR depends on the default locale's first day of week and minimal days in the
		// first week.
		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		cal1.setTime(d1);
		cal2.setTime(d2);

		int subYear = cal1.get(Calendar.YEAR) - cal2.get(Calendar.YEAR);
		if (subYear == 0) {
			// subYear==0,说明是同一年
			if (cal2.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
				// 若是星期天，则当前计算周数减一，按星期一为一周的第一天计算
				int tempWeekOfYear = cal2.get(Calendar.WEEK_OF_YEAR) - 1;
				if (cal1.get(Calendar.WEEK_OF_YEAR) == tempWeekOfYear) {
					return true;
				}
			} else {
				if (cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR)) {
					return true;
				}
			}
		} else if (subYear == 1 && cal2.get(Calendar.MONTH) == 11) {
			// 如果subYear等于1,则说明cal1比cal2大一年;大一年且当前月份为12月的时候
			if (cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR))
			{
				return true;
			}
		} else if (subYear == -1 && cal1.get(Calendar.MONTH) == 11) {
			// 如果subYear等于-1,则说cal1比cal2小一年且当前月份为12月的时候;
			if (cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR))
			{
				return true;
			}
		}
		return false;
	}

	public static boolean isEndDay(long valueOf1) {
		boolean flag = false;
		try {
			Date d1 = new Date(valueOf1);

			Calendar cal1 = Calendar.getInstance();
			cal1.setTime(d1);

			// True only when the time falls on a Sunday in the default time zone.
			flag = (cal1.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) ? true : false;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return flag;

	}

	private static String getWeekAndTime(long pTime) {
		String Week = "星期";

		String end = "";
		Calendar c = Calendar.getInstance();
		// pTime 0 leaves the calendar at now and end empty, giving today's weekday with no time.
		if (pTime != 0) {
			try {
				end = currentDayFormat.format(new Date(pTime));
				c.setTime(new Date(pTime));
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		// DAY_OF_WEEK 1 is Sunday, labelled 天; the result has the form 星期X plus two spaces plus
		// HH:mm.
		if (c.get(Calendar.DAY_OF_WEEK) == 1) {
			Week += "天" + "  " + end;
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 2) {
			Week += "一" + "  " + end;
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 3) {
			Week += "二" + "  " + end;
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 4) {
			Week += "三" + "  " + end;
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 5) {
			Week += "四" + "  " + end;
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 6) {
			Week += "五" + "  " + end;
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 7) {
			Week += "六" + "  " + end;
		}
		return Week;
	}

	/**
	 * Same weekday mapping as getWeekAndTime, without the time part.
	 */
	private static String getWeek(long pTime) {
		String Week = "星期";

		Calendar c = Calendar.getInstance();
		if (pTime != 0) {
			try {
				c.setTime(new Date(pTime));
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 1) {
			Week += "天";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 2) {
			Week += "一";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 3) {
			Week += "二";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 4) {
			Week += "三";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 5) {
			Week += "四";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 6) {
			Week += "五";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 7) {
			Week += "六";
		}
		return Week;
	}
	
	/**
     * 比较2个日期先后（精确到天）
     *
     * @return 如果前者大于或等于后者，则返回true ,小于或解析失败则返回false
     */
    public static boolean compareTwoDays(String starDate, String endDate) {
       
    	boolean ret = false;
        try {
        	// Parsing stops after the day, so trailing text such as a time is ignored and only the
        	// calendar day is compared.
        	Date d1 = standFormat.parse(starDate);
        	Date d2 = standFormat.parse(endDate);
        	
        	long diff = d1.getTime() - d2.getTime();
        	
        	if(diff >= 0 ){
        		ret = true;
        	}
        } catch (ParseException e) {
        	e.printStackTrace();
        } finally {
        	// Returning from finally also discards any unchecked exception from the try, such as
        	// one from null input, so any failure yields false.
        	return ret;
        }
    }

	// 检查当前是不是免打扰时间段
	public static boolean isInNoWarnTime() {
		long currentTime = System.currentTimeMillis();

		String format2 = standFormat.format(new Date().getTime());

		Date initD = null;
		try {
			initD = standFormat.parse(format2);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		// beginTime is 06:00 and endTime 23:00 of today, both local.
		long beginTime = ((initD != null) ? initD.getTime() : 0) + 6 * 60 * 60 * 1000;
		long endTime = initD.getTime() + 23 * 60 * 60 * 1000;
		// Both bounds are inclusive: 05:30 and exactly 23:00 return true, 12:00 returns false.
		if (currentTime <= beginTime || currentTime >= endTime) {
			return true;
		} else {
			return false;
		}
	}
}
