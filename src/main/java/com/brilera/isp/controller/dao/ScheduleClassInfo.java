package com.brilera.isp.controller.dao;

/**
 * One lesson of the timetable: day of the week, morning or afternoon (timesel) and lesson number.
 */
public class ScheduleClassInfo {
	/**
	 * day, no and timesel read 0 until set, and nothing here checks their range. name and section
	 * stay null until set.
	 */
	private int day;
	private int no;
	private int timesel;
	private String name;
	private String section;

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public int getNo() {
		return no;
	}

	public void setNo(int no) {
		this.no = no;
	}

	public int getTimesel() {
		return timesel;
	}

	public void setTimesel(int timesel) {
		this.timesel = timesel;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSection() {
		return section;
	}

	public void setSection(String section) {
		this.section = section;
	}
}
