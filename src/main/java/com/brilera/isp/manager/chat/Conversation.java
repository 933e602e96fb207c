/*
 * Holds one session's messages in memory, oldest first, together with its unread count, and keeps
 * both in step with the database through DBHelper. Received and sent messages are appended at the
 * end and written at once. The exception is offline received messages, which go to ChatManager's
 * buffer instead. loadMoreMsgFromDB adds older pages at the front, loadFrom replaces the whole
 * list starting at a given message, and clearOverMsg trims the front back to one page. Changes to
 * the list take this conversation's monitor. receiveMessage reads ChatManager.currentSessionId to
 * decide whether a message counts as read.
 */
package com.brilera.isp.manager.chat;

import android.content.Context;

import com.brilera.isp.RRTApplication;
import com.brilera.isp.adapters.MessageAdapter.ChatImageShowClass;
import com.brilera.isp.db.entity.DBHelper;
import com.brilera.isp.db.entity.MessageInfo;
import com.brilera.isp.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 一个会话：内存中按时间从早到晚排列的消息，以及未读消息数。
 * 更早的消息按页从数据库加载。
 */
public class Conversation {

	/**
	 * 每页从数据库加载的消息条数，也是 clearOverMsg 之后内存中保留的条数
	 */
	public static final int PAGE_SIZE = 20;

	private Context mContext;
	private String msgSessionID;
	private List<MessageInfo> messages = new ArrayList<MessageInfo>();
	private int unreadMsgCount;

	public interface LoadMoreCallBack {
		void callBack(List<MessageInfo> messageInfos);
	}

	/**
	 * @param loadFromDb 为 true 时从数据库加载最近一页消息
	 */
	Conversation(Context context, String msgSessionID, boolean loadFromDb) {
		this.mContext = context;
		this.msgSessionID = msgSessionID;
		if (loadFromDb) {
			// Reversed to give the oldest-first order the messages list keeps.
			List<MessageInfo> list = DBHelper.getInstance(mContext).loadMsgFromDb(msgSessionID, PAGE_SIZE);
			Collections.reverse(list);
			messages.addAll(list);
		}
		// The unread count always comes from the database, even when no messages were loaded.
		unreadMsgCount = DBHelper.getInstance(mContext).getUnreadMsgCount(msgSessionID);
	}

	/**
	 * 用已加载的消息建立会话（按时间从早到晚）
	 */
	Conversation(Context context, String msgSessionID, List<MessageInfo> messageInfos, int unreadMsgCount) {
		this.mContext = context;
		this.msgSessionID = msgSessionID;
		// Copied into this conversation's own list, so the caller's list, which ChatManager passes
		// as a subList view, is not kept.
		this.messages.addAll(messageInfos);
		this.unreadMsgCount = unreadMsgCount;
	}

	public String getMsgSessionID() {
		return msgSessionID;
	}

	public List<MessageInfo> getAllMessages() {
		return messages;
	}

	public synchronized int getMsgCount() {
		return messages.size();
	}

	public synchronized MessageInfo getMessage(int position) {
		return messages.get(position);
	}

	/**
	 * 最后一条消息，没有消息时为 null
	 */
	public synchronized MessageInfo getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public void setUnreadMsgCount(int unreadMsgCount) {
		this.unreadMsgCount = unreadMsgCount;
	}

	/**
	 * 收到消息：加入会话。当前正在查看的会话的消息和自己发出的消息直接算已读，其他会话未读数加一。
	 * 群聊房间回送的自己的消息已在会话中，不再加入。
	 * 在线消息马上入库，离线消息先缓存，由 ChatManager.saveOfflineMsg 批量入库。
	 */
	public void receiveMessage(MessageInfo messageInfo) {
		ChatManager chatManager = ChatManager.getInstance(mContext);
		// A message whose id is already in memory is ignored, so a repeated delivery neither adds
		// a copy nor raises the unread count.
		if (getMsgPos(messageInfo.getMsgId()) >= 0) {
			return;
		}
		// The message counts as read when its session is the one being viewed, or when its
		// relation id equals the logged-in user's jid. Otherwise the count rises only if the read
		// flag is null or 0.
		if (msgSessionID.equals(chatManager.currentSessionId)
				|| RRTApplication.getInstance().getJid().equals(messageInfo.getRelationId())) {
			messageInfo.setIsRead(1);
		} else if (messageInfo.getIsRead() == null || messageInfo.getIsRead() == 0) {
			unreadMsgCount++;
		}
		synchronized (this) {
			messages.add(messageInfo);
		}
		// Online messages are written at once. Offline ones wait in ChatManager until
		// saveOfflineMsg writes the batch.
		if (messageInfo.isOnline()) {
			DBHelper.getInstance(mContext).insertOrReplace(messageInfo);
		} else {
			chatManager.addOfflineMsg(messageInfo);
		}
	}

	/**
	 * 发送消息：加入会话并入库，由 MessageAdapter 在后台发出
	 */
	public void sendMessage(MessageInfo messageInfo) {
		synchronized (this) {
			messages.add(messageInfo);
		}
		// Appended before the write, so the message shows even while its row is being stored.
		DBHelper.getInstance(mContext).insertOrReplace(messageInfo);
	}

	public void updateMessage(MessageInfo messageInfo) {
		DBHelper.getInstance(mContext).insertOrReplace(messageInfo);
	}

	/**
	 * 更新消息发送状态
	 */
	public void updateMessage(String msgId, int sendState) {
		// Found in memory or, failing that, in the database. A message found only in the database
		// is updated there without being added to the list.
		MessageInfo messageInfo = getMessageInfo(msgId);
		if (messageInfo != null) {
			messageInfo.setSendState(sendState);
			DBHelper.getInstance(mContext).insertOrReplace(messageInfo);
		}
	}

	/**
	 * 按消息Id查找，先找内存再找数据库
	 */
	public MessageInfo getMessageInfo(String msgId) {
		int pos = getMsgPos(msgId);
		if (pos >= 0) {
			return getMessage(pos);
		}
		return DBHelper.getInstance(mContext).getMessageInfoByMsgId(msgId);
	}

	/**
	 * 消息在会话中的位置，不在内存中时为 -1
	 */
	public synchronized int getMsgPos(String msgId) {
		for (int i = 0; i < messages.size(); i++) {
			// A message with a null id never matches; the first match in list order wins.
			if (messages.get(i).getMsgId() != null && messages.get(i).getMsgId().equals(msgId)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 失败消息重发成功：移到会话末尾，并以新的行重新入库
	 */
	public void replaceFailMsg(String msgId) {
		MessageInfo messageInfo;
		// Lookup and move happen under one lock so the position cannot shift in between. For
		// example, [a, b, c] with a's id becomes [b, c, a].
		synchronized (this) {
			int pos = getMsgPos(msgId);
			if (pos < 0) {
				return;
			}
			messageInfo = messages.remove(pos);
			messages.add(messageInfo);
		}
		// The old row is deleted by message id, and the primary id is cleared, so insertOrReplace
		// stores the message as a new row.
		DBHelper.getInstance(mContext).deleteMessageInfoByMsgID(msgId);
		messageInfo.setId(null);
		DBHelper.getInstance(mContext).insertOrReplace(messageInfo);
	}

	public void removeMessageInfo(MessageInfo messageInfo) {
		synchronized (this) {
			// Removed from memory by equals. The database row is deleted by message id even when
			// the object was not in the list.
			messages.remove(messageInfo);
		}
		DBHelper.getInstance(mContext).deleteMessageInfoByMsgID(messageInfo.getMsgId());
	}

	/**
	 * 会话置为已读
	 */
	public void updateReadStatus() {
		// Database first, then the in-memory flags, then the counter is reset to 0.
		DBHelper.getInstance(mContext).updateReadStatus(msgSessionID);
		synchronized (this) {
			for (MessageInfo messageInfo : messages) {
				messageInfo.setIsRead(1);
			}
		}
		unreadMsgCount = 0;
	}

	/**
	 * 从数据库加载 lastId 之前的一页消息，加到会话前面
	 * @return 加载的消息，按时间从早到晚
	 */
	public List<MessageInfo> loadMoreMsgFromDB(long lastId, String msgSessionId) {
		// Reversed to oldest first and then inserted at index 0, so the older page goes in front.
		// For example, [m21..m40] plus a loaded [m1..m20] becomes [m1..m40].
		List<MessageInfo> list = DBHelper.getInstance(mContext).loadMsgFromDb(lastId, msgSessionId, PAGE_SIZE);
		Collections.reverse(list);
		synchronized (this) {
			messages.addAll(0, list);
		}
		return list;
	}

	public List<MessageInfo> loadMoreMsgFromDB(Long lastId, String msgSessionId) {
		// Unboxes lastId, so a null value throws NullPointerException.
		return loadMoreMsgFromDB(lastId.longValue(), msgSessionId);
	}

	public void loadMoreMsgFromDB(long lastId, LoadMoreCallBack callBack) {
		// The callback runs synchronously on the calling thread once the page has been added.
		List<MessageInfo> list = loadMoreMsgFromDB(lastId, msgSessionID);
		callBack.callBack(list);
	}

	/**
	 * 保证最后一次未读消息在会话中：不在内存中时从该消息起重新加载
	 */
	public void loadMsgFirstLastUnreadId(String msgId) {
		// Reloads only when the message is not in memory and the database still has it.
		if (getMsgPos(msgId) < 0) {
			MessageInfo messageInfo = DBHelper.getInstance(mContext).getMessageInfoByMsgId(msgId);
			if (messageInfo != null) {
				loadFrom(messageInfo);
			}
		}
	}

	/**
	 * 最早的一条未读重要消息（群通知、作业）
	 */
	public MessageInfo hasImportUnreadMsg() {
		return DBHelper.getInstance(mContext).queryImportantUnreadMsg(msgSessionID);
	}

	/**
	 * 保证重要消息在会话中：不在内存中时从该消息起重新加载
	 */
	public void loadImportMsg(MessageInfo messageInfo) {
		if (getMsgPos(messageInfo.getMsgId()) < 0) {
			loadFrom(messageInfo);
		}
	}

	private void loadFrom(MessageInfo messageInfo) {
		// Replaces the in-memory list instead of adding to it. The result is used as returned,
		// without the reversal that the paged loads apply.
		List<MessageInfo> list = DBHelper.getInstance(mContext).loadMsgFromDb(messageInfo.getId(), msgSessionID);
		synchronized (this) {
			messages.clear();
			messages.addAll(list);
		}
	}

	/**
	 * 内存中只保留最近的一页消息
	 */
	public synchronized void clearOverMsg() {
		// For example, 35 messages: subList(0, 15).clear() drops the oldest 15 and leaves 20.
		if (messages.size() > PAGE_SIZE) {
			messages.subList(0, messages.size() - PAGE_SIZE).clear();
		}
	}

	/**
	 * 去掉会话开头不完整的旧版资讯：一组旧版资讯的首条(发送状态46)不在内存中时，
	 * 排在最前面的同组中间条(49)和末条(48)不单独显示
	 */
	public synchronized void removeEduNews() {
		// Drops leading messages with send state 48 or 49 one at a time. It stops at the first
		// null or other state; an empty list ends at once.
		while (!messages.isEmpty()) {
			Integer sendState = messages.get(0).getSendState();
			if (sendState != null && (sendState == 48 || sendState == 49)) {
				messages.remove(0);
			} else {
				break;
			}
		}
	}

	/**
	 * 会话中所有图片的地址，以及 messageInfo 在其中的位置
	 */
	public synchronized ChatImageShowClass getAllImageUrls(MessageInfo messageInfo) {
		List<String> imgs = new ArrayList<String>();
		// Stays 0 when messageInfo is not one of the collected messages. The match below compares
		// object identity, not equals.
		int pos = 0;
		for (MessageInfo info : messages) {
			// Only messages with message code 41 are collected; all others are skipped.
			if (info.getMessageCode() == null || info.getMessageCode() != 41) {
				continue;
			}
			if (info == messageInfo) {
				pos = imgs.size();
			}
			if (info.getFromStatus() != null && info.getFromStatus() == 1) {
				String imageUrl = info.getMsgPictureUrl();
				if (StringUtil.notEmpty(imageUrl) && !imageUrl.contains("http://") && !imageUrl.contains("https://")) {
					imageUrl = RRTApplication.getInstance().getImageDownPrePath() + imageUrl;
				}
				imgs.add(imageUrl);
			} else {
				imgs.add("file://" + info.getMsgPicturePath());
			}
		}
		ChatImageShowClass chatImageShowClass = new ChatImageShowClass();
		chatImageShowClass.setPos(pos);
		chatImageShowClass.setImgs(imgs);
		return chatImageShowClass;
	}
}
