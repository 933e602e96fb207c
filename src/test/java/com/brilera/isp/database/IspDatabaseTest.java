/*
 * Exercises the contact, member, group and message content providers through a ContentResolver,
 * and the threads and messages tables directly through the application's SQLiteDatabase. The
 * assertions pin down how these stores merge repeated inserts, scope updates to one row, and
 * cascade deletes. They also fix how thread columns such as snippet, message_count and read track
 * the messages beneath them. setUp binds the providers before each test and tearDown closes the
 * database after it. Nothing in the tests writes those thread columns, so their expected values
 * must come from the providers or the schema.
 */
package com.brilera.isp.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.brilera.isp.ISPApplication;
import com.brilera.isp.database.IspDatabaseProvider.Friends;
import com.brilera.isp.database.IspDatabaseProvider.Groups;
import com.brilera.isp.database.IspDatabaseProvider.Members;
import com.brilera.isp.database.IspDatabaseProvider.Messages;
import com.brilera.isp.database.IspDatabaseProvider.Threads;
import com.brilera.isp.database.IspDatabaseProvider.UserInfos;
import com.brilera.isp.util.ISPDbUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The ISP schema (IspHelper) under the first commit's providers, written and read through the
 * ContentResolver as ReloginController, ISPDbUtils and ContactInfoFragment do; and the message
 * threads the history list reads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ISPApplication.class)
public class IspDatabaseTest {
    /**
     * Taken from the application in setUp, after the providers are bound, and used by every
     * provider-side test.
     */
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Binds each provider class to its authority, so that resolver calls on the Friends,
        // Members, Groups and Messages URIs reach an instance created for this test.
        Robolectric.setupContentProvider(IspContactProvider.class, Friends.AUTHORITY);
        Robolectric.setupContentProvider(IspMemberProvider.class, Members.AUTHORITY);
        Robolectric.setupContentProvider(IspGroupProvider.class, Groups.AUTHORITY);
        Robolectric.setupContentProvider(IspMessageProvider.class, Messages.AUTHORITY);
        resolver = ISPApplication.getInstance().getContentResolver();
    }

    @After
    public void tearDown() {
        // Closes the application's current database after each test; the next test reaches it
        // again through getInstance and getCurrentDatabase.
        ISPApplication.getInstance().closeDatabase();
    }

    /**
     * Pairs alternating arguments as key then value, so values("a", "1", "b", "2") gives {a=1,
     * b=2}; an odd count throws when reading kv[i + 1]. Every value is put as text, and numeric
     * columns such as uversion or version are read back with getInt or as strings.
     */
    private static ContentValues values(String... kv) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < kv.length; i += 2) {
            v.put(kv[i], kv[i + 1]);
        }
        return v;
    }

    /**
     * With no selection arguments the varargs array is empty, not null. The caller owns the
     * returned cursor and must close it.
     */
    private Cursor query(Uri uri, String[] projection, String selection, String... args) {
        Cursor c = resolver.query(uri, projection, selection, args, null);
        assertNotNull(c);
        return c;
    }

    /**
     * Closes the cursor after reading its size, so it suits only cursors that are not read
     * further.
     */
    private static int count(Cursor c) {
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void friendsAndUserInfosAreKeptOnePerIspid() {
        // ReloginController.insertUsers: a department user, then the same user in a second department
        Uri first = resolver.insert(Friends.CONTENT_URI,
                values("ispid", "u1", "bindmobile", "13800000001", "nickname", "Li", "group_id", "[12]", "sex", "1"));
        // The same ispid yields the same URI, so the provider updates u1's row instead of adding
        // one. Columns this insert leaves out, such as bindmobile and sex, keep their first
        // values, as the later assertions show.
        Uri again = resolver.insert(Friends.CONTENT_URI, values("ispid", "u1", "nickname", "Li Lei", "group_id", "[12][30]"));
        resolver.insert(Friends.CONTENT_URI, values("ispid", "u2", "nickname", "Han", "group_id", "[30]"));
        assertEquals(first, again);

        // group_id holds bracketed ids run together, so "%[30]%" matches both u1's "[12][30]" and
        // u2's "[30]". No sort order is passed, and the test expects u1, the first inserted, to
        // come first.
        Cursor c = query(Friends.CONTENT_URI, new String[] { "ispid", "nickname", "group_id", "bindmobile", "online" }, "group_id LIKE ?", "%[30]%");
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("u1", c.getString(0));
        assertEquals("Li Lei", c.getString(1));
        assertEquals("[12][30]", c.getString(2));
        assertEquals("13800000001", c.getString(3));
        // online is never written, so this checks the column's default.
        assertEquals(Friends.ONLINE_OFF, c.getInt(4));
        c.close();

        // A delete on the id URI removes exactly u1, leaving u2 as the one remaining friend.
        assertEquals(1, resolver.delete(ContentUris.withAppendedId(Friends.CONTENT_URI, ContentUris.parseId(first)), null, null));
        assertEquals(1, count(query(Friends.CONTENT_URI, null, null)));

        // ContactInfoFragment.insertOrupdateInfo, then its cached read by ispid
        resolver.insert(UserInfos.CONTENT_URI, values("ispid", "u2", "nickname", "Han", "uversion", "-1", "linkmobile", "010-1"));
        // UserInfos also merges by ispid: nickname and uversion change from -1 to 3, studentno is
        // added, and linkmobile from the first insert survives.
        resolver.insert(UserInfos.CONTENT_URI, values("ispid", "u2", "nickname", "Han Mei", "uversion", "3", "studentno", "s7"));
        c = query(UserInfos.CONTENT_URI, new String[] { "nickname", "uversion", "linkmobile", "studentno" }, "ispid=?", "u2");
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Han Mei", c.getString(0));
        assertEquals(3, c.getInt(1));
        assertEquals("010-1", c.getString(2));
        assertEquals("s7", c.getString(3));
        c.close();
    }

    @Test
    public void membersAreKeptPerGroup() {
        // ISPDbUtils.insertGroupMember for the same member in two groups, then an update in one
        resolver.insert(Members.CONTENT_URI, values("memid", "m1", "group_id", "5", "nickname", "Wang", "role", "owner", "version", "1"));
        // The same memid in another group is a separate row, so members are keyed by memid
        // together with group_id.
        resolver.insert(Members.CONTENT_URI, values("memid", "m1", "group_id", "6", "nickname", "Wang", "role", "member"));
        // This matches the group 5 row, which becomes nickname "Wang Wu" and version 2 while
        // keeping role owner, so the member still has two rows.
        resolver.insert(Members.CONTENT_URI, values("memid", "m1", "group_id", "5", "nickname", "Wang Wu", "version", "2"));

        Cursor c = query(Members.CONTENT_URI, new String[] { "group_id", "nickname", "role", "version" }, "memid=?", "m1");
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("5", c.getString(0));
        assertEquals("Wang Wu", c.getString(1));
        assertEquals(Members.ROLE_OWNER, c.getString(2));
        assertEquals("2", c.getString(3));
        c.close();

        // Only the group 6 row matches, so the group 5 row stays.
        assertEquals(1, resolver.delete(Members.CONTENT_URI, "memid=? AND group_id=?", new String[] { "m1", "6" }));
        assertEquals(1, count(query(Members.CONTENT_URI, null, "memid=?", "m1")));
    }

    @Test
    public void updateOnOneMemberUriKeepsTheCallersWhere() {
        Uri member = resolver.insert(Members.CONTENT_URI, values("memid", "m1", "group_id", "5", "nickname", "Wang"));
        // An update on an id URI keeps the caller's selection: group_id=6 does not match member
        // m1's row, so nothing changes; group_id=5 does, so one row changes.
        assertEquals(0, resolver.update(member, values("nickname", "Li"), "group_id=?", new String[] { "6" }));
        assertEquals(1, resolver.update(member, values("nickname", "Li"), "group_id=?", new String[] { "5" }));
        assertEquals(1, count(query(Members.CONTENT_URI, null, "nickname=?", "Li")));
    }

    @Test
    public void threadsFollowTheirMessages() {
        // HistoryFragment lists threads with display=1 AND message_count>0, unread first; the
        // messages are written as ISPMessageManager and ConversationFragment write them.
        SQLiteDatabase db = ISPApplication.getInstance().getCurrentDatabase();
        ContentValues thread = new ContentValues();
        thread.put("t_id", 7);
        thread.put("type", IspDatabaseProvider.Threads.TYPE_NORMAL);
        thread.put("lastdate", 1000L);
        // Both threads get identical values. The second, other, never gets messages and must stay
        // out of the history query and survive the later delete.
        long threadId = db.insert("threads", null, thread);
        long other = db.insert("threads", null, thread);
        for (String body : new String[] { "hello", "how are you" }) {
            // message_id is set to the body so a single message can be deleted by it later.
            ContentValues m = values("address", "u1", "body", body, "message_id", body);
            m.put("thread_id", threadId);
            m.put("datetime", 2000L);
            m.put("type", IspDatabaseProvider.Messages.TYPE_INCOMING);
            m.put("read", 0);
            // Inserts go straight to SQLite, bypassing any provider, so the thread changes
            // asserted next must come from the database schema itself.
            db.insert("messages", null, m);
        }
        String[] history = { "_id", "snippet", "message_count", "read" };
        // The test writes neither display nor message_count, so for exactly one thread to match,
        // display must be 1 and message_count above 0 only on the thread that has messages.
        Cursor c = db.query("threads", history, "display=1 AND message_count>0", null, null, null, "type ASC,read ASC,lastdate DESC");
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(threadId, c.getLong(0));
        // Both messages share datetime 2000, and the snippet is the body of the one inserted last.
        assertEquals("how are you", c.getString(1));
        assertEquals(2, c.getInt(2));
        // The thread's read stays 0 while any of its messages are unread.
        assertEquals(0, c.getInt(3));
        c.close();

        // ConversationFragment marks the thread's messages read
        ContentValues read = new ContentValues();
        read.put("read", 1);
        // After every message in the thread is marked read, the thread's read flag becomes 1.
        db.update("messages", read, "read=? AND thread_id=?", new String[] { "0", String.valueOf(threadId) });
        c = db.query("threads", history, "_id=?", new String[] { String.valueOf(threadId) }, null, null, null);
        c.moveToFirst();
        assertEquals(1, c.getInt(3));
        c.close();

        // deleting the newest message moves the snippet back; deleting the thread drops its messages
        db.delete("messages", "message_id=?", new String[] { "how are you" });
        c = db.query("threads", history, "_id=?", new String[] { String.valueOf(threadId) }, null, null, null);
        c.moveToFirst();
        assertEquals("hello", c.getString(1));
        assertEquals(1, c.getInt(2));
        c.close();
        // Deleting the thread removes its messages as well, while other is left in place.
        db.delete("threads", "_id=?", new String[] { String.valueOf(threadId) });
        assertEquals(0, count(db.query("messages", null, null, null, null, null, null)));
        assertEquals(1, count(db.query("threads", null, "_id=?", new String[] { String.valueOf(other) }, null, null, null)));
    }

    @Test
    public void groupThreadsAndMessagesGoThroughTheirProviders() {
        // ISPMessageManager on a group message: the group, its thread (t_id = group _id, type 100), the message
        Uri group = resolver.insert(Groups.CONTENT_URI, values("grid", "g1@conference", "grname", "Class 1"));
        ContentValues thread = new ContentValues();
        // The second path segment of the returned URI is the new group's row id, which becomes the
        // thread's t_id.
        thread.put("t_id", Integer.parseInt(group.getPathSegments().get(1)));
        thread.put("type", Threads.TYPE_GROUP);
        thread.put("lastdate", 1000L);
        Uri threadUri = resolver.insert(Threads.CONTENT_URI, thread);
        String threadId = threadUri.getPathSegments().get(1);
        for (String body : new String[] { "hi all", "homework is out" }) {
            // thread_id goes in as text here, taken from the thread URI's path.
            ContentValues m = values("address", "u1", "body", body, "message_id", body, "thread_id", threadId);
            m.put("type", Messages.TYPE_INCOMING);
            resolver.insert(Messages.CONTENT_URI, m);
        }

        Cursor c = query(Groups.CONTENT_URI, new String[] { "_id", "grname" }, "grid=?", "g1@conference");
        c.moveToFirst();
        assertEquals(ContentUris.parseId(group), c.getLong(0));
        assertEquals("Class 1", c.getString(1));
        c.close();
        // ISPDbUtils reads a thread by its id; HistoryFragment lists it with its snippet
        c = query(Uri.withAppendedPath(Threads.CONTENT_URI, threadId), new String[] { "t_id", "snippet", "message_count", "read" }, null);
        c.moveToFirst();
        assertEquals(ContentUris.parseId(group), c.getLong(0));
        assertEquals("homework is out", c.getString(1));
        assertEquals(2, c.getInt(2));
        assertEquals(0, c.getInt(3));
        c.close();
        ContentValues read = new ContentValues();
        read.put("read", 1);
        // Both unread messages of the thread match, so the provider reports two rows changed.
        assertEquals(2, resolver.update(Messages.CONTENT_URI, read, "read=? AND thread_id=?", new String[] { "0", threadId }));
        c = query(Messages.CONTENT_URI, new String[] { "body" }, "thread_id=? AND read=1", threadId);
        assertEquals(2, c.getCount());
        c.close();

        // ReloginController drops a group the server no longer lists: its thread and messages go with it
        assertEquals(1, resolver.delete(Groups.CONTENT_URI, "grid=?", new String[] { "g1@conference" }));
        assertEquals(0, count(query(Threads.CONTENT_URI, null, null)));
        assertEquals(0, count(query(Messages.CONTENT_URI, null, null)));
    }

    @Test
    public void updateOnOneMessageUriChangesOnlyThatMessage() {
        ContentValues thread = new ContentValues();
        thread.put("t_id", 7);
        thread.put("type", Threads.TYPE_NORMAL);
        thread.put("lastdate", 1000L);
        String threadId = resolver.insert(Threads.CONTENT_URI, thread).getPathSegments().get(1);
        Uri first = null;
        for (String body : new String[] { "hello", "bye" }) {
            ContentValues m = values("address", "u1", "body", body, "message_id", body, "thread_id", threadId);
            m.put("type", Messages.TYPE_INCOMING);
            m.put("read", 0);
            Uri inserted = resolver.insert(Messages.CONTENT_URI, m);
            if (first == null) {
                first = inserted;
            }
        }
        ContentValues read = new ContentValues();
        read.put("read", 1);
        // The selection matches both messages, but only one changes. The message id from the URI
        // therefore restricts the whole caller selection, including its OR, instead of being
        // widened by it.
        assertEquals(1, resolver.update(first, read, "body=? OR body=?", new String[] { "hello", "bye" }));
        assertEquals(1, count(query(Messages.CONTENT_URI, null, "read=0 AND body=?", "bye")));
    }

    @Test
    public void chatWithARemovedFriendHasNoAddressee() {
        // ConversationFragment looks up the addressee of a friend's thread (type 102) by thread id
        Uri kept = resolver.insert(Friends.CONTENT_URI, values("ispid", "u8", "nickname", "Zhao"));
        Uri gone = resolver.insert(Friends.CONTENT_URI, values("ispid", "u9", "nickname", "Qian"));
        // The thread for the deleted friend still carries that friend's former row id as t_id.
        assertEquals(1, resolver.delete(gone, null, null));
        String[] threads = new String[2];
        Uri[] friends = { kept, gone };
        for (int i = 0; i < 2; i++) {
            ContentValues thread = new ContentValues();
            thread.put("t_id", ContentUris.parseId(friends[i]));
            thread.put("type", Threads.TYPE_NORMAL);
            thread.put("lastdate", 1000L);
            threads[i] = resolver.insert(Threads.CONTENT_URI, thread).getPathSegments().get(1);
        }
        ISPApplication app = ISPApplication.getInstance();
        // The lookup joins the thread's t_id to a friend row and appends "@" and the IM domain to
        // the ispid. With the friend row gone it returns null instead.
        assertEquals("u8@" + app.getImdomain(), ISPDbUtils.getIspidByThreadId(app, Integer.parseInt(threads[0])));
        assertNull(ISPDbUtils.getIspidByThreadId(app, Integer.parseInt(threads[1])));
    }
}
