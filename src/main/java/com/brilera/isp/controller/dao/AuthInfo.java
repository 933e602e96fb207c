/*
 * Plain mutable bean with a getter and setter for each field and no validation or conversion: ids,
 * tokens, expiry and phone numbers are kept as the strings given, and the three state values as
 * ints. Fields that are never set read as null or 0.
 */
package com.brilera.isp.controller.dao;

/**
 * Result of the login authentication: tokens, identity and audit state, filled by LoginAuthRequest.
 */
public class AuthInfo {
	private String userid;
	private String ispid;
	private String token;
	private String refreshtoken;
	private String expires;
	private String impwd;
	private String schoolid;
	private String collectionid;
	private String bindmobile;
	private String linkmobile;
	private String url;
	/**
	 * The int fields default to 0, so a value that was never set reads the same as a 0 that was
	 * set.
	 */
	private int identity;
	private int status;
	private int auditstatus;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getIspid() {
		return ispid;
	}

	public void setIspid(String ispid) {
		this.ispid = ispid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getRefreshtoken() {
		return refreshtoken;
	}

	public void setRefreshtoken(String refreshtoken) {
		this.refreshtoken = refreshtoken;
	}

	public String getExpires() {
		return expires;
	}

	public void setExpires(String expires) {
		this.expires = expires;
	}

	public String getImpwd() {
		return impwd;
	}

	public void setImpwd(String impwd) {
		this.impwd = impwd;
	}

	public String getSchoolid() {
		return schoolid;
	}

	public void setSchoolid(String schoolid) {
		this.schoolid = schoolid;
	}

	public String getCollectionid() {
		return collectionid;
	}

	public void setCollectionid(String collectionid) {
		this.collectionid = collectionid;
	}

	public String getBindmobile() {
		return bindmobile;
	}

	public void setBindmobile(String bindmobile) {
		this.bindmobile = bindmobile;
	}

	public String getLinkmobile() {
		return linkmobile;
	}

	public void setLinkmobile(String linkmobile) {
		this.linkmobile = linkmobile;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getIdentity() {
		return identity;
	}

	public void setIdentity(int identity) {
		this.identity = identity;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getAuditstatus() {
		return auditstatus;
	}

	public void setAuditstatus(int auditstatus) {
		this.auditstatus = auditstatus;
	}
}
