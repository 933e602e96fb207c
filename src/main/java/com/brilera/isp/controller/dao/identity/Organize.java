/*
 * Holds one organization's code and name as plain strings, filled through setters and read back
 * through getters with no checks.
 */
package com.brilera.isp.controller.dao.identity;

/**
 * One organization of the list that QueryOrganizeRequest returns.
 */
public class Organize {
	private String orgcode;
	private String orgname;

	public String getOrgcode() {
		return orgcode;
	}

	public void setOrgcode(String orgcode) {
		this.orgcode = orgcode;
	}

	public String getOrgname() {
		return orgname;
	}

	public void setOrgname(String orgname) {
		this.orgname = orgname;
	}
}
