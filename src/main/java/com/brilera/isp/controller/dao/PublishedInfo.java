/*
 * Holds the id, title and time of one published entry as plain strings, set and read through
 * getters and setters with no checks.
 */
package com.brilera.isp.controller.dao;

/**
 * One published item (notice or work) of a list.
 */
public class PublishedInfo {
	private String id;
	private String title;
	private String time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
