/*
 * Office posting details: an organization, department, position and date, plus a static check that
 * compares two organizations.
 */
package com.brilera.isp.controller.dao.identity;

public class Officeinfo {
	private OrganizeInfo organize;
	private String officedept;
	private String postion;
	private String officedate;
	
	public OrganizeInfo getOrganize() {
		return organize;
	}
	public void setOrganize(OrganizeInfo organize) {
		this.organize = organize;
	}
	public String getOfficedept() {
		return officedept;
	}
	public void setOfficedept(String officedept) {
		this.officedept = officedept;
	}
	public String getPostion() {
		return postion;
	}
	public void setPostion(String postion) {
		this.postion = postion;
	}
	public String getOfficedate() {
		return officedate;
	}
	public void setOfficedate(String officedate) {
		this.officedate = officedate;
	}
	
	/**
	 * Returns true only when both are non-null and the area, city, office type and org codes all
	 * match. The codes on organize must be non-null, since equals is called on them.
	 */
	public static boolean isTheSameOrg(OrganizeInfo organize,OrganizeInfo myorg){
		if (organize!=null && myorg !=null){
			if (organize.getAreacode().equals(myorg.getAreacode())
				&& organize.getCitycode().equals(myorg.getCitycode())
				&& organize.getOfficetypecode().equals(myorg.getOfficetypecode()) 		//学校类别
				&& organize.getOrgcode().equals(myorg.getOrgcode()) 		//学校名字
				)
				return true;
		}
		return false;
	}
}
