/*
 * Holds descriptive data about a group as ten independent string fields, each read and written
 * through its own getter and setter pair. No field is checked, converted or linked to any other,
 * so an instance is only as complete as the setters a caller has run.
 */
package com.brilera.isp.messages;

/**
 * Every field starts as null and keeps whatever reference its setter last received, including null
 * or an empty string. Nothing here enforces that grid, grname or any other field is present before
 * use.
 */
public class GroupInfo {

	private String grid;

	private String grname;

	private String grtype;

	private String grbulletin;

	private String schoolno;

	private String grversion;

	private String grintro;

	private String grcreateuser;

	private String gridentity;
	
	private String grcreateusername;

	public String getGrid() {
		return grid;
	}

	public void setGrid(String grid) {
		this.grid = grid;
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

	public String getSchoolno() {
		return schoolno;
	}

	public void setSchoolno(String schoolno) {
		this.schoolno = schoolno;
	}

	public String getGrversion() {
		return grversion;
	}

	public void setGrversion(String grversion) {
		this.grversion = grversion;
	}

	public String getGrintro() {
		return grintro;
	}

	public void setGrintro(String grintro) {
		this.grintro = grintro;
	}

	public String getGrcreateuser() {
		return grcreateuser;
	}

	public void setGrcreateuser(String grcreateuser) {
		this.grcreateuser = grcreateuser;
	}

	public String getGridentity() {
		return gridentity;
	}

	public void setGridentity(String gridentity) {
		this.gridentity = gridentity;
	}

	public String getGrcreateusername() {
		return grcreateusername;
	}

	public void setGrcreateusername(String grcreateusername) {
		this.grcreateusername = grcreateusername;
	}

}
