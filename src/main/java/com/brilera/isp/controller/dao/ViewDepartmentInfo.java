package com.brilera.isp.controller.dao;

/**
 * One department, as listed by DepartmentRequest: its id, name, parent department and member
 * count.
 */
public class ViewDepartmentInfo {
	private String departId;
	private String departName;
	private String parentId;
	private int count;

	/**
	 * Values are set only here and there are no setters, so a department never changes once built.
	 */
	public ViewDepartmentInfo(String departId, String departName,
			String parentId, int count) {
		this.departId = departId;
		this.departName = departName;
		this.parentId = parentId;
		this.count = count;
	}

	public String getDepartId() {
		return departId;
	}

	public String getDepartName() {
		return departName;
	}

	public String getParentId() {
		return parentId;
	}

	public int getCount() {
		return count;
	}
}
