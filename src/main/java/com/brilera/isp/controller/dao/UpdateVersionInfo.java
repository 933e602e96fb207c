/*
 * Holds one update-check result: the latest version, two int values force and inc, a note, and a
 * list of download URLs.
 */
package com.brilera.isp.controller.dao;

import java.util.ArrayList;

public class UpdateVersionInfo {
	private String lastversion;
	private int force;
	private int inc;
	private String note;
	/**
	 * The list is created empty so addUrl works at once. setUpdateurls replaces this list, and
	 * getUpdateurls hands out the same list object, so changes made through it show here.
	 */
	private ArrayList<String> updateurls=new ArrayList<String>();
	public void addUrl(String url){
		updateurls.add(url);
	}
	public String getLastversion() {
		return lastversion;
	}
	public void setLastversion(String lastversion) {
		this.lastversion = lastversion;
	}
	public int getForce() {
		return force;
	}
	public void setForce(int force) {
		this.force = force;
	}
	public int getInc() {
		return inc;
	}
	public void setInc(int inc) {
		this.inc = inc;
	}
	public ArrayList<String> getUpdateurls() {
		return updateurls;
	}
	public void setUpdateurls(ArrayList<String> updateurls) {
		this.updateurls = updateurls;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	
}
