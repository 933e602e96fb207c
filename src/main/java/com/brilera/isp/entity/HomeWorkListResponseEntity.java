/*
 * Holds a homework-list response: an envelope with a success flag, an error code and message wraps
 * a holder with a total count and a list of homework entries. Each entry stores an int ID and an
 * int creator, a subject, content, a creator name, a date kept as a string and an extra message
 * string. The classes only store and return values, and totalNum is a separate number, so it need
 * not match the size of the list held alongside it.
 */
package com.brilera.isp.entity;

import java.io.Serializable;
import java.util.List;

public class HomeWorkListResponseEntity implements Serializable{
	private boolean success;
	private ModelEntity model;
	private int errorCode;
	private String errorMsg;
	
	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void setModel(ModelEntity model) {
		this.model = model;
	}

	public boolean isSuccess() {
		return success;
	}

	public ModelEntity getModel() {
		return model;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public static class ModelEntity implements Serializable {
		/**
		 * Set independently of homeWorkList, and nothing here keeps the two in step, so an empty
		 * list with a nonzero total is possible.
		 */
		private int totalNum;
		private List<HomeWorkListEntity> homeWorkList;

		public void setTotalNum(int totalNum) {
			this.totalNum = totalNum;
		}

		public void setHomeWorkList(List<HomeWorkListEntity> homeWorkList) {
			this.homeWorkList = homeWorkList;
		}

		public int getTotalNum() {
			return totalNum;
		}

		public List<HomeWorkListEntity> getHomeWorkList() {
			return homeWorkList;
		}

		public static class HomeWorkListEntity implements Serializable {
			private int hId;
			private String extendMsg;// 您与xxx的作者为同一学校
			private String subjectName;
			private String content;
			private int creator;
			private String ctName;
			/**
			 * Kept as a raw string; no parsing or format check happens here.
			 */
			private String ctDate;
			
			/**
			 * The accessors for the field hId use a capital H, as setHId and getHId.
			 */
			public void setHId(int hId) {
				this.hId = hId;
			}
			public void setSubjectName(String subjectName) {
				this.subjectName = subjectName;
			}

			public void setContent(String content) {
				this.content = content;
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
			public void setExtendMsg(String extendMsg) {
				this.extendMsg = extendMsg;
			}
			public int getHId() {
				return hId;
			}

			public String getSubjectName() {
				return subjectName;
			}
			
			public String getContent() {
				return content;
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
			
			public String getExtendMsg() {
				return extendMsg;
			} 
		}
	}
}
