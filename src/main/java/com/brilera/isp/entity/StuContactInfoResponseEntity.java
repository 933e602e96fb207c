/*
 * Holds a contact-list response: an envelope with a success flag, an error code and message wraps
 * one record holding two separate lists, teachers and students. The two entry classes share the
 * fields user ID, name, login account, icon, int role and auth info, and teachers add a subject
 * string. They have no common parent, so code that handles both must treat them as distinct types.
 * Every class only stores and returns values.
 */
package com.brilera.isp.entity;

import java.io.Serializable;
import java.util.List;

public class StuContactInfoResponseEntity implements Serializable {
	private boolean success;
	private int errorCode;
	private String errorMsg;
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
	 * Read through getSuccess rather than isSuccess, as in GroupTalkResponseEntity.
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

	public static class ModelEntity implements Serializable {
		/**
		 * Teachers and students sit in two lists that are set and read independently, so either
		 * may be null while the other is filled.
		 */
		private List<TeachersEntity> teachers;
		private List<StudentsEntity> students;

		public void setTeachers(List<TeachersEntity> teachers) {
			this.teachers = teachers;
		}

		public void setStudents(List<StudentsEntity> students) {
			this.students = students;
		}

		public List<TeachersEntity> getTeachers() {
			return teachers;
		}

		public List<StudentsEntity> getStudents() {
			return students;
		}

		public static class TeachersEntity implements Serializable {
			/**
			 * User IDs are strings here, so comparing them needs equals rather than ==.
			 */
			private String userId;
			private String userName;
			private String loginAccount;
			private String userIcon;
			/**
			 * The role is stored as a code on each entry, apart from the list that holds the
			 * entry, and nothing here checks that the two agree.
			 */
			private int userRole;
			private String userTeaSubject;
			private String authInfo;

			public void setUserId(String userId) {
				this.userId = userId;
			}

			public void setUserName(String userName) {
				this.userName = userName;
			}

			public void setLoginAccount(String loginAccount) {
				this.loginAccount = loginAccount;
			}

			public void setUserIcon(String userIcon) {
				this.userIcon = userIcon;
			}

			public void setUserRole(int userRole) {
				this.userRole = userRole;
			}

			public void setUserTeaSubject(String userTeaSubject) {
				this.userTeaSubject = userTeaSubject;
			}

			public void setAuthInfo(String authInfo) {
				this.authInfo = authInfo;
			}

			public String getUserId() {
				return userId;
			}

			public String getUserName() {
				return userName;
			}

			public String getLoginAccount() {
				return loginAccount;
			}

			public String getUserIcon() {
				return userIcon;
			}

			public int getUserRole() {
				return userRole;
			}

			public String getUserTeaSubject() {
				return userTeaSubject;
			}

			public String getAuthInfo() {
				return authInfo;
			}
		}

		/**
		 * Mirrors TeachersEntity without userTeaSubject, so a change to the fields they share has
		 * to be repeated in both classes.
		 */
		public static class StudentsEntity implements Serializable {
			private String userId;
			private String userName;
			private String loginAccount;
			private String userIcon;
			private int userRole;
			private String authInfo;

			public void setUserId(String userId) {
				this.userId = userId;
			}

			public void setUserName(String userName) {
				this.userName = userName;
			}

			public void setLoginAccount(String loginAccount) {
				this.loginAccount = loginAccount;
			}

			public void setUserIcon(String userIcon) {
				this.userIcon = userIcon;
			}

			public void setUserRole(int userRole) {
				this.userRole = userRole;
			}

			public void setAuthInfo(String authInfo) {
				this.authInfo = authInfo;
			}

			public String getUserId() {
				return userId;
			}

			public String getUserName() {
				return userName;
			}

			public String getLoginAccount() {
				return loginAccount;
			}

			public String getUserIcon() {
				return userIcon;
			}

			public int getUserRole() {
				return userRole;
			}

			public String getAuthInfo() {
				return authInfo;
			}
		}
	}
}
