/*
 * Holds a student's registration: the chosen SchoolInfo plus grade code and name, class code and
 * name, and the registration date as a string. It is a plain holder; the setter keeps the school
 * object by reference, and nothing is parsed, checked or derived.
 */
package com.brilera.isp.controller.dao.identity;

/**
 * Student registration details: school, grade, class and registration date.
 */
public class StudentregInfo {
	/**
	 * Unlike the other fields, this is a whole SchoolInfo rather than just its code.
	 */
	private SchoolInfo school;
	private String gradecode;
	private String gradename;
	private String classcode;
	private String classname;
	private String regdate;

	public SchoolInfo getSchool() {
		return school;
	}

	public void setSchool(SchoolInfo school) {
		this.school = school;
	}

	public String getGradecode() {
		return gradecode;
	}

	public void setGradecode(String gradecode) {
		this.gradecode = gradecode;
	}

	public String getGradename() {
		return gradename;
	}

	public void setGradename(String gradename) {
		this.gradename = gradename;
	}

	public String getClasscode() {
		return classcode;
	}

	public void setClasscode(String classcode) {
		this.classcode = classcode;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public String getRegdate() {
		return regdate;
	}

	public void setRegdate(String regdate) {
		this.regdate = regdate;
	}
}
