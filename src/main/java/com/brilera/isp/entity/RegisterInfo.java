/*
 * RegisterInfo is a plain holder for registration input, with a user name, phone, password and
 * role, all kept as Strings. Nothing parses JSON here; values enter only through the setters. No
 * serialVersionUID is declared, so Java derives one from the class's structure.
 */
package com.brilera.isp.entity;

import java.io.Serializable;

/**
 * Description:注册信息
 */
public class RegisterInfo implements Serializable {

	// 用户名
	private String mUserName;
	// 用户手机号
	private String mUserPhone;
	// 用户密码
	private String mUserPasword;
	// 用户角色
	private String mUserRole;

	public String getmUserRole() {
		return mUserRole;
	}

	public void setmUserRole(String mUserRole) {
		this.mUserRole = mUserRole;
	}

	public String getmUserPhone() {
		return mUserPhone;
	}

	public void setmUserPhone(String mUserPhone) {
		this.mUserPhone = mUserPhone;
	}

	public String getmUserName() {
		return mUserName;
	}

	public void setmUserName(String mUserName) {
		this.mUserName = mUserName;
	}

	public String getmUserPasword() {
		return mUserPasword;
	}

	/**
	 * Stores the value exactly as given, with no checks or transformation.
	 */
	public void setmUserPasword(String mUserPasword) {
		this.mUserPasword = mUserPasword;
	}

}
