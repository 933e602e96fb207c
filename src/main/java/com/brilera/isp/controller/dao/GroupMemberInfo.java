/*
 * Plain mutable bean with a getter and setter for each field and no validation: every field is a
 * String except sex, and version, type and role are kept as the strings given. Fields that are
 * never set read as null, or 0 for sex.
 */
package com.brilera.isp.controller.dao;

/**
 * One member of a group, filled by GroupMembersRequest.
 */
public class GroupMemberInfo {
	private String memberid;
	private String name;
	private String mobile;
	private String imageurl;
	/**
	 * sex defaults to 0, so a member whose sex was never set reads the same as one set to 0.
	 */
	private int sex;
	private String version;
	private String type;
	private String studentno;
	private String memberrole;
	private String customfield;

	public String getMemberid() {
		return memberid;
	}

	public void setMemberid(String memberid) {
		this.memberid = memberid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStudentno() {
		return studentno;
	}

	public void setStudentno(String studentno) {
		this.studentno = studentno;
	}

	public String getMemberrole() {
		return memberrole;
	}

	public void setMemberrole(String memberrole) {
		this.memberrole = memberrole;
	}

	public String getCustomfield() {
		return customfield;
	}

	public void setCustomfield(String customfield) {
		this.customfield = customfield;
	}
}
