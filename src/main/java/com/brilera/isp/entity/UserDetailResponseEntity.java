/*
 * Holds a user-detail response: an envelope with a success flag read through getSuccess, an error
 * code and message wraps one user record. The record keeps its role and relation codes as strings
 * and its ispId and verify status as ints. This differs from LoginInfoResponseEntity, where role
 * and relation are ints and ispid is a long.
 */
package com.brilera.isp.entity;

import java.io.Serializable;

public class UserDetailResponseEntity implements Serializable {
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
		private String imgSign;
		private String loginAccount;
		private String userName;
		/**
		 * A String here, so comparing it with LoginInfoResponseEntity's int roleCode needs a
		 * conversion; String.valueOf(3) gives "3".
		 */
		private String roleCode;
		private String eduCard;
		private int ispId;
		private String firstPassTime;
		private String relType;
		/**
		 * A string, not a boolean, so callers test its text and must handle null.
		 */
		private String needConfirm;
		/**
		 * An int that stays 0 when never set, so a 0 cannot be told apart from an absent value.
		 */
		private int verifyStatus;

		public void setImgSign(String imgSign) {
			this.imgSign = imgSign;
		}

		public void setLoginAccount(String loginAccount) {
			this.loginAccount = loginAccount;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public void setRoleCode(String roleCode) {
			this.roleCode = roleCode;
		}

		public void setIspId(int ispId) {
			this.ispId = ispId;
		}

		public void setFirstPassTime(String firstPassTime) {
			this.firstPassTime = firstPassTime;
		}

		public void setRelType(String relType) {
			this.relType = relType;
		}

		public void setNeedConfirm(String needConfirm) {
			this.needConfirm = needConfirm;
		}

		public void setVerifyStatus(int verifyStatus) {
			this.verifyStatus = verifyStatus;
		}

		public String getImgSign() {
			return imgSign;
		}

		public String getLoginAccount() {
			return loginAccount;
		}

		public String getUserName() {
			return userName;
		}

		public String getRoleCode() {
			return roleCode;
		}

		public String getEduCard() {
			return eduCard;
		}

		public int getIspId() {
			return ispId;
		}

		public String getFirstPassTime() {
			return firstPassTime;
		}

		public String getRelType() {
			return relType;
		}

		public String getNeedConfirm() {
			return needConfirm;
		}

		public int getVerifyStatus() {
			return verifyStatus;
		}
	}
}
