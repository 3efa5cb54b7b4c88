package com.garteto.cow.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garteto.blefingerlib.service.BluetoothLeService;
import com.garteto.cow.R;
import com.garteto.cow.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import devices.SimulatedPadlock;

/** The drawer's 指纹 row against the simulated lock: connecting, finger count, enrolling, clearing. */
@RunWith(RobolectricTestRunner.class)
public class FingerLockTest {
    /**
     * Installed only after the connection screen is set up; tests change its battery, fingers and
     * noFinger fields before the app reads them.
     */
    private SimulatedPadlock lock;
    private FingerLockConnectionActivity connection;

    /**
     * The order matters: the backend is restarted and logged in before any screen is built, and
     * the BluetoothLeService binding is registered before CowActivity starts, so any bindService
     * call for that service receives its binder.
     */
    @Before
    public void openFromTheDrawer() throws Exception {
        TestBackend.restart();
        TestBackend.login("zhangsan", "123456");
        Application app = RuntimeEnvironment.getApplication();
        // Bluetooth is on before the screens start; with it off the search screens ask to enable
        // it instead of scanning, as LockBluetoothTest checks.
        BluetoothAdapter.getDefaultAdapter().enable();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
                Robolectric.setupService(BluetoothLeService.class).onBind(null));
        CowActivity cow = Robolectric.buildActivity(CowActivity.class).setup().get();
        cow.findViewById(R.id.rl_finger).performClick();
        // The connection screen is built from the exact intent CowActivity started, so any extras
        // it carries arrive.
        connection = Robolectric.buildActivity(FingerLockConnectionActivity.class, shadowOf(cow).getNextStartedActivity()).setup().get();
        // The wave shows while scanning; tap() later expects it to be GONE after 300 ms.
        assertEquals(View.VISIBLE, connection.findViewById(R.id.wave).getVisibility());
        lock = SimulatedPadlock.install("L05");  // in reach once the screen shows, not while it is set up
    }

    /**
     * Advances the main looper's fake clock by ms milliseconds and runs every task that falls due
     * in that window.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Lets the scan run, then taps the listed lock with this MAC and waits for the key fetch. */
    private Dialog tap(String mac) {
        // 300 ms lets the scan finish in this setup, which the assert on the wave then confirms.
        idle(300);
        assertEquals(View.GONE, connection.findViewById(R.id.wave).getVisibility());
        RecyclerView list = connection.findViewById(R.id.device_rcv);
        // Nothing lays out the RecyclerView here, so it is measured and laid out by hand to
        // 1080x1920 to create its row views; without this getChildCount() is 0 and no row is
        // clicked.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // The newest dialog before the click is kept so that a dialog the click opens can be told
        // apart from an older one.
        Dialog before = ShadowDialog.getLatestDialog();
        // Every row whose tv_code equals the MAC is clicked; if none matches, nothing is clicked
        // and the wait below can end only on a toast.
        for (int i = 0; i < list.getChildCount(); i++)
            if (mac.equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_code)).getText().toString()))
                list.getChildAt(i).performClick();
        // Ends as soon as a new dialog appears or any toast has been shown.
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog() != before || ShadowToast.getLatestToast() != null);
        // Returns null when only a toast appeared, as when the backend has no key for the lock;
        // otherwise it returns the new dialog.
        return ShadowDialog.getLatestDialog() == before ? null : ShadowDialog.getLatestDialog();
    }

    /** Connects to the lock; exactly one FingerOpeActivity opens, and is opened. */
    private FingerOpeActivity connect() {
        // The dialog the tap returns must be the progress dialog, and its message is compared
        // exactly.
        Dialog connecting = tap(lock.mac);
        assertEquals("正在连接...", shadowOf((ProgressDialog) connecting).getMessage().toString());
        // 3 s lets the connection finish and the progress dialog close.
        idle(3000);
        assertFalse(connecting.isShowing());
        Intent next = shadowOf(connection).getNextStartedActivity();
        assertEquals(FingerOpeActivity.class.getName(), next.getComponent().getClassName());
        // A second started activity would mean the connect path ran twice, so exactly one intent
        // is allowed.
        assertNull(shadowOf(connection).getNextStartedActivity());
        FingerOpeActivity ope = Robolectric.buildActivity(FingerOpeActivity.class, next).setup().get();
        // 2 s lets the operate screen read the lock before tests check views such as the finger
        // count.
        idle(2000);
        return ope;
    }

    @Test
    public void connectsOnceAGoodBatteryIsReadAndShowsTheFingerCount() {
        // With this reading the tap still shows a dialog, but after 3 s it is closed and no
        // operate screen has been started.
        lock.battery = 0xFF;
        Dialog failed = tap(lock.mac);
        idle(3000);
        assertFalse(failed.isShowing());
        assertNull(shadowOf(connection).getNextStartedActivity());
        // With battery 80 and 3 fingers, the second attempt through connect() must succeed and
        // show 3.
        lock.battery = 80;
        lock.fingers = 3;
        assertEquals("3", text(connect(), R.id.tv_finger_num));
    }

    @Test
    public void enrolsAFingerStepByStepOrTimesOut() {
        FingerOpeActivity ope = connect();
        assertEquals("0", text(ope, R.id.tv_finger_num));
        ope.findViewById(R.id.tv_register_finger).performClick();
        idle(100);
        // Registering starts FingerInputActivity for a result; the same intent is used below to
        // hand back its result.
        Intent input = shadowOf(ope).getNextStartedActivityForResult().intent;
        FingerInputActivity fia = Robolectric.buildActivity(FingerInputActivity.class, input).setup().get();
        // Each 1 s step must move the animator to the drawable for that step, 1 through 4; a fifth
        // second completes enrolment.
        for (int step = 1; step <= 4; step++) {
            idle(1000);
            assertSame(fia.vectorDrawableHashMap.get(step), fia.bezierAnimator);
        }
        idle(1000);
        assertEquals("恭喜您,录入成功", ShadowToast.getTextOfLatestToast());
        assertTrue(fia.isFinishing());
        // Robolectric does not route results by itself, so the input screen's result code is
        // delivered by hand; the count then goes from 0 to 1.
        shadowOf(ope).receiveResult(input, shadowOf(fia).getResultCode(), null);
        assertEquals("1", text(ope, R.id.tv_finger_num));

        // With noFinger set, no finger arrives; after 5.1 s enrolment times out and the count
        // stays at 1.
        lock.noFinger = true;
        ope.findViewById(R.id.tv_register_finger).performClick();
        idle(5100);
        assertEquals("已超时,录入失败", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(ope, R.id.tv_finger_num));
    }

    @Test
    public void clearsTheFingers() {
        lock.fingers = 2;
        FingerOpeActivity ope = connect();
        assertEquals("2", text(ope, R.id.tv_finger_num));
        // Clearing completes within 100 ms: the view, the toast and the lock's own count all end
        // at 0.
        ope.findViewById(R.id.tv_clear_finger).performClick();
        idle(100);
        assertEquals("0", text(ope, R.id.tv_finger_num));
        assertEquals("清楚指纹成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, lock.fingers);
    }

    @Test
    public void listsOnlyLocksAdvertising0102AndToastsAKeyTheBackendLacks() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Every registered LE scan callback receives two more devices whose scan records differ
        // only in their last byte.
        for (BluetoothAdapter.LeScanCallback cb : shadowOf(adapter).getLeScanCallbacks()) {
            cb.onLeScan(adapter.getRemoteDevice("D0:5A:00:00:00:98"), -50, new byte[]{3, (byte) 0xFF, 1, 3});
            cb.onLeScan(adapter.getRemoteDevice("D0:5A:00:00:00:99"), -50, new byte[]{3, (byte) 0xFF, 1, 2});
        }
        // Tapping the second device yields no dialog, only a toast, and starts no activity.
        assertNull(tap("D0:5A:00:00:00:99"));
        assertEquals(2, ((RecyclerView) connection.findViewById(R.id.device_rcv)).getAdapter().getItemCount());
        assertEquals("未找到该锁", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(connection).getNextStartedActivity());
    }
}
