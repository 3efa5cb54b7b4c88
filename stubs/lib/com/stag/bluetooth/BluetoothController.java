package com.stag.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stag.bluetooth.protocol.Protocol;

import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the stag Bluetooth framework: the one BLE link, over android.bluetooth. Frames go to
 * the write characteristic in writes of at most 20 bytes, one after another; notifications go to the
 * protocol through {@link BluetoothDispatch}.
 */
public class BluetoothController {
    /** The GATT profile of protocol type 1 (DNCP): a serial service with a write and a notify characteristic. */
    public static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int CHUNK = 20;
    private static final long SCAN_MS = 10000;

    private static BluetoothController controller;

    private Context context;
    private OnBluetoothConnectStateChangeListener listener;
    private Protocol<?, ?> protocol;
    private ScanCallback scan;
    private volatile BluetoothGatt gatt;
    private volatile BluetoothGattCharacteristic writer;
    private final Semaphore written = new Semaphore(0);

    private BluetoothController() {
        BluetoothDispatch.get().link = this;
    }

    public static synchronized BluetoothController getController(Context context) {
        if (controller == null) controller = new BluetoothController();
        controller.context = context.getApplicationContext();
        return controller;
    }

    public void registerConnectStateChangeListener(OnBluetoothConnectStateChangeListener listener) {
        this.listener = listener;
    }

    public void unregisterConnectStateChangeListener() {
        listener = null;
    }

    /** Initialises the protocol, and destroys the one it replaces. */
    public void setProtocol(Protocol<?, ?> protocol) {
        if (this.protocol != null && this.protocol != protocol) this.protocol.destroy();
        this.protocol = protocol;
        protocol.initialize();
        BluetoothDispatch.get().protocol = protocol;
    }

    /** Scans for ten seconds, reporting each advertisement on the main thread. */
    public void startScan(final OnBluetoothScanListener l) {
        stopScan();
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        if (scanner == null) {
            BluetoothDispatch.onMain(l::onBluetoothScanFinish);
            return;
        }
        final ScanCallback mine = new ScanCallback() {
            @Override
            public void onScanResult(int type, ScanResult r) {
                BluetoothDispatch.onMain(() -> l.onBluetoothScanFindDevice(r.getDevice(), r.getRssi()));
            }
        };
        scan = mine;
        scanner.startScan(mine);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (scan != mine) return;
            stopScan();
            l.onBluetoothScanFinish();
        }, SCAN_MS);
    }

    private void stopScan() {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        if (scan != null && scanner != null) scanner.stopScan(scan);
        scan = null;
    }

    /** Reports connected once notifications are on and frames can flow. */
    public void connect(String address) {
        disconnect();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        gatt = device.connectGatt(context, false, callback);
    }

    public void disconnect() {
        stopScan();
        BluetoothGatt g = gatt;
        gatt = null;
        writer = null;
        if (g == null) return;
        g.disconnect();
        g.close();
    }

    boolean isReady() {
        return writer != null;
    }

    /** Writes a frame in chunks, each after the previous one was acknowledged. */
    void write(byte[] frame) {
        BluetoothGatt g = gatt;
        BluetoothGattCharacteristic w = writer;
        if (g == null || w == null || frame == null) return;
        try {
            for (int i = 0; i < frame.length; i += CHUNK) {
                written.drainPermits();
                w.setValue(Arrays.copyOfRange(frame, i, Math.min(frame.length, i + CHUNK)));
                if (!g.writeCharacteristic(w) || !written.tryAcquire(1, TimeUnit.SECONDS)) return;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void report(BluetoothDevice device, boolean connect, boolean succeed) {
        BluetoothDispatch.onMain(() -> {
            OnBluetoothConnectStateChangeListener l = listener;
            if (l == null) return;
            if (connect) l.onBluetoothConnect(device, succeed);
            else l.onBluetoothDisconnect(device);
        });
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
            if (g != gatt) return;
            if (state == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                boolean wasUp = writer != null;
                gatt = null;
                writer = null;
                g.close();
                report(g.getDevice(), !wasUp, false);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService s = g.getService(SERVICE);
            BluetoothGattCharacteristic n = s == null ? null : s.getCharacteristic(NOTIFY);
            BluetoothGattDescriptor d = n == null ? null : n.getDescriptor(CCCD);
            if (d == null || s.getCharacteristic(WRITE) == null || !g.setCharacteristicNotification(n, true)) {
                g.disconnect();
                return;
            }
            d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            if (!g.writeDescriptor(d)) g.disconnect();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (g != gatt) return;
            if (status != BluetoothGatt.GATT_SUCCESS) {
                g.disconnect();
                return;
            }
            writer = g.getService(SERVICE).getCharacteristic(WRITE);
            report(g.getDevice(), true, true);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            written.release();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            BluetoothDispatch.get().receive(c.getValue().clone());
        }
    };
}
