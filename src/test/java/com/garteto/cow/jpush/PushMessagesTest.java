/*
 * Tests pushed messages end to end. setUp restarts TestBackend, logs a user in and opens
 * CowActivity. PushServer.push then delivers messages whose count must show on the badge. Helpers
 * open screens and wait out their pool work, open the message list from its row, fetch list rows,
 * and pass a closed list's result back to CowActivity, because activities built one by one here do
 * not deliver results to each other. The tests cover counting, reading with its colour change,
 * deleting, opening from the notification and filtering by user.
 */
package com.garteto.cow.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dream.lib.factory.ThreadPoolProxyFactory;
import com.garteto.cow.R;
import com.garteto.cow.TestBackend;
import com.garteto.cow.jpush.dao.MessageDao;
import com.garteto.cow.jpush.db.DatabaseHelper;
import com.garteto.cow.ui.activity.CowActivity;
import com.garteto.cow.ui.activity.MessageDetailActivity;
import com.garteto.cow.ui.activity.MessageListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;

import push.PushServer;

/** Pushed messages through the push stand-in: badge, list, reading, deleting, notification. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {
    /**
     * Replaced whenever a test reopens the main screen, so badge() always reads the newest
     * instance.
     */
    private CowActivity cow;

    @Before
    public void setUp() throws Exception {
        TestBackend.restart();
        // Closing before login as well as after each test keeps a helper left from an earlier test
        // from serving this test's database.
        closeDatabase();
        TestBackend.login("zhangsan", "123456");
        cow = open(CowActivity.class, null);
    }

    /** The helper is one per process: a test's helper would keep its database for the next test. */
    @After
    public void closeDatabase() {
        DatabaseHelper.getHelper(RuntimeEnvironment.getApplication()).close();
    }

    /** Opens a screen and lets the tasks it gave the common pool finish. */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
        T a = Robolectric.buildActivity(screen, intent).setup().get();
        // Four parties, three pool tasks and this thread: the barrier trips only when three pool
        // threads run these tasks at once, so earlier tasks must have freed them; await throws
        // after ten seconds.
        CyclicBarrier all = new CyclicBarrier(4);
        for (int i = 0; i < 3; i++)
            ThreadPoolProxyFactory.createCommonThreadPoolProxy().executor(() -> {
                try { all.await(); } catch (Exception e) { throw new RuntimeException(e); }
            });
        all.await(10, TimeUnit.SECONDS);
        // Then the main looper runs whatever those tasks posted back.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private TextView badge() {
        return cow.findViewById(R.id.tv_message);
    }

    private void push(String... titles) {
        // push returns whether the message was delivered; anotherUsersMessageIsNotListed expects
        // false for a user who is not logged in.
        for (String t : titles) assertTrue(PushServer.push("u1", t, "content " + t));
        // Waits until the badge shows the number of titles pushed, "2" after two pushes, which
        // assumes it started at nothing.
        TestBackend.idleUntil(() -> badge().getText().toString().equals("" + titles.length));
    }

    private MessageListActivity list() throws Exception {
        cow.findViewById(R.id.rl_message).performClick();
        // The list is started for a result; its intent is passed to open so the real screen is
        // built with it.
        Intent i = shadowOf(cow).getNextStartedActivityForResult().intent;
        assertEquals(MessageListActivity.class.getName(), i.getComponent().getClassName());
        return open(MessageListActivity.class, i);
    }

    private static View row(Activity list, int position) {
        return ((RecyclerView) list.findViewById(R.id.pull_rcv)).findViewHolderForAdapterPosition(position).itemView;
    }

    private void back(Activity list) {
        list.onBackPressed();
        // The code and intent the list set when backing out are handed to CowActivity, whose
        // handling refreshes the badge.
        shadowOf(cow).receiveResult(new Intent(cow, MessageListActivity.class), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    @Test
    public void twoPushesRaiseTheBadgeToTwoAndANewStartCountsThem() throws Exception {
        push("a", "b");
        assertEquals(View.VISIBLE, badge().getVisibility());
        cow = open(CowActivity.class, null);
        assertEquals("2", badge().getText().toString());
    }

    @Test
    public void readingOneLowersTheBadgeToOne() throws Exception {
        push("a", "b");
        MessageListActivity list = list();
        TextView title = row(list, 0).findViewById(R.id.item_msg_title);
        // Row 0 holds the newest message: after pushing a and then b, it shows b, in the unread
        // colour 0xFF111111.
        assertEquals("b", title.getText().toString());
        assertEquals(0xFF111111, title.getCurrentTextColor());
        row(list, 0).performClick();
        Intent i = shadowOf(list).getNextStartedActivityForResult().intent;
        MessageDetailActivity detail = open(MessageDetailActivity.class, i);
        assertEquals("b", ((TextView) detail.findViewById(R.id.tv_title_des)).getText().toString());
        assertEquals("content b", ((TextView) detail.findViewById(R.id.message_content_tv)).getText().toString());
        detail.onBackPressed();
        // The detail's result goes to the list first and then the list's to CowActivity, following
        // the two screens started for a result.
        shadowOf(list).receiveResult(i, shadowOf(detail).getResultCode(), null);
        back(list);
        assertEquals("1", badge().getText().toString());
        title = row(list(), 0).findViewById(R.id.item_msg_title);
        // After reading, row 0 shows the read colour 0xFFAAAAAA.
        assertEquals(0xFFAAAAAA, title.getCurrentTextColor());

        // Tapping the notification shows the message while the app is alive.
        PushServer.open();
        // The started intent must open MessageDetailActivity with b's content.
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("content b", opened.getStringExtra("content"));
    }

    @Test
    public void deletingRemovesTheRow() throws Exception {
        push("a");
        MessageListActivity list = list();
        row(list, 0).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A long press must ask for confirmation; the positive button must empty both the adapter
        // and the stored messages for u1.
        assertEquals("是否删除？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.pull_rcv)).getAdapter().getItemCount());
        assertTrue(new MessageDao(list).queryAllMessageForUserId("u1").isEmpty());
        back(list);
        // With no messages left the badge is hidden instead of showing 0.
        assertEquals(View.GONE, badge().getVisibility());
    }

    @Test
    public void anotherUsersMessageIsNotListed() throws Exception {
        push("a");
        // After the second sample user logs in and the main screen reopens, pushes to u1 are
        // refused and u1's earlier message must not be listed.
        TestBackend.login("lisi", "654321");
        cow = open(CowActivity.class, null);
        assertFalse(PushServer.push("u1", "b", "c"));
        assertEquals(View.GONE, badge().getVisibility());
        assertEquals(0, ((RecyclerView) list().findViewById(R.id.pull_rcv)).getAdapter().getItemCount());
    }
}
