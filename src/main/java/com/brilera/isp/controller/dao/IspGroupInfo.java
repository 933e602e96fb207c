/*
 * Plain data holder for one group. It has ten string fields, each read and written through a
 * matching getter and setter that store the value unchanged.
 */
package com.brilera.isp.controller.dao;

public class IspGroupInfo {
	private String grcreatename;
	/**
	 * The version is kept as a string, so any ordering or comparison of versions is left to the
	 * caller.
	 */
	private String grversion;
	private String grid;
	private String schoolid;
	private String grname;
	private String grtype;
	private String grbulletin;
	private String grintro;
	private String gridentity;
	private String grcreateuser;
	/**
	 * Every field is null until its setter runs; no getter supplies a default.
	 */
	public String getGrcreatename() {
		return grcreatename;
	}
	public void setGrcreatename(String grcreatename) {
		this.grcreatename = grcreatename;
	}
	public String getGrversion() {
		return grversion;
	}
	public void setGrversion(String grversion) {
		this.grversion = grversion;
	}
	public String getGrid() {
		return grid;
	}
	public void setGrid(String grid) {
		this.grid = grid;
	}
	public String getSchoolid() {
		return schoolid;
	}
	public void setSchoolid(String schoolid) {
		this.schoolid = schoolid;
	}
	public String getGrname() {
		return grname;
	}
	public void setGrname(String grname) {
		this.grname = grname;
	}
	public String getGrtype() {
		return grtype;
	}
	public void setGrtype(String grtype) {
		this.grtype = grtype;
	}
	public String getGrbulletin() {
		return grbulletin;
	}
	public void setGrbulletin(String grbulletin) {
		this.grbulletin = grbulletin;
	}
	public String getGrintro() {
		return grintro;
	}
	public void setGrintro(String grintro) {
		this.grintro = grintro;
	}
	public String getGridentity() {
		return gridentity;
	}
	public void setGridentity(String gridentity) {
		this.gridentity = gridentity;
	}
	public String getGrcreateuser() {
		return grcreateuser;
	}
	public void setGrcreateuser(String grcreateuser) {
		this.grcreateuser = grcreateuser;
	}
	
}
