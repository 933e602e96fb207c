/*
 * Drives ChatManager's conversations against DBHelper's store in RRTApplication. It covers
 * receiving and sending messages, unread counts, holding offline messages until saveOfflineMsg,
 * reloading every conversation asynchronously, and paging older messages in from the database.
 * ChatManager and DBHelper are both singletons shared across tests. tearDown logs both out and
 * clears ChatManager's static instance through reflection, so the next test's getInstance builds
 * one with that test's application.
 */
package com.brilera.isp.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.brilera.isp.RRTApplication;
import com.brilera.isp.db.entity.DBHelper;
import com.brilera.isp.db.entity.MessageInfo;
import com.brilera.isp.manager.chat.ChatManager;
import com.brilera.isp.manager.chat.Conversation;
import com.brilera.isp.manager.chat.Message;
import com.brilera.isp.manager.data.EMCallback;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/**
 * The local conversation store: messages received and sent through ChatManager's conversations,
 * their order, unread counts, and reloading from the database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RRTApplication.class)
public class ConversationStoreTest {

    private ChatManager chat() {
        return ChatManager.getInstance(RRTApplication.getInstance());
    }

    private DBHelper db() {
        return DBHelper.getInstance(RRTApplication.getInstance());
    }

    @After
    public void tearDown() throws Exception {
        // Logs the chat manager out before the database helper.
        chat().logout();
        db().logout();
        // the singleton keeps the first test's application context
        Field instance = ChatManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Server and local time are both set to time. The online flag decides storage: online messages
     * reach the database at once, while offline ones wait for saveOfflineMsg.
     */
    private static MessageInfo received(String msgId, String session, long time, boolean online) {
        MessageInfo m = Message.createReceiveMessage(2);
        m.setMsgId(msgId);
        m.setMsgSessionID(session);
        m.setMsgLacalTime(time);
        m.setMsgSeverTime(time);
        m.setMessageCode(40);
        m.setIsOnline(online);
        return m;
    }

    @Test
    public void receivedMessagesCountUnreadExceptInTheOpenSession() {
        chat().getConversation("Bob", "me@hostbob@host", false).receiveMessage(received("a1", "me@hostbob@host", 100, true));
        chat().getConversation("Bob", "me@hostbob@host", false).receiveMessage(received("a2", "me@hostbob@host", 200, true));
        // Ann's session is set as current before her message arrives, so that message is not
        // counted unread.
        chat().setCurrentSessionId("me@hostann@host");
        chat().getConversation("Ann", "me@hostann@host", false).receiveMessage(received("b1", "me@hostann@host", 300, true));

        assertEquals(2, chat().getConversation("me@hostbob@host").getUnreadMsgCount());
        assertEquals(0, chat().getConversation("me@hostann@host").getUnreadMsgCount());
        // The total of 2 is Bob's two messages; Ann's message in the open session adds nothing.
        assertEquals(2, db().getTotalUnreadMsgCount());
        assertEquals("a2", chat().getConversation("me@hostbob@host").getLastMessage().getMsgId());

        Conversation bob = chat().getConversation("me@hostbob@host");
        // Marks Bob's messages read both in memory and in the database, as the two assertions
        // check.
        bob.updateReadStatus();
        assertEquals(0, bob.getUnreadMsgCount());
        assertEquals(0, db().getUnreadMsgCount("me@hostbob@host"));

        // a sent message is stored, read, and waits to be sent by the adapter
        MessageInfo sent = Message.createSendMessage(2);
        sent.setMsgSessionID("me@hostbob@host");
        sent.setMsgLacalTime(400L);
        bob.sendMessage(sent);
        // Sets the stored send state to 0, which is then read back from the database.
        bob.updateMessage(sent.getMsgId(), 0);
        assertEquals(Integer.valueOf(0), db().getMessageInfoByMsgId(sent.getMsgId()).getSendState());
        assertEquals(sent, bob.getLastMessage());
        assertEquals(0, db().getUnreadMsgCount("me@hostbob@host"));
    }

    @Test
    public void offlineMessagesAreStoredOnSaveAndConversationsReloadInOrder() throws Exception {
        // 25 offline messages go to s1 with times 1000 to 1024, and one goes to s2. None is in the
        // database until saveOfflineMsg writes all 26.
        for (int i = 0; i < 25; i++) {
            chat().getConversation(null, "s1", false).receiveMessage(received("x" + i, "s1", 1000 + i, false));
        }
        chat().getConversation(null, "s2", false).receiveMessage(received("y0", "s2", 5000, false));
        assertEquals(0, db().getMessageInfoList().size());
        chat().saveOfflineMsg();
        assertEquals(26, db().getMessageInfoList().size());

        // logout empties the in-memory conversations, so the load below must rebuild them from the
        // database.
        chat().logout();
        assertTrue(chat().getAllConversations().isEmpty());
        final boolean[] done = new boolean[1];
        chat().asyncloadAllConversations(new EMCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onError() {
            }
        });
        // An empty task submitted after the load and awaited with get() holds the test on the
        // executor. idle() then runs what the load posted to the main looper, where onSuccess sets
        // done[0].
        RRTApplication.getInstance().getExecutorService().submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done[0]);

        Conversation s1 = chat().getAllConversations().get("s1");
        assertEquals(2, chat().getAllConversations().size());
        // The unread count covers all 25 stored messages even though only one page is loaded.
        assertEquals(25, s1.getUnreadMsgCount());
        // the newest page, oldest first
        assertEquals(Conversation.PAGE_SIZE, s1.getMsgCount());
        // With 25 messages and the newest page ending at x24, x5 being first means a page of 20:
        // 25 - 20 = 5.
        assertEquals("x5", s1.getMessage(0).getMsgId());
        assertEquals("x24", s1.getLastMessage().getMsgId());

        // Passing the row id of the oldest loaded message fetches the 5 older ones and puts them
        // in front, so x0 leads and the count is 25.
        List<MessageInfo> older = s1.loadMoreMsgFromDB(s1.getMessage(0).getId(), "s1");
        assertEquals(5, older.size());
        assertEquals("x0", s1.getMessage(0).getMsgId());
        assertEquals(25, s1.getMsgCount());
        // Trims back to the newest page, so x5 leads again.
        s1.clearOverMsg();
        assertEquals("x5", s1.getMessage(0).getMsgId());

        // Removes the conversation and its stored messages, leaving only s2's y0 in the database.
        chat().removeRecentlyMsgById("s1");
        assertNull(chat().getAllConversations().get("s1"));
        assertEquals(1, db().getMessageInfoList().size());
    }
}
