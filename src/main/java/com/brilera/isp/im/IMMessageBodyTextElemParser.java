package com.brilera.isp.im;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析消息体TEXT元素中的JSON内容(通知、作业、资讯、分享、状态变化等)。
 */
public class IMMessageBodyTextElemParser {

	/**
	 * 服务号消息: TEXT是条目的JSON数组, 原样存为消息内容(ServiceNumber按数组读取)
	 */
	public static String parseToServiceNumber(String text) throws JSONException {
		JSONArray array = new JSONArray(text);
		return array.toString();
	}

	public static List<GroupNoticeItem> parseGroupNotice(String text) throws JSONException {
		List<GroupNoticeItem> items = new ArrayList<GroupNoticeItem>();
		JSONArray array = new JSONArray(text);
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			GroupNoticeItem item = new GroupNoticeItem();
			fillNoticeItem(item, obj);
			items.add(item);
		}
		return items;
	}

	public static List<HomeWorkItem> parseHomeWork(String text) throws JSONException {
		List<HomeWorkItem> items = new ArrayList<HomeWorkItem>();
		JSONArray array = new JSONArray(text);
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			HomeWorkItem item = new HomeWorkItem();
			fillNoticeItem(item, obj);
			item.sender = obj.optString("sender");
			item.sendee = obj.optString("sendee");
			item.sendDate = obj.optString("sendDate");
			items.add(item);
		}
		return items;
	}

	private static void fillNoticeItem(GroupNoticeItem item, JSONObject obj) {
		item.id = obj.optString("id");
		item.title = obj.optString("title");
		item.content = obj.optString("content");
		item.publisherIcon = obj.optString("publisherIcon");
		item.images = obj.optString("images");
	}

	public static List<EduNewsItem> parseEduNews(String text) throws JSONException {
		List<EduNewsItem> items = new ArrayList<EduNewsItem>();
		JSONArray array = new JSONArray(text);
		for (int i = 0; i < array.length(); i++) {
			items.add(toEduNewsItem(array.getJSONObject(i)));
		}
		return items;
	}

	/**
	 * 小知团队消息: TEXT是单条资讯的JSON对象
	 */
	public static EduNewsItem parseZZTeamNews(String text) throws JSONException {
		return toEduNewsItem(new JSONObject(text));
	}

	private static EduNewsItem toEduNewsItem(JSONObject obj) {
		EduNewsItem item = new EduNewsItem();
		item.title = obj.optString("title");
		item.content = obj.optString("content");
		item.images = obj.optString("images");
		item.url = obj.optString("url");
		return item;
	}

	public static EduShareMsg parseEduShareMsg(String text) throws JSONException {
		JSONObject obj = new JSONObject(text);
		EduShareMsg msg = new EduShareMsg();
		msg.title = obj.optString("title");
		msg.content = obj.optString("content");
		msg.image = obj.optString("image");
		msg.url = obj.optString("url");
		return msg;
	}

	/**
	 * 通用通知: 带userId和status的是认证状态变化, 其他返回null
	 */
	public static Object parseCommonNotice(String text) throws JSONException {
		JSONObject obj = new JSONObject(text);
		if (obj.has("userId") && obj.has("status")) {
			AuthStatusNotice notice = new AuthStatusNotice();
			notice.userId = obj.getString("userId");
			notice.status = obj.getInt("status");
			return notice;
		}
		return null;
	}

	/**
	 * 组织结构变动: 带type的返回ChangeOrgNotice, 其他返回null
	 */
	public static Object parseChangeOrg(String text) throws JSONException {
		JSONObject obj = new JSONObject(text);
		if (obj.has("type")) {
			ChangeOrgNotice notice = new ChangeOrgNotice();
			notice.type = obj.getInt("type");
			return notice;
		}
		return null;
	}

	public static class GroupNoticeItem {
		private String id;
		private String title;
		private String content;
		private String publisherIcon;
		private String images;

		public String getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public String getContent() {
			return content;
		}

		public String getPublisherIcon() {
			return publisherIcon;
		}

		public String getImages() {
			return images;
		}
	}

	/** 作业条目: 通知条目的字段加上发送人、接收人和发送日期 */
	public static class HomeWorkItem extends GroupNoticeItem {
		private String sender;
		private String sendee;
		private String sendDate;

		public String getSender() {
			return sender;
		}

		public String getSendee() {
			return sendee;
		}

		public String getSendDate() {
			return sendDate;
		}
	}

	public static class EduNewsItem {
		private String title;
		private String content;
		private String images;
		private String url;

		public String getTitle() {
			return title;
		}

		public String getContent() {
			return content;
		}

		public String getImages() {
			return images;
		}

		public String getUrl() {
			return url;
		}
	}

	public static class EduShareMsg {
		private String title;
		private String content;
		private String image;
		private String url;

		public String getTitle() {
			return title;
		}

		public String getContent() {
			return content;
		}

		public String getImage() {
			return image;
		}

		public String getUrl() {
			return url;
		}
	}

	public static class AuthStatusNotice {
		private String userId;
		private int status;

		public String getUserId() {
			return userId;
		}

		public int getStatus() {
			return status;
		}
	}

	public static class ChangeOrgNotice {
		private int type;

		public int getType() {
			return type;
		}
	}
}
