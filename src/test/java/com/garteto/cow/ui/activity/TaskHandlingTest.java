/*
 * Walks work-order tasks through the home screen's three tabs of waiting, handling and finished
 * tasks against a restarted backend, checking both the UI and the task state read back through
 * LockTaskModel. setUp restarts the server, logs in, grants camera and storage and clears
 * FileProvider's cached roots. tab builds one CowActivity per test on first use and waits for a
 * tab's list to reach a row count, while until advances the looper clock so lists lay out during
 * waits. Screens open by tapping a row and building the activity from the recorded intent, and
 * some tests prepare state first through LockTaskModel or by editing server data.
 */
package com.garteto.cow.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garteto.cow.R;
import com.garteto.cow.TestBackend;
import com.garteto.cow.bean.LockInfoBean;
import com.garteto.cow.bean.TaskInfoBean;
import com.garteto.cow.dialog.CheckBigImageDialog;
import com.garteto.cow.model.LockTaskModel;
import com.garteto.cow.util.FilePickHelper;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Accepting, working, finishing and reading tasks from the work-order home's tabs. */
@RunWith(RobolectricTestRunner.class)
public class TaskHandlingTest {
    /**
     * Built on the first tab call and then shared, so all tab lists in a test belong to the same
     * home screen and see its refreshes.
     */
    private CowActivity cow;
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.restart();
        TestBackend.login("zhangsan", "123456");
        // Camera and storage are granted up front so taps that need them don't stop at a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Clearing before each test as well as after covers a cache left behind by an earlier test
        // class.
        forgetFileRoots();
    }

    /** FileProvider keeps the roots it found in a static map; each test has its own files dirs. */
    @After
    public void forgetFileRoots() throws Exception {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is private, so reflection opens it; get(null) reads the static value, and the
        // cast to Map is what allows clear.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Runs the main looper, its clock moving so that frames lay out the lists, until c holds. */
    private static void until(BooleanSupplier c) {
        TestBackend.idleUntil(() -> {
            // Each poll advances the main looper by 20 ms so posted and delayed work, including
            // layout frames, runs; without the clock moving, child counts could stay at 0.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return c.getAsBoolean();
        });
    }

    private static TaskInfoBean task(String id) {
        // Reads a task straight from the backend through the model, bypassing the UI; await waits
        // for the callback, and res holds the returned bean.
        return (TaskInfoBean) TestBackend.await(cb -> new LockTaskModel().getTaskInfo(id, cb)).res;
    }

    /** The home's list of tab 0, 1 or 2, once it shows n rows. */
    private RecyclerView tab(int i, int n) {
        if (cow == null) cow = Robolectric.buildActivity(CowActivity.class).setup().get();
        // Fragment i in the fragment manager is taken as tab i, which relies on the fragments
        // being added in tab order.
        RecyclerView rv = cow.getSupportFragmentManager().getFragments().get(i).getView().findViewById(R.id.pull_rcv);
        // getChildCount counts laid-out rows, so n is the number of rows on screen; if the list
        // settles at another count, the wait ends only on idleUntil's own limit.
        until(() -> rv.getChildCount() == n);
        return rv;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(RecyclerView rv, int row, int id) {
        return ((TextView) rv.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** Taps a row and opens the screen it starts, as the app would. */
    private static <T extends Activity> T open(RecyclerView rv, int row, Class<T> screen) {
        rv.getChildAt(row).performClick();
        // The row's context is its hosting activity, whose shadow recorded the start: CowActivity
        // for tab lists, the task screen for lock lists.
        Intent next = shadowOf((Activity) rv.getContext()).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static RecyclerView locks(Activity a, int n) {
        RecyclerView rv = a.findViewById(R.id.lock_rcv);
        until(() -> rv.getChildCount() == n);
        return rv;
    }

    @Test
    public void acceptingAWaitingTaskMovesItToTheHandingTab() {
        // From the restarted backend's data, the waiting list starts with 3 rows and the handling
        // list with 2.
        RecyclerView wait = tab(0, 3), handing = tab(1, 2);
        ReceiverTaskActivity a = open(wait, 0, ReceiverTaskActivity.class);
        RecyclerView locks = locks(a, 2);
        assertEquals("1号主变检修", text(a, R.id.tv_task_name));
        assertEquals("上锁时间:", text(locks, 1, R.id.tv_time_des));
        a.findViewById(R.id.tv_receiver_task).performClick();
        until(a::isFinishing);
        assertEquals("任务接收成功", ShadowToast.getTextOfLatestToast());
        // Accepting moves one task across: waiting drops to 2, handling rises to 3, and the
        // accepted task is first in handling.
        until(() -> wait.getChildCount() == 2 && handing.getChildCount() == 3);
        assertEquals("1号主变检修", text(handing, 0, R.id.tv_district));
        // Status 1 is the same value the next test writes through the model to put T001 straight
        // into the handling tab.
        assertEquals(1, task("T001").status);
    }

    @Test
    public void aLockType2LockIsPhotographedRecordedAndMarkedDone() throws Exception {
        // Writing status 1 for T001 skips the accept screen, so the handling tab shows 3 rows.
        TestBackend.await(cb -> new LockTaskModel().updateTask("T001", 1, cb));
        HandleTaskActivity h = open(tab(1, 3), 0, HandleTaskActivity.class);
        RecyclerView locks = locks(h, 2);
        assertEquals("上锁", text(locks, 1, R.id.tv_state));
        UploadLockImageActivity u = open(locks, 1, UploadLockImageActivity.class);
        assertEquals("上锁", text(u, R.id.titlebar_middle_tv));
        // Confirming before any photo is taken is refused with a toast.
        u.findViewById(R.id.tv_ensure).performClick();
        assertEquals("请拍照上传锁的状态图片", ShadowToast.getTextOfLatestToast());

        u.findViewById(R.id.iv_upload).performClick();
        Intent camera = shadowOf(u).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera writes its picture to the file it was given.
        try (FileOutputStream out = new FileOutputStream(FilePickHelper.startPhotoZoom(u))) {
            // The 1600 px wide picture is wider than the 800 px checked at the end, so the upload
            // must be a scaled copy.
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK with null data, because a capture that writes to a given file returns no data
        // and the screen has to read the file itself.
        shadowOf(u).receiveResult(camera, Activity.RESULT_OK, null);
        SimpleDraweeView photo = u.findViewById(R.id.iv_upload);
        // The view gets a Fresco controller once the photo is set; its uri is compared with the
        // uploaded url at the end.
        until(() -> photo.getController() != null);
        u.findViewById(R.id.tv_ensure).performClick();
        // The loading dialog's prompt names the lock record being saved while the upload runs.
        assertEquals("正在保存上锁记录...", ((TextView) ShadowDialog.getLatestDialog().findViewById(com.dream.lib.R.id.loading_promot_tv)).getText().toString());
        until(u::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(u).getResultCode());
        // After the upload screen returns RESULT_OK, the handling screen's row 1 switches to the
        // locked state.
        until(() -> "已上锁".equals(text(locks, 1, R.id.tv_state)));
        TaskInfoBean t = task("T001");
        // lockList index 1 is the lock just handled, and the first log entry carries its code
        // LC0002 with operType 1 for this locking action.
        assertEquals(1, t.lockList.get(1).isCompleted);
        LockInfoBean log = t.lockLogList.get(0);
        assertEquals("LC0002", log.lockCode);
        assertEquals(1, log.operType);
        // The trailing comma keeps a longer url that shares the same prefix from matching.
        assertTrue(photo.getController().toString().contains("uri=" + log.taskPhotoUrl + ","));
        // What went up is the picture scaled down to at most 800 px.
        try (InputStream in = new URL(log.taskPhotoUrl).openStream()) {
            // The picture fetched from the stored url decodes to a width of exactly 800.
            assertEquals(800, BitmapFactory.decodeStream(in).getWidth());
        }
    }

    @Test
    public void aLockOfATypeTheAppDoesNotKnowOpensNothing() {
        // L01 gets type 8 on the server before the screen loads, so the first row carries a type
        // the tap handler has no screen for.
        server.data().lock("L01").lockType = 8;
        HandleTaskActivity h = open(tab(1, 2), 0, HandleTaskActivity.class);
        RecyclerView locks = locks(h, 7);
        // Clearing the recorded starts ensures that any intent found afterwards could only come
        // from the tap.
        shadowOf(h).clearNextStartedActivities();
        locks.getChildAt(0).performClick();
        // No intent started and no finish: the tap is simply ignored.
        assertNull(shadowOf(h).getNextStartedActivity());
        assertFalse(h.isFinishing());
    }

    @Test
    public void finishingAsksFirstOnlyWhileLocksArePending() {
        // Two locks are marked done through the model before the screens load; the task still has
        // locks pending, so finishing must ask first.
        for (String id : new String[]{"TL051", "TL052"}) TestBackend.await(cb -> new LockTaskModel().updateLockState(id, 1, cb));
        RecyclerView handing = tab(1, 2), done = tab(2, 2);
        HandleTaskActivity h = open(handing, 0, HandleTaskActivity.class);
        locks(h, 7);
        h.findViewById(R.id.tv_finish_task).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("任务中还剩余锁未进行开锁或上锁,确认是否完成任务", shadowOf(ask).getMessage());
        // Confirming finishes the task: handling falls from 2 rows to 1, finished grows from 2 to
        // 3, and T004's status becomes 2.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(h::isFinishing);
        assertEquals("任务已完成", ShadowToast.getTextOfLatestToast());
        until(() -> handing.getChildCount() == 1 && done.getChildCount() == 3);
        assertEquals(2, task("T004").status);

        // Resetting makes sure the toast checked next comes from the second finish.
        ShadowToast.reset();
        HandleTaskActivity h2 = open(handing, 0, HandleTaskActivity.class);
        assertEquals("已上锁", text(locks(h2, 2), 1, R.id.tv_state));
        h2.findViewById(R.id.tv_finish_task).performClick();
        until(h2::isFinishing);
        // No new alert for T005: the latest alert dialog is still the first one, so finishing did
        // not ask.
        assertEquals(ask, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("任务已完成", ShadowToast.getTextOfLatestToast());
        until(() -> done.getChildCount() == 4);
        assertEquals(2, task("T005").status);
    }

    @Test
    public void aFinishedTasksRecordsShowWithTheirPhotos() {
        // Row 1 of the finished tab opens the detail screen, whose list holds the task's records,
        // one unlock followed by one lock.
        TaskDetailActivity d = open(tab(2, 2), 1, TaskDetailActivity.class);
        RecyclerView logs = locks(d, 2);
        assertEquals("6号母线检修", text(d, R.id.tv_task_name));
        assertEquals("已完成", text(d, R.id.tv_state));
        assertEquals("开锁", text(logs, 0, R.id.tv_state));
        assertEquals("上锁", text(logs, 1, R.id.tv_state));
        logs.getChildAt(1).findViewById(R.id.sdv_image).performClick();
        Dialog big = ShadowDialog.getLatestDialog();
        assertTrue(big instanceof CheckBigImageDialog && big.isShowing());
        // The back icon dismisses the large-image dialog.
        big.findViewById(R.id.dialog_back_iv).performClick();
        assertFalse(big.isShowing());

        // A statistics row opens the read-only screen the same way.
        TaskInfoActivity i = Robolectric.buildActivity(TaskInfoActivity.class, new Intent().putExtra("id", "T004")).setup().get();
        // The id extra alone is enough; T004 is still being handled in this test, so the state
        // reads as in progress once loaded.
        until(() -> "处理中".equals(text(i, R.id.tv_state)));
    }
}
