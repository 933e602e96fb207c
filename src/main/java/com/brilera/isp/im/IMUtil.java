/*
 * Converts chat messages between the app's stored MessageInfo records and the IM wire body
 * IMMessageBody, and sends app-wide broadcasts for account and group events. Outgoing messages go
 * through toIMMessage or toMucIMMessage, which pick a node type and text format from the message
 * code. Incoming bodies go through a to*Message method that starts from one of three private base
 * builders (one-to-one, group, service number) and then sets the message type, message code and
 * content. Every path reads the current user's jid, user id or login info from the RRTApplication
 * singleton. Each notify method does nothing unless login info is present.
 */
package com.brilera.isp.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.brilera.isp.R;
import com.brilera.isp.RRTApplication;
import com.brilera.isp.db.entity.MessageInfo;
import com.brilera.isp.manager.chat.ChatManager;
import com.brilera.isp.utils.DateFormatUtils;
import com.brilera.isp.util.Logger;
import com.brilera.isp.utils.ShareUtils;
import com.brilera.isp.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;
import org.json.JSONObject;

public class IMUtil {

	public static final String TAG = IMUtil.class.getSimpleName();

	/**
	 * Builds a one-to-one outgoing body whose sender is the logged-in user. The text depends on
	 * the message code: 46 becomes a JSON share object, 40 is the plain content, 41 wraps the
	 * picture URL (for example a.png becomes /c["a.png"]), and any other code leaves the text
	 * unset.
	 */
	public static IMMessageBody toIMMessage(MessageInfo message){
		IMMessageBody body=new IMMessageBody();
		IMMessageBody.MsgNode msg=new IMMessageBody.MsgNode();
		IMMessageBody.SenderElem sender=new IMMessageBody.SenderElem();

		String msgId=message.getMsgId();
		msg.setMessageid(msgId);

		// The node type must match the text branch below. Code 46 is the only code sent as
		// eduShare with JSON text, and the receiving side routes shares to toAppShareMessage or
		// toMucShareMessage.
		if(message.getMessageCode()==46)
			msg.setType("eduShare");
		else
			msg.setType("normal");
		// The receivers at 606 and 640 treat any non-empty multiType as a share update alert, so
		// writing an empty string here makes the flag read back as false.
		if (message.isShareUpdateAlert()) {
			msg.setMultiType("shareUpdateAlert");
		} else {
			msg.setMultiType("");
		}

		// The logged-in user's details fill the sender, so getLoginInfo() must be non-null when
		// this runs.
		sender.setHeadimg(RRTApplication.getInstance().getLoginInfo().getImgSign());
		sender.setId(RRTApplication.getInstance().getJid());
		sender.setMobile(RRTApplication.getInstance().getLoginInfo().getImgSign());
		sender.setName(RRTApplication.getInstance().getUserName());

		body.setMsgNode(msg);
		body.setSenderElem(sender);

		// This chain repeats the code checks above, and codes other than 40, 41 and 46 fall
		// through without text.
		if(message.getMessageCode()==46) {
			JSONObject jsonObject = getEduShareJsonObject(message);
			body.setText(jsonObject.toString());
			Logger.d("nick", jsonObject.toString());
		}
		else if(message.getMessageCode()==40){
			body.setText(message.getMsgContent());
		}else if(message.getMessageCode()==41){
			body.setText("/c[\"" + message.getMsgPictureUrl() + "\"]");
		}

		return body;
	}

	@NonNull
	private static JSONObject getEduShareJsonObject(MessageInfo message) {
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("title",message.getMsgNoticeTitle());
		params.put("content",message.getMsgContent());
		params.put("image",message.getMsgPictureUrl());
		params.put("url",message.getEduNewsUrl());
		return new JSONObject(params);
	}

	/**
	 * Group version of toIMMessage. The sender comes from the message's relation fields rather
	 * than the logged-in user, the mobile is blank, and a group element carries the group id, the
	 * group name and the fixed type FIX. Node type and text follow the same code rules.
	 */
	public static IMMessageBody toMucIMMessage(MessageInfo message){
		IMMessageBody body=new IMMessageBody();
		IMMessageBody.MsgNode msg=new IMMessageBody.MsgNode();
		IMMessageBody.SenderElem sender=new IMMessageBody.SenderElem();
		IMMessageBody.GroupElem group=new IMMessageBody.GroupElem();

		String msgId=message.getMsgId();
		msg.setMessageid(msgId);

		if(message.getMessageCode()==46)
			msg.setType("eduShare");
		else
			msg.setType("normal");
		if (message.isShareUpdateAlert()) {
			msg.setMultiType("shareUpdateAlert");
		} else {
			msg.setMultiType("");
		}

		sender.setHeadimg(message.getRelationHeadImgUrl());
		sender.setId(message.getRelationId());
		sender.setMobile("");
		sender.setName(message.getRelationName());
		group.setId(message.getMGroupId());
		group.setDescription("");
		group.setName(message.getMGroupName());
		group.setType("FIX");

		body.setMsgNode(msg);
		body.setSenderElem(sender);
		body.setGroupElem(group);

		if(message.getMessageCode()==46) {
			JSONObject jsonObject = getEduShareJsonObject(message);
			body.setText(jsonObject.toString());
			Logger.d("nick", jsonObject.toString());
		}
		else if(message.getMessageCode()==40){
			body.setText(message.getMsgContent());
		}else if(message.getMessageCode()==41){
			body.setText("/c[\"" + message.getMsgPictureUrl() + "\"]");
		}

		return body;
	}
	

	/**
	 * Builds an incoming one-to-one record from the base fields, then takes the content type from
	 * IMMessageBodyParser. Code 40 copies the text as is. Code 41 extracts the picture URL with
	 * toImageUrl, which reverses the /c[...] wrapping, and stores a fixed placeholder label as the
	 * content. Any other code leaves the content unset.
	 */
	public static MessageInfo toAppMessage(Message message, IMMessageBody body, String datetime) {
		MessageInfo messageInfo = receiveAppMessageInfo(body, datetime);
		
		int messageCode = IMMessageBodyParser.getContentType(body);
		 messageInfo.setMessageCode(messageCode);

		 if (messageCode == 40) {
			 messageInfo.setMsgContent(body.getText());
		 }
		 if (messageCode == 41) {
			 String picUrl = IMMessageBodyParser.toImageUrl(body.getText());
			 messageInfo.setMsgPictureUrl(picUrl);
			 messageInfo.setMsgContent("[图片]");
		 }
		 
		 return messageInfo;
	}

	/**
	 * Same code handling as toAppMessage, but built on the group base, so the session and group id
	 * come from the packet's sender address.
	 */
	public static MessageInfo toMucAppMessage(Message message, IMMessageBody body, String datetime) {
		MessageInfo messageInfo = receiveMucMessageInfo(message, body, datetime);
		
		 int messageCode = IMMessageBodyParser.getContentType(body);
		 messageInfo.setMessageCode(messageCode);

		 if (messageCode == 40) {
			 messageInfo.setMsgContent(body.getText());
		 }
		 if (messageCode == 41) {
			 String picUrl = IMMessageBodyParser.toImageUrl(body.getText());
			 messageInfo.setMsgPictureUrl(picUrl);
			 messageInfo.setMsgContent("[图片]");
		 }
		 
		 
		 return messageInfo;
	}



	/**
	 * Service-number message stored with message type 4 and code 45. Content comes from
	 * parseToServiceNumber in the base builder.
	 */
	public static MessageInfo toSchoolNoticeAppMessage(Message message, IMMessageBody body, String time) {
		MessageInfo schoolNoticeMessage = receiveCommonServiceNumberMessageInfo(message, body, time);
		schoolNoticeMessage.setMessageType(4);
		schoolNoticeMessage.setMessageCode(45);
		 
		return schoolNoticeMessage;
	}

	/**
	 * Service-number message stored with message type 5 and code 44.
	 */
	public static MessageInfo toHomeWorkAppMessage(Message message, IMMessageBody body, String time) {
		MessageInfo homeWorkMessage = receiveCommonServiceNumberMessageInfo(message, body, time);
		homeWorkMessage.setMessageType(5);
		homeWorkMessage.setMessageCode(44);
		 
		return homeWorkMessage;
	}



	/**
	 * Returns one record per parsed notice item. Each record gets a fresh group base, then the
	 * item's id replaces the body's message id. The result is null when parsing throws a
	 * JSONException and empty when there are no items, so callers must handle both.
	 */
	public static List<MessageInfo> toGroupNoticeAppMessage(Message message, IMMessageBody body, String time) {
		List<MessageInfo> messageInfos = null;

		try {
			List<IMMessageBodyTextElemParser.GroupNoticeItem> groupNotices = 
					IMMessageBodyTextElemParser.parseGroupNotice(body.getText());
			
			messageInfos = new ArrayList<MessageInfo>();
			
			// A separate base is built per item so no two list entries share one MessageInfo
			// instance.
			for (int i = 0; i < groupNotices.size(); i++) {
				MessageInfo groupNoticeMessage = receiveMucMessageInfo(message, body, time);

				IMMessageBodyTextElemParser.GroupNoticeItem schoolNotice = groupNotices.get(i);
				groupNoticeMessage.setMsgNoticeTitle(schoolNotice.getTitle());
				groupNoticeMessage.setMsgContent(schoolNotice.getContent());
				groupNoticeMessage.setMsgId(schoolNotice.getId());
				groupNoticeMessage.setRelationHeadImgUrl(schoolNotice.getPublisherIcon());
				groupNoticeMessage.setMsgPictureUrl(schoolNotice.getImages());
				groupNoticeMessage.setMessageType(6);
				groupNoticeMessage.setMessageCode(42);

				messageInfos.add(groupNoticeMessage);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return messageInfos;
	}

	/**
	 * Expands an education news body into one record per item. All records share the session id
	 * userId_2 plus the node type. The send state marks each item's place in the batch. The result
	 * is null if parseEduNews throws a JSONException.
	 */
	public static List<MessageInfo> toEduNewsAppMessage(IMMessageBody body, String datetime) {
		List<MessageInfo> messageInfosList = null;
		try {
			List<IMMessageBodyTextElemParser.EduNewsItem> eduNewsList = IMMessageBodyTextElemParser.parseEduNews(body.getText());
			messageInfosList = new ArrayList<MessageInfo>();

			for (int i = 0; i < eduNewsList.size(); i++) {
				MessageInfo messageInfo = new MessageInfo();
				messageInfo.setMsgSessionID(RRTApplication.getInstance().getUserId_2()
						+ body.getMsgNode().getType());
				messageInfo.setMsgNoticeTitle(eduNewsList.get(i).getContent());
				messageInfo.setMsgContent(eduNewsList.get(i).getTitle());
				messageInfo.setMsgPictureUrl(eduNewsList.get(i).getImages());
				messageInfo.setMessageType(9);
				messageInfo.setEduNewsUrl(eduNewsList.get(i).getUrl());//文章链接
				// The id comes from the clock, so items created within the same millisecond get
				// equal ids.
				messageInfo.setMsgId(String.valueOf(System.currentTimeMillis()));
				messageInfo.setFromStatus(1);
				messageInfo.setIsRead(0);
				messageInfo.setSenderType(1);
				messageInfo.setMessageCode(49);
				messageInfo.setRelationId(body.getSenderElem().getId());
				messageInfo.setRelationName(body.getSenderElem().getName());

				messageInfo.setMsgLacalTime(System.currentTimeMillis());
				if (datetime == null) {
					Logger.i(TAG, "服务器协议错误，未带时间戳");
					messageInfo.setMsgSeverTime(System.currentTimeMillis());
				} else {
					messageInfo.setMsgSeverTime(DateFormatUtils.dateStringToLong(datetime, "yyyy-MM-dd HH:mm:ss"));
				}

				// Position rules: a lone item gets send state 47. With three items the states are
				// 46, 49, 48 and the read flags are 0, 1, 1, so only the first item counts as
				// unread.
				if (i == 0 && eduNewsList.size() == 1) {

					messageInfo.setSendState(47);
				}
				if (i == 0 && eduNewsList.size() > 1) {
					messageInfo.setSendState(46);
				}
				if (i > 0 && i < eduNewsList.size() - 1) {
					messageInfo.setIsRead(1);
					messageInfo.setSendState(49);
				}
				if (i > 0 && i == eduNewsList.size() - 1) {
					messageInfo.setIsRead(1);
					messageInfo.setSendState(48);
				}
				messageInfo.setMessageFlag(0);

				messageInfosList.add(messageInfo);
			}

			Logger.e("EDU", "messageInfosList SIZE = " + messageInfosList.size());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return messageInfosList;
	}

	//教育要闻
	public static MessageInfo toEduNewsAppMessage2(Message message, IMMessageBody body, String datetime) {
		// Single-record variant that goes through the service-number base and uses the same type 9
		// and code 49 as toEduNewsAppMessage.
		MessageInfo eduNewsMessage = receiveCommonServiceNumberMessageInfo(message, body, datetime);
		eduNewsMessage.setMessageType(9);
		eduNewsMessage.setMessageCode(49);
		return eduNewsMessage;
	}



	/**
	 * Builds a fixed-sender record with relation id 000000 and the session id jid plus 000000. The
	 * relation name is the app name from resources plus a suffix. messageInfo is only created
	 * after parseZZTeamNews succeeds, so a parse failure returns null.
	 */
	public static MessageInfo toZZTeamAppMessage(Message message, IMMessageBody body, String time) {
		MessageInfo messageInfo = null;

		try {
			IMMessageBodyTextElemParser.EduNewsItem eduItem = IMMessageBodyTextElemParser.parseZZTeamNews(body.getText());
			messageInfo = new MessageInfo();
			messageInfo.setMsgSessionID(RRTApplication.getInstance().getJid() + "000000");
			messageInfo.setMsgContent(eduItem.getContent());
			messageInfo.setMsgPictureUrl(eduItem.getImages());
			messageInfo.setMessageType(1);
			messageInfo.setMsgId(System.currentTimeMillis()+"");
			messageInfo.setFromStatus(1);
			messageInfo.setIsRead(0);
			messageInfo.setSenderType(1);
			messageInfo.setMessageCode(40);
			messageInfo.setRelationId("000000");
			messageInfo.setRelationName(RRTApplication.getInstance().getResources().getString(R.string.app_name)+"团队");
			messageInfo.setMsgLacalTime(System.currentTimeMillis());

			if (time == null) {
				Logger.i(TAG, "服务器协议错误，未带时间戳");
				messageInfo.setMsgSeverTime(System.currentTimeMillis());
			} else {
				messageInfo.setMsgSeverTime(DateFormatUtils.dateStringToLong(time, "yyyy-MM-dd HH:mm:ss"));
			}
			messageInfo.setMessageFlag(1);
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// 任何其他异常也返回已构建的部分
			return messageInfo;
		}
	}

	// 将服务器通知认证状态变化的协议改为服务的通知消息类型
	public static void notifyAppAuthChanged(String text) {
		// Acts only when the parsed result is an AuthStatusNotice. It sets the persistent
		// auth-changed flag, then sends an ordered broadcast with code 2 and page 1. The user id
		// and status are only logged, other results are ignored, and any exception is printed and
		// swallowed.
		if (RRTApplication.getInstance().getLoginInfo()!= null) {
			// 解析消息
			Object parseResult = null;
			try {
				parseResult = IMMessageBodyTextElemParser.parseCommonNotice(text);
				if (parseResult instanceof IMMessageBodyTextElemParser.AuthStatusNotice) {
					String userid = ((IMMessageBodyTextElemParser.AuthStatusNotice) parseResult).getUserId();
					int status = ((IMMessageBodyTextElemParser.AuthStatusNotice) parseResult).getStatus();
					Logger.i(TAG, "userid: " + userid + "status: " + status);

					ShareUtils.getInstance().setAuthChanged(RRTApplication.getInstance().getApplicationContext(), true);

					Context context = RRTApplication.getInstance().getApplicationContext();
					// 发送广播更新到主界面通知我的和刷新用户信息的页面
					Intent intent = new Intent("com.brilera.isp.action.IM");
					intent.putExtra("code", 2);
					intent.putExtra("page", 1);
					context.sendOrderedBroadcast(intent, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	//组织结构变动
	public static void notifyAppOrgChanged(String text){
		// On a ChangeOrgNotice, sends an ordered broadcast with code 7, page 1 and the notice's
		// type. Other parse results send nothing.
		if (RRTApplication.getInstance().getLoginInfo()!= null) {
			Object parseResult=null;
			try {
				// 解析消息
				parseResult=IMMessageBodyTextElemParser.parseChangeOrg(text);
				if(parseResult instanceof IMMessageBodyTextElemParser.ChangeOrgNotice){
					int type=((IMMessageBodyTextElemParser.ChangeOrgNotice) parseResult).getType();
					Context context = RRTApplication.getInstance().getApplicationContext();
					// 发送广播通知组织结构变动
					Intent intent = new Intent("com.brilera.isp.action.IM");
					intent.putExtra("code", 7);
					intent.putExtra("page", 1);
					intent.putExtra("type", type);
					context.sendOrderedBroadcast(intent, null);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	// 将服务器通知被踢的协议改为服务的通知消息类型
	public static void notifyAppKicked(String uid, String gid, Message message,String actionType) {
		// Picks the broadcast code from the action type and from whether uid is the current user.
		// moveclass for the current user sends 4, any other action for the current user sends 3,
		// and another member sends 6 with uid and the packet id for either action. uid is compared
		// against userId_2 as a string, so uid must be non-null.
		if (RRTApplication.getInstance().getLoginInfo()!= null) {
			Context context = RRTApplication.getInstance().getApplicationContext();

			if ("moveclass".equals(actionType)) {
				if (uid.equals(RRTApplication.getInstance().getUserId_2() + "")) {
					//我被退出班级群(班级关系被解除)
					Intent intent = new Intent("com.brilera.isp.action.IM");
					intent.putExtra("code", 4);
					intent.putExtra("gid", gid);
					context.sendOrderedBroadcast(intent, null);
				} else { // 其他成员被移出群
					Intent intent = new Intent("com.brilera.isp.action.IM");
					intent.putExtra("code", 6);
					intent.putExtra("gid", gid);
					intent.putExtra("uid", uid);
					intent.putExtra("msgId", message.getPacketID());
					context.sendOrderedBroadcast(intent, null);
				}
			} else {
				if (uid.equals(RRTApplication.getInstance().getUserId_2() + "")) {
					// 我被踢掉
					Intent intent = new Intent("com.brilera.isp.action.IM");
					intent.putExtra("code", 3);
					intent.putExtra("gid", gid);
					context.sendOrderedBroadcast(intent, null);
				} else { // 其他成员被移出群
					Intent intent = new Intent("com.brilera.isp.action.IM");
					intent.putExtra("code", 6);
					intent.putExtra("gid", gid);
					intent.putExtra("uid", uid);
					intent.putExtra("msgId", message.getPacketID());
					context.sendOrderedBroadcast(intent, null);
				}
			}
		}
	}

	/**
	 * Both action types send the same code 5 broadcast with gid, uid and the packet id, and only
	 * when uid is another member. An event about the current user sends nothing.
	 */
	public static void notifyAppGroup(String uid, String gid, Message message,String actionType) {
		if (RRTApplication.getInstance().getLoginInfo()!= null) {
			Context context = RRTApplication.getInstance().getApplicationContext();

			if ("moveclass".equals(actionType)) {
				if (!uid.equals(RRTApplication.getInstance().getUserId_2() + "")) {
					//其他班级成员调班，我们在群中添加新成员
					Intent intent = new Intent("com.brilera.isp.action.IM");
					intent.putExtra("code", 5);
					intent.putExtra("gid", gid);
					intent.putExtra("uid", uid);
					intent.putExtra("msgId", message.getPacketID());
					context.sendOrderedBroadcast(intent, null);
				}
			} else {
				if (!uid.equals(RRTApplication.getInstance().getUserId_2() + "")) {
					//其他成员加群，我们在群中添加新成员
					Intent intent = new Intent("com.brilera.isp.action.IM");
					intent.putExtra("code", 5);
					intent.putExtra("gid", gid);
					intent.putExtra("uid", uid);
					intent.putExtra("msgId", message.getPacketID());
					context.sendOrderedBroadcast(intent, null);
				}
			}

		}
	}

	/**
	 * Hands the record to the conversation found by userId and the record's session id, then sends
	 * an ordered broadcast carrying the record as a Serializable under data. The conversation is
	 * updated before the broadcast goes out.
	 */
	public static void notifyApp(MessageInfo messageInfo, int page,String userId) {
		if (RRTApplication.getInstance().getLoginInfo()!= null) {
			Context context = RRTApplication.getInstance().getApplicationContext();
		     //更新到会话
			ChatManager.getInstance(context).getConversation(userId, messageInfo.getMsgSessionID(),false)
					.receiveMessage(messageInfo);

			// 发送广播更新到主界面
			Intent intent = new Intent("com.brilera.isp.action.IM_MESSAGE");
			// Limits delivery to receivers inside this app's package. The other broadcasts in this
			// class set no package.
			intent.setPackage(context.getPackageName());
			Bundle bundle=new Bundle();
			bundle.putSerializable("data",messageInfo);
			intent.putExtras(bundle);
			context.sendOrderedBroadcast(intent, null);
		}
	}

	/**
	 * One group record per parsed homework item, stored with type 10 and code 44 plus the
	 * important-message fields. Unlike group notices, each record keeps the body's message id, so
	 * all items of one body share it. The result is null on a JSONException.
	 */
	public static List<MessageInfo> toGroupHomeworkAppMessage(Message message, IMMessageBody body, String time) {
		List<MessageInfo> messageInfos = null;

		try {
			List<IMMessageBodyTextElemParser.HomeWorkItem> HomeWorks = 
					IMMessageBodyTextElemParser.parseHomeWork(body.getText());
					
			messageInfos = new ArrayList<MessageInfo>();
			
			for (int i = 0; i < HomeWorks.size(); i++) {
				MessageInfo groupHomworkMessage = receiveMucMessageInfo(message, body, time);

				IMMessageBodyTextElemParser.HomeWorkItem homework = HomeWorks.get(i);
				groupHomworkMessage.setMsgContent(homework.getContent());
				groupHomworkMessage.setRelationHeadImgUrl(homework.getPublisherIcon());
				groupHomworkMessage.setMsgPictureUrl(homework.getImages());
				groupHomworkMessage.setMessageType(10);
				groupHomworkMessage.setMessageCode(44);
				// 重要消息
				groupHomworkMessage.setMsgNoticeTitle(homework.getTitle());
				groupHomworkMessage.setImportantMsgSender(homework.getSender());
				groupHomworkMessage.setImportantMsgSendee(homework.getSendee());
				groupHomworkMessage.setImportantMsgSendDate(homework.getSendDate());
				groupHomworkMessage.setImportantMsgId(homework.getId());
				 
				messageInfos.add(groupHomworkMessage);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return messageInfos;
	}

	/**
	 * Code is fixed at 46 whatever the body says. If parseEduShareMsg fails, the record is still
	 * returned with only the base fields set.
	 */
	public static MessageInfo toAppShareMessage(Message message, IMMessageBody body,String datetime) {
		MessageInfo messageInfo = receiveAppMessageInfo(body,datetime);
		messageInfo.setMessageCode(46);

		try {
			IMMessageBodyTextElemParser.EduShareMsg eduShareMsg= IMMessageBodyTextElemParser.parseEduShareMsg(body.getText());
			messageInfo.setEduNewsUrl(eduShareMsg.getUrl());
			messageInfo.setMsgNoticeTitle(eduShareMsg.getTitle());
			messageInfo.setMsgPictureUrl(eduShareMsg.getImage());
			messageInfo.setMsgContent(eduShareMsg.getContent());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return messageInfo;
	}

	/**
	 * Group counterpart of toAppShareMessage with the same parse and failure handling.
	 */
	public static MessageInfo toMucShareMessage(Message message, IMMessageBody body,String datetime) {
		MessageInfo messageInfo = receiveMucMessageInfo(message, body, datetime);
		messageInfo.setMessageCode(46);
		try {
			IMMessageBodyTextElemParser.EduShareMsg eduShareMsg= IMMessageBodyTextElemParser.parseEduShareMsg(body.getText());
			messageInfo.setEduNewsUrl(eduShareMsg.getUrl());
			messageInfo.setMsgNoticeTitle(eduShareMsg.getTitle());
			messageInfo.setMsgPictureUrl(eduShareMsg.getImage());
			messageInfo.setMsgContent(eduShareMsg.getContent());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return messageInfo;
	}



	/**
	 * Wraps the body text in brackets before service-number parsing, so a text x reaches
	 * parseToServiceNumber as [x]. The record is stored with type 11 and code 47.
	 */
	public static MessageInfo toZZScoreMessage(Message message, IMMessageBody body, String time) {
		MessageInfo messageInfo = receiveCommonServiceNumberMessageInfo(message, body,"[" + body.getText() + "]", time);

		messageInfo.setMessageType(11);
		messageInfo.setMessageCode(47);

		return messageInfo;
	}

	/**
	 * Plain service-number record with message type 12 and code 48.
	 */
	public static MessageInfo toZZStuServiceMessage(Message message, IMMessageBody body, String time) {
		MessageInfo messageInfo = receiveCommonServiceNumberMessageInfo(message, body, time);

		messageInfo.setMessageType(12);
		messageInfo.setMessageCode(48);

		return messageInfo;
	}

	/**
	 * Convenience overload that passes the raw body text as the content to parse.
	 */
	private static MessageInfo receiveCommonServiceNumberMessageInfo(Message message, IMMessageBody body, String time) {
		String content = body.getText();
		return receiveCommonServiceNumberMessageInfo(message,body,content,time);
	}

	/**
	 * Base builder for service-number messages. The session id is userId_2 followed by the node
	 * type, for example user 123 with type t gives 123t, so each service type has its own session
	 * per user. If parseToServiceNumber throws, the content stays unset and the record is still
	 * returned.
	 */
	private static MessageInfo receiveCommonServiceNumberMessageInfo(Message message, IMMessageBody body,String content, String time) {
		MessageInfo messageInfo = new MessageInfo();
		String sessionId = RRTApplication.getInstance().getUserId_2() + body.getMsgNode().getType();
		messageInfo.setRelationId(body.getSenderElem().getId());
		messageInfo.setRelationName(body.getSenderElem().getName());

		try {
			String text = IMMessageBodyTextElemParser.parseToServiceNumber(content);
			messageInfo.setMsgContent(text);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		messageInfo.setMsgId(body.getMsgNode().getMessageid());
		messageInfo.setMsgSessionID(sessionId);
		messageInfo.setFromStatus(1);
		messageInfo.setIsRead(0);
		messageInfo.setSenderType(0);
		messageInfo.setSendState(0);

		messageInfo.setMsgLacalTime(System.currentTimeMillis());
		// A missing timestamp falls back to the local clock. Otherwise the string is parsed with
		// the pattern yyyy-MM-dd HH:mm:ss.
		if (time == null) {
			Logger.i(TAG, "服务器协议错误，未带时间戳");
			messageInfo.setMsgSeverTime(System.currentTimeMillis());
		} else {
			messageInfo.setMsgSeverTime(DateFormatUtils.dateStringToLong(time, "yyyy-MM-dd HH:mm:ss"));
		}
		messageInfo.setMessageFlag(1);

		return messageInfo;
	}
	
	
	/**
	 * Base builder for incoming group messages. The group id is the sender address up to the first
	 * slash, so room@conf/nick gives room@conf. The session id is the jid followed by that group
	 * id. Both the packet's from address and the body's group element must be present.
	 */
	private static MessageInfo receiveMucMessageInfo(Message message, IMMessageBody body, String datetime) {
		MessageInfo messageInfo = new MessageInfo();
		messageInfo.setFromStatus(1);
		messageInfo.setIsRead(0);
		messageInfo.setMessageType(3);
		messageInfo.setMsgId(body.getMsgNode().getMessageid());
		messageInfo.setMsgLacalTime(System.currentTimeMillis());
		String userid = RRTApplication.getInstance().getJid();
		String groupId = message.getFrom().split("/")[0];
		String sessionId = userid.concat(groupId);
		messageInfo.setMsgSessionID(sessionId);
		if (datetime == null) {
			Logger.i(TAG, "服务器协议错误，未带时间戳");
			messageInfo.setMsgSeverTime(System.currentTimeMillis());
		} else {
			messageInfo.setMsgSeverTime(DateFormatUtils.dateStringToLong(datetime, "yyyy-MM-dd HH:mm:ss"));
		}

				 messageInfo.setRelationHeadImgUrl(body.getSenderElem().getHeadimg());
		messageInfo.setRelationId(body.getSenderElem().getId());

		messageInfo.setRelationName(body.getSenderElem().getName());

		
		 messageInfo.setSenderType(1);
		 messageInfo.setSendState(0);
		 messageInfo.setMGroupId(groupId);
		 //群名称
		 messageInfo.setMGroupName(body.getGroupElem().getName());
		 messageInfo.setMessageFlag(1);
		// Any non-empty multiType sets the alert flag, not only the value shareUpdateAlert. An
		// empty one leaves the record's default.
		if (StringUtil.notEmpty(body.getMsgNode().getMultiType())) {
			messageInfo.setIsShareUpdateAlert(true);
		}

		return messageInfo;
	}
	
	
	
	/**
	 * Base builder for incoming one-to-one messages. The session id is the jid followed by the
	 * sender id, and String.valueOf turns a null jid into the text null rather than throwing.
	 * Message type is 2 and sender type is 0, where the group base uses 3 and 1.
	 */
	private static MessageInfo receiveAppMessageInfo(IMMessageBody body,String time) {
		MessageInfo messageInfo = new MessageInfo();
		messageInfo.setFromStatus(1);
		messageInfo.setIsRead(0);
		messageInfo.setMessageType(2);
		messageInfo.setMsgId(body.getMsgNode().getMessageid());
		messageInfo.setMsgLacalTime(System.currentTimeMillis());
		String userid = RRTApplication.getInstance().getJid();
		String senderUserid = body.getSenderElem().getId();
		String sessionId = String.valueOf(userid).concat(senderUserid);
		messageInfo.setMsgSessionID(sessionId);
		if (time == null) {
			Logger.i(TAG, "服务器协议错误，未带时间戳");
			messageInfo.setMsgSeverTime(System.currentTimeMillis());
		} else {
			messageInfo.setMsgSeverTime(DateFormatUtils.dateStringToLong(time, "yyyy-MM-dd HH:mm:ss"));
		}

				 messageInfo.setRelationHeadImgUrl(body.getSenderElem().getHeadimg());
		messageInfo.setRelationId(body.getSenderElem().getId());

		messageInfo.setRelationName(body.getSenderElem().getName());
		 messageInfo.setSenderType(0);
		 messageInfo.setSendState(0);

		if (StringUtil.notEmpty(body.getMsgNode().getMultiType())) {
			messageInfo.setIsShareUpdateAlert(true);
		}

		messageInfo.setMessageFlag(1);
		return messageInfo;
	}
}
