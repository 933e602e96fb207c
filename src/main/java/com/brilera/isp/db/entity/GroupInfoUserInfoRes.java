package com.brilera.isp.db.entity;

/**
 * Link between a group and one of its users.
 */
public class GroupInfoUserInfoRes {

    private Long id;
    private String groupId;
    private long userId;

    public GroupInfoUserInfoRes() {
    }

    public GroupInfoUserInfoRes(Long id) {
        this.id = id;
    }

    public GroupInfoUserInfoRes(Long id, String groupId, long userId) {
        this.id = id;
        this.groupId = groupId;
        this.userId = userId;
    }

    public Long getId() {
        return id;
    }
    public void setId(Long id) {
        this.id = id;
    }

    public String getGroupId() {
        return groupId;
    }
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public long getUserId() {
        return userId;
    }
    public void setUserId(long userId) {
        this.userId = userId;
    }

}
