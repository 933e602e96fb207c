/*
 * Plain data holder for one app entry. It has string fields and one int sort order. Each field is
 * read and written through a matching getter and setter that store the value as is, with no checks
 * or conversion.
 */
package com.brilera.isp.controller.dao;

public class AppInfo {
	private String appmark;
	private String appid;
	private String appname;
	private String appsign;
	private String logo;
	private String logow;
	private String ssourl;
	private String showtype;
	private String appseq;
	private String sorttype;
	private String sortname;
	/**
	 * This is the only numeric field, so it stays 0 until setSortorder runs. The string fields
	 * stay null until set.
	 */
	private int sortorder;
	
	/**
	 * This field and logoservertype are stored independently of ssourl and logo. No setter in this
	 * class changes any field but its own.
	 */
	private String ssoservertype;
	private String logoservertype;
	public String getAppmark() {
		return appmark;
	}
	public void setAppmark(String appmark) {
		this.appmark = appmark;
	}
	public String getSsoservertype() {
		return ssoservertype;
	}
	public void setSsoservertype(String ssoservertype) {
		this.ssoservertype = ssoservertype;
	}
	public String getLogoservertype() {
		return logoservertype;
	}
	public void setLogoservertype(String logoservertype) {
		this.logoservertype = logoservertype;
	}
	/**
	 * This is declared after the accessors above but is an ordinary instance field like the rest.
	 * It stays null until setApptype runs.
	 */
	private String apptype;
	
	public String getApptype() {
		return apptype;
	}
	/**
	 * The parameter is named type rather than apptype, so the assignment needs no this prefix.
	 */
	public void setApptype(String type) {
		apptype = type;
	}
	public String getAppid() {
		return appid;
	}
	public void setAppid(String appid) {
		this.appid = appid;
	}
	public String getAppname() {
		return appname;
	}
	public void setAppname(String appname) {
		this.appname = appname;
	}
	public String getAppsign() {
		return appsign;
	}
	public void setAppsign(String appsign) {
		this.appsign = appsign;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public String getLogow() {
		return logow;
	}
	public void setLogow(String logow) {
		this.logow = logow;
	}
	public String getSsourl() {
		return ssourl;
	}
	public void setSsourl(String ssourl) {
		this.ssourl = ssourl;
	}
	public String getShowtype() {
		return showtype;
	}
	public void setShowtype(String showtype) {
		this.showtype = showtype;
	}
	public String getAppseq() {
		return appseq;
	}
	public void setAppseq(String appseq) {
		this.appseq = appseq;
	}
	public String getSorttype() {
		return sorttype;
	}
	public void setSorttype(String sorttype) {
		this.sorttype = sorttype;
	}
	public String getSortname() {
		return sortname;
	}
	public void setSortname(String sortname) {
		this.sortname = sortname;
	}
	public int getSortorder() {
		return sortorder;
	}
	public void setSortorder(int sortorder) {
		this.sortorder = sortorder;
	}
	
	
	
}
