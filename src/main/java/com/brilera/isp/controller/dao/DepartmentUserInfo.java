/*
 * Read-only value object: all five fields are set once in the constructor and only getters exist,
 * so a changed user needs a new instance.
 */
package com.brilera.isp.controller.dao;

/**
 * One user of a department, as listed by DepartUserRequest.
 */
public class DepartmentUserInfo {
	private String ispId;
	private String name;
	private String faceurl;
	private String mobile;
	private int sex;

	public DepartmentUserInfo(String ispId, String name, String faceurl,
			String mobile, int sex) {
		this.ispId = ispId;
		this.name = name;
		this.faceurl = faceurl;
		this.mobile = mobile;
		this.sex = sex;
	}

	public String getIspId() {
		return ispId;
	}

	public String getName() {
		return name;
	}

	public String getFaceurl() {
		return faceurl;
	}

	public String getMobile() {
		return mobile;
	}

	public int getSex() {
		return sex;
	}
}
