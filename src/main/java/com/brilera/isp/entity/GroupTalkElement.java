/*
 * Plain holder for a group chat's numeric id, image link and name, marked deprecated; it has no
 * JSON parsing and is filled either by the three-argument constructor or by setters after the
 * empty one.
 */
package com.brilera.isp.entity;

/**
 * 群聊对象类
 *
 */
@Deprecated
public class GroupTalkElement {

	private int groupTalkId;
	private String imgUrl;
	private String groupTalkName;
	
	public GroupTalkElement() { }

	public GroupTalkElement(int groupTalkId, String imgUrl, String groupTalkName) {
		this.groupTalkId = groupTalkId;
		this.imgUrl = imgUrl;
		this.groupTalkName = groupTalkName;
	}

	public int getGroupTalkId() {
		return groupTalkId;
	}

	public void setGroupTalkId(int groupTalkId) {
		this.groupTalkId = groupTalkId;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getGroupTalkName() {
		return groupTalkName;
	}

	public void setGroupTalkName(String groupTalkName) {
		this.groupTalkName = groupTalkName;
	}

}
