/*
 * Keeps one process-wide table from session id to Conversation. A conversation is created on first
 * request, or the whole table is rebuilt from the database in one pass. It also holds a buffer of
 * offline messages that is written to the database in one batch. Conversations read
 * currentSessionId and call addOfflineMsg when they receive messages. saveOfflineMsg flushes that
 * buffer before the bulk reload and on logout, so later database reads include those messages. The
 * bulk reload runs on the application executor and reports to an EMCallback on the main thread.
 */
package com.brilera.isp.manager.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brilera.isp.RRTApplication;
import com.brilera.isp.db.entity.DBHelper;
import com.brilera.isp.db.entity.MessageInfo;
import com.brilera.isp.manager.data.EMCallback;
import com.brilera.isp.util.Logger;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 会话管理类：按会话Id保存所有会话
 */
public class ChatManager {

	private static final String TAG = ChatManager.class.getSimpleName();
	/**
	 * Shared instance; only the context given to the first getInstance call is used.
	 */
	private static ChatManager instance = null;

	private Context mContext;
	private Hashtable<String, Conversation> allConversations = new Hashtable<String, Conversation>();
	/**
	 * 正在查看的会话Id，收到该会话的消息时直接算已读
	 */
	String currentSessionId = "";
	/**
	 * 尚未入库的离线消息
	 */
	private List<MessageInfo> offlineMsgs = new ArrayList<MessageInfo>();

	private ChatManager(Context context) {
		// The application context is kept rather than the caller's, so this long-lived singleton
		// holds no activity.
		mContext = context.getApplicationContext();
	}

	/**
	 * Double-checked creation: the outer check avoids the lock once the instance exists, and the
	 * inner check stops two threads that both saw null from each building a manager.
	 */
	public static ChatManager getInstance(Context context) {
		if (instance == null) {
			synchronized (ChatManager.class) {
				if (instance == null) {
					instance = new ChatManager(context);
				}
			}
		}
		return instance;
	}

	public Hashtable<String, Conversation> getAllConversations() {
		return allConversations;
	}

	public void setCurrentSessionId(String currentSessionId) {
		this.currentSessionId = currentSessionId;
	}

	public Conversation getConversation(String msgSessionID) {
		return getConversation(null, msgSessionID, true);
	}

	public Conversation getConversation(String username, String msgSessionID) {
		return getConversation(username, msgSessionID, true);
	}

	/**
	 * 取得会话，不存在时新建
	 * @param loadFromDb 新建时是否从数据库加载最近一页消息
	 */
	public synchronized Conversation getConversation(String username, String msgSessionID, boolean loadFromDb) {
		// Looked up by session id alone; username plays no part, so every overload returns the
		// same object for the same id.
		Conversation conversation = allConversations.get(msgSessionID);
		if (conversation == null) {
			// loadFromDb only decides whether the latest page of messages is read; the new
			// conversation reads its unread count from the database either way.
			conversation = new Conversation(mContext, msgSessionID, loadFromDb);
			allConversations.put(msgSessionID, conversation);
		}
		return conversation;
	}

	/**
	 * 后台从数据库加载所有会话，每个会话最近一页消息和未读数，完成后在主线程回调
	 */
	public void asyncloadAllConversations(final EMCallback callback) {
		// Bound to the main looper so the callback runs on the UI thread, whichever thread started
		// the load.
		final Handler handler = new Handler(Looper.getMainLooper());
		RRTApplication.getInstance().getExecutorService().submit(new Runnable() {
			@Override
			public void run() {
				boolean success = true;
				try {
					loadAllConversations();
				} catch (Exception e) {
					Logger.e(TAG, "load conversations failed " + e.getMessage());
					success = false;
				}
				final boolean result = success;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (result) {
							callback.onSuccess();
						} else {
							callback.onError();
						}
					}
				});
			}
		});
	}

	private void loadAllConversations() {
		// Buffered offline messages are written first so that the queries below see them.
		saveOfflineMsg();
		DBHelper dbHelper = DBHelper.getInstance(mContext);
		// 按会话分组，组内按时间从早到晚
		Map<String, List<MessageInfo>> sessions = new LinkedHashMap<String, List<MessageInfo>>();
		// The LinkedHashMap keeps sessions in the order the query first returns them.
		for (MessageInfo messageInfo : dbHelper.getRecentMsgSort()) {
			List<MessageInfo> list = sessions.get(messageInfo.getMsgSessionID());
			if (list == null) {
				list = new ArrayList<MessageInfo>();
				sessions.put(messageInfo.getMsgSessionID(), list);
			}
			list.add(messageInfo);
		}
		Hashtable<String, Conversation> conversations = new Hashtable<String, Conversation>();
		for (Map.Entry<String, List<MessageInfo>> entry : sessions.entrySet()) {
			List<MessageInfo> list = entry.getValue();
			// Keeps only the newest PAGE_SIZE messages of a session: with 25 messages and
			// PAGE_SIZE 20, subList(5, 25) keeps indexes 5 to 24. The Conversation constructor
			// copies the view into its own list.
			if (list.size() > Conversation.PAGE_SIZE) {
				list = list.subList(list.size() - Conversation.PAGE_SIZE, list.size());
			}
			conversations.put(entry.getKey(), new Conversation(mContext, entry.getKey(), list,
					dbHelper.getUnreadMsgCount(entry.getKey())));
		}
		// The new table is filled separately and swapped in under the manager lock, so
		// getConversation never sees it half filled.
		synchronized (this) {
			allConversations.clear();
			allConversations.putAll(conversations);
		}
		Logger.d(TAG, "loaded conversations " + conversations.size());
	}

	/**
	 * 删除会话及其所有消息
	 */
	public void removeRecentlyMsgById(String msgSessionID) {
		// After removal, a later getConversation for this id builds a fresh, empty conversation.
		allConversations.remove(msgSessionID);
		DBHelper.getInstance(mContext).deleteMessageInfoByMsgSessionID(msgSessionID);
	}

	void addOfflineMsg(MessageInfo messageInfo) {
		// Locks on the list itself, not the manager, because conversations add to it from
		// receiving threads.
		synchronized (offlineMsgs) {
			offlineMsgs.add(messageInfo);
		}
	}

	/**
	 * 离线消息批量入库
	 */
	public void saveOfflineMsg() {
		List<MessageInfo> list;
		synchronized (offlineMsgs) {
			// Copy and clear happen under the lock, and the write happens outside it. Receivers
			// are not blocked during the database write, and messages added after the copy wait
			// for the next flush.
			list = new ArrayList<MessageInfo>(offlineMsgs);
			offlineMsgs.clear();
		}
		if (list.size() > 0) {
			DBHelper.getInstance(mContext).batchInsertOrUpdateMessage(list);
		}
	}

	/**
	 * 退出登录：离线消息入库后清空所有会话
	 */
	public void logout() {
		// Flushed before the table is cleared, so buffered offline messages reach the database.
		// The database rows themselves are kept.
		saveOfflineMsg();
		allConversations.clear();
		currentSessionId = "";
	}
}
