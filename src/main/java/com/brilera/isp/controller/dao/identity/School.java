/*
 * Holds one school's code and name as plain strings, filled through setters and read through
 * getters; nothing is checked or derived.
 */
package com.brilera.isp.controller.dao.identity;

/**
 * One school of the list that QuerySchoolRequest returns.
 */
public class School {
	private String schoolcode;
	private String schoolname;

	public String getSchoolcode() {
		return schoolcode;
	}

	public void setSchoolcode(String schoolcode) {
		this.schoolcode = schoolcode;
	}

	public String getSchoolname() {
		return schoolname;
	}

	public void setSchoolname(String schoolname) {
		this.schoolname = schoolname;
	}
}
