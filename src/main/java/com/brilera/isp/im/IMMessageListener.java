/*
 * Handles one-to-one XMPP messages. Error messages are only logged; the rest are sorted by the
 * first group or receipt extension found. Group kick and add notices are split into group and user
 * ids and passed to IMUtil. A received receipt completes the pending send callback for its id.
 * Everything else goes to the six-argument processMessage, which acknowledges the packet, parses
 * the body and converts it by msg type into MessageInfo objects for IMUtil.notifyApp, marked
 * online or offline by the setIsOnlineMsg overloads.
 */
package com.brilera.isp.im;

import com.brilera.isp.db.entity.MessageInfo;
import com.brilera.isp.im.extention.DelayExtension;
import com.brilera.isp.im.extention.GroupAddExtension;
import com.brilera.isp.im.extention.GroupKickExtension;
import com.brilera.isp.im.extention.ReceivedExtension;
import com.brilera.isp.im.extention.RequestExtension;
import com.brilera.isp.im.extention.RequestInviteExtension;
import com.brilera.isp.im.extention.RequestNBExtension;
import com.brilera.isp.util.Logger;

import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;

/**
 * 单聊监听器
 */
public class IMMessageListener implements MessageListener {

	private static final String TAG = IMMessageListener.class.getSimpleName();

	@Override
	public void processMessage(Chat chat, Message message) {
		// Error-type messages stop here after logging, so they send no receipt and never reach the
		// app.
		if (message.getType() == Message.Type.error) {
			String errorMessage = message.getError().toString();
			Logger.i(TAG, errorMessage);
		} else {
			Logger.i(TAG, message.toXML());
			processMessage(message);
		}
	}

	/*
	 * 分单聊，群组，系统消息
	 */
	private void processMessage(Message message) {
		String from = message.getFrom();
		RequestExtension requestExtension = null;
		// Extensions are looked up in a fixed order and the first one present wins, so a message
		// carrying both a kick notice and a receipt request is handled only as a kick.
		PacketExtension extension = message
				.getExtension("group", "urn:xmpp:kickgroupm");
		if (extension == null) {
			extension = message.getExtension("group", "urn:xmpp:addgroupm");
		}
		if (extension == null) {
			extension = message.getExtension("request",
					"urn:xmpp:receipts");
		}
		if (extension == null) {
			extension = message.getExtension("received",
					"urn:xmpp:receipts");
		}
		if (extension == null) {
			extension = message.getExtension("request",
					"urn:xmpp:clientreceipts");
		}
		if (extension == null) {
			extension = message.getExtension("request",
					"urn:xmpp:receiptshide");
		}
		// Any exception in dispatch, such as a failed cast or a group info string without a slash,
		// is caught and printed here and does not propagate to the caller.
		try {
			if (extension != null) {
				// The namespace checks for receiptshide and clientreceipts must come before the
				// bare element-name check for request, because all three extensions use the
				// element name request.
				if (extension.getElementName().equals("group")
						&& extension.getNamespace().equals("urn:xmpp:kickgroupm")) {//被踢除群组
					GroupKickExtension g = (GroupKickExtension) extension;
					processGroupKickMessage(g, message);
				} else if (extension.getElementName().equals("group")
						&& extension.getNamespace().equals("urn:xmpp:addgroupm")) {//被加入群组
					GroupAddExtension g = (GroupAddExtension) extension;
					processGroupAddMessage(g, message);
				} else if (extension.getNamespace().equals(//INVITE系统消息
						"urn:xmpp:receiptshide")) {
					// The receipt extension itself is passed as packetExtension, so it is the one
					// echoed by sendBack and tested for changeOrg; requestExtension is still null
					// here.
					RequestInviteExtension requestNBExtension = (RequestInviteExtension) extension;
					//如存在delay扩展，则取其时间戳
					PacketExtension delayExtension = message.getExtension("urn:xmpp:delay");
					// datetime stays null without a delay extension; otherwise it is the stamp
					// string handed to the IMUtil converters.
					String datetime = null;
					if(delayExtension != null) {
						DelayExtension delayExtensionPacket = (DelayExtension) delayExtension;
						datetime = delayExtensionPacket.getStamp();
					}
					processMessage(requestExtension, from, datetime, message.getPacketID(), requestNBExtension, message);
				} else if (extension.getNamespace().equals("urn:xmpp:clientreceipts")) {
					RequestNBExtension requestNBExtension = (RequestNBExtension) extension;
					//如存在delay扩展，则取其时间戳
					PacketExtension delayExtension = message.getExtension("urn:xmpp:delay");
					String datetime = null;
					if(delayExtension != null) {
						DelayExtension delayExtensionPacket = (DelayExtension) delayExtension;
						datetime = delayExtensionPacket.getStamp();
					}
					processMessage(requestExtension, from, datetime, message.getPacketID(), requestNBExtension, message);
				} else if (extension.getElementName().equals("request")) {//requestExtension
					requestExtension = (RequestExtension) extension;
					//如存在delay扩展，则取其时间戳
					PacketExtension delayExtension = message.getExtension("urn:xmpp:delay");
					String datetime = null;
					if(delayExtension != null) {
						DelayExtension delayExtensionPacket = (DelayExtension) delayExtension;
						datetime = delayExtensionPacket.getStamp();
					}
					processMessage(requestExtension, from, datetime, message.getPacketID(), requestExtension, message);
				} else if (extension.getElementName().equals("received")) {
					// A received receipt answers one of our own sends: the callback stored under
					// its id is fired if present, and the entry is removed either way.
					ReceivedExtension s = (ReceivedExtension) extension;
					s.getType();
					String id = s.getId();
					IMCallBack cb = IMService.getMessageCallback(id);
					if(cb != null) {
						cb.onSuccess(id);
					}
					IMService.removeMessageCallback(id);
				}
			} else {
				// With no recognised extension the message is still processed, with null as the
				// extension, so setIsOnlineMsg leaves the online flag unchanged.
				PacketExtension delayExtension = message.getExtension("urn:xmpp:delay");
				String datetime = null;
				if(delayExtension != null) {
					DelayExtension delayExtensionPacket = (DelayExtension) delayExtension;
					datetime = delayExtensionPacket.getStamp();
				}
				//消息没有回执扩展
				processMessage(requestExtension, from, datetime, message.getPacketID(), null, message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void processGroupAddMessage(GroupAddExtension g, Message message) {
		// minfo is split at its first slash, group id before and user id after: g7/u42 gives gid
		// g7 and uid u42. Without a slash, substring(0, -1) throws.
		String minfo = g.getMinfo();
		String uid = minfo.substring(minfo.indexOf("/") + 1);
		String gid = minfo.substring(0, minfo.indexOf("/"));
		String btype = g.getBtype();
		PacketExtension packetExtension = message.getExtension("request",
				"urn:xmpp:receiptshide");
		if (packetExtension != null) {
			IMService.sendBack(packetExtension, message.getFrom(), message.getTo(), message.getPacketID());
		}
		IMUtil.notifyAppGroup(uid, gid,
				message, btype);
	}

	/**
	 * Same split and receiptshide acknowledgement as processGroupAddMessage, but the app is told
	 * through notifyAppKicked.
	 */
	private void processGroupKickMessage(GroupKickExtension g, Message message) {
		String minfo = g.getMinfo();
		String uid = minfo.substring(minfo.indexOf("/") + 1);
		String gid = minfo.substring(0, minfo.indexOf("/"));
		String btype = g.getBtype();
		PacketExtension packetExtension = message.getExtension("request",
				"urn:xmpp:receiptshide");
		if (packetExtension != null) {
			IMService.sendBack(packetExtension, message.getFrom(), message.getTo(), message.getPacketID());
		}
		IMUtil.notifyAppKicked(uid, gid,
				message, btype);
	}
	
	private void processMessage(RequestExtension requestExtension, String from, String datetime, String packetID, PacketExtension packetExtension, Message message) {
		// Messages without a packet ID are dropped: no receipt is sent and nothing reaches the
		// app.
		if (packetID != null) {
			// The receipt goes out before parsing, so the sender is acknowledged even if the body
			// parses to null or has an unknown type.
			IMService.sendBack(packetExtension, message.getFrom(), message.getTo(), packetID);
				IMMessageBody im = IMMessageBodyParser.parse(message);
				if (im != null) {
					// The msg type picks the converter and the number given to notifyApp: 4
					// schoolNotice, 5 homework, 6 groupNotice, 9 eduInfo, 1 ZZTeam, 2 normal and
					// eduShare, 11 zzScore, 12 enrollmentService. Unlisted types are ignored after
					// the receipt.
					String type = im.getMsgNode().getType();
					if ("schoolNotice".equals(type)) {//学校通知
						MessageInfo messageInfo = IMUtil.toSchoolNoticeAppMessage(message, im, datetime);
						setIsOnlineMsg(packetExtension, messageInfo);
						IMUtil.notifyApp(messageInfo, 4, messageInfo.getRelationName());
					} else if ("homework".equals(type)) {//班级作业
						MessageInfo messageInfo = IMUtil.toHomeWorkAppMessage(message, im, datetime);
						setIsOnlineMsg(packetExtension, messageInfo);
						IMUtil.notifyApp(messageInfo, 5, messageInfo.getRelationName());
					} else if ("groupNotice".equals(type)) {//群组通知
						List<MessageInfo> messages = IMUtil.toGroupNoticeAppMessage(message, im, datetime);
						// One group notice can yield several entries, each marked and notified; an
						// empty list notifies nothing.
						for (int i = 0; i < messages.size(); i++) {
							MessageInfo messageInfo = messages.get(i);
							setIsOnlineMsg(packetExtension, messageInfo);
							IMUtil.notifyApp(messageInfo, 6, messageInfo.getRelationName());
						}
					} else if ("commonNotice".equals(type)) {//认证相关
						IMUtil.notifyAppAuthChanged(im.getText());
					} else if ("eduInfo".equals(type)) {//教育资讯
						MessageInfo messageInfo = IMUtil.toEduNewsAppMessage2(message, im, datetime);
						setIsOnlineMsg(packetExtension, messageInfo);
						IMUtil.notifyApp(messageInfo, 9, messageInfo.getRelationName());
					} else if ("ZZTeam".equals(type)) {//组组团队
						MessageInfo messageInfo = IMUtil.toZZTeamAppMessage(message, im, datetime);
						setIsOnlineMsg(packetExtension, messageInfo);
						IMUtil.notifyApp(messageInfo, 1, messageInfo.getRelationName());
					} else if ("normal".equals(type)) {//单聊文本消息
						MessageInfo messageInfo = IMUtil.toAppMessage(message, im, datetime);
						setIsOnlineMsg(packetExtension, messageInfo);
						// A normal message flagged as a share update alert is converted and marked
						// but not passed to notifyApp.
						if(!messageInfo.isShareUpdateAlert()) {
							IMUtil.notifyApp(messageInfo, 2, messageInfo.getRelationName());
						}
					}else if ("changeOrg".equals(type)) {//机构变更，仅处理非在线类型
						// changeOrg acts only for RequestInviteExtension receipts whose type is
						// not online. A null type throws here and is caught in processMessage.
						if(packetExtension instanceof RequestInviteExtension) {
							if(!((RequestInviteExtension) packetExtension).getType().equals("online")) {
								IMUtil.notifyAppOrgChanged(im.getText());
							}
						}
					}else if ("eduShare".equals(type)) {	//通知应用那边收到分享消息
						MessageInfo messageInfo = IMUtil.toAppShareMessage(message, im, datetime);
						setIsOnlineMsg(packetExtension, messageInfo);
						IMUtil.notifyApp(messageInfo, 2, messageInfo.getRelationName());
					} else if ("zzScore".equals(type)) {
						MessageInfo messageInfo = IMUtil.toZZScoreMessage(message, im, datetime);
						setIsOnlineMsg(packetExtension, messageInfo);
						IMUtil.notifyApp(messageInfo, 11, messageInfo.getRelationName());
					} else if ("enrollmentService".equals(type)) {
						MessageInfo messageInfo = IMUtil.toZZStuServiceMessage(message, im, datetime);
						setIsOnlineMsg(packetExtension, messageInfo);
						IMUtil.notifyApp(messageInfo, 12, messageInfo.getRelationName());
					}
				}
		}
	}
	
	private void setIsOnlineMsg(RequestNBExtension requestNBExtension, MessageInfo messageInfo) {
		// Only the exact type online marks the message online; any other value, null included,
		// marks it offline.
		String str = requestNBExtension.getType();
		if("online".equals(str)) {
			messageInfo.setIsOnline(true);
		} else {
			messageInfo.setIsOnline(false);
		}
	}
	
	private void setIsOnlineMsg(RequestExtension packetExtension, MessageInfo messageInfo) {
		// Online unless the online attribute is exactly false or no: online=no gives offline, a
		// missing attribute gives online.
		if("false".equals(packetExtension.getOnline())) {
			messageInfo.setIsOnline(false);
		}else if("no".equals(packetExtension.getOnline())) {
			messageInfo.setIsOnline(false);
		} else {
			messageInfo.setIsOnline(true);
		}
	}
	
	/**
	 * The overload is chosen by runtime type, and the two checks are independent. A null or other
	 * extension matches neither and leaves isOnline unchanged.
	 */
	private void setIsOnlineMsg(PacketExtension packetExtension, MessageInfo messageInfo) {
		if(packetExtension instanceof RequestExtension) {
			this.setIsOnlineMsg((RequestExtension)packetExtension, messageInfo);
		} 
		if(packetExtension instanceof RequestNBExtension) {
			this.setIsOnlineMsg((RequestNBExtension)packetExtension, messageInfo);
		}
	}

}
