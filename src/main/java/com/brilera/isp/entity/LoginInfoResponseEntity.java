/*
 * Holds a login response: an envelope with a success flag, an error code and message wraps one
 * user record, which in turn holds an IM connection record of domain, resource, port, protocol,
 * server type and IP strings. The user record stores role, relation and state codes as ints, the
 * ispid as a long, and school, account, token and URL data as strings. Besides the plain getters
 * it offers four getM* accessors that read the same fields, turning the int role and relation
 * codes into strings, so both views of one field always agree.
 */
package com.brilera.isp.entity;

import java.io.Serializable;

public class LoginInfoResponseEntity implements Serializable {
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

	public boolean isSuccess() {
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
		private String schoolid;

		private String imgSign;

		/**
		 * Nested IM settings, null when never set, so callers must check it before reading the IP
		 * or port.
		 */
		private ImEntity im;

		private int roleCode;
		private int stuServiceState;
		private String username;
		private String token;
		private String firstPassTime;
		private String impwd;
		private String authUrl;
		private int relType;
		private String account;
		private int auditstatus;
		/**
		 * Held as a long, while NoPasswdLoginResponseEntity keeps ispid as an int; copying this
		 * value there needs a cast, which drops the high bits of anything above Integer.MAX_VALUE.
		 */
		private long ispid;
		private String schoolName;

		public void setSchoolid(String schoolid) {
			this.schoolid = schoolid;
		}

		public void setImgSign(String imgSign) {
			this.imgSign = imgSign;
		}

		public void setRoleCode(int roleCode) {
			this.roleCode = roleCode;
		}

		public void setIm(ImEntity im) {
			this.im = im;
		}

		public void setUsername(String username) {
			this.username = username;
		}

		public void setToken(String token) {
			this.token = token;
		}

		public void setFirstPassTime(String firstPassTime) {
			this.firstPassTime = firstPassTime;
		}

		public void setImpwd(String impwd) {
			this.impwd = impwd;
		}

		public void setAuthUrl(String authUrl) {
			this.authUrl = authUrl;
		}

		public void setRelType(int relType) {
			this.relType = relType;
		}

		public void setAccount(String account) {
			this.account = account;
		}

		public void setAuditstatus(int auditstatus) {
			this.auditstatus = auditstatus;
		}

		public void setIspid(long ispid) {
			this.ispid = ispid;
		}

		public String getSchoolid() {
			return schoolid;
		}

		public String getImgSign() {
			return imgSign;
		}

		public int getRoleCode() {
			return roleCode;
		}

		public ImEntity getIm() {
			return im;
		}

		public String getUsername() {
			return username;
		}

		public String getToken() {
			return token;
		}

		public String getFirstPassTime() {
			return firstPassTime;
		}

		public String getImpwd() {
			return impwd;
		}

		public String getAuthUrl() {
			return authUrl;
		}

		public int getRelType() {
			return relType;
		}

		public String getAccount() {
			return account;
		}

		public int getAuditstatus() {
			return auditstatus;
		}

		public long getIspid() {
			return ispid;
		}

		public String getSchoolName() {
			return schoolName;
		}

		public void setSchoolName(String schoolName) {
			this.schoolName = schoolName;
		}

		public int getStuServiceState() {
			return stuServiceState;
		}

		public void setStuServiceState(int stuServiceState) {
			this.stuServiceState = stuServiceState;
		}

		/**
		 * The getM* names of db.entity.LoginInfo, used by the homework, notice and auth screens.
		 */
		public String getMAuthUrl() {
			return authUrl;
		}

		public String getMUserNickName() {
			// Returns the username field, so the nickname and the username are always the same
			// value here.
			return username;
		}

		public String getMRoleCode() {
			// String.valueOf never yields null for an int: roleCode 3 gives "3", and a roleCode
			// that was never set gives "0".
			return String.valueOf(roleCode);
		}

		public String getMRelType() {
			// Same conversion as getMRoleCode: relType 2 yields "2", and an unset field yields
			// "0".
			return String.valueOf(relType);
		}

		public static class ImEntity implements Serializable{
			private String domain;
			private String resource;
			/**
			 * The port is a string, not a number, so a caller opening a connection must parse it
			 * and handle non-numeric or null text.
			 */
			private String port;
			private String protocol;
			private String serverType;
			private String ip;

			public void setDomain(String domain) {
				this.domain = domain;
			}

			public void setResource(String resource) {
				this.resource = resource;
			}

			public void setPort(String port) {
				this.port = port;
			}

			public void setProtocol(String protocol) {
				this.protocol = protocol;
			}

			public void setServerType(String serverType) {
				this.serverType = serverType;
			}

			public void setIp(String ip) {
				this.ip = ip;
			}

			public String getDomain() {
				return domain;
			}

			public String getResource() {
				return resource;
			}

			public String getPort() {
				return port;
			}

			public String getProtocol() {
				return protocol;
			}

			public String getServerType() {
				return serverType;
			}

			public String getIp() {
				return ip;
			}
		}
	}
}
