/*
 * Carries one chat message: ids, group, server and local timestamps, sender, read and send state,
 * the related contact, type and code, text and picture content, notice and news fields, and the
 * important-message details, plus an online flag, a ServiceNumber and a share-update flag that
 * only setters fill. It implements Serializable so instances can pass through Java serialization.
 * Equality and hashing use msgId alone, so sets and maps treat two objects with the same msgId as
 * one message whatever their other fields hold.
 */
package com.brilera.isp.db.entity;

import java.io.Serializable;

public class MessageInfo implements Serializable {
    /**
     * The id field plays no part in equality; two objects with different ids but the same msgId
     * are still equal.
     */
    private Long id;
    private String msgId;
    private String mGroupId;
    private String mGroupName;
    private Long msgSeverTime;
    private Long msgLacalTime;
    private Integer senderType;
    private Integer isRead;
    private Integer sendState;
    private Integer fromStatus;
    private String relationId;
    private String relationName;
    private String relationHeadImgUrl;
    private String msgSessionID;
    private Integer messageType;
    private Integer messageCode;
    private String msgContent;
    private String msgPictureUrl;
    private String msgPicturePath;
    private String msgNoticeTitle;
    private String eduNewsUrl;
    private String ImportantMsgSender;			//重磅发布者
    private String ImportantMsgSendee;			//重磅接收者
    private String ImportantMsgSendDate;		//重磅发布日期
    private String ImportantMsgId;				//重磅消息id
    /**
     * Starts at 0 for objects built by the no-argument or id constructors; the full constructor
     * overwrites it with its argument, which may be null.
     */
    private Integer messageFlag = 0;			//消息标记
    /**
     * No constructor sets this, so it is false until setIsOnline runs; isShareUpdateAlert likewise
     * stays false and mServiceNumber stays null until their setters are called.
     */
    private boolean isOnline;
    private ServiceNumber mServiceNumber;
    private boolean isShareUpdateAlert;
    
    /**
     * Leaves msgId null, so setMsgId must be called before the object is compared, hashed or
     * placed in a hash-based set or map.
     */
    public MessageInfo() {
    }

    /**
     * Sets only id; msgId stays null, so the same ordering rule as the no-argument constructor
     * applies.
     */
    public MessageInfo(Long id) {
        this.id = id;
    }

    /**
     * Stores each argument as given with no null checks; isOnline, mServiceNumber and
     * isShareUpdateAlert are not parameters and keep their defaults.
     */
    public MessageInfo(Long id, String msgId, String mGroupId, String mGroupName, 
    		Long msgSeverTime, Long msgLacalTime, Integer senderType, Integer isRead, 
    		Integer sendState, Integer fromStatus, String relationId, String relationName, 
    		String relationHeadImgUrl,
            String msgSessionID, Integer messageType, Integer messageCode, String msgContent, 
            String msgPictureUrl, String msgPicturePath, String msgNoticeTitle, 
            String eduNewsUrl, String ImportantMsgSender, String ImportantMsgSendee, 
            String ImportantMsgSendDate, String ImportantMsgId, Integer messageFlag) {
        this.id = id;
        this.msgId = msgId;
        this.mGroupId = mGroupId;
        this.mGroupName = mGroupName;
        this.msgSeverTime = msgSeverTime;
        this.msgLacalTime = msgLacalTime;
        this.senderType = senderType;
        this.isRead = isRead;
        this.sendState = sendState;
        this.fromStatus = fromStatus;
        this.relationId = relationId;
        this.relationName = relationName;
        this.relationHeadImgUrl = relationHeadImgUrl;
        this.msgSessionID = msgSessionID;
        this.messageType = messageType;
        this.messageCode = messageCode;
        this.msgContent = msgContent;
        this.msgPictureUrl = msgPictureUrl;
        this.msgPicturePath = msgPicturePath;
        this.msgNoticeTitle = msgNoticeTitle;
        this.eduNewsUrl = eduNewsUrl;
        this.ImportantMsgSender = ImportantMsgSender;
        this.ImportantMsgSendee = ImportantMsgSendee;
        this.ImportantMsgSendDate = ImportantMsgSendDate;
        this.ImportantMsgId = ImportantMsgId;
        this.messageFlag = messageFlag;
    }

    public Long getId() {
        return id;
    }
    public void setId(Long id) {
        this.id = id;
    }

    public String getMsgId() {
        return msgId;
    }
    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getMGroupId() {
        return mGroupId;
    }
    public void setMGroupId(String mGroupId) {
        this.mGroupId = mGroupId;
    }

    public String getMGroupName() {
        return mGroupName;
    }
    public void setMGroupName(String mGroupName) {
        this.mGroupName = mGroupName;
    }

    public Long getMsgSeverTime() {
        return msgSeverTime;
    }
    public void setMsgSeverTime(Long msgSeverTime) {
        this.msgSeverTime = msgSeverTime;
    }

    public Long getMsgLacalTime() {
        return msgLacalTime;
    }
    public void setMsgLacalTime(Long msgLacalTime) {
        this.msgLacalTime = msgLacalTime;
    }

    public Integer getSenderType() {
        return senderType;
    }
    public void setSenderType(Integer senderType) {
        this.senderType = senderType;
    }

    public Integer getIsRead() {
        return isRead;
    }
    public void setIsRead(Integer isRead) {
        this.isRead = isRead;
    }

    public Integer getSendState() {
        return sendState;
    }
    public void setSendState(Integer sendState) {
        this.sendState = sendState;
    }

    public Integer getFromStatus() {
        return fromStatus;
    }
    public void setFromStatus(Integer fromStatus) {
        this.fromStatus = fromStatus;
    }

    public String getRelationId() {
        return relationId;
    }
    public void setRelationId(String relationId) {
        this.relationId = relationId;
    }

    public String getRelationName() {
        return relationName;
    }
    public void setRelationName(String relationName) {
        this.relationName = relationName;
    }

    public String getRelationHeadImgUrl() {
        return relationHeadImgUrl;
    }
    public void setRelationHeadImgUrl(String relationHeadImgUrl) {
        this.relationHeadImgUrl = relationHeadImgUrl;
    }

    public String getMsgSessionID() {
        return msgSessionID;
    }
    public void setMsgSessionID(String msgSessionID) {
        this.msgSessionID = msgSessionID;
    }

    public Integer getMessageType() {
        return messageType;
    }
    public void setMessageType(Integer messageType) {
        this.messageType = messageType;
    }

    public Integer getMessageCode() {
        return messageCode;
    }
    public void setMessageCode(Integer messageCode) {
        this.messageCode = messageCode;
    }

    public String getMsgContent() {
        return msgContent;
    }
    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public String getMsgPictureUrl() {
        return msgPictureUrl;
    }
    public void setMsgPictureUrl(String msgPictureUrl) {
        this.msgPictureUrl = msgPictureUrl;
    }

    public String getMsgPicturePath() {
        return msgPicturePath;
    }
    public void setMsgPicturePath(String msgPicturePath) {
        this.msgPicturePath = msgPicturePath;
    }

    public String getMsgNoticeTitle() {
        return msgNoticeTitle;
    }

    public void setMsgNoticeTitle(String msgNoticeTitle) {
        this.msgNoticeTitle = msgNoticeTitle;
    }

    public String getEduNewsUrl() {
        return eduNewsUrl;
    }
    public void setEduNewsUrl(String eduNewsUrl) {
        this.eduNewsUrl = eduNewsUrl;
    }

    public String getImportantMsgSender() {
        return ImportantMsgSender;
    }

    public void setImportantMsgSender(String ImportantMsgSender) {
        this.ImportantMsgSender = ImportantMsgSender;
    }

    public String getImportantMsgSendee() {
        return ImportantMsgSendee;
    }
    public void setImportantMsgSendee(String ImportantMsgSendee) {
        this.ImportantMsgSendee = ImportantMsgSendee;
    }

    public String getImportantMsgSendDate() {
        return ImportantMsgSendDate;
    }
    public void setImportantMsgSendDate(String ImportantMsgSendDate) {
        this.ImportantMsgSendDate = ImportantMsgSendDate;
    }

    public String getImportantMsgId() {
        return ImportantMsgId;
    }
    public void setImportantMsgId(String ImportantMsgId) {
        this.ImportantMsgId = ImportantMsgId;
    }

    public Integer getMessageFlag() {
        return messageFlag;
    }
    public void setMessageFlag(Integer messageFlag) {
        this.messageFlag = messageFlag;
    }

    /**
     * Two messages are equal exactly when their msgId strings are equal, so a copy with the same
     * msgId but changed content or state still matches in contains or remove. This object's msgId
     * must be non-null, because equals is called on it; a null msgId on the other object just
     * yields false.
     */
    @Override
    public boolean equals(Object o) {
        // The instanceof test also accepts subclasses, which are then compared by msgId like any
        // other message.
        if(o == null || !(o instanceof MessageInfo)){
            return false;
        }
        return getMsgId().equals(((MessageInfo)o).getMsgId());
    }

    /**
     * Hashes msgId only, agreeing with equals so that equal messages land in the same bucket; a
     * null msgId makes this throw NullPointerException, as with equals.
     */
    @Override
    public int hashCode() {
        return getMsgId().hashCode();
    }
    
    public void setIsOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }
    
    public boolean isOnline() {
        return isOnline;
    }

	public boolean isShareUpdateAlert() {
		return isShareUpdateAlert;
	}

	public void setIsShareUpdateAlert(boolean isShareUpdateAlert) {
		this.isShareUpdateAlert = isShareUpdateAlert;
	}

	public ServiceNumber getmServiceNumber() {
		return mServiceNumber;
	}

	public void setmServiceNumber(ServiceNumber mServiceNumber) {
		this.mServiceNumber = mServiceNumber;
	}

}
