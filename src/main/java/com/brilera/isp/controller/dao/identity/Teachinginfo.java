/*
 * Plain holder for teaching details: a school, class information and a work date, each stored by
 * reference through its getter and setter.
 */
package com.brilera.isp.controller.dao.identity;

public class Teachinginfo {
	private SchoolInfo schoolInfo;
	private Gradeinfo gradeinfo;/*班级信息*/
	private String workdate;
	public SchoolInfo getSchoolInfo() {
		return schoolInfo;
	}
	public void setSchoolInfo(SchoolInfo schoolInfo) {
		this.schoolInfo = schoolInfo;
	}
	public Gradeinfo getGradeinfo() {
		return gradeinfo;
	}
	public void setGradeinfo(Gradeinfo gradeinfo) {
		this.gradeinfo = gradeinfo;
	}
	
	public String getWorkdate() {
		return workdate;
	}
	public void setWorkdate(String workdate) {
		this.workdate = workdate;
	}
	
	
}
