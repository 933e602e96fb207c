/*
 * Turns a push payload JSON string, plus its notification title and text, into an unread
 * MessageInfo. Only type "4" (school notice) and "5" (homework) are accepted, and any other type
 * throws JSONException.
 */
package com.brilera.isp.receiver;

import com.brilera.isp.utils.StringUtil;
import com.brilera.isp.db.entity.MessageInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageParser {
	public static MessageInfo parse(String message, String title,String text)
			throws JSONException {

			JSONObject jsonObject = new JSONObject(message);
			// id, type and uid are required, and getString throws JSONException when they are
			// missing. publisherIcon and images are optional, and any failure leaves them null.
			String id = jsonObject.getString("id");
			String publisherIcon  = null;
			try {
				publisherIcon = jsonObject.getString("publisherIcon");
			}catch (Exception e){
			}
			String images = null;
			try {
				images = jsonObject.getString("images");
			}catch (Exception e){
			}
			String type = jsonObject.getString("type");
			String uid = jsonObject.getString("uid");

			MessageInfo msg = new MessageInfo();
			int status=0;
			String msgSessionID=null;
			// Example: type "5" with uid "u1" gives status 5 and session id "u1homework". These
			// are the same codes notifyApp receives for schoolNotice and homework group messages.
			if (StringUtil.notEmpty(type)
					&& type.equals("4")){
				status = 4;
				msgSessionID=uid+"schoolNotice";
			}else if (StringUtil.notEmpty(type)
					&& type.equals("5")){
				status = 5;
				msgSessionID=uid+"homework";
			}else{
				throw new JSONException("no handled message type");
			}
			msg.setRelationId(uid);
			msg.setRelationName("");
			msg.setMsgNoticeTitle(title);
			msg.setMsgContent(text);
			msg.setMsgId(id);
			msg.setRelationHeadImgUrl(publisherIcon);
			msg.setMsgPictureUrl(images);
			msg.setMessageType(status);
			msg.setMsgSessionID(msgSessionID);
			msg.setFromStatus(1);
			msg.setIsRead(0);
			msg.setSenderType(1);
			msg.setMessageCode(42);
			// The local time is taken when the payload is parsed, not from the payload itself.
			msg.setMsgLacalTime(System.currentTimeMillis());
			
			return msg;
	}

}
