/*
 * Checks the message store on the Robolectric application context: messages added for two users
 * are listed per user with the newest first, a changed read flag is stored by update, and a delete
 * by id removes one row and leaves the other user's messages.
 */
package com.garteto.cow.jpush.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garteto.cow.jpush.bean.MessageBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageDaoTest {

    /**
     * Builds an unread message for a user with no id set; the test takes ids only from the rows it
     * reads back.
     */
    private static MessageBean message(String user, String title) {
        MessageBean m = new MessageBean();
        m.setUserId(user);
        m.setMsgTitle(title);
        m.setRead(false);
        return m;
    }

    @Test
    public void storesListsByUserNewestFirstMarksReadAndDeletes() {
        MessageDao dao = new MessageDao(RuntimeEnvironment.getApplication());
        dao.add(message("u1", "a"));
        dao.add(message("u2", "b"));
        dao.add(message("u1", "c"));

        List<MessageBean> mine = dao.queryAllMessageForUserId("u1");
        assertEquals(2, mine.size());
        // c was added after a, so with the newest first it is at index 0 and a is at index 1.
        assertEquals("c", mine.get(0).getMsgTitle());
        assertEquals("a", mine.get(1).getMsgTitle());

        MessageBean first = mine.get(1);
        first.setRead(true);
        dao.update(first);
        assertTrue(dao.get(first.getId()).isRead());

        assertEquals(1, dao.del(first.getId()));
        mine = dao.queryAllMessageForUserId("u1");
        assertEquals(1, mine.size());
        assertEquals("c", mine.get(0).getMsgTitle());
        assertEquals(1, dao.queryAllMessageForUserId("u2").size());
    }
}
