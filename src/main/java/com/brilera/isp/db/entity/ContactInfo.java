package com.brilera.isp.db.entity;

/**
 * Contact record: one group or class list the user belongs to, keyed by its jid.
 */
public class ContactInfo {

    private Long id;
    private String contactId;
    private String contactName;

    public ContactInfo() {
    }

    public ContactInfo(Long id) {
        this.id = id;
    }

    public ContactInfo(Long id, String contactId, String contactName) {
        this.id = id;
        this.contactId = contactId;
        this.contactName = contactName;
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

    public String getContactName() {
        return contactName;
    }
    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

}
