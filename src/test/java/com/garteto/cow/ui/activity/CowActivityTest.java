/*
 * Tests CowActivity, the work-order home, opened from MainActivity against a BackendServer that is
 * restarted and logged into before each test. The home's three ViewPager tabs are fragments for
 * waiting, handling and finished tasks. The helpers find a tab's view by fragment class, read its
 * RecyclerView row count and the count badge for it, and wait for the counts to match. The tests
 * change the server's sample data directly, then reopen the home, post refresh events or drag a
 * list to see the screens reload. They also cover paging, error views, the update dialog, the
 * drawer rows and logout.
 */
package com.garteto.cow.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dream.lib.http.model.OkHttpModel;
import com.dream.lib.util.SharedPreferencesUtil;
import com.garteto.cow.R;
import com.garteto.cow.TestBackend;
import com.garteto.cow.config.Constant;
import com.garteto.cow.event.RefreshHandingAndFinsihEvent;
import com.garteto.cow.event.RefreshWaitAndHandingEvent;
import com.garteto.cow.event.RefreshWaitHandleEvent;
import com.garteto.cow.ui.fragment.AlreadyFinishTaskFragment;
import com.garteto.cow.ui.fragment.HandingTaskFragment;
import com.garteto.cow.ui.fragment.WaitHandleTaskFragment;
import com.garteto.cow.update.UpdateDialog;
import com.garteto.cow.util.EventBusUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import backend.SampleData;
import cn.jpush.android.api.JPushInterface;
import okhttp3.OkHttpClient;

/** The work-order home: its tabs, lists and counts, drawer, update check and logout. */
@RunWith(RobolectricTestRunner.class)
public class CowActivityTest {
    /**
     * Index i of TABS, COUNTS and the per-tab arrays in the tests refers to the same tab: 0 is
     * waiting, 1 is handling and 2 is finished.
     */
    private static final Class<?>[] TABS = {WaitHandleTaskFragment.class, HandingTaskFragment.class, AlreadyFinishTaskFragment.class};
    private static final int[] COUNTS = {R.id.tv_wait_handle_count, R.id.tv_handing_count, R.id.tv_already_finish_count};
    private BackendServer server;
    private CowActivity cow;
    private MainActivity main;
    /**
     * Kept so that open() can take the previous home through pause, stop and destroy before it
     * builds the next one.
     */
    private org.robolectric.android.controller.ActivityController<CowActivity> home;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.restart();
        TestBackend.login("zhangsan", "123456");
    }

    /** The home as MainActivity's work-order tile opens it. */
    private void open() {
        // Ends the previous home first, so only one home is alive when a test reopens it.
        if (home != null) home.pause().stop().destroy();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clicking the iv_cow tile records the intent that MainActivity starts, and the home is
        // built from that intent so it gets the same extras.
        main.findViewById(R.id.iv_cow).performClick();
        home = Robolectric.buildActivity(CowActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        cow = home.get();
        // Drops whatever the home started during setup, so getNextStartedActivity in the tests
        // returns only what their clicks start.
        shadowOf(cow).clearNextStartedActivities();
    }

    private View tab(int i) {
        // Finds the tab's fragment by class, not by position, and fails the test if that fragment
        // is not attached.
        for (Fragment f : cow.getSupportFragmentManager().getFragments()) if (TABS[i].isInstance(f)) return f.getView();
        throw new AssertionError();
    }

    private RecyclerView list(int i) {
        return tab(i).findViewById(R.id.pull_rcv);
    }

    private int rows(int i) {
        RecyclerView.Adapter<?> a = list(i).getAdapter();
        // A list whose adapter is not set yet counts as zero rows.
        return a == null ? 0 : a.getItemCount();
    }

    private String count(int i) {
        TextView t = cow.findViewById(COUNTS[i]);
        // A hidden badge reads as an empty string, so awaitCounts can wait for a count to
        // disappear, as it does after the waiting list is emptied.
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
    }

    private void awaitCounts(String... want) {
        TestBackend.idleUntil(() -> count(0).equals(want[0]) && count(1).equals(want[1]) && count(2).equals(want[2]));
    }

    /**
     * Adds n copies of the first sample task with the given status. The Gson round trip makes a
     * separate object, so changing its id, status and creation time leaves the original task as it
     * was; the ids are X followed by the status and the index.
     */
    private void addTasks(int n, int status) {
        SampleData d = server.data();
        com.google.gson.Gson gson = new com.google.gson.Gson();
        for (int i = 0; i < n; i++) {
            SampleData.Task t = gson.fromJson(gson.toJson(d.tasks.get(0)), SampleData.Task.class);
            t.id = "X" + status + i;
            t.status = status;
            t.createTime = "2000-01-01 00:00:00";
            d.tasks.add(t);
        }
    }

    /** Lets every HTTP call of the app end and its reply reach the screens. */
    private static void settle() throws Exception {
        // Reads OkHttpModel's static client by reflection to reach its dispatcher. The wait ends
        // when running plus queued calls is zero, and then the main looper is idled so the
        // delivered replies reach the views.
        java.lang.reflect.Field f = OkHttpModel.class.getDeclaredField("client");
        f.setAccessible(true);
        okhttp3.Dispatcher d = ((OkHttpClient) f.get(null)).dispatcher();
        TestBackend.idleUntil(() -> d.runningCallsCount() + d.queuedCallsCount() == 0);
        idle();
    }

    private static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** A drag on a tab's list: down, move by dy, up. */
    private void drag(int i, float dy) {
        View v = tab(i).findViewById(R.id.pull_refresh_layout);
        long t = SystemClock.uptimeMillis();
        // All three events share one timestamp; a negative dy pulls up to load the next page and a
        // positive dy pulls down to refresh.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 300 + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 300 + dy, 0));
    }

    private int background(int id) {
        // Returns the resource id that the header's background drawable was created from, which
        // shows whether the selected or the normal image is set.
        return shadowOf(cow.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void theHomeListsEachStatesTasksWithTheirCountsAndRowsOpenTheirScreens() throws Exception {
        open();
        // The permissions the home requested while it was set up, read before the grant below.
        String[] asked = shadowOf(cow).getLastRequestedPermission().requestedPermissions;
        // 3, 2 and 2 are the logged-in user's waiting, handling and finished tasks in the sample
        // data.
        awaitCounts("3", "2", "2");
        assertEquals("张三", ((TextView) cow.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("13800000001", ((TextView) cow.findViewById(R.id.tv_office)).getText().toString());
        // The home sets the push alias to the user id.
        assertEquals("u1", JPushInterface.getAlias());
        // A first-time grant reads the IMEI at once.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(asked);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        // The shadow grants the permissions and the telephony shadow gets a device id, then the
        // result handler is called directly with request code 1 and both permissions granted.
        cow.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("860000000000001", Constant.PHONE_IMEI);

        Class<?>[] opens = {ReceiverTaskActivity.class, HandleTaskActivity.class, TaskDetailActivity.class};
        String[] first = {"T001", "T004", "T007"};
        int[] heads = {R.id.rl_wait_handle, R.id.rl_handing, R.id.rl_already_finsih};
        int[] looks = {R.mipmap.wait_select, R.mipmap.handing_select, R.mipmap.finish_select};
        for (int i = 0; i < 3; i++) {
            // The waiting tab lists three rows and the other two tabs two rows each.
            assertEquals(i == 0 ? 3 : 2, rows(i));
            // Clicking a header switches the ViewPager to that tab and gives the header its
            // selected image.
            cow.findViewById(heads[i]).performClick();
            assertEquals(i, ((ViewPager) cow.findViewById(R.id.viewpager)).getCurrentItem());
            assertEquals(looks[i], background(heads[i]));
            // Clicking the first row starts that tab's own screen with the task id in the id
            // extra.
            list(i).findViewHolderForAdapterPosition(0).itemView.performClick();
            Intent row = shadowOf(cow).getNextStartedActivity();
            assertEquals(opens[i].getName(), row.getComponent().getClassName());
            assertEquals(first[i], row.getStringExtra("id"));
        }
        ((ViewPager) cow.findViewById(R.id.viewpager)).setCurrentItem(1);
        assertEquals(R.mipmap.handing_select, background(R.id.rl_handing));
        assertEquals(R.mipmap.task_normal, background(R.id.rl_already_finsih));
    }

    @Test
    public void pullingUpLoadsTheNextPageUntilAShortOneAndPullingDownStartsOver() {
        // Ten added waiting tasks make 13 in all, so the first page of 10 is full and the second
        // page holds 3.
        addTasks(10, 0);
        open();
        awaitCounts("13", "2", "2");
        assertEquals(10, rows(0));
        // The list is scrolled to its last row before the upward drag.
        list(0).scrollToPosition(9);
        idle();
        drag(0, -400);
        TestBackend.idleUntil(() -> rows(0) == 13);
        // Advances the main looper clock by two seconds so that pending delayed UI work runs
        // before the next drag.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // The short page turned pulling up off: the footer starts no load.
        drag(0, -400);
        idle();
        TextView footer = tab(0).findViewById(R.id.ptr_load_tv);
        // The footer still shows the pull-up prompt, which means no load started.
        assertEquals(cow.getString(R.string.ptr_pull_up_to_load), footer.getText().toString());
        addTasks(1, 0);
        list(0).scrollToPosition(0);
        idle();
        // Pulling down from the top reloads from page 1: the count becomes 14 and the list again
        // holds the first page of 10.
        drag(0, 400);
        awaitCounts("14", "2", "2");
        assertEquals(10, rows(0));
    }

    @Test
    public void aFailedLoadShowsTheErrorViewWithRetryAndNoConnectionTheNoNetworkView() throws Exception {
        // Saves the real token so it can be restored; the bad token makes the loads fail.
        String token = SharedPreferencesUtil.getString(RuntimeEnvironment.getApplication(), "token");
        SharedPreferencesUtil.putString(RuntimeEnvironment.getApplication(), "token", "x");
        open();
        TestBackend.idleUntil(() -> tab(0).findViewById(R.id.dsv_error_view) != null && tab(0).findViewById(R.id.dsv_error_view).isShown());
        assertEquals("加载失败", ((TextView) tab(0).findViewById(R.id.dsv_error_tv)).getText().toString());
        SharedPreferencesUtil.putString(RuntimeEnvironment.getApplication(), "token", token);
        // Clicking the error view retries the load, which now succeeds with the restored token.
        tab(0).findViewById(R.id.dsv_error_view).performClick();
        TestBackend.idleUntil(() -> rows(0) == 3 && list(0).isShown());

        // With the server stopped, a new home cannot connect, and the finished tab shows the
        // no-network text instead of the load-failed text.
        server.stop();
        open();
        TestBackend.idleUntil(() -> tab(2).findViewById(R.id.dsv_error_view) != null && tab(2).findViewById(R.id.dsv_error_view).isShown());
        assertEquals("网络竟然崩溃了~请您查看网络设置", ((TextView) tab(2).findViewById(R.id.dsv_error_tv)).getText().toString());
    }

    @Test
    public void theRefreshEventsReloadTheirLists() {
        open();
        awaitCounts("3", "2", "2");
        // Moves each of u1's waiting tasks to handling on the server, then posts the event that
        // reloads the waiting and handling tabs. The waiting badge disappears and handling counts
        // 5.
        for (SampleData.Task t : server.data().tasks) if (t.status == 0 && t.userId.equals("u1")) t.status = 1;
        EventBusUtil.post(new RefreshWaitAndHandingEvent());
        awaitCounts("", "5", "2");
        assertEquals(5, rows(1));
        // The fourth sample task becomes finished, and the handling-and-finished event reloads
        // those two tabs to 4 and 3.
        server.data().tasks.get(3).status = 2;
        EventBusUtil.post(new RefreshHandingAndFinsihEvent());
        awaitCounts("", "4", "3");
        assertEquals(3, rows(2));
        // A new waiting task shows after RefreshWaitHandleEvent, which reloads the waiting tab
        // alone.
        addTasks(1, 0);
        EventBusUtil.post(new RefreshWaitHandleEvent());
        awaitCounts("1", "4", "3");
        assertEquals(1, rows(0));
    }

    @Test
    public void onlyANewerVersionOffersTheUpdate() throws Exception {
        open();
        // settle waits until no HTTP call is left, so the version check has answered before the
        // test asserts that no update dialog appeared.
        settle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);

        // With the server's version raised to 2, the reopened home offers the update and shows the
        // server's remark and version text.
        server.data().version.version = 2;
        open();
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        UpdateDialog update = (UpdateDialog) ShadowDialog.getLatestDialog();
        assertEquals("1. 修复已知问题", ((TextView) update.findViewById(R.id.update_remark_tv)).getText().toString());
        assertEquals("新版本：1.0（2）", ((TextView) update.findViewById(R.id.update_version_tv)).getText().toString());
    }

    @Test
    public void theDrawerRowsOpenTheirScreensAndLogoutAsksFirst() {
        open();
        // ids and screens pair up by index; the online market row at index 9 opens
        // WebViewActivity2 with a title extra.
        int[] ids = {R.id.rl_technology_z, R.id.rl_my_ranking, R.id.rl_today_work_order, R.id.rl_area_statistics, R.id.rl_online_courses,
                R.id.rl_document_check, R.id.rl_repair, R.id.rl_params, R.id.rl_finger, R.id.rl_online_market, R.id.rl_message};
        Class<?>[] screens = {TechnologyZActivity.class, MyRankingActivity.class, TodayWorkOrderActivity.class, AreaStatisticsActivity.class,
                OnlineCoursesActivity.class, DocumentCheckActivity.class, RepairActivity.class, ParamsActivity.class,
                FingerLockConnectionActivity.class, WebViewActivity2.class, MessageListActivity.class};
        for (int i = 0; i < ids.length; i++) {
            cow.findViewById(ids[i]).performClick();
            Intent next = shadowOf(cow).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            if (i == 9) assertEquals("在线商城", next.getStringExtra("title"));
        }

        cow.findViewById(R.id.rl_logout).performClick();
        android.app.AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否退出登录?", shadowOf(ask).getMessage().toString());
        // The negative button only closes the dialog, and no activity starts.
        ask.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(ask.isShowing());
        assertNull(shadowOf(cow).getNextStartedActivity());
        cow.findViewById(R.id.rl_logout).performClick();
        // Confirming clears the stored user id and starts LoginActivity with is_logout true. Once
        // that screen is built, both the home and MainActivity are finishing.
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(SharedPreferencesUtil.getString(cow, "user_id"));
        Intent login = shadowOf(cow).getNextStartedActivity();
        assertTrue(login.getBooleanExtra("is_logout", false));
        Robolectric.buildActivity(LoginActivity.class, login).setup();
        assertTrue(cow.isFinishing() && main.isFinishing());
    }
}
