package devices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.garteto.blefingerlib.utils.SampleGattAttributes;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import backend.SampleData;

/**
 * Stand-in for a BLE padlock / fingerprint lock (lock types 5, 6), run under Robolectric's
 * Bluetooth shadows. Once installed it answers every legacy LE scan with its advertisement
 * (manufacturer data 01 02, the lock's service UUID), accepts a GATT connection, decrypts each
 * 16-byte write with its AES key and notifies encrypted replies: token 0602, battery 0202, unlock
 * 0502 then 050F open and later 0508 locked, finger count F102, enrolment F003 then F002 steps to
 * 0x64, clearing F402. Frames after the token carry it, or are ignored. MAC, name and key are the
 * padlock's in backend/sample-data.json.
 */
public final class SimulatedPadlock {
    public final String mac;
    public final byte[] key;
    public int battery = 80;
    public int fingers;
    public boolean noFinger;  // no finger comes to the sensor: enrolment times out

    private final Handler main = new Handler(Looper.getMainLooper());
    private final byte[] token = new byte[4];
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;
    private PassOnGattCallback link;

    /** Puts the padlock of this lock id (e.g. "L05") within reach of scans and connections; Bluetooth is switched on. */
    public static SimulatedPadlock install(String lockId) {
        for (SampleData.Padlock p : SampleData.load().devices.padlocks)
            if (p.lock.equals(lockId)) return new SimulatedPadlock(p);
        throw new IllegalArgumentException("no padlock for lock " + lockId);
    }

    private SimulatedPadlock(SampleData.Padlock p) {
        mac = p.mac;
        key = new byte[16];
        String[] b = p.aesKey.split(",");
        for (int i = 0; i < 16; i++) key[i] = Byte.parseByte(b[i]);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(p.name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        long uuid = SampleGattAttributes.bltServerUUID.getMostSignificantBits() >>> 32;
        byte[] adv = {2, 0x01, 0x06, 3, 0x03, (byte) uuid, (byte) (uuid >> 8), 3, (byte) 0xFF, 0x01, 0x02};
        main.post(new Runnable() {  // advertises every 100 ms to whoever scans
            @Override
            public void run() {
                for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks()))
                    cb.onLeScan(device, -60, adv);
                main.postDelayed(this, 100);
            }
        });
    }

    private void accept(BluetoothGatt g) {
        ShadowBluetoothGatt s = shadowOf(g);
        BluetoothGattService service = new BluetoothGattService(SampleGattAttributes.bltServerUUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(SampleGattAttributes.WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        notify = new BluetoothGattCharacteristic(SampleGattAttributes.NOTIFY_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(SampleGattAttributes.CLIENT_CONFIG_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        s.addDiscoverableService(service);
        s.allowCharacteristicNotification(notify);
        gatt = g;
        new SecureRandom().nextBytes(token);  // a new token for each connection
        app = s.getGattCallback();
        link = new PassOnGattCallback(app) {  // sees what the app writes
            @Override
            void written(byte[] value) {
                byte[] frame = aes(Cipher.DECRYPT_MODE, value);
                main.post(() -> answer(frame));
            }
        };
        s.setGattCallback(link);
        main.post(() -> s.notifyConnection(mac));
    }

    private void answer(byte[] f) {
        int cmd = (f[0] & 0xFF) << 8 | f[1] & 0xFF;
        if (cmd == 0x0601) {
            reply(0x06, 0x02, 0x04, token[0], token[1], token[2], token[3]);
            return;
        }
        int at = cmd == 0x0501 ? 9 : 4;
        if (!Arrays.equals(Arrays.copyOfRange(f, at, at + 4), token)) return;
        switch (cmd) {
            case 0x0201:
                reply(0x02, 0x02, 0x01, battery);
                break;
            case 0x0501:
                boolean ok = Arrays.equals(Arrays.copyOfRange(f, 3, 9), SampleGattAttributes.password);
                reply(0x05, 0x02, 0x01, ok ? 0 : 1);
                if (!ok) break;
                reply(0x05, 0x0F, 0x01, 0x00);
                main.postDelayed(() -> reply(0x05, 0x08, 0x01, 0x00), 5000);  // shackle pushed shut
                break;
            case 0xF101:
                reply(0xF1, 0x02, 0x01, fingers);
                break;
            case 0xF001:
                reply(0xF0, 0x03, 0x01);
                if (noFinger) {
                    main.postDelayed(() -> reply(0xF0, 0x02, 0x02, 0x01), 5000);
                    break;
                }
                for (int step = 1; step <= 5; step++) {  // one finger press a second
                    int progress = step * 20;
                    main.postDelayed(() -> {
                        if (progress == 100) fingers++;
                        reply(0xF0, 0x02, 0x02, 0x00, progress);
                    }, 1000L * step);
                }
                break;
            case 0xF401:
                fingers = 0;
                reply(0xF4, 0x02, 0x01, 0x00);
                break;
        }
    }

    private void reply(int... bytes) {
        if (!link.notifying) return;
        byte[] frame = new byte[16];
        for (int i = 0; i < bytes.length; i++) frame[i] = (byte) bytes[i];
        byte[] value = aes(Cipher.ENCRYPT_MODE, frame);
        notify.setValue(value);
        app.onCharacteristicChanged(gatt, notify, value);
    }

    private byte[] aes(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
