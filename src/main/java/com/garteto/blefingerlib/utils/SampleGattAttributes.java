package com.garteto.blefingerlib.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.IntentFilter;

import com.garteto.blefingerlib.service.BluetoothLeService;

import java.util.UUID;

/**
 * The lock's GATT profile (16-bit UUIDs in the vendor range) and open password; the simulated
 * lock serves the same.
 */
public class SampleGattAttributes {
    /** The lock's service: advertised (the scan filter) and holding the two characteristics. */
    public static final UUID bltServerUUID = uuid16(0xFFF0);
    /** Written with the 16-byte encrypted frames. */
    public static final UUID WRITE_UUID = uuid16(0xFFF1);
    /** Notifies the 16-byte encrypted replies. */
    public static final UUID NOTIFY_UUID = uuid16(0xFFF2);
    /** Client Characteristic Configuration descriptor. */
    public static final UUID CLIENT_CONFIG_UUID = uuid16(0x2902);
    /** The lock's 6-byte open password, sent in the unlock frame. */
    public static final byte[] password = {0x01, 0x02, 0x03, 0x04, 0x05, 0x06};

    private static UUID uuid16(int id) {
        return new UUID(0x0000000000001000L | (long) id << 32, 0x800000805F9B34FBL);
    }

    public static IntentFilter makeGattUpdateIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);
        filter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
        filter.addAction(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED);
        filter.addAction(BluetoothLeService.ACTION_BLE_REAL_DATA);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return filter;
    }
}
