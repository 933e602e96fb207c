/*
 * Converts between epoch milliseconds and date strings with SimpleDateFormat patterns, which use
 * the default locale and time zone, and derives day-level facts from them. Each method builds its
 * own formatter, so no formatter is shared between calls. The day checks format both instants as
 * yyyy-MM-dd and compare the results, and getCurrentDaytimeStart formats today, appends midnight
 * and parses it back.
 */
package com.brilera.isp.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatUtils {

	/**
	 * format for ui display.
	 */
	public static final String FORMAT = "yyyy-MM-dd HH:mm:ss";
	public static final String CONVERSATION_FORMAT = "MM-dd HH:mm";
	public static final String DAY_FORMAT = "yyyy-MM-dd";
	public static final String JOINWORK_FORMAT = "yyyy";
	public static final String NEWS_FORMAT = "yyyy年MM月dd日";
	public static final String HTTP_FORMAT = "yyyyMMddHHmmss";
	public static final String TASK_FORMAT = "yyyy-MM-dd HH:mm";
	public static final String IDNUM_FORMAT = "yyyyMMdd";
	public static final String AMPM_FORMAT = "yyyy-MM-dd aHH:mm";
	
	/**
	 * 将long型格式化为String型
	 * 
	 * @param datetime
	 * @param format
	 * @return
	 */
	public static String dateLongToString(long datetime, String format) {
		SimpleDateFormat sDateFormat = new SimpleDateFormat(format);
		String date = sDateFormat.format(new Date(datetime));
		return date;
	}

	/**
	 * Returns today's local midnight in milliseconds; if the round trip fails to parse,
	 * dateStringToLong gives the current time instead.
	 */
	public static long getCurrentDaytimeStart() {
		return dateStringToLong(
				dateLongToString(System.currentTimeMillis(), DAY_FORMAT)
						.concat(" 00:00:00"), FORMAT);

	}

	/**
	 * An input that oldformat cannot parse comes back as the current time written in newformat,
	 * not as an error.
	 */
	public static String changeFormat(String date, String oldformat,
			String newformat) {
		long time = dateStringToLong(date, oldformat);
		return dateLongToString(time, newformat);
	}

	public static boolean isToday(long time) {
		String today = dateLongToString(System.currentTimeMillis(), DAY_FORMAT);
		String tagetday = dateLongToString(time, DAY_FORMAT);
		return today.equals(tagetday);
	}

	/**
	 * 将String型时间按format解析为long型.
	 * datetime的时间格式和format的时间格式必须相同,
	 * 解析失败时返回当前时间
	 */
	public static long dateStringToLong(String datetime, String format) {

		SimpleDateFormat sDateFormat = new SimpleDateFormat(format);
		long time;
		try {
			Date date = sDateFormat.parse(datetime);
			time = date.getTime();

		} catch (ParseException e) {
			e.printStackTrace();

			time = System.currentTimeMillis();
		}
		return time;
	}

	/**
	 * The result is 0 for the same local day, 1 for the day before or after, and 2 for anything
	 * farther, because the gap is taken as absolute and then clamped.
	 */
	public static int getDayDelay(long time) {

		long currenttime = System.currentTimeMillis();

		String today = dateLongToString(currenttime, DAY_FORMAT);

		String tagetday = dateLongToString(time, DAY_FORMAT);

		// Within one yyyy-MM month only the day numbers differ, e.g. the 12th and the 15th give
		// |15 - 12| = 3, which is clamped to 2.
		if (today.substring(0, 7).equals(tagetday.substring(0, 7))) {

			int tod = Integer.parseInt(today.split("-")[2]);

			int tad = Integer.parseInt(tagetday.split("-")[2]);

			int cha = Math.abs(tad - tod);

			if (cha > 1)

				cha = 2;

			return cha;

		} else {

			// Whole calendar days between the two dates, rounded so daylight saving shifts do
			// not change the count.
			long cha = Math.abs(Math.round((dateStringToLong(tagetday, DAY_FORMAT)
					- dateStringToLong(today, DAY_FORMAT)) / 86400000.0));

			// Across months, the last day of one month and the first day of the next differ by
			// about 86400000 ms, which rounds to 1 and is left unclamped.
			if (cha > 1)

				cha = 2;

			return (int) cha;

		}

	}
	
}
