/*
 * Builds new MessageInfo objects with a random UUID message id, the given type and the current
 * local time. It then sets direction, read flag and send state for sent or received use. Group
 * sends differ from single sends only in sender type 1.
 */
package com.brilera.isp.manager.chat;

import com.brilera.isp.db.entity.MessageInfo;

import java.util.UUID;

/**
 * 消息工厂：创建发送和接收的消息
 */
public class Message {

	/**
	 * 发送状态：已创建，尚未发送。MessageAdapter 遇到这个状态时在后台发出消息
	 */
	public static final int SEND_STATE_CREATE = 3;

	/**
	 * 创建单聊发送消息
	 * @param type 消息类型
	 */
	public static MessageInfo createSendMessage(int type) {
		MessageInfo messageInfo = createMessage(type);
		messageInfo.setFromStatus(0);
		// Outgoing messages start with read flag 1, while received ones start at 0 and so can
		// count as unread.
		messageInfo.setIsRead(1);
		messageInfo.setSendState(SEND_STATE_CREATE);
		messageInfo.setSenderType(0);
		return messageInfo;
	}

	/**
	 * 创建群聊发送消息
	 * @param type 消息类型
	 */
	public static MessageInfo createGroupSendMessage(int type) {
		MessageInfo messageInfo = createSendMessage(type);
		messageInfo.setSenderType(1);
		return messageInfo;
	}

	/**
	 * 创建接收消息
	 * @param type 消息类型
	 */
	public static MessageInfo createReceiveMessage(int type) {
		MessageInfo messageInfo = createMessage(type);
		messageInfo.setFromStatus(1);
		messageInfo.setIsRead(0);
		messageInfo.setSendState(0);
		return messageInfo;
	}

	private static MessageInfo createMessage(int type) {
		MessageInfo messageInfo = new MessageInfo();
		// The random id is what getMsgPos and the database lookups match on.
		messageInfo.setMsgId(UUID.randomUUID().toString());
		messageInfo.setMessageType(type);
		messageInfo.setMsgLacalTime(System.currentTimeMillis());
		return messageInfo;
	}
}
