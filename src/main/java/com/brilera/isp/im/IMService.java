package com.brilera.isp.im;

import com.brilera.isp.db.entity.MessageInfo;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * This is a stateless static facade. Every call delegates to the XmppConnectionManager singleton.
 */
public class IMService {
	
	/**
	 * 断开连接，关闭线程
	 */
	public static void disconnect() {
		XmppConnectionManager.getInstance().doExistThread();
	}
	
	/**
	 * 发送单聊文本消息
	 * @param message
	 * @param callBack
	 */
	public static void sendTextMessage(MessageInfo message, IMCallBack callBack) {
		IMMessageBody im = IMUtil.toIMMessage(message);
		// The body is sent as serialized XML text. The message id is passed along with the
		// callback.
		XmppConnectionManager.getInstance().sendTextMessage(message.getMsgId(), message.getRelationId(), im.toXML(), callBack);
	}
	
	/**
	 * 发送群聊文本消息
	 * @param message
	 * @param callBack
	 */
	public static void sendGroupTextMessage(MessageInfo message, IMCallBack callBack) {
		IMMessageBody im = IMUtil.toMucIMMessage(message);
		XmppConnectionManager.getInstance().sendGroupTextMessage(message.getMsgId(), message.getMGroupId(), im.toXML(), callBack);
	}
	
	/**
	 * 获取消息回调函数
	 * @param key
	 */
	public static IMCallBack getMessageCallback(String key) {
		// Callbacks are keyed by message or packet ID. The listeners read an entry and then remove
		// it.
		return XmppConnectionManager.getInstance().getMessageCallback(key);
	}
	/**
	 * 删除消息回调函数
	 * @param key
	 */
	public static void removeMessageCallback(String key) {
		XmppConnectionManager.getInstance().removeMessageCallback(key);
	}
	/**
	 * 单聊收消息 发送接收成功请求
	 * @param packetExtension
	 * @param from
	 * @param to
	 * @param packetID
	 */
	public static void sendBack(PacketExtension packetExtension,
			String from, String to, String packetID) {
		// packetExtension can be null when a single chat message carries no receipt extension.
		XmppConnectionManager.getInstance().sendBack(packetExtension, from, to, packetID);
	}
	
	/**
	 * 群聊收消息 发送接收成功请求
	 * @param packetExtension
	 * @param from
	 * @param to
	 * @param packetID
	 */
	public static void sendGroupBack(PacketExtension packetExtension, String from, String to, String packetID) {
		XmppConnectionManager.getInstance().sendGroupBack(packetExtension, from, to, packetID);
	}
	
}
