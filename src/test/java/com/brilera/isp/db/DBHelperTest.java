/*
 * Writes through DBHelper the messages, users, groups, contacts and contact-user links the app
 * stores, then reads them back through a separate DaoSession or DBHelper's queries. For messages
 * it checks column values, unread counts, the important-unread lookup, paging backwards from a row
 * id, marking a session read and deleting a session. For the other entities it checks updates,
 * explicit keys, insertion order and selective link deletes. tearDown calls logout on the helper
 * after each test.
 */
package com.brilera.isp.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brilera.isp.RRTApplication;
import com.brilera.isp.db.entity.ContactInfo;
import com.brilera.isp.db.entity.ContactInfoUserInfoRes;
import com.brilera.isp.db.entity.DBHelper;
import com.brilera.isp.db.entity.DaoSession;
import com.brilera.isp.db.entity.GroupInfo;
import com.brilera.isp.db.entity.MessageInfo;
import com.brilera.isp.db.entity.UserInfo;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The greenDAO tables on Robolectric's SQLite, written and read through DBHelper as the app does.
 * Rows are read back through a fresh DaoSession so the values come from the columns, not from
 * the session's identity scope.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RRTApplication.class)
public class DBHelperTest {

    private DBHelper db() {
        return DBHelper.getInstance(RRTApplication.getInstance());
    }

    private DaoSession freshSession() {
        return RRTApplication.getInstance().getDaoSession(RRTApplication.getInstance());
    }

    @After
    public void tearDown() {
        db().logout();
    }

    /**
     * Builds a message with only its id, session, read flag, type and local time set; every other
     * field is left unset.
     */
    private static MessageInfo msg(String msgId, String session, int isRead, int type, long time) {
        MessageInfo m = new MessageInfo();
        m.setMsgId(msgId);
        m.setMsgSessionID(session);
        m.setIsRead(isRead);
        m.setMessageType(type);
        m.setMsgLacalTime(time);
        return m;
    }

    @Test
    public void messagesRoundTripPageAndCountUnread() {
        // The all-arguments constructor fills every column; only the values asserted below are
        // checked against their getters.
        MessageInfo full = new MessageInfo(null, "m1", "g1@conf", "Class 1", 1000L, 1001L, 1, 0, 2, 1,
                "u2@host", "Bob", "head.png", "s1", 10, 44, "text", "pic.jpg", "/sd/pic.jpg",
                "title", "http://news", "sender", "sendee", "2016-01-01", "imp1", 1);
        db().insertOrReplace(full);
        db().batchInsertOrUpdateMessage(Arrays.asList(
                msg("m2", "s1", 0, 6, 1002L), msg("m3", "s1", 1, 3, 1003L),
                msg("m4", "s1", 0, 3, 1004L), msg("m5", "s2", 0, 2, 1005L)));

        MessageInfo back = freshSession().getMessageInfoDao().load(full.getId());
        assertEquals("g1@conf", back.getMGroupId());
        assertEquals(Long.valueOf(1000L), back.getMsgSeverTime());
        assertEquals("u2@host", back.getRelationId());
        assertEquals(Integer.valueOf(44), back.getMessageCode());
        assertEquals("imp1", back.getImportantMsgId());
        assertEquals(Integer.valueOf(1), back.getMessageFlag());

        // In s1, m3 is read and m2 and m4 are unread, so m1 must also be unread to reach 3. m5 in
        // s2 brings the total to 4.
        assertEquals(3, db().getUnreadMsgCount("s1"));
        assertEquals(4, db().getTotalUnreadMsgCount());
        // the earliest unread message of type 10 or 6
        assertEquals("m1", db().queryImportantUnreadMsg("s1").getMsgId());

        // m4's row id is the exclusive upper bound. The 2 messages before it come newest first:
        // m3, then m2.
        long lastId = db().getMessageInfoByMsgId("m4").getId();
        List<MessageInfo> page = db().loadMsgFromDb(lastId, "s1", 2);
        assertEquals(Arrays.asList("m3", "m2"), Arrays.asList(page.get(0).getMsgId(), page.get(1).getMsgId()));
        // Without a bound the limit of 10 returns all 4 messages of s1.
        assertEquals(4, db().loadMsgFromDb("s1", 10).size());

        db().updateReadStatus("s1");
        assertEquals(0, db().getUnreadMsgCount("s1"));
        // With nothing unread, the important-unread lookup finds nothing.
        assertNull(db().queryImportantUnreadMsg("s1"));

        // Only m5, in session s2, remains.
        db().deleteMessageInfoByMsgSessionID("s1");
        assertEquals(1, db().getMessageInfoList().size());
    }

    @Test
    public void usersGroupsAndContactsAreStoredAndLinked() {
        UserInfo user = new UserInfo();
        user.setUserId(42L);
        user.setNickName("Ann");
        user.setRoleCode(1);
        user.setShouldUpdate(0);
        db().batchInsertOrUpdateUser(Arrays.asList(user));
        // The user was stored with shouldUpdate 0 and reads back 1 after this call.
        db().updateShouldUpdate();
        // getUserInfoById matches userId 42, and its row id is then loaded through the other
        // session.
        UserInfo back = freshSession().getUserInfoDao().load(db().getUserInfoById(42L).getId());
        assertEquals("Ann", back.getNickName());
        assertEquals(Integer.valueOf(1), back.getRoleCode());
        assertEquals(Integer.valueOf(1), back.getShouldUpdate());

        GroupInfo group = new GroupInfo();
        // The group's key is set explicitly to 7 and loaded back by that key.
        group.setId(7L);
        group.setGroupJid("g7@conf");
        group.setGroupName("Class 7");
        group.setAdminId(42L);
        db().insertOrReplace(group);
        GroupInfo groupBack = freshSession().getGroupInfoDao().load(7L);
        assertEquals("Class 7", groupBack.getGroupName());
        assertEquals(Long.valueOf(42L), groupBack.getAdminId());

        ContactInfo a = new ContactInfo();
        a.setContactId("g7@conf");
        a.setContactName("Class 7");
        ContactInfo b = new ContactInfo();
        b.setContactId("g8@conf");
        db().batchInsertOrReplaceContact(Arrays.asList(a, b));
        List<ContactInfo> contacts = db().getContactInfoList();
        // Contacts come back in insertion order, including b, which has no name.
        assertEquals("g7@conf", contacts.get(0).getContactId());
        assertEquals("g8@conf", contacts.get(1).getContactId());

        ContactInfoUserInfoRes r1 = new ContactInfoUserInfoRes();
        r1.setContactId("g7@conf");
        r1.setUserId(42L);
        ContactInfoUserInfoRes r2 = new ContactInfoUserInfoRes();
        r2.setContactId("g7@conf");
        r2.setUserId(43L);
        db().batchInsertOrUpdateContactUserRes(Arrays.asList(r1, r2));
        // Deletes only the link for contact g7 and user 43, so user 42's link remains.
        db().deleteContactInfoUserInfo("g7@conf", 43L);
        List<ContactInfoUserInfoRes> links = db().queryContactInfoUserInfoRes("g7@conf");
        assertEquals(1, links.size());
        assertEquals(42L, links.get(0).getUserId());

        // Deletes every contact, as the empty list shows.
        db().deleteContactInfo();
        assertEquals(0, db().getContactInfoList().size());
    }
}
