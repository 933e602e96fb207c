/*
 * Plain mutable bean with a getter and setter for each field and no validation: every field is a
 * String except sex and usertype, which are ints. year, month and day are kept as three separate
 * strings, so a caller that needs a date has to parse and join them. Fields that are never set
 * read as null or 0.
 */
package com.brilera.isp.controller.dao;

/**
 * Profile of one user, filled by UserInfoRequest and GroupMemInfoRequest.
 */
public class IspUserInfo {
	private String ispid;
	private String name;
	/**
	 * sex and usertype default to 0, so an unset value reads the same as a 0 that was set.
	 */
	private int sex;
	private String headimage;
	private String email;
	private String mobile;
	private String linkMobile;
	private String studentno;
	private String schoolid;
	private int usertype;
	private String version;
	private String weburl;
	private String country;
	private String province;
	private String city;
	/**
	 * Stored exactly as given, with no check that the three parts form a valid date.
	 */
	private String year;
	private String month;
	private String day;

	public String getIspid() {
		return ispid;
	}

	public void setIspid(String ispid) {
		this.ispid = ispid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getHeadimage() {
		return headimage;
	}

	public void setHeadimage(String headimage) {
		this.headimage = headimage;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getLinkMobile() {
		return linkMobile;
	}

	public void setLinkMobile(String linkMobile) {
		this.linkMobile = linkMobile;
	}

	public String getStudentno() {
		return studentno;
	}

	public void setStudentno(String studentno) {
		this.studentno = studentno;
	}

	public String getSchoolid() {
		return schoolid;
	}

	public void setSchoolid(String schoolid) {
		this.schoolid = schoolid;
	}

	public int getUsertype() {
		return usertype;
	}

	public void setUsertype(int usertype) {
		this.usertype = usertype;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getWeburl() {
		return weburl;
	}

	public void setWeburl(String weburl) {
		this.weburl = weburl;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}
}
