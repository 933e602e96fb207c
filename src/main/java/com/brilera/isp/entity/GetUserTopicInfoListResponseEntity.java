/*
 * Holds a topic-list response as a three-level tree of plain beans: the outer envelope carries a
 * success flag, an error code and message, and a list of categories; each category holds its name,
 * numeric ID and a list of topics; each topic holds a name, numeric ID and URL. Every class only
 * stores and returns what its setters were given, with no validation or copying, so a list passed
 * to a setter is the same list a getter hands back.
 */
package com.brilera.isp.entity;

import java.io.Serializable;
import java.util.List;

public class GetUserTopicInfoListResponseEntity implements Serializable {
	private boolean success;
	private int errorCode;
	private String errorMsg;

	/**
	 * Null until setModel is called, so callers must handle both a null list and an empty one.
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

	public static class ModelEntity implements Serializable {
		private String topicCategoryName;
		private int topicCategoryID;
		private List<TopicsEntity> topics;

		public void setTopicCategoryName(String topicCategoryName) {
			this.topicCategoryName = topicCategoryName;
		}

		public void setTopicCategoryID(int topicCategoryID) {
			this.topicCategoryID = topicCategoryID;
		}

		public void setTopics(List<TopicsEntity> topics) {
			this.topics = topics;
		}

		public String getTopicCategoryName() {
			return topicCategoryName;
		}

		public int getTopicCategoryID() {
			return topicCategoryID;
		}

		public List<TopicsEntity> getTopics() {
			return topics;
		}

		public static class TopicsEntity implements Serializable {
			private String topicName;
			private int topicID;
			private String topicUrl;

			public void setTopicName(String topicName) {
				this.topicName = topicName;
			}

			public void setTopicID(int topicID) {
				this.topicID = topicID;
			}

			public void setTopicUrl(String topicUrl) {
				this.topicUrl = topicUrl;
			}

			public String getTopicName() {
				return topicName;
			}

			public int getTopicID() {
				return topicID;
			}

			public String getTopicUrl() {
				return topicUrl;
			}
		}
	}
}
