/*
 * Runs task T004's lock rows in HandleTaskActivity against simulated e-key, padlock and tag-key
 * devices, walking each chain of screens. A row starts a search screen, a tapped search result
 * starts an operate screen, and that screen leads to an upload screen whose photo and 确定 tap mark
 * the row done. Robolectric starts no activity by itself, so next() builds each screen from the
 * intent its parent started, and back() hands a finished screen's result to its parent. until()
 * steps the main looper 10 ms at a time inside TestBackend.idleUntil, so both timed device
 * behaviour and backend replies get to run.
 */
package com.garteto.cow.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.fennoto.blekey.data.BleDevice;
import com.fennoto.blekey.keysdk.KeySdk;
import com.garteto.blefingerlib.service.BluetoothLeService;
import com.garteto.cow.R;
import com.garteto.cow.TestBackend;
import com.garteto.cow.util.FilePickHelper;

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
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.SampleData;
import devices.SimulatedEKey;
import devices.SimulatedPadlock;
import devices.SimulatedTagKey;

/** Opening and closing T004's Bluetooth locks from HandleTaskActivity's rows, against the simulated devices. */
@RunWith(RobolectricTestRunner.class)
public class LockBluetoothTest {
    /**
     * The task screen for T004; tests click its lock_rcv rows by position: 0 for the e-key lock, 4
     * and 5 for the padlocks, 6 for the tag key.
     */
    private HandleTaskActivity task;

    @Before
    public void setUp() throws Exception {
        TestBackend.restart();
        TestBackend.login("zhangsan", "123456");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // bindService hands out the service's binder, as Android does; KeySdk is set up as CowActivity does.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BluetoothLeService.class),
                Robolectric.setupService(BluetoothLeService.class).onBind(null));
        // FileProvider keeps its roots in a static cache, and each test has its own files dir.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // KeySdk is initialised before the task screen is built, so the e-key screens find it
        // ready.
        KeySdk.getInstance().init(RuntimeEnvironment.getApplication());
        task = Robolectric.buildActivity(HandleTaskActivity.class, new Intent().putExtra("id", "T004")).setup().get();
        // All seven lock rows must be bound before any test clicks a row by index.
        until(() -> rows().getChildCount() == 7);
    }

    @After
    public void tearDown() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));  // the searches end
        // Cleared again so the next test, with its own files dir, does not meet roots cached by
        // this one.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** Runs the main looper, its clock moving 10 ms a step, until the condition holds. */
    private static void until(BooleanSupplier condition) {
        // Each poll first advances the clock 10 ms, so a condition that waits on a timer can
        // become true rather than being polled against a frozen clock.
        TestBackend.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return condition.getAsBoolean();
        });
    }

    private RecyclerView rows() {
        return task.findViewById(R.id.lock_rcv);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * Waits for the parent to start something, takes that intent, asserts that it names the
     * expected class, and builds and sets up that screen from it.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        until(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(type, i).setup().get();
    }

    /** Hands a finished screen's result to the screen that started it. */
    private static void back(Activity to, Activity done) {
        // Only a finishing screen has its final result, so the assert stops a half-done screen
        // from being handed back.
        assertTrue(done.isFinishing());
        // done.getIntent() is the intent that started the screen, and receiveResult uses it to
        // find the parent's pending request.
        shadowOf(to).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** Waits for the search screen's first row and taps it. */
    private static View tapFirstFound(Activity search) {
        RecyclerView list = search.findViewById(R.id.device_rcv);
        until(() -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        row.performClick();
        return row;
    }

    /** The record step: a camera photo written where FilePickHelper asked, its upload, then 确定. */
    private UploadLockImageActivity record(Activity from, int row, String done) throws Exception {
        // The upload screen is started by whichever screen has just opened or closed the lock.
        UploadLockImageActivity upload = next(from, UploadLockImageActivity.class);
        upload.findViewById(R.id.iv_upload).performClick();
        // The camera intent is kept so that its result can be delivered against it.
        Intent camera = shadowOf(upload).getNextStartedActivity();
        // A real 8x8 PNG is written at the path FilePickHelper.startPhotoZoom returns before the
        // camera result arrives, so the screen finds a photo there.
        try (FileOutputStream out = new FileOutputStream(FilePickHelper.startPhotoZoom(upload))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(upload).receiveResult(camera, Activity.RESULT_OK, null);
        // The upload counts as done when the latest dialog has closed.
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
        upload.findViewById(R.id.tv_ensure).performClick();
        until(upload::isFinishing);
        // The row's state text changes only after the task screen reloads, so the test waits for
        // the expected word rather than checking at once.
        until(() -> text(rows().getChildAt(row).findViewById(R.id.tv_state)).equals(done));
        return upload;
    }

    /** Search, pick the key, and hand it back to LockOperateActivity. */
    private static BleDevice pair(LockOperateActivity op, SimulatedEKey key) {
        // The operate screen starts the key search by itself, and the title confirms that it is
        // the key search.
        KeyConnectionActivity search = next(op, KeyConnectionActivity.class);
        assertEquals("搜索钥匙", text(search.findViewById(R.id.titlebar_middle_tv)));
        View row = tapFirstFound(search);
        assertEquals(key.name, text(row.findViewById(R.id.tv_name)));
        // The row's code shows the key's name followed by its MAC.
        assertEquals(key.name + key.mac, text(row.findViewById(R.id.tv_code)));
        until(search::isFinishing);
        back(op, search);
        // The chosen device reaches the operate screen as the ble_device extra and is returned for
        // later connection checks.
        return shadowOf(search).getResultIntent().getParcelableExtra("ble_device");
    }

    @Test
    public void eKeyOpensTheLockAgainAfterTheKeyIsLost() throws Exception {
        // After pairing, the test holds until the key's useOn(l01, 0) returns true.
        SimulatedEKey key = SimulatedEKey.install();
        SampleData.Lock l01 = SampleData.load().lock("L01");
        rows().getChildAt(0).performClick();
        LockOperateActivity op = next(task, LockOperateActivity.class);
        assertEquals("请开锁", text(op.findViewById(R.id.tv_remakes)));
        assertEquals("完成开锁", text(op.findViewById(R.id.tv_finish)));
        pair(op, key);
        until(() -> key.useOn(l01, 0));

        // Once the key leaves, the app must toast the disconnect before a second search can start.
        key.leave();
        until(() -> "钥匙断开连接".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));  // the first search has ended
        // A different authority string is set before re-pairing, and the lock must still open with
        // it.
        key.authority = "0;;0;;";
        // The title bar's right button starts a fresh key search.
        op.findViewById(R.id.titlebar_right_rl).performClick();
        BleDevice device = pair(op, key);
        until(() -> key.useOn(l01, 0));

        // Finishing disconnects the key; only then does the record step run, which sets row 0 to
        // 已开锁.
        op.findViewById(R.id.tv_finish).performClick();
        until(() -> !KeySdk.getInstance().isConnected(device));
        record(op, 0, "已开锁");
    }

    @Test
    public void aKeyThatNeverAnswersIsNotRetriedWithoutEnd() {
        SimulatedEKey key = SimulatedEKey.install();
        // With answering off, the test checks that the number of GATT connection attempts stops
        // growing.
        key.answering = false;
        rows().getChildAt(0).performClick();
        KeyConnectionActivity search = next(next(task, LockOperateActivity.class), KeyConnectionActivity.class);
        tapFirstFound(search);
        // The shadow records every GATT opened to the key's MAC; the list is live, so its size
        // counts the attempts.
        List<BluetoothGatt> links = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(key.mac)).getBluetoothGatts();
        // The count after one minute must equal the count after two, so retries have stopped, and
        // the search screen stays open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        int tries = links.size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(tries, links.size());
        assertFalse(search.isFinishing());
    }

    @Test
    public void backFromTheBluetoothSettingsTheKeySearchChecksAgain() {
        String location = android.Manifest.permission.ACCESS_FINE_LOCATION;
        // With location denied and Bluetooth off, the key search first sends the user to the
        // Bluetooth settings.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(location);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        rows().getChildAt(0).performClick();
        KeyConnectionActivity keys = next(next(task, LockOperateActivity.class), KeyConnectionActivity.class);
        Intent settings = shadowOf(keys).getNextStartedActivity();
        // Toasts are reset so that the assert sees only the toast caused by the returned result.
        ShadowToast.reset();
        shadowOf(keys).receiveResult(settings, Activity.RESULT_CANCELED, null);  // Bluetooth left off
        assertEquals("请先打开蓝牙", ShadowToast.getTextOfLatestToast());
        SimulatedEKey.install();  // switches Bluetooth on
        shadowOf(keys).receiveResult(settings, Activity.RESULT_CANCELED, null);
        // On the second return, with Bluetooth now on, the screen asks for location next.
        assertEquals(location, shadowOf(keys).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(location);
        // Robolectric does not call back after a permission request, so the grant is delivered by
        // hand with request code 2; the scan then finds the key.
        keys.onRequestPermissionsResult(2, new String[]{location}, new int[]{PackageManager.PERMISSION_GRANTED});
        tapFirstFound(keys);
    }

    /** Up to the battery reading, the unlock tap, the record, and both screens closing. */
    private void padlock(int row, String battery, String done) throws Exception {
        // The padlock row opens the lock search, whose first result opens the operate screen with
        // a connecting dialog.
        LockConnectionActivity search = next(task, LockConnectionActivity.class);
        tapFirstFound(search);
        BleFingerLockOperateActivity op = next(search, BleFingerLockOperateActivity.class);
        Dialog connecting = ShadowDialog.getLatestDialog();
        assertEquals("正在连接...", shadowOf((ProgressDialog) connecting).getMessage());
        until(() -> !connecting.isShowing());
        assertEquals("已连接", text(op.findViewById(R.id.tv_connection_state)));
        // battery is the expected tv_des text: 80% for a normal reading, empty for the failed one.
        assertEquals(battery, text(op.findViewById(R.id.tv_des)));
        // rl_btn is the unlock tap; it leads to the record step, and each finished screen's result
        // is handed up in turn until the search screen finishes too.
        op.findViewById(R.id.rl_btn).performClick();
        back(op, record(op, row, done));
        back(search, op);
        assertTrue(search.isFinishing());
    }

    @Test
    public void bleFingerPadlockOpens() throws Exception {
        SimulatedPadlock.install("L05");
        rows().getChildAt(4).performClick();
        padlock(4, "80%", "已开锁");
    }

    @Test
    public void bleFingerPadlockClosesThroughTheOpenFirstQuestion() throws Exception {
        SimulatedPadlock.install("L06").battery = 0xFF;  // a failed reading
        rows().getChildAt(5).performClick();
        // The closing row asks first; the negative answer goes straight to the upload screen, and
        // backing out of it returns to the task.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否需要开锁后再上锁", shadowOf(ask).getMessage());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        next(task, UploadLockImageActivity.class).findViewById(R.id.titlebar_left_rl).performClick();  // and back
        rows().getChildAt(5).performClick();
        // The positive answer takes the padlock path, where the failed reading shows as an empty
        // tv_des.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        padlock(5, "", "已上锁");
    }

    @Test
    public void tagKeyRetriesAfterTheLockTimesOut() throws Exception {
        SimulatedTagKey key = SimulatedTagKey.install();
        // With the lock out of reach, the operate screen reports a timeout; tapping that message
        // retries once the lock is back in reach.
        key.lockInReach = false;
        rows().getChildAt(6).performClick();
        TagKeyConnectionActivity search = next(task, TagKeyConnectionActivity.class);
        tapFirstFound(search);
        TagLockOpeActivity op = next(search, TagLockOpeActivity.class);
        until(() -> text(op.findViewById(R.id.tv_remakes)).equals("连接超时,点击屏幕重新开锁"));
        key.lockInReach = true;
        op.findViewById(R.id.tv_remakes).performClick();
        assertEquals("请开锁", text(op.findViewById(R.id.tv_remakes)));
        back(op, record(op, 6, "已开锁"));
        back(search, op);
        assertTrue(search.isFinishing());
        // After the record step, the simulated key's lock is left unlocked.
        assertFalse(key.locked);
    }

    @Test
    public void withBluetoothOffTheSearchScreensAskForIt() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        rows().getChildAt(0).performClick();
        LockOperateActivity op = next(task, LockOperateActivity.class);
        KeyConnectionActivity keys = next(op, KeyConnectionActivity.class);
        // The e-key search toasts and opens the Bluetooth settings, while the padlock and tag-key
        // searches request ACTION_REQUEST_ENABLE instead.
        assertEquals("请先打开蓝牙", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(keys).getNextStartedActivity().getAction());
        // Cancelling closes the operate screen, so the task screen takes the next row clicks.
        op.findViewById(R.id.tv_cancel).performClick();
        assertTrue(op.isFinishing());
        for (Class<? extends Activity> screen : Arrays.asList(LockConnectionActivity.class, TagKeyConnectionActivity.class)) {
            // Row 4 is a padlock row and row 6 is the tag-key row.
            rows().getChildAt(screen == LockConnectionActivity.class ? 4 : 6).performClick();
            Activity search = next(task, screen);
            // The enable request may come after a delay, so the test waits for it.
            until(() -> shadowOf(search).peekNextStartedActivity() != null);
            assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(search).getNextStartedActivity().getAction());
        }
    }
}
