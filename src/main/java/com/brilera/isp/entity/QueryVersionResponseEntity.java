/*
 * Holds a version-query response: an envelope with an error code, an error message and a success
 * flag wraps one record with an id, a sequence number, a version string, a flag, a URL, a device
 * type and text content. The classes only store and return values.
 */
package com.brilera.isp.entity;

import java.io.Serializable;

public class QueryVersionResponseEntity implements Serializable{
	private int errorCode;
	private String errorMsg;
	private boolean success;
	private ModelEntity model;

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void setModel(ModelEntity model) {
		this.model = model;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public boolean isSuccess() {
		return success;
	}

	public ModelEntity getModel() {
		return model;
	}

	public static class ModelEntity implements Serializable{
		
		private String content;
		/**
		 * Unlike verNumb, this is an int, so comparisons on it are numeric; comparing verNumb
		 * strings orders "10" before "9".
		 */
		private int seqNumb;
		private int id;
		private String verNumb;
		/**
		 * A String, not a boolean, so callers test it by comparing its text and must allow for
		 * null.
		 */
		private String isMust;
		private String url;
		private String deviceType;

		public void setContent(String content) {
			this.content = content;
		}

		public void setSeqNumb(int seqNumb) {
			this.seqNumb = seqNumb;
		}

		public void setId(int id) {
			this.id = id;
		}

		public void setVerNumb(String verNumb) {
			this.verNumb = verNumb;
		}

		public void setIsMust(String isMust) {
			this.isMust = isMust;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setDeviceType(String deviceType) {
			this.deviceType = deviceType;
		}

		public String getContent() {
			return content;
		}

		public int getSeqNumb() {
			return seqNumb;
		}

		public int getId() {
			return id;
		}

		public String getVerNumb() {
			return verNumb;
		}

		public String getIsMust() {
			return isMust;
		}

		public String getUrl() {
			return url;
		}

		public String getDeviceType() {
			return deviceType;
		}
	}
}
