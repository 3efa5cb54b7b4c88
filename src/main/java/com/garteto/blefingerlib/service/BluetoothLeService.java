/*
 * A bound service: clients get the instance through LocalBinder, call initBluetooth to find the
 * adapter, then connect with a MAC. The GATT handle and the write characteristic are its shared
 * state. connect replaces the handle and clears the characteristic, and service discovery fills it
 * in again, so writes made in between are dropped. Link progress and lock replies reach the
 * screens only as broadcasts.
 */
package com.garteto.blefingerlib.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.garteto.blefingerlib.utils.HexUtils;
import com.garteto.blefingerlib.utils.SampleGattAttributes;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The link to a BLE padlock / fingerprint lock. connect() opens GATT, discovers the lock's service
 * and enables its notifications, then broadcasts ACTION_GATT_SERVICES_DISCOVERED. Frames are 16
 * bytes, AES-128/ECB encrypted with the lock's 16-byte key; each notification is broadcast as it
 * came (still encrypted) in hex, String extra "data", for the screens to Decrypt.
 */
public class BluetoothLeService extends Service {
    /**
     * These four actions are the ones makeGattUpdateIntentFilter registers.
     */
    public static final String ACTION_GATT_CONNECTED = "com.nokelock..ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.nokelock..ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.nokelock..ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_BLE_REAL_DATA = "com.nokelock..ACTION_BLE_REAL_DATA";

    private final IBinder binder = new LocalBinder();
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattCharacteristic writeCharacteristic;

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        if (mBluetoothGatt != null) mBluetoothGatt.close();
        super.onDestroy();
    }

    /** Finds the Bluetooth adapter; false if the device has none. */
    public boolean initBluetooth() {
        BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        mBluetoothAdapter = manager == null ? null : manager.getAdapter();
        return mBluetoothAdapter != null;
    }

    public BluetoothAdapter getmBluetoothAdapter() {
        return mBluetoothAdapter;
    }

    /** Connects to the lock at this MAC, dropping any earlier link. */
    public boolean connect(String address) {
        // Until initBluetooth has found an adapter, every connect fails here.
        if (mBluetoothAdapter == null || address == null) return false;
        // Only one link is held: the earlier handle is closed before the new one replaces it.
        if (mBluetoothGatt != null) mBluetoothGatt.close();
        writeCharacteristic = null;
        // autoConnect false asks for a direct connection; results arrive on gattCallback, not
        // here, so true only means the request was made.
        mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, gattCallback);
        return mBluetoothGatt != null;
    }

    /** Encrypts a 16-byte frame with the lock's 16-byte key and writes it to the lock. */
    public void writeCharacteristic(byte[] data, byte[] key) {
        // Encryption runs first; a null result, for example from a key AES cannot use, skips the
        // write, just as a missing link or characteristic does.
        byte[] value = aes(Cipher.ENCRYPT_MODE, data, key);
        if (mBluetoothGatt == null || writeCharacteristic == null || value == null) return;
        writeCharacteristic.setValue(value);
        mBluetoothGatt.writeCharacteristic(writeCharacteristic);
    }

    /** Decrypts a 16-byte block with the 16-byte key; null if either is missing or malformed. */
    public static byte[] Decrypt(byte[] data, byte[] key) {
        return aes(Cipher.DECRYPT_MODE, data, key);
    }

    private static byte[] aes(int mode, byte[] data, byte[] key) {
        try {
            // ECB without padding maps each 16-byte block on its own, so data whose length is not
            // a multiple of 16 makes doFinal throw, and aes returns null.
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    private void broadcast(String action, String data) {
        Intent intent = new Intent(action);
        // With no data, the intent carries no "data" extra.
        if (data != null) intent.putExtra("data", data);
        sendBroadcast(intent);
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcast(ACTION_GATT_CONNECTED, null);
                // Service discovery starts as soon as the link is up; other newState values
                // broadcast nothing.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                broadcast(ACTION_GATT_DISCONNECTED, null);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(SampleGattAttributes.bltServerUUID);
            BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(SampleGattAttributes.NOTIFY_UUID);
            // A failed discovery, or a lock without the service or its notify characteristic, ends
            // the link, which then shows up as ACTION_GATT_DISCONNECTED.
            if (status != BluetoothGatt.GATT_SUCCESS || notify == null) {
                gatt.disconnect();
                return;
            }
            writeCharacteristic = service.getCharacteristic(SampleGattAttributes.WRITE_UUID);
            // Notifications need both the local switch and writing ENABLE_NOTIFICATION_VALUE to
            // the lock's configuration descriptor; the result of that write comes back in
            // onDescriptorWrite.
            gatt.setCharacteristicNotification(notify, true);
            BluetoothGattDescriptor config = notify.getDescriptor(SampleGattAttributes.CLIENT_CONFIG_UUID);
            config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(config);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // ACTION_GATT_SERVICES_DISCOVERED therefore means notifications are on and the write
            // characteristic is set; a failed descriptor write broadcasts nothing.
            if (status == BluetoothGatt.GATT_SUCCESS) broadcast(ACTION_GATT_SERVICES_DISCOVERED, null);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Each byte becomes two lower-case hex digits, so bytes 0x0A, 0xFF give "0aff" and a
            // 16-byte frame gives 32 characters.
            broadcast(ACTION_BLE_REAL_DATA, HexUtils.bytesToHexString(characteristic.getValue()));
        }
    };
}
