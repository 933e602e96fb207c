package com.brilera.isp.db.entity;

/**
 * Link between a contact (group or class jid) and one of its users.
 */
public class ContactInfoUserInfoRes {

    private Long id;
    private String contactId;
    private long userId;

    public ContactInfoUserInfoRes() {
    }

    public ContactInfoUserInfoRes(Long id) {
        this.id = id;
    }

    public ContactInfoUserInfoRes(Long id, String contactId, long userId) {
        this.id = id;
        this.contactId = contactId;
        this.userId = userId;
    }

    public Long getId() {
        return id;
    }
    public void setId(Long id) {
        this.id = id;
    }

    public String getContactId() {
        return contactId;
    }
    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public long getUserId() {
        return userId;
    }
    public void setUserId(long userId) {
        this.userId = userId;
    }

}
