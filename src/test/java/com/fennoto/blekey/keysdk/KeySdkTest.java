/*
 * Drives the KeySdk singleton against SimulatedEKey, with time advanced by idling the main looper.
 * setUp installs the key, initialises the SDK and registers a dynamic proxy for BleKeyCallback
 * that turns each callback into a string of its name and arguments in calls. Tests compare the
 * whole callback sequence as one list. Every test starts with scanAndConnect, and tearDown
 * disconnects and idles, so the shared singleton begins each test disconnected.
 */
package com.fennoto.blekey.keysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fennoto.blekey.callback.BleScanCallback;
import com.fennoto.blekey.data.BleDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.SampleData;
import devices.SimulatedEKey;

/** KeySdk against the simulated electronic key, through BleManager and the jblesdk stand-in. */
@RunWith(RobolectricTestRunner.class)
public class KeySdkTest {
    /**
     * getInstance gives every test the same object, so connection state would carry over between
     * tests were it not for tearDown.
     */
    private final KeySdk sdk = KeySdk.getInstance();
    private final List<String> calls = new ArrayList<>();
    private final SampleData data = SampleData.load();
    /**
     * The first lock with lockType 1; get() throws if the sample data has none.
     */
    private final SampleData.Lock lock = data.locks.stream().filter(l -> l.lockType == 1).findFirst().get();
    private SimulatedEKey key;

    @Before
    public void setUp() {
        key = SimulatedEKey.install();
        sdk.init(RuntimeEnvironment.getApplication());
        // Records each callback as "name arg…".
        sdk.setBleKeyCallback((BleKeyCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{BleKeyCallback.class}, (p, m, args) -> {
                    StringBuilder sb = new StringBuilder(m.getName());
                    // Each argument is appended after a space, so an empty string leaves a
                    // trailing space: -1 followed by "" gives "getKeyId -1 ", as the timeout test
                    // expects.
                    for (Object a : args)
                        sb.append(' ').append(a);
                    calls.add(sb.toString());
                    return null;
                }));
    }

    @After
    public void tearDown() {
        sdk.disConnect();
        idle(1000);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private BleDevice scanAndConnect() {
        List<BleDevice> seen = new ArrayList<>();
        sdk.startScan(10000, new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                assertTrue(success);
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                seen.add(bleDevice);
            }

            @Override
            public void onScanFinished(List<BleDevice> list) {
                seen.add(null);
            }
        });
        // Within 10 ms of looper time the key must be reported once, and stopScan must deliver
        // onScanFinished, which adds the null marker: two entries in all.
        idle(10);
        sdk.stopScan();
        assertEquals(2, seen.size());
        assertEquals(key.mac, seen.get(0).getMac());
        sdk.connect(seen.get(0));
        // Three seconds of looper time for the connect to complete; scanThenConnect checks that
        // its callback carried 0.
        idle(3000);
        return seen.get(0);
    }

    @Test
    public void scanThenConnect() {
        BleDevice device = scanAndConnect();
        assertEquals(Arrays.asList("connect 0"), calls);
        assertTrue(sdk.isConnected(device));
    }

    @Test
    public void getKeyIdThenSetKeyId() {
        scanAndConnect();
        calls.clear();
        // The starting key id is found through the sample data: the first task that includes the
        // chosen lock, then that task's key, then its keyCode.
        String keyCode = data.key(data.tasks.stream()
                .filter(t -> t.locks.stream().anyMatch(l -> l.lockId.equals(lock.id))).findFirst().get().keyId).keyCode;
        sdk.getKeyId();
        idle(100);
        sdk.setKeyId("K000009");
        idle(100);
        sdk.getKeyId();
        idle(100);
        assertEquals(Arrays.asList("getKeyId 0 " + keyCode, "setKeyId 0", "getKeyId 0 K000009"), calls);
    }

    @Test
    public void lockByPasswordThenRecords() {
        scanAndConnect();
        calls.clear();
        // The key must refuse this lock before the password is sent and accept it afterwards.
        assertFalse(key.useOn(lock, 0));
        String p = lock.lockPassword;
        // The lock password is split into characters 0 to 5, 6 to 11 and the rest, the three parts
        // lockByPassword takes.
        sdk.lockByPassword(p.substring(0, 6), p.substring(6, 12), p.substring(12));
        idle(100);
        assertEquals(Arrays.asList("canLocked 0"), calls);
        assertTrue(key.useOn(lock, 0));
        calls.clear();
        sdk.getRecords();
        idle(100);
        assertEquals(1, calls.size());
        // Only the fields up to and including the lock id, as SimulatedEKey.lockId formats it, are
        // checked; whatever follows the final space may vary.
        assertTrue(calls.get(0), calls.get(0).startsWith("getRecords 0 1 0 0 " + SimulatedEKey.lockId(lock) + " "));
    }

    @Test
    public void silentKeyTimesOut() {
        BleDevice device = scanAndConnect();
        calls.clear();
        // With answering off the key stays silent; each call gets 1100 ms of looper time and must
        // end in a -1 callback.
        key.answering = false;
        sdk.getKeyId();
        idle(1100);
        sdk.lockByPassword("A1B2C3", "D4E5F6", "001122");
        idle(1100);
        sdk.getRecords();
        idle(1100);
        sdk.disConnect();
        idle(1000);
        sdk.connect(device);
        // A minute of looper time for the reconnect to give up; the list holds one -1 callback per
        // call, with empty fields where no data came back.
        idle(60_000);
        assertEquals(Arrays.asList("getKeyId -1 ", "canLocked -1", "getRecords -1 0 0 0  ", "connect -1"), calls);
    }
}
