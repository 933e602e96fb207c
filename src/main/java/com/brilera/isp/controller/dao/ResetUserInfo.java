package com.brilera.isp.controller.dao;

/**
 * One account found under a phone number when a password is reset. Lists of them sort by
 * loginname.
 */
public class ResetUserInfo implements Comparable<ResetUserInfo> {
	private String ispid;
	private String loginname;
	private String username;
	private String contactphone;

	public String getIspid() {
		return ispid;
	}

	public void setIspid(String ispid) {
		this.ispid = ispid;
	}

	public String getLoginname() {
		return loginname;
	}

	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getContactphone() {
		return contactphone;
	}

	public void setContactphone(String contactphone) {
		this.contactphone = contactphone;
	}

	/**
	 * Orders by loginname alone in String order, which is case-sensitive: "B" sorts before "a".
	 * Both loginnames must be set, or this throws NullPointerException.
	 */
	@Override
	public int compareTo(ResetUserInfo another) {
		return loginname.compareTo(another.getLoginname());
	}
}
