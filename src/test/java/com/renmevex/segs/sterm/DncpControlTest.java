/*
 * Robolectric tests that drive DncpControl, DncpKeyOperate, LockSecureInfo, RC4 and UpgParser
 * against a simulated tag key and lock from TestTagKey.connect. Every asynchronous call goes
 * through await, which hands the call an OnDncpOperateResult callback and idles the looper until
 * that callback has filled a Result. The test then checks the callback's code and data against the
 * simulated key's fields (locked, registered, operateKey, indicated). Lock and unlock
 * notifications from the connect listener land in the shared events list, so a test can wait for
 * them apart from the operation result.
 */
package com.renmevex.segs.sterm;

import static com.garteto.cow.TestBackend.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.garteto.cow.TestTagKey;
import com.renmevex.segs.sterm.bluetooth.protocol.dncp.DncpKeyOperate;
import com.renmevex.segs.sterm.bluetooth.protocol.dncp.OnDncpEventListener;
import com.renmevex.segs.sterm.bluetooth.protocol.dncp.UpgParser;
import com.renmevex.segs.sterm.bluetooth.protocol.dncp.cmd.KeyInfoCode;
import com.renmevex.segs.sterm.bluetooth.protocol.dncp.model.LockSecureInfo;
import com.renmevex.segs.sterm.bluetooth.protocol.dncp.entity.DeviceRunMode;
import com.renmevex.segs.sterm.bluetooth.protocol.dncp.entity.UpgHeader;
import com.renmevex.segs.sterm.bluetooth.protocol.dncp.model.OperateResult;
import com.renmevex.segs.sterm.bluetooth.protocol.dncp.model.SensorStatus;
import com.renmevex.segs.sterm.callback.OnDncpOperateResult;
import com.renmevex.segs.sterm.encryption.RC4;
import com.renmevex.segs.sterm.entity.LockInfo;
import com.renmevex.segs.sterm.entity.RegisterLockParameter;
import com.renmevex.segs.sterm.exception.UpdateException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import devices.SimulatedTagKey;
import rfodn.ShadowUpgParser;

/** DncpControl over the replacement controller against the simulated tag key and lock. */
@RunWith(RobolectricTestRunner.class)
public class DncpControlTest {
    private final DncpControl control = new DncpControl();
    /**
     * Filled by the listener passed to connect and read by idleUntil polls, so appends and reads
     * are serialised through the synchronized wrapper.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    /**
     * Written once by the callback built in await; done is volatile and set last, so once a poll
     * sees it true the writes to code, data and onMainThread before it are visible too.
     */
    private static final class Result {
        volatile boolean done;
        boolean onMainThread;
        int code;
        Object data;
    }

    /**
     * Returns only after the callback has run, so a test can assert on the Result straight away;
     * it works for any method that takes just an OnDncpOperateResult.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Result await(Consumer<OnDncpOperateResult> call) {
        Result r = new Result();
        call.accept((code, msg, data) -> {
            r.code = code;
            r.data = data;
            // Checked by readsLockInfoAndSensorStatus, which expects results to be delivered on
            // the main looper.
            r.onMainThread = Looper.myLooper() == Looper.getMainLooper();
            r.done = true;
        });
        idleUntil(() -> r.done);
        return r;
    }

    private Result lockOrUnlock(UUID key) {
        return await(cb -> control.lockOrUnlock(key, cb));
    }

    private SimulatedTagKey connect() {
        return TestTagKey.connect(new OnDncpEventListener() {
            @Override public void onDncpLockConnect() {}
            @Override public void onDncpLockDisconnect() {}
            @Override public void onDncpLowPower() {}
            @Override public void onDncpLock() { events.add("lock"); }
            @Override public void onDncpUnlock() { events.add("unlock"); }
        });
    }

    /**
     * The key starts locked: the first call answers data 1 and opens it, the second answers data 2
     * and closes it. A random UUID is refused with AUTHENTICATE_FAIL and leaves the lock alone,
     * and with the lock out of reach the result is code 1.
     */
    @Test
    public void lockOrUnlockSwitchesTheLockWithItsKey() {
        SimulatedTagKey key = connect();
        Result r = lockOrUnlock(key.operateKey);
        assertEquals(0, r.code);
        assertEquals(1, r.data);
        assertFalse(key.locked);
        // The unlock event can come after the result callback, so it is waited for rather than
        // asserted at once.
        idleUntil(() -> events.contains("unlock"));

        r = lockOrUnlock(key.operateKey);
        assertEquals(0, r.code);
        assertEquals(2, r.data);
        assertTrue(key.locked);

        assertEquals(OperateResult.AUTHENTICATE_FAIL.getValue(), lockOrUnlock(UUID.randomUUID()).code);
        assertTrue(key.locked);

        key.lockInReach = false;
        assertEquals(1, lockOrUnlock(key.operateKey).code);
    }

    @Test
    public void registersAndResetsAnEmptyLock() {
        // empty() gives an unregistered lock; registering sets the operate key, which must then
        // open it, and resetting with the org key clears the registration.
        SimulatedTagKey key = connect().empty();
        UUID org = UUID.randomUUID(), operate = UUID.randomUUID();
        assertEquals(0, await(cb -> control.registerLock(new RegisterLockParameter((short) 3, org, operate), cb)).code);
        assertTrue(key.registered);
        assertEquals(operate, key.operateKey);
        assertEquals(0, lockOrUnlock(operate).code);

        assertEquals(0, await(cb -> control.resetLock(org, cb)).code);
        assertFalse(key.registered);
    }

    @Test
    public void readsLockInfoAndSensorStatus() {
        SimulatedTagKey key = connect();
        Result r = await(control::getLockInfo);
        assertTrue(r.onMainThread);
        LockInfo info = (LockInfo) r.data;
        assertEquals(key.lockId, info.getUuid());
        assertEquals("lock", info.getType());
        assertEquals("1.2.0", info.getSoftwareVersion());
        assertEquals("1.0", info.getHardwareVersion());

        SensorStatus status = (SensorStatus) await(control::getSensorStatus).data;
        assertTrue(status.isLockTongueOn());
        // The reported lock tongue follows the simulated key's locked flag.
        key.locked = false;
        assertFalse(((SensorStatus) await(control::getSensorStatus).data).isLockTongueOn());
    }

    @Test
    public void readsATwoByteSecureId() {
        // The secure id is read from bytes 36 and 37, low byte first: 0x23 then 0x01 gives 0x0123.
        byte[] reply = new byte[48];
        reply[36] = 0x23;
        reply[37] = 0x01;
        assertEquals(0x0123, LockSecureInfo.getLockSecureInfo(reply).getSecureId());
    }

    @Test
    public void indicateTellsTheKeyTheStatus() {
        SimulatedTagKey key = connect();
        // Built through ReflectionHelpers rather than with new.
        DncpKeyOperate keyOperate = ReflectionHelpers.callConstructor(DncpKeyOperate.class);
        // Adapts indicate's (timeOut, result) callback to the await shape: a timeout becomes code
        // 1, otherwise code 0 with the result as data.
        Result r = await(cb -> keyOperate.indicate(KeyInfoCode.IndicateStatus.INDICATE_LOCKED,
                (timeOut, result) -> cb.onResult(timeOut ? 1 : 0, "", result), false));
        assertEquals(0, r.code);
        assertEquals(OperateResult.OK, r.data);
        assertEquals(13, key.indicated);
    }

    @Test
    public void rc4OfDataAndOfTextIsTheKeystreamXored() {
        // XOR with zero leaves the keystream unchanged, so encrypting 34 zero bytes, or 34 NUL
        // chars, must give back the plain 34-byte keystream for the same key.
        byte[] stream = RC4.HloveyRC4("OPTKEY".getBytes(StandardCharsets.UTF_8), 34);
        assertArrayEquals(stream, RC4.HloveyRC4(new byte[34], "OPTKEY".getBytes(StandardCharsets.UTF_8)));
        String text = RC4.HloveyRC4(new String(new char[34]), "OPTKEY");
        // The byte is masked to 0..255 because the string form holds each keystream byte as an
        // unsigned char.
        for (int i = 0; i < stream.length; i++) assertEquals(stream[i] & 0xff, text.charAt(i));
    }

    @Test
    public void readsAnUpgradeFileHeader() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lock.upg");
        // sign turns the header text into a file the parser accepts. The second write, unsigned
        // and carrying check=0, must be rejected with UpdateException.
        Files.write(f.toPath(), ShadowUpgParser.sign("type=lock\nmode=updater\nversion=1.3.0\nsegment=08004000:0a0b0c\n")
                .getBytes(StandardCharsets.UTF_8));
        UpgHeader header = UpgParser.getInstance().getHeader(f.getPath());
        assertEquals("lock", header.getType());
        assertEquals(DeviceRunMode.UPDATER, header.getMode());
        assertEquals("1.3.0", header.getVersion());

        Files.write(f.toPath(), "type=lock\nmode=updater\nversion=1.3.0\ncheck=0\n".getBytes(StandardCharsets.UTF_8));
        assertThrows(UpdateException.class, () -> UpgParser.getInstance().getHeader(f.getPath()));
    }
}
