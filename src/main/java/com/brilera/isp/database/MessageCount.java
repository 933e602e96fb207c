package com.brilera.isp.database;

import android.content.SharedPreferences;

import com.brilera.isp.ISPApplication;

/**
 * Unread badge counts, kept in the user's read-count preferences (ISPApplication
 * getShareReadCount): msgreadcount for unread messages, appreadcount for unread app messages.
 * Screens listening to those preferences redraw their badges.
 */
public class MessageCount {
	private static final String KEY_MSGREAD_COUNT = "msgreadcount";
	private static final String KEY_APPREAD_COUNT = "appreadcount";
	// the keys IspNotificationManager counts with
	private static final int TYPE_NEWMSG = 0;
	private static final int TYPE_NEWGRMSG = 1;

	private static MessageCount instance;

	private SharedPreferences readCount;

	/**
	 * The preferences are those of the user logged in at the first call; closeDatabase clears
	 * the instance at a user switch.
	 */
	public static MessageCount getInstance() {
		if (instance == null) {
			instance = new MessageCount(ISPApplication.getInstance().getShareReadCount());
		}
		return instance;
	}

	public static void clearInstance() {
		instance = null;
	}

	private MessageCount(SharedPreferences readCount) {
		this.readCount = readCount;
	}

	/**
	 * A new message arrived: a chat message (TYPE_NEWMSG) counts as one unread message, an app
	 * message (TYPE_NEWGRMSG) as one unread app message, which is an unread message too. Other
	 * keys recount both from the messages table.
	 */
	public synchronized void incMessagesCount(int type) {
		switch (type) {
		case TYPE_NEWMSG:
			add(KEY_MSGREAD_COUNT, 1);
			break;
		case TYPE_NEWGRMSG:
			add(KEY_APPREAD_COUNT, 1);
			add(KEY_MSGREAD_COUNT, 1);
			break;
		default:
			ISPApplication.getInstance().updateMessageCount();
			break;
		}
	}

	/**
	 * Adds the item's count to its key, or stores it in place of the old count. A count never
	 * drops below 0.
	 */
	public synchronized void incMessagesBadgesCount(MessagecountItem item) {
		if (item.getType() == MessagecountItem.TYPE_SET) {
			readCount.edit().putInt(item.getId(), Math.max(0, item.getCount())).commit();
		} else {
			add(item.getId(), item.getCount());
		}
	}

	private void add(String key, int count) {
		int old = readCount.getInt(key, 0);
		readCount.edit().putInt(key, Math.max(0, old + count)).commit();
	}
}
