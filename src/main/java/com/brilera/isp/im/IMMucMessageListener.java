/*
 * Handles group chat messages: each packet is cast to a Message, error messages are logged,
 * groupchat messages are processed and other types are ignored. processGroupMessage acknowledges
 * the packet and completes any pending send callback stored under the same packet ID. It then
 * parses the body and converts it by msg type into MessageInfo objects for IMUtil.notifyApp, each
 * marked online or offline from the receipts request extension.
 */
package com.brilera.isp.im;

import com.brilera.isp.db.entity.MessageInfo;
import com.brilera.isp.im.extention.DelayExtension;
import com.brilera.isp.im.extention.RequestExtension;
import com.brilera.isp.im.extention.RequestNBExtension;
import com.brilera.isp.util.Logger;

import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;

/**
 * 群聊监听器
 */
public class IMMucMessageListener implements PacketListener {

	private static final String TAG = IMMucMessageListener.class.getSimpleName();

	@Override
	public void processPacket(Packet packet) {
		// The cast relies on registration with a Message type filter, as LoginThread does.
		Message message = (Message) packet;
		if(message != null) {
			processMessage(message);
		}
	}

	/*
	 * 记录错误消息，处理群聊消息
	 */
	private void processMessage(Message message) {
		if (message.getType() == Message.Type.error) {
			String errorMessage = message.getError().toString();
			Logger.i(TAG, errorMessage);
		} else if (message.getType() == Message.Type.groupchat) {
			Logger.i(TAG, message.toXML());
			processGroupMessage(message);
		}
	}

	public void processGroupMessage(Message message) {
		// requestExtension is null when no receipts request is attached; sendGroupBack receives it
		// as is, and the online rule below treats null as online.
		RequestExtension requestExtension = (RequestExtension) message.getExtension("request", "urn:xmpp:receipts");
		//如存在delay扩展，则取其时间戳
		PacketExtension delayExtension = message.getExtension("urn:xmpp:delay");
		String datetime = null;
		if(delayExtension != null) {
			DelayExtension delayExtensionPacket = (DelayExtension) delayExtension;
			datetime = delayExtensionPacket.getStamp();
		}
		
		String packetID = message.getPacketID();
		// Without a packet ID the message is ignored entirely.
		if (packetID != null) {
			IMService.sendGroupBack(requestExtension, message.getFrom(),
					message.getTo(), packetID);
			RequestNBExtension deliveryExt = (RequestNBExtension) message.getExtension("request", "urn:xmpp:clientreceipts");
			// A group message whose packet ID matches a pending send fires that callback, and the
			// entry is removed either way.
			IMCallBack cb = IMService.getMessageCallback(packetID);
			if(cb != null) {
				cb.onSuccess(packetID);
			}
			IMService.removeMessageCallback(packetID);
			IMMessageBody im = IMMessageBodyParser.parse(message);
			if (im != null) {
				// Numbers for notifyApp: 4 schoolNotice, 5 homework, 6 groupNotice, 10
				// groupHomework, 3 normal and eduShare, with the group name as third argument.
				// Other types are dropped after the receipt.
				String type = im.getMsgNode().getType();
				if ("schoolNotice".equals(type)) {
					MessageInfo messageInfo = IMUtil.toSchoolNoticeAppMessage(message, im, datetime);
					setIsOnlineMsg(requestExtension, messageInfo);
					IMUtil.notifyApp(messageInfo, 
							4, messageInfo.getMGroupName());
				} else if ("homework".equals(type)) {
					MessageInfo messageInfo = IMUtil.toHomeWorkAppMessage(message, im, datetime);
					setIsOnlineMsg(requestExtension, messageInfo);
					IMUtil.notifyApp(messageInfo, 
							5, messageInfo.getMGroupName());
				} else if ("groupNotice".equals(type)) {
					// Group notices and group homework can yield several entries, each marked and
					// notified; an empty list notifies nothing.
					List<MessageInfo> messages = IMUtil.toGroupNoticeAppMessage(message, im, datetime);
					for (int i = 0; i < messages.size(); i++) {
						MessageInfo messageInfo = messages.get(i);
						setIsOnlineMsg(requestExtension, messageInfo);
						IMUtil.notifyApp(messageInfo,
								6, messageInfo.getMGroupName());
					}
				} else if("groupHomework".equals(type)){
					List<MessageInfo> messages = IMUtil.toGroupHomeworkAppMessage(message, im, datetime);
					for (int i = 0; i < messages.size(); i++) {
						MessageInfo messageInfo = messages.get(i);
						setIsOnlineMsg(requestExtension, messageInfo);
						IMUtil.notifyApp(messageInfo, 
								10, messageInfo.getMGroupName());
					}
				}else if("normal".equals(type)){
					MessageInfo messageInfo = IMUtil.toMucAppMessage(message, im, datetime);
					setIsOnlineMsg(requestExtension, messageInfo);
					// Share update alerts are converted and marked but not notified.
					if(!messageInfo.isShareUpdateAlert()) {
						IMUtil.notifyApp(messageInfo, 3, messageInfo.getMGroupName());
					}
				}else if ("eduShare".equals(type)) { //通知应用那边收到分享消息  群组分享消息
					MessageInfo messageInfo = IMUtil.toMucShareMessage(message, im, datetime);
					setIsOnlineMsg(requestExtension, messageInfo);
					IMUtil.notifyApp(messageInfo, 3, messageInfo.getMGroupName());
				}
			}
		}
	}
	
	private void setIsOnlineMsg(RequestNBExtension requestNBExtension, MessageInfo messageInfo) {
		String str = requestNBExtension.getType();
		if("online".equals(str)) {
			messageInfo.setIsOnline(true);
		} else {
			messageInfo.setIsOnline(false);
		}
	}
	
	private void setIsOnlineMsg(RequestExtension packetExtension, MessageInfo messageInfo) {
		// No receipts request means online. Otherwise the message is online unless the online
		// attribute is exactly false or no, so online=no gives offline.
		if (packetExtension == null) {
			messageInfo.setIsOnline(true);
			return;
		}
		Logger.d("greendao", packetExtension.toXML());
		if("false".equals(packetExtension.getOnline())) {
			Logger.d("greendao", "offline");
			messageInfo.setIsOnline(false);
		}else if("no".equals(packetExtension.getOnline())) {
			Logger.d("greendao", "offline");
			messageInfo.setIsOnline(false);
		} else {
			Logger.d("greendao", "online");
			messageInfo.setIsOnline(true);
		}
	}
}
