/*
 * Holds one chat message as an ordered list of MessageBodyItem pieces plus header data: type
 * string, sender, title, operation type, file name and size, and flags for file or face content.
 * ISPMessageFormatManager fills it when parsing XML or edit text and reads it when writing XML or
 * display strings. The list and hasFile are fixed at construction; every other field is set
 * afterwards through its setter.
 */
package com.brilera.isp.messages.messagebody;

import java.util.ArrayList;
import java.util.UUID;

/**
 * 扩展消息体
 *
 */
public class ISPMessageBody {
	/**
	 * 消息的扩展类型
	 *
	 */
	public enum MessageType {
		TEXT,
		PIC,
		AUDIO,
		FACE,
		FILE,
		URL,
		NEWS
	}
	/**
	 * Set by the parser to the kind of the last VOICE, FILE or IMG element seen; stays null when
	 * the message has none.
	 */
	private MessageType extraType;

	private ArrayList<MessageBodyItem> itemlist;

	private String msgtype;

	private String title;
	
	private boolean hasFile = false;
	
	private String filename;
	
	private String filesize;
	
	private String messageid;
	
	private String from;
	
	private boolean hasFace=false;
	
	private String opertype;

	public ISPMessageBody(boolean hasfile, ArrayList<MessageBodyItem> itemlist) {
		this.itemlist = itemlist;
		this.hasFile = hasfile;
		// Defaults to "normal" (TYPES[0]), so locally built bodies are serialized with that TYPE
		// unless setMsgtype changes it.
		this.msgtype = ISPMessageBodyFormat.TYPES[0];
	}

	public void setMessageId(String messageid) {
		this.messageid = messageid;
	}

	public String getMessageID() {
		// The id is created on first request and then kept, so later calls and the MESSAGEID
		// written to XML agree; setting it to null makes the next call create a new one.
		if (this.messageid == null) {
			this.messageid = UUID.randomUUID().toString();
		}
		return this.messageid;
	}

	public MessageType getExtraType() {
		return extraType;
	}

	public void setExtraType(MessageType extraType) {
		this.extraType = extraType;
	}
	
	public String getOpertype() {
		return opertype;
	}

	public void setOpertype(String opertype) {
		this.opertype = opertype;
	}

	/**
	 * 是否有扩展文件（语音，文件，图片）
	 */
	public boolean hasFile() {
		return this.hasFile;
	}

	public boolean hasFace() {
		return this.hasFace;
	}
	
	public void setHasFace(boolean hasface) {
		this.hasFace=hasface;
	}

	/**
	 * Returns the list itself, not a copy, so changes made through it alter this body.
	 */
	public ArrayList<MessageBodyItem> getBodyItem() {
		return this.itemlist;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getFilesize() {
		return filesize;
	}

	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}

	public String getMsgtype() {
		return msgtype;
	}

	public void setMsgtype(String msgtype) {
		this.msgtype = msgtype;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}
	
	
}
