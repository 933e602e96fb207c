/*
 * Holds a response whose model is a list of account records, wrapped in an envelope with a success
 * flag, an error code and message. Each record carries a user name, an int ispid, a token, an
 * image-signature string and a login account. The classes only store and return what they are
 * given.
 */
package com.brilera.isp.entity;

import java.io.Serializable;
import java.util.List;

public class NoPasswdLoginResponseEntity implements Serializable{
	private boolean success;
	private int errorCode;
	private String errorMsg;
	/**
	 * A list, so one response can carry several accounts; it stays null until setModel is called.
	 */
	private List<ModelEntity> model;
	
	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public void setModel(List<ModelEntity> model) {
		this.model = model;
	}

	public boolean isSuccess() {
		return success;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public List<ModelEntity> getModel() {
		return model;
	}

	public static class ModelEntity implements Serializable{
		private String userName;
		/**
		 * An int here, while LoginInfoResponseEntity keeps ispid as a long.
		 */
		private int ispid;
		private String token;
		private String imgSign;
		private String loginAccount;

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public void setIspid(int ispid) {
			this.ispid = ispid;
		}

		public void setToken(String token) {
			this.token = token;
		}

		public void setImgSign(String imgSign) {
			this.imgSign = imgSign;
		}

		public void setLoginAccount(String loginAccount) {
			this.loginAccount = loginAccount;
		}

		public String getUserName() {
			return userName;
		}

		public int getIspid() {
			return ispid;
		}

		public String getToken() {
			return token;
		}

		public String getImgSign() {
			return imgSign;
		}

		public String getLoginAccount() {
			return loginAccount;
		}
	}
}
