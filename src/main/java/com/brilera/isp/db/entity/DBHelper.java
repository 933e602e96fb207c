/*
 * Wraps greenDAO access to the local user, group, message, contact and membership tables behind
 * one shared instance. The constructor pulls a DaoSession from the application and caches one DAO
 * per table, and each method is a thin insert, query or delete on one of them. Some deletes go
 * through query builders and leave entities already loaded in memory untouched, while others run
 * raw SQL. logout drops the shared instance, so the next getInstance call builds a new one with
 * fresh DAOs from the application.
 */
package com.brilera.isp.db.entity;

import android.content.Context;

import com.brilera.isp.RRTApplication;
import com.brilera.isp.util.Logger;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class DBHelper {
	/**
	 * Shared instance, created lazily by getInstance and cleared by logout.
	 */
	private static DBHelper dbHelper = null;
	/**
	 * Session that every DAO below comes from; the application supplies it.
	 */
	private DaoSession mDaoSession;
	private UserInfoDao userInfoDao;
	private MessageInfoDao messageInfoDao;
	private GroupInfoDao groupInfoDao;
	private ContactInfoDao contactInfoDao;
	private ContactInfoUserInfoResDao contactInfoUserInfoResDao;
	private GroupInfoUserInfoResDao groupInfoUserInfoResDao;

	private DBHelper(Context context) {
		// Turns off greenDAO's SQL and bound-value logging for every query builder in the process,
		// because these are static flags.
		QueryBuilder.LOG_SQL = false;
		QueryBuilder.LOG_VALUES = false;
		mDaoSession = RRTApplication.getInstance().getDaoSession(context);
		userInfoDao = mDaoSession.getUserInfoDao();
		groupInfoDao = mDaoSession.getGroupInfoDao();
		messageInfoDao = mDaoSession.getMessageInfoDao();
		contactInfoDao = mDaoSession.getContactInfoDao();
		contactInfoUserInfoResDao = mDaoSession.getContactInfoUserInfoResDao();
		groupInfoUserInfoResDao = mDaoSession.getGroupInfoUserInfoResDao();
	}

	/**
	 * Only the first caller's Context is used to build the instance, and later calls ignore their
	 * argument until logout clears it.
	 */
	public static synchronized DBHelper getInstance(Context context) {
		if (dbHelper == null) {
			synchronized (DBHelper.class) {
				if (dbHelper == null) {
					dbHelper = new DBHelper(context);
				}
			}
		}
		return dbHelper;
	}

	public void logout() {
		// Existing holders of this object keep their DAO references; only later getInstance calls
		// get a new instance.
		mDaoSession = null;
		dbHelper = null;
	}
	
	
    /************--GROUP_INFO--******************************************************************************************/
	public void addGroupInfoTable(GroupInfo entity) {
		// Plain insert, so a row whose key already exists fails, unlike insertOrReplace.
		groupInfoDao.insert(entity);
	}
	
	public List<GroupInfo> getGroupInfoList() {
	    long start = System.currentTimeMillis();
	    Logger.d("getGroupInfoList", "start");
	    // listLazy loads entities from an open cursor as they are accessed, so the caller must
	    // close the returned list when finished.
	    List<GroupInfo> list = groupInfoDao.queryBuilder().listLazy();
	    // The elapsed milliseconds are divided by 1000 and logged as whole seconds, so a 400 ms
	    // query logs 0.
	    Logger.d("getGroupInfoList", "end and time cost " + ((System.currentTimeMillis() - start) / 1000));
	    return list;
	}
	
	public GroupInfo getGroupInfoById(long id) {
		// Looks up by primary key and returns null when no row matches.
		return groupInfoDao.load(id);
	}
	
	/**
	 * insert or update GroupInfo table
	 */
	public void insertOrReplace(GroupInfo entity){
		// Replaces any existing row with the same key instead of failing.
		groupInfoDao.insertOrReplace(entity);
	}
	
    /**
     * batch insert group info
     */
    public void batchInsertOrReplaceGroupInfo(final List<GroupInfo> entitys) {
        Logger.d("greendao", "batchInsertOrReplaceGroupInfo" + entitys.size());
        if (entitys.size() >= 0) {
            groupInfoDao.insertOrReplaceInTx(entitys);
        }
    }
    
    
    /************--MESSAGE_INFO--***************************************************************************************/
    
    /**
	 *  更新会话未读消息为已读
	 */
	public void updateReadStatus(String msgSessionID){
		// Raw SQL marks every message of the session read in one statement; MessageInfo objects
		// already loaded keep their old IsRead value in memory.
		String sql = "update MESSAGE_INFO set IS_READ =  1  where MSG_SESSION_ID = ?";
		messageInfoDao.getDatabase().execSQL(sql, new String[]{msgSessionID});
	}
	
	public void addMessageInfoTable(MessageInfo entity) {
		messageInfoDao.insert(entity);
	}
	
	public void insertOrReplace(MessageInfo entity){
		messageInfoDao.insertOrReplace(entity);
	}
	
	public int getUnreadMsgCount(String msgSessionID){
		// Counts rows where both conditions hold, the session id matches and IsRead is 0, and
		// narrows the long count to int.
		return (int) messageInfoDao.queryBuilder()
				.where(MessageInfoDao.Properties.MsgSessionID.eq(msgSessionID),MessageInfoDao.Properties.IsRead.eq(0))
				.count();
	}
	
	public int getTotalUnreadMsgCount(){
	    long start = System.currentTimeMillis();
        Logger.d("getTotalUnreadMsgCount", "start");
	    // Same unread count across all sessions, logged in milliseconds.
	    int unCount = (int) messageInfoDao.queryBuilder()
                .where(MessageInfoDao.Properties.IsRead.eq(0))
                .count();
        Logger.d("getTotalUnreadMsgCount", "end and time cost " + (System.currentTimeMillis() - start));
        return unCount;
	}
	
	public List<MessageInfo> getMessageInfoList() {
        long start = System.currentTimeMillis();
        Logger.d("getMessageInfoList", "start");
        // Loads the whole message table into memory at once.
        List<MessageInfo> list = messageInfoDao.queryBuilder().list();
        Logger.d("getMessageInfoList", "end and time cost " + (System.currentTimeMillis() - start));
        return list;
	}
	
	/**
	 * 取得按会话排序的消息
	 */
	public List<MessageInfo> getRecentMsgSort(){
		// Sorting by session first keeps each session's messages together, and within a session
		// they run oldest first by local time.
		return messageInfoDao.queryBuilder()
		        .orderDesc(MessageInfoDao.Properties.MsgSessionID)
				.orderAsc(MessageInfoDao.Properties.MsgLacalTime)
				.list();
	}

	/**
	 * 删除会话
	 * @param msgSessionID
	 */
	public void deleteMessageInfoByMsgSessionID(String msgSessionID) {
		// Deletes in the database without detaching entities, so objects already loaded for these
		// rows stay cached in the session.
		messageInfoDao.queryBuilder()
            .where(MessageInfoDao.Properties.MsgSessionID.eq(msgSessionID)).buildDelete()
            .executeDeleteWithoutDetachingEntities();
	}
	
	/**
	 * 根据消息ID删除消息
	 * @param msgId
	 */
	public void deleteMessageInfoByMsgID(String msgId) {
		messageInfoDao.queryBuilder()
		    .where(MessageInfoDao.Properties.MsgId.eq(msgId)).buildDelete()
		    .executeDeleteWithoutDetachingEntities();
	}
	
	public MessageInfo getMessageInfoByMsgId(String msgId) {
        // unique returns null when nothing matches and throws if more than one row has this
        // message id.
        return messageInfoDao.queryBuilder()
                .where(MessageInfoDao.Properties.MsgId.eq(msgId))
                .build()
                .unique();
    }

	public MessageInfo getMessageInfoById(long id) {
	    // Loads by the row's primary key, not by the message id string.
	    return messageInfoDao.load(id);
	}
	/**
	 * 批量插入
	 */
	public void batchInsertOrUpdateMessage(final List<MessageInfo> entitys) {
	    Logger.d("greendao", "batchInsertOrUpdateMessage" + entitys.size());
	    // An empty list skips the transaction entirely, and each non-empty batch is written in one
	    // transaction.
	    if (entitys.size() > 0) {
	        messageInfoDao.insertOrReplaceInTx(entitys);
	    }
	}
	
	/**
	 * 删除此群组下的所有消息
	 * @param gid
	 */
	public void deleteAllMsgWith(String gid) {
	    
	    // Matches on the message's group id column, so every session that refers to this group
	    // loses its messages.
	    messageInfoDao.queryBuilder()
            .where(MessageInfoDao.Properties.MGroupId.eq(gid)).buildDelete()
            .executeDeleteWithoutDetachingEntities();
	}
	
	/**
	 * Pages backwards: with lastId 100 and limit 20 it returns ids 99 downward, newest first, at
	 * most 20 rows.
	 */
	public List<MessageInfo> loadMsgFromDb(long lastId,String msgSessionId,int limit){
	    return  messageInfoDao.queryBuilder()
	            .where(MessageInfoDao.Properties.MsgSessionID.eq(msgSessionId),MessageInfoDao.Properties.Id.lt(lastId))
	            .orderDesc(MessageInfoDao.Properties.Id)
	            .limit(limit).list();
	}
	
    
    public List<MessageInfo> loadMsgFromDb(String msgSessionId,int limit){
        // Latest page of a session, newest first, for when no earlier page has been loaded yet.
        return  messageInfoDao.queryBuilder()
                .where(MessageInfoDao.Properties.MsgSessionID.eq(msgSessionId))
                .orderDesc(MessageInfoDao.Properties.Id)
                .limit(limit).list();
    }
    
    public List<MessageInfo> loadMsgFromDb(long lastId,String msgSessionId){
        // Uses ge, so the row with lastId itself is included, and returns everything after it in
        // ascending id order.
        return  messageInfoDao.queryBuilder()
                .where(MessageInfoDao.Properties.MsgSessionID.eq(msgSessionId),MessageInfoDao.Properties.Id.ge(lastId))
                .orderAsc(MessageInfoDao.Properties.Id).list();
    }
    
    /**
     * 取得最早的一条类型为 10 或 6 的未读消息
     * @param msgSessionId
     */
    public MessageInfo queryImportantUnreadMsg(String msgSessionId){
        // The or clause is nested inside where, so the row must be unread, in this session and of
        // type 10 or 6; the lowest id wins, and the result is null if none match.
        return messageInfoDao.queryBuilder()
            .where(MessageInfoDao.Properties.IsRead.eq(0),
                MessageInfoDao.Properties.MsgSessionID.eq(msgSessionId),
                messageInfoDao.queryBuilder()
                    .or(MessageInfoDao.Properties.MessageType.eq(10), MessageInfoDao.Properties.MessageType.eq(6))
                    )
            .orderAsc(MessageInfoDao.Properties.Id).limit(1).unique();
    }
    
    /************--USER_INFO--******************************************************************************************/
    
    public void addUserInfoTable(UserInfo entity) {
        // Fails on a duplicate key, unlike insertOrReplace.
        userInfoDao.insert(entity);
    }
    
    public List<UserInfo> getUserInfoList() {
        // Lazy list backed by a cursor that the caller must close.
        return userInfoDao.queryBuilder().listLazy();
    }
    
    public UserInfo getUserInfoById(long id) {
        // Matches the UserId column rather than the primary key, so the argument is the user's id
        // and not the row id.
        return userInfoDao.queryBuilder()
                .where(UserInfoDao.Properties.UserId.eq(id))
                .build().unique();
    }
    
    public void insertOrReplace(UserInfo entity){
        userInfoDao.insertOrReplace(entity);
    }
    
    /**
     * 标记所有用户需要更新
     */
    public void updateShouldUpdate() {
        // The column name comes from the generated properties while the table name is hard-coded,
        // and the statement flags every user row.
        String sql = "update USER_INFO set "+UserInfoDao.Properties.ShouldUpdate.columnName+"= 1";
        userInfoDao.getDatabase().execSQL(sql, new String[0]);
    }
    
    /**
     * 批量插入
     */
    public void batchInsertOrUpdateUser(final List<UserInfo> entitys) {
        Logger.d("greendao", "batchInsertOrUpdateUser" + entitys.size());
        // Empty lists are skipped, and each non-empty batch runs in one transaction.
        if (entitys.size() > 0) {
            userInfoDao.insertOrReplaceInTx(entitys);
        }
    }
    
    
     /************--CONTACT_INFO--***********************************************************************************/
    public void insertOrReplace(ContactInfo contactInfo) {
        // Inserts the contact or overwrites the row with the same key.
        contactInfoDao.insertOrReplace(contactInfo);
    }
    
    /**
     * 批量插入联系人
     */
    public void batchInsertOrReplaceContact(final List<ContactInfo> contactInfo) {
        Logger.d("greendao", "batchInsertOrReplaceContact" + contactInfo.size());
        if (contactInfo.size() >= 0) {
            contactInfoDao.insertOrReplaceInTx(contactInfo);
        }
    }
    
    public List<ContactInfo> getContactInfoList() {
        // Ordered by row id and returned lazily, so the caller must close the list.
        return contactInfoDao
                .queryBuilder()
                .orderAsc(ContactInfoDao.Properties.Id)
                .build()
                .listLazy();
    }
    
    public void deleteContactInfo() {
        // Empties the contact table without detaching cached contact objects.
        contactInfoDao.queryBuilder()
        .buildDelete()
        .executeDeleteWithoutDetachingEntities();
    }
    
    
    /************--CONTACT_INFO_USERINFO_RES--******************************************************************************************/
    public void insertOrReplace(ContactInfoUserInfoRes contactInfoUserInfoRes){
        contactInfoUserInfoResDao.insertOrReplace(contactInfoUserInfoRes);
    }
    
    public void batchInsertOrUpdateContactUserRes(final List<ContactInfoUserInfoRes> contactInfoUserInfoRes){
        Logger.d("greendao", "batchInsertOrUpdateContactUserRes" + contactInfoUserInfoRes.size());
        if (contactInfoUserInfoRes.size() >= 0) {
            contactInfoUserInfoResDao.insertOrReplaceInTx(contactInfoUserInfoRes);
        }
    }

    /**
     * 根据联系人或组Id查询联系人或群所有成员信息
     */
    public List<ContactInfoUserInfoRes> queryContactInfoUserInfoRes(String contactId) {
        // ContactId holds either a contact id or a group id, so this returns every membership row
        // stored under that id.
        return contactInfoUserInfoResDao
                .queryBuilder()
                .where(ContactInfoUserInfoResDao.Properties.ContactId.eq(contactId))
                .build()
                .list();
    }
    
    public void deleteContactInfoUserInfoRes(){
        contactInfoUserInfoResDao.queryBuilder()
        .buildDelete().executeDeleteWithoutDetachingEntities();
    }
    
    /**
     * 删除组成员
     * @param gid
     * @param userId
     */
    public void deleteContactInfoUserInfo(String gid,long userId){
        // Both conditions must match, so only that one user's row under that id is removed.
        contactInfoUserInfoResDao.queryBuilder()
            .where(ContactInfoUserInfoResDao.Properties.UserId.eq(userId),ContactInfoUserInfoResDao.Properties.ContactId.eq(gid))
            .buildDelete()
            .executeDeleteWithoutDetachingEntities();
    }
    
    
    /************--GROUP_INFO_USER_INFO_RES--***************************************************************************************/
    public void insertOrReplace(GroupInfoUserInfoRes groupInfoUserInfoRes){
        groupInfoUserInfoResDao.insertOrReplace(groupInfoUserInfoRes);
    }
    
    public List<GroupInfoUserInfoRes> queryGroupInfoUserInfoRes() {
        // Returns every group membership row with no filter or ordering.
        return groupInfoUserInfoResDao
                .queryBuilder()
                .build()
                .list();
    }
    public void deleteGroupInfoUserInfoRes(){
        // Empties the group membership table; loaded objects stay in the session cache.
        groupInfoUserInfoResDao.queryBuilder().buildDelete()
            .executeDeleteWithoutDetachingEntities();
    }

    /*****--END--**********************************************************************************************/


	public void deleteAllUserInfo() {
		// Clears the user, group and message tables, and deleteAll also clears their cached
		// entities; the contact and membership tables are left untouched.
		userInfoDao.deleteAll();
		groupInfoDao.deleteAll();
		messageInfoDao.deleteAll();
	}
}
