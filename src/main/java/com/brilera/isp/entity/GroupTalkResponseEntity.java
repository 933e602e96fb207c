/*
 * Holds a group-list response: an envelope with a success flag, an error code and message wraps
 * one school record, which carries the school's name, numeric ID and a list of group records. Each
 * group is described only by strings, including its own ID and its creator's ID. The classes only
 * store and return what their setters were given.
 */
package com.brilera.isp.entity;

import java.io.Serializable;
import java.util.List;

public class GroupTalkResponseEntity implements Serializable {
	private boolean success;
	private int errorCode;
	private String errorMsg;
	/**
	 * A single object rather than a list, and null until setModel is called.
	 */
	private ModelEntity model;

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public void setModel(ModelEntity model) {
		this.model = model;
	}

	/**
	 * Named getSuccess, where several sibling responses use isSuccess, so code handling many
	 * response types cannot call one accessor name on all of them.
	 */
	public boolean getSuccess() {
		return success;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public ModelEntity getModel() {
		return model;
	}

	/**
	 * Like the outer class, this type declares Serializable.
	 */
	public static class ModelEntity implements Serializable {
		private String schoolName;
		private int schoolID;
		private List<GroupsEntity> groups;

		public void setSchoolName(String schoolName) {
			this.schoolName = schoolName;
		}

		public void setSchoolID(int schoolID) {
			this.schoolID = schoolID;
		}

		public void setGroups(List<GroupsEntity> groups) {
			this.groups = groups;
		}

		public String getSchoolName() {
			return schoolName;
		}

		public int getSchoolID() {
			return schoolID;
		}

		public List<GroupsEntity> getGroups() {
			return groups;
		}

		public static class GroupsEntity implements Serializable {
			private String orgType;
			private String groupType;
			private String groupName;
			private String groupCreater;
			/**
			 * Kept as a String while schoolID above is an int, so comparing group IDs needs
			 * equals, not ==.
			 */
			private String groupID;
			private String groupIcon;
			private String groupCreaterID;

			public void setOrgType(String orgType) {
				this.orgType = orgType;
			}

			public void setGroupType(String groupType) {
				this.groupType = groupType;
			}

			public void setGroupName(String groupName) {
				this.groupName = groupName;
			}

			public void setGroupCreater(String groupCreater) {
				this.groupCreater = groupCreater;
			}

			public void setGroupID(String groupID) {
				this.groupID = groupID;
			}

			public void setGroupIcon(String groupIcon) {
				this.groupIcon = groupIcon;
			}

			public void setGroupCreaterID(String groupCreaterID) {
				this.groupCreaterID = groupCreaterID;
			}

			public String getOrgType() {
				return orgType;
			}

			public String getGroupType() {
				return groupType;
			}

			public String getGroupName() {
				return groupName;
			}

			public String getGroupCreater() {
				return groupCreater;
			}

			public String getGroupID() {
				return groupID;
			}

			public String getGroupIcon() {
				return groupIcon;
			}

			public String getGroupCreaterID() {
				return groupCreaterID;
			}
		}
	}
}
