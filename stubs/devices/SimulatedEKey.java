package devices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import backend.SampleData;

/**
 * Stand-in for the electronic key (lockType 1), a BLE peripheral under Robolectric's Bluetooth
 * shadows. It advertises under a name KeySdk's scan rule accepts, takes connections, and answers
 * each frame written to its one characteristic with notifications. It holds its key id, the
 * authority and lock list it was given, its clock and its records; {@link #useOn} is the key put
 * into a lock. MAC and key id come from the backend stand-in's sample data (devices.eKeys).
 *
 * <p>Frames (its own): A5, cmd, n, n bytes of UTF-8 text (fields split by ';'), XOR of cmd, n and
 * text. An answer repeats the cmd and starts with a status (0 = done).
 */
public final class SimulatedEKey {
    public static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID DATA = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final int HELLO = 1, BYE = 2, GET_KEY_ID = 0x10, SET_KEY_ID = 0x11, GET_LOCK_ID = 0x12,
            SET_TIME = 0x13, SET_AUTHORITY = 0x20, SET_LOCK_IDS = 0x21, SET_RANGE = 0x22,
            RECORD_COUNT = 0x30, RECORD = 0x31, EMPTY_RECORDS = 0x32;
    private static final byte HEAD = (byte) 0xA5;
    private static final String ALL_LOCKS = "000000000000";

    public final String name, mac;
    public String keyId;
    /** The authority written last: "id;passwords;workmode;start;end". */
    public String authority = "0;;0;;";
    public String range = "";
    public final List<String> locks = new ArrayList<>();
    /** "lockId;operType;time", oldest first. */
    public final List<String> records = new ArrayList<>();
    /** False: the key takes frames and never answers. */
    public boolean answering = true;
    private long clockOffset;
    private String lastLock = "";
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ByteArrayOutputStream in = new ByteArrayOutputStream();
    private BluetoothGatt gatt;
    private BluetoothGattCallback central;
    private BluetoothGattCharacteristic data;
    private PassOnGattCallback link;

    private SimulatedEKey(String name, String mac, String keyId) {
        this.name = name;
        this.mac = mac;
        this.keyId = keyId;
    }

    /** Puts the sample data's first e-key within reach, advertising; Bluetooth is switched on. */
    public static SimulatedEKey install() {
        SampleData.EKey e = SampleData.load().devices.eKeys.get(0);
        SimulatedEKey key = new SimulatedEKey("USR-BLE101 " + e.name, e.mac, e.keyId);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(key.mac);
        shadowOf(device).setName(key.name);
        shadowOf(device).setGattConnectionInterceptor(key::accept);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, null, -50, SystemClock.elapsedRealtimeNanos()));
        return key;
    }

    /** The 12-hex lock id a lock reports to the key: its 6-character lock code as ASCII hex. */
    public static String lockId(SampleData.Lock lock) {
        StringBuilder sb = new StringBuilder();
        for (byte b : lock.lockCode.getBytes(StandardCharsets.US_ASCII))
            sb.append(String.format("%02X", b));
        return sb.toString();
    }

    /**
     * The key put into the lock to open (operType 0) or close (1) it: the lock works and the key
     * records it when every password of the key's authority is one of the lock's three and the
     * key's lock list is empty, all locks, or holds this lock.
     */
    public boolean useOn(SampleData.Lock lock, int operType) {
        lastLock = lockId(lock);
        String p = lock.lockPassword.toUpperCase();
        List<String> lockPwds = Arrays.asList(p.substring(0, 6), p.substring(6, 12), p.substring(12));
        String pwds = authority.split(";", -1)[1];
        boolean ok = !pwds.isEmpty() && lockPwds.containsAll(Arrays.asList(pwds.toUpperCase().split(",")))
                && (locks.isEmpty() || locks.contains(ALL_LOCKS) || locks.contains(lastLock));
        if (ok)
            records.add(lastLock + ";" + operType + ";" + now());
        return ok;
    }

    /** Out of reach: a link drops as lost (status 8). */
    public void leave() {
        BluetoothGatt g = gatt;
        if (g == null || !shadowOf(g).isConnected())
            return;
        gatt = null;
        shadowOf(g).setGattCallback(null);
        shadowOf(g).notifyDisconnection(mac);
        central.onConnectionStateChange(g, 8, BluetoothProfile.STATE_DISCONNECTED);
    }

    public static byte[] frame(int cmd, String text) {
        byte[] t = text.getBytes(StandardCharsets.UTF_8);
        byte[] f = new byte[t.length + 4];
        f[0] = HEAD;
        f[1] = (byte) cmd;
        f[2] = (byte) t.length;
        System.arraycopy(t, 0, f, 3, t.length);
        for (int i = 1; i < f.length - 1; i++)
            f[f.length - 1] ^= f[i];
        return f;
    }

    /** Takes the next whole frame out of buf as {cmd, n, text…}; null until one is complete. */
    public static byte[] take(ByteArrayOutputStream buf) {
        byte[] b = buf.toByteArray();
        int s = 0;
        while (s < b.length && b[s] != HEAD)
            s++;
        int end = b.length - s < 3 ? Integer.MAX_VALUE : s + (b[s + 2] & 0xff) + 4;
        buf.reset();
        if (end > b.length) {
            buf.write(b, s, b.length - s);
            return null;
        }
        buf.write(b, end, b.length - end);
        byte x = 0;
        for (int i = s + 1; i < end - 1; i++)
            x ^= b[i];
        return x == b[end - 1] ? Arrays.copyOfRange(b, s + 1, end - 1) : take(buf);
    }

    /** A central's connectGatt: serve the key's service and report the link. */
    private void accept(BluetoothGatt g) {
        ShadowBluetoothGatt s = shadowOf(g);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        data = new BluetoothGattCharacteristic(DATA, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
        data.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(data);
        s.addDiscoverableService(service);
        s.allowCharacteristicNotification(data);
        gatt = g;
        central = s.getGattCallback();
        in.reset();
        link = new PassOnGattCallback(central) {
            @Override
            void written(byte[] value) {
                receive(value);
            }
        };
        s.setGattCallback(link);
        main.post(() -> s.notifyConnection(mac));
    }

    private void receive(byte[] v) {
        in.write(v, 0, v.length);
        for (byte[] f; (f = take(in)) != null; ) {
            String answer = answer(f[0], new String(f, 2, f.length - 2, StandardCharsets.UTF_8).split(";", -1));
            if (answer != null && answering && link.notifying)
                send(frame(f[0], answer));
        }
    }

    private String answer(int cmd, String[] a) {
        switch (cmd) {
            case HELLO:
                return "0";
            case GET_KEY_ID:
                return "0;" + keyId;
            case SET_KEY_ID:
                keyId = a[0];
                return "0";
            case GET_LOCK_ID:
                return "0;" + lastLock;
            case SET_TIME:
                clockOffset = parse(a[0]) - System.currentTimeMillis();
                return "0";
            case SET_AUTHORITY:
                authority = String.join(";", a);
                return "0";
            case SET_LOCK_IDS:
                if (a[0].equals("0"))
                    locks.clear();
                else
                    locks.remove(ALL_LOCKS);
                locks.add(a[2]);
                return "0";
            case SET_RANGE:
                range = a[0] + ";" + a[1];
                return "0";
            case RECORD_COUNT:
                return "0;" + records.size();
            case RECORD:
                int i = Integer.parseInt(a[0]);
                return i < records.size() ? "0;" + i + ";" + records.get(i) : "1;" + i;
            case EMPTY_RECORDS:
                records.clear();
                return "0";
            default:
                return null;
        }
    }

    /** Notifies a frame in packets of 20 bytes. */
    private void send(byte[] f) {
        for (int i = 0; i < f.length; i += 20) {
            byte[] p = Arrays.copyOfRange(f, i, Math.min(f.length, i + 20));
            BluetoothGatt g = gatt;
            main.post(() -> {
                if (g != gatt || !link.notifying)
                    return;
                data.setValue(p);
                central.onCharacteristicChanged(g, data, p);
            });
        }
    }

    private String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() + clockOffset));
    }

    private static long parse(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException(time);
        }
    }
}
