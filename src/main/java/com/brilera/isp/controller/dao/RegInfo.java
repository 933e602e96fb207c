/*
 * Carries one registration's fields between screens and a request: user id, phone, password, id
 * number, an int identity and the fid, ftype and isg strings. Each field is stored exactly as
 * given, with no checks or derived values.
 */
package com.brilera.isp.controller.dao;

/**
 * Registration data filled by the register screens and sent by RegRequest.
 */
public class RegInfo {
	private String userid;
	private String phone;
	private String pass;
	private String idno;
	/**
	 * The only numeric field; it reads 0 until setIdentity is called.
	 */
	private int identity;
	private String fid;
	private String ftype;
	private String isg;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	public String getIdno() {
		return idno;
	}

	public void setIdno(String idno) {
		this.idno = idno;
	}

	public int getIdentity() {
		return identity;
	}

	public void setIdentity(int identity) {
		this.identity = identity;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getFtype() {
		return ftype;
	}

	public void setFtype(String ftype) {
		this.ftype = ftype;
	}

	public String getIsg() {
		return isg;
	}

	public void setIsg(String isg) {
		this.isg = isg;
	}
}
