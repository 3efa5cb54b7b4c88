/*
 * Runs BluetoothLeService against SimulatedPadlock, reading its output through broadcasts caught
 * by a receiver registered with makeGattUpdateIntentFilter. The test scans with the legacy LE API
 * and keeps devices whose manufacturer data starts 1, 2. It connects and writes two 16-byte frames
 * under the lock's key, then decrypts each hex reply taken from the broadcasts. It ends by reading
 * the bytes the GATT shadow saw written and running Decrypt with the right key and a wrong one.
 */
package com.garteto.blefingerlib.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.garteto.blefingerlib.utils.HexUtils;
import com.garteto.blefingerlib.utils.ParseLeAdvData;
import com.garteto.blefingerlib.utils.SampleGattAttributes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import devices.SimulatedPadlock;

/** BluetoothLeService against the simulated padlock, with the frames the lock screens send. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothLeServiceTest {
    /**
     * Filled in arrival order by the receiver; the fixed indexes used later assume the connected
     * and services-discovered broadcasts came first.
     */
    private final List<String> actions = new ArrayList<>();
    private final List<String> data = new ArrayList<>();

    /**
     * Half a second of looper time per step, for the callbacks and broadcasts posted to the main
     * thread.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void scanConnectThenTokenAndBatteryThroughBroadcasts() {
        SimulatedPadlock lock = SimulatedPadlock.install("L05");
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
                if (intent.hasExtra("data")) data.add(intent.getStringExtra("data"));
            }
        }, SampleGattAttributes.makeGattUpdateIntentFilter());
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        assertTrue(service.initBluetooth());

        List<BluetoothDevice> found = new ArrayList<>();
        service.getmBluetoothAdapter().startLeScan(new UUID[]{SampleGattAttributes.bltServerUUID}, (device, rssi, record) -> {
            // 0xFF is the manufacturer-specific AD type; its first two payload bytes, 1 and 2,
            // select the padlock.
            byte[] maker = ParseLeAdvData.adv_report_parse((short) 0xFF, record);
            if (maker[0] == 1 && maker[1] == 2) found.add(device);
        });
        idle();
        assertEquals(lock.mac, found.get(0).getAddress());

        assertTrue(service.connect(found.get(0).getAddress()));
        idle();
        assertEquals(Arrays.asList(BluetoothLeService.ACTION_GATT_CONNECTED, BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED), actions);

        // The frame 06 01 01 01 is padded with zeros to 16 bytes; the decrypted reply must start
        // 06 02.
        service.writeCharacteristic(new byte[]{0x06, 0x01, 0x01, 0x01, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, lock.key);
        idle();
        assertEquals(BluetoothLeService.ACTION_BLE_REAL_DATA, actions.get(2));
        byte[] reply = BluetoothLeService.Decrypt(HexUtils.hexStringToBytes(data.get(0)), lock.key);
        assertTrue(HexUtils.bytesToHexString(reply).startsWith("0602"));

        // Reply bytes 3 to 6 go into request bytes 4 to 7 after the 02 01 01 01 header; the answer
        // must start 02 02 01 and carry the lock's battery value in byte 3.
        byte[] battery = {0x02, 0x01, 0x01, 0x01, reply[3], reply[4], reply[5], reply[6], 0, 0, 0, 0, 0, 0, 0, 0};
        service.writeCharacteristic(battery, lock.key);
        idle();
        reply = BluetoothLeService.Decrypt(HexUtils.hexStringToBytes(data.get(1)), lock.key);
        assertTrue(HexUtils.bytesToHexString(reply).startsWith("020201"));
        assertEquals(lock.battery, reply[3]);

        // What went over the air is the frame under the lock's key: Decrypt recovers it with that key only.
        byte[] written = shadowOf(shadowOf(found.get(0)).getBluetoothGatts().get(0)).getLatestWrittenBytes();
        assertFalse(Arrays.equals(battery, written));
        assertArrayEquals(battery, BluetoothLeService.Decrypt(written, lock.key));
        byte[] otherKey = lock.key.clone();
        // Flipping the lowest bit of key byte 0 gives a key that differs in one bit only.
        otherKey[0] ^= 1;
        assertFalse(Arrays.equals(battery, BluetoothLeService.Decrypt(written, otherKey)));
    }
}
