/*
 * Formats, parses and converts dates as strings or epoch milliseconds, using the default time zone
 * through SimpleDateFormat and Calendar. Each method builds its own SimpleDateFormat, so calls
 * share no formatter state; the only shared state is the separator list that toLong reads. The
 * compact yyyyMMddHHmmss text from getLongDate2 feeds CommUtil's transaction IDs, and toStdDate
 * turns that form back into the dashed one.
 */
package com.ralsarex.uam.jslt.api.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 提供时间日期类公用工具
 */
public final class DateTimeUtil {
	
	/**
	 * Holds the separators that toLong removes; the static block fills it once.
	 */
	private static List<String> list = new ArrayList<String>();
	static{
		list.add(" ");
		list.add(":");
		list.add("-");
		list.add("/");
	}
	
	public static long toLong(String s){
		
		for(String str : list){
			s = s.replace(str, "");
		}
		// For example, "12:34:56" becomes 123456; any other non-digit left in the text makes
		// parseLong throw NumberFormatException.
		return Long.parseLong(s);
	}

	private DateTimeUtil() {
	}

	public static String getLongDate(long l) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dt = sdf.format(new Date(l));
		return dt;
	}

	/**
	 * return yyyyMMddHHmmss
	 * 
	 * @return
	 */
	public static String getLongDate2() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String dt = sdf.format(new Date());
		return dt;
	}

	public static String toStdDate(String str) {
		// A null value or one shorter than 14 characters gives ""; characters after the 14th are
		// dropped, so "yyyyMMddHHmmss" digits become "yyyy-MM-dd HH:mm:ss".
		return (str != null && str.length() >= 14 ? str.substring(0, 4) + "-"
				+ str.substring(4, 6) + "-" + str.substring(6, 8) + " "
				+ str.substring(8, 10) + ":" + str.substring(10, 12) + ":"
				+ str.substring(12, 14) : "");
	}

	public static long getDate() {
		return new Date().getTime();
	}

	public static String getLongDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dt = sdf.format(new Date());
		return dt;
	}
	
	public static long longDateToLong(String str) {
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long l = 0L;
		try{
			// A parse failure leaves l at 0, so bad input can't be told apart from the epoch
			// itself.
			Date date = sdf.parse(str);
			l = date.getTime();
		}catch(Exception e){
			//ignore
		}
		return l;
	}
	
	public static String getYearFromDateStr() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
		String dt = sdf.format(new Date());
		return String.format("%s", dt);
	}
	
	public static String getYearFromDateStr(long l) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
		String dt = sdf.format(new Date(l));
		return String.format("%s", dt);
	}
	
	public static String getMonthFromDateStr(long l) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM");
		String dt = sdf.format(new Date(l));
		return String.format("%s", dt);
	}
	
	/**
	 * 取当月的首天
	 * @param l
	 * @return
	 */
	public static String getMonthFirst(long l) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
		String dt = sdf.format(new Date(l));
		return String.format("%s-%s", dt,"01");
	}
	
	public static String getMonthEndStr(int year,int month){
		Calendar date = Calendar.getInstance();
		// The month is clamped to 1..12, so 0 acts as January and 13 as December.
		month = month<1?1:month;
		month = month>12?12:month;
		// Calendar months are zero-based, hence the minus one; setting day 1 keeps the current day
		// from rolling the date into the next month.
		date.set(year, month - 1, 1);
		int maxDayOfMonth = date.getActualMaximum(Calendar.DAY_OF_MONTH);
		// The month is printed without padding, so month 2 gives "-2-" followed by 28 or 29, as
		// the year requires.
		return String.format("%s-%s-%s",year,month,maxDayOfMonth);	
	}
	
	public static long dateToLong(String str) {
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		long l = 0L;
		try{
			// The same 0 fallback applies when the yyyy-MM-dd text fails to parse.
			Date date = sdf.parse(str);
			l = date.getTime();
		}catch(Exception e){
			//ignore
		}
		return l;
	}
	
	/**
	 * 取当月的首天
	 * @return
	 */
	public static String getMonthFirst() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
		String dt = sdf.format(new Date());
		return String.format("%s-%s", dt,"01");
	}
	
	/**
	 * 
	 * return yyyy-MM-dd
	 * 
	 * @return
	 */
	public static String getDateTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String dt = sdf.format(new Date());
		return dt;
	}
	
	public static String getDateStr(long l) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String dt = sdf.format(new Date(l));
		return dt;
	}
	
	public static String getMonthEndStr(){
		
		long l = new Date().getTime();
		return getMonthEndStr(l);
	}
	
	public static String getMonthEndStr(long l){
		
		Calendar date = Calendar.getInstance();
		String year = new SimpleDateFormat("yyyy").format(new Date(l));
		String month = new SimpleDateFormat("MM").format(new Date(l));
		// The year and month come back out of formatted text so that Calendar can be set to day 1
		// of that month.
		date.set(Integer.parseInt(year), Integer.parseInt(month) - 1, 1);
		int maxDayOfMonth = date.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Unlike the int overload, the month keeps its two-digit "MM" padding.
		return String.format("%s-%s-%s",year,month,maxDayOfMonth);	
	}

	public static void main(String[] args) {
		System.out.println(getLongDate2());
        System.out.println(getLongDate(1243792360827l));
	}
}
