/*
 * Holds a notice-list response: an envelope with a success flag, an error code and message wraps a
 * holder with a count and a list of notice summaries. Each summary gives an int ID, an int
 * creator, a subject, a creator name and a date string. The classes only store and return values.
 */
package com.brilera.isp.entity;

import java.io.Serializable;
import java.util.List;

public class NoticeListResponseEntity implements Serializable {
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

	public static class ModelEntity implements Serializable{
		/**
		 * Set apart from notices, so it may differ from notices.size() and should not serve as a
		 * loop bound over the list.
		 */
		private int count;
		private List<NoticesEntity> notices;

		public void setCount(int count) {
			this.count = count;
		}

		public void setNotices(List<NoticesEntity> notices) {
			this.notices = notices;
		}

		public int getCount() {
			return count;
		}

		public List<NoticesEntity> getNotices() {
			return notices;
		}

		public static class NoticesEntity implements Serializable{
			private int nId;
			private String subject;
			private int creator;
			private String ctName;
			/**
			 * A plain string; no date parsing or format check happens here.
			 */
			private String ctDate;

			/**
			 * The accessors for the field nId capitalize the N, as setNId and getNId.
			 */
			public void setNId(int nId) {
				this.nId = nId;
			}

			public void setSubject(String subject) {
				this.subject = subject;
			}

			public void setCreator(int creator) {
				this.creator = creator;
			}

			public void setCtName(String ctName) {
				this.ctName = ctName;
			}

			public void setCtDate(String ctDate) {
				this.ctDate = ctDate;
			}

			public int getNId() {
				return nId;
			}

			public String getSubject() {
				return subject;
			}

			public int getCreator() {
				return creator;
			}

			public String getCtName() {
				return ctName;
			}

			public String getCtDate() {
				return ctDate;
			}
		}
	}
}
