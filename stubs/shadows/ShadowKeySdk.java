package shadows;

import static devices.SimulatedEKey.*;

import com.fennoto.blekey.BleManager;
import com.fennoto.blekey.callback.BleWriteCallback;
import com.fennoto.blekey.data.BleDevice;
import com.fennoto.blekey.keysdk.BleKeyCallback;
import com.fennoto.blekey.keysdk.KeySdk;
import com.fennoto.blekey.keysdk.Status;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.List;

import devices.SimulatedEKey;

/**
 * Stand-in for the key maker's native library libjblesdk: gives KeySdk's jni* methods their
 * behaviour under Robolectric (listed in src/test/resources/robolectric.properties). It speaks
 * the simulated key's frames ({@link SimulatedEKey}): each call writes one through
 * BleManager.write, and jniNotifyData routes each answer to its BleKeyCallback method, driving
 * KeySdk's next step where its flow continues (emptyLocks, setLockIds, setAuthor,
 * setEmptyAuthor, record by record).
 */
@Implements(KeySdk.class)
public class ShadowKeySdk {
    @RealObject
    private KeySdk sdk;
    private final ByteArrayOutputStream in = new ByteArrayOutputStream();
    private int lockIdsSize, recordCount;

    @Implementation
    protected String jniServerUUID() {
        return SERVICE.toString();
    }

    @Implementation
    protected String jniNotifyUUID() {
        return DATA.toString();
    }

    @Implementation
    protected String jniGetSoVersion() {
        return "jblesdk stand-in 1.0";
    }

    @Implementation
    protected void jniConnect() {
        in.reset();
        send(HELLO, "");
    }

    @Implementation
    protected void jniDisconnect() {
        send(BYE, "");
    }

    @Implementation
    protected void jniGetKeyId() {
        send(GET_KEY_ID, "");
    }

    @Implementation
    protected void jniSetKeyId(String keyId) {
        send(SET_KEY_ID, keyId);
    }

    @Implementation
    protected void jniGetLockId() {
        send(GET_LOCK_ID, "");
    }

    @Implementation
    protected void jniSetDateTime(int year, int month, int day, int hour, int minute, int second) {
        send(SET_TIME, time(year, month, day, hour, minute, second));
    }

    @Implementation
    protected void jniSetKeyAuthority(int authorityId, String password, int workMode, String startTime, String endTime) {
        send(SET_AUTHORITY, authorityId + ";" + password + ";" + workMode + ";" + startTime + ";" + endTime);
    }

    @Implementation
    protected void jniGetRecordCount() {
        send(RECORD_COUNT, "");
    }

    @Implementation
    protected void jniGetRecordByIndex(int index) {
        send(RECORD, "" + index);
    }

    @Implementation
    protected void jniEmptyRecords() {
        send(EMPTY_RECORDS, "");
    }

    @Implementation
    protected void jniSetLock500Ids(int size, int index, String lockId) {
        lockIdsSize = size;
        send(SET_LOCK_IDS, size + ";" + index + ";" + lockId);
    }

    @Implementation
    protected void jniSetDateTimeRange(int startYear, int startMonth, int startDay, int startHour, int startMinute, int startSecond,
                                       int endYear, int endMonth, int endDay, int endHour, int endMinute, int endSecond) {
        send(SET_RANGE, time(startYear, startMonth, startDay, startHour, startMinute, startSecond) + ";"
                + time(endYear, endMonth, endDay, endHour, endMinute, endSecond));
    }

    @Implementation
    protected int jniNotifyData(byte[] arr) {
        in.write(arr, 0, arr.length);
        for (byte[] f; (f = take(in)) != null; )
            answer(f[0], new String(f, 2, f.length - 2, StandardCharsets.UTF_8).split(";", -1));
        return 0;
    }

    private void answer(int cmd, String[] a) {
        int st = Integer.parseInt(a[0]);
        BleKeyCallback cb = ReflectionHelpers.getField(sdk, "bleKeyCallback");
        if (cb == null)
            cb = (BleKeyCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{BleKeyCallback.class}, (p, m, args) -> null);
        Status status = ReflectionHelpers.getField(sdk, "mStatus");
        switch (cmd) {
            case HELLO:
                cb.connect(st);
                break;
            case GET_KEY_ID:
                cb.getKeyId(st, st == 0 ? a[1] : "");
                break;
            case SET_KEY_ID:
                cb.setKeyId(st);
                break;
            case GET_LOCK_ID:
                cb.getLockId(a[1]);
                break;
            case SET_TIME:
                cb.setDateTime(st);
                break;
            case SET_AUTHORITY:
                if (status == Status.SETLOCKPWD)
                    cb.setLockPassword(st);
                else if (status == Status.EMPTYLOCKPWD1 && st == 0)
                    call("setEmptyAuthor");
                else if (status == Status.EMPTYLOCKPWD1 || status == Status.EMPTYLOCKPWD2)
                    cb.emptyLockPassword(st);
                else if (status == Status.SETAUTHOR)
                    cb.canLocked(st);
                break;
            case SET_LOCK_IDS:
                List<String> lockList = ReflectionHelpers.getField(sdk, "lockList");
                int index = ReflectionHelpers.<Integer>getField(sdk, "lockIndex") + (lockIdsSize > 0 ? 1 : 0);
                ReflectionHelpers.setField(sdk, "lockIndex", index);
                if (st != 0)
                    cb.canLocked(st);
                else
                    call(index < lockList.size() ? "setLockIds" : "setAuthor");
                break;
            case SET_RANGE:
                cb.lockByDateTimeRange(st);
                if (st == 0)
                    ReflectionHelpers.callInstanceMethod(sdk, "emptyLocks", ClassParameter.from(String.class, ""));
                break;
            case RECORD_COUNT:
                recordCount = st == 0 ? Integer.parseInt(a[1]) : 0;
                if (recordCount > 0)
                    jniGetRecordByIndex(0);
                else
                    cb.getRecords(st, 0, 0, 0, "", "");
                break;
            case RECORD:
                int i = Integer.parseInt(a[1]);
                if (st != 0) {
                    cb.getRecords(st, recordCount, i, 0, "", "");
                    break;
                }
                cb.getRecords(st, recordCount, i, Integer.parseInt(a[3]), a[2], a[4]);
                if (i + 1 < recordCount)
                    jniGetRecordByIndex(i + 1);
                break;
            case EMPTY_RECORDS:
                cb.emptyRecords(st);
                break;
        }
    }

    private void call(String method) {
        ReflectionHelpers.callInstanceMethod(sdk, method);
    }

    private void send(int cmd, String text) {
        BleDevice device = ReflectionHelpers.getField(sdk, "m_bleDevice");
        BleWriteCallback callback = ReflectionHelpers.getField(sdk, "bleWriteCallback");
        BleManager.getInstance().write(device, SERVICE.toString(), DATA.toString(), frame(cmd, text), callback);
    }

    private static String time(int year, int month, int day, int hour, int minute, int second) {
        return String.format("%04d-%02d-%02d %02d:%02d:%02d", year, month, day, hour, minute, second);
    }
}
