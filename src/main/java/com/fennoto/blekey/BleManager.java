/*
 * Runs a BLE central as one shared instance: scan reports matching devices until a timeout or
 * cancelScan, connect opens one GATT link per MAC address, and notify, stopNotify and write work
 * on a link that has finished service discovery. Each system GATT callback is posted to the main
 * looper before it touches link state or calls a listener. A link counts as connected only after
 * services are discovered, and a failure before that retries with one fewer retry. init must be
 * called before connect.
 */
package com.fennoto.blekey;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.fennoto.blekey.callback.BleGattCallback;
import com.fennoto.blekey.callback.BleNotifyCallback;
import com.fennoto.blekey.callback.BleScanCallback;
import com.fennoto.blekey.callback.BleWriteCallback;
import com.fennoto.blekey.data.BleDevice;
import com.fennoto.blekey.exception.BleException;
import com.fennoto.blekey.scan.BleScanRuleConfig;
import com.fennoto.blekey.utils.BleLog;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * BLE central over android.bluetooth: scan by rule, connect (with retries and a timeout),
 * notify and write. Every callback runs on the main thread.
 */
public class BleManager {
    private static final BleManager instance = new BleManager();
    /**
     * Client characteristic configuration descriptor from the Bluetooth specification; writing it
     * turns notifications on or off at the peripheral.
     */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Bytes per written packet, e.g. 45 bytes become packets of 20, 20 and 5.
     */
    private static final int PACKET = 20;

    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * One link per MAC address; connecting to the same address again closes and replaces the
     * earlier link.
     */
    private final Map<String, Link> links = new HashMap<>();
    private Application context;
    /**
     * Its scan timeout, name filter and auto-connect flag are read at each scan or connect, so
     * initScanRule affects later calls only.
     */
    private BleScanRuleConfig rule = new BleScanRuleConfig.Builder().build();
    private int reConnectCount;
    private long reConnectInterval;
    /**
     * Milliseconds from connectGatt until the link fails unless service discovery succeeds first.
     */
    private long connectOverTime = 10000;
    private int operateTimeout = 5000;

    /**
     * Non-null only while a scan runs; scan refuses a second one while it is set.
     */
    private ScanCallback leScanCallback;
    private BleScanCallback scanCallback;
    private List<BleDevice> found;
    /**
     * A field, so cancelScan can remove the pending timeout by identity.
     */
    private final Runnable stopScan = this::cancelScan;

    public static BleManager getInstance() {
        return instance;
    }

    public void init(Application application) {
        context = application;
    }

    public BleManager enableLog(boolean enable) {
        BleLog.isPrint = enable;
        return this;
    }

    /** A failed connect is tried again count times, intervalMs apart, before onConnectFail. */
    public BleManager setReConnectCount(int count, long intervalMs) {
        reConnectCount = count;
        reConnectInterval = intervalMs;
        return this;
    }

    public BleManager setConnectOverTime(long ms) {
        connectOverTime = ms;
        return this;
    }

    /** Time a written packet may wait for its acknowledgement. */
    public BleManager setOperateTimeout(int ms) {
        operateTimeout = ms;
        return this;
    }

    public void initScanRule(BleScanRuleConfig config) {
        rule = config;
    }

    private static BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    public void scan(BleScanCallback callback) {
        // The adapter is null without Bluetooth hardware, and the scanner is null while Bluetooth
        // is off.
        BluetoothLeScanner s = adapter() == null ? null : adapter().getBluetoothLeScanner();
        // A running scan or a missing scanner is reported as onScanStarted(false) without touching
        // the current scan's state.
        if (s == null || leScanCallback != null) {
            callback.onScanStarted(false);
            return;
        }
        scanCallback = callback;
        found = new ArrayList<>();
        leScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                main.post(() -> onFound(new BleDevice(result.getDevice())));
            }
        };
        callback.onScanStarted(true);
        s.startScan(leScanCallback);
        // A timeout of 0 or less leaves the scan running until cancelScan.
        if (rule.getScanTimeOut() > 0)
            main.postDelayed(stopScan, rule.getScanTimeOut());
    }

    private void onFound(BleDevice d) {
        // Results the rule rejects get no callback, and results posted after a cancel meet a null
        // scanCallback and are dropped.
        if (scanCallback == null || !rule.accepts(d.getName()))
            return;
        // onLeScan gets every accepted result, onScanning only the first per key, e.g. three
        // adverts from one device give three onLeScan calls and one onScanning.
        scanCallback.onLeScan(d);
        for (BleDevice f : found)
            if (f.getKey().equals(d.getKey()))
                return;
        found.add(d);
        scanCallback.onScanning(d);
    }

    /** Stops the scan and reports what it found. */
    public void cancelScan() {
        // Removed first so a manual cancel leaves no timeout to fire later.
        main.removeCallbacks(stopScan);
        if (leScanCallback == null)
            return;
        BluetoothLeScanner s = adapter().getBluetoothLeScanner();
        if (s != null)
            s.stopScan(leScanCallback);
        leScanCallback = null;
        // Cleared before calling out, so a scan started from inside onScanFinished keeps its own
        // callback.
        BleScanCallback c = scanCallback;
        scanCallback = null;
        c.onScanFinished(found);
    }

    public BluetoothGatt connect(BleDevice bleDevice, BleGattCallback callback) {
        return connect(bleDevice, callback, reConnectCount);
    }

    public BluetoothGatt connect(String mac, BleGattCallback callback) {
        return connect(new BleDevice(adapter().getRemoteDevice(mac)), callback, reConnectCount);
    }

    /**
     * Each attempt makes a new Link carrying the retries left; closing the old link for the same
     * MAC makes its late callbacks fail the current() check.
     */
    private BluetoothGatt connect(BleDevice d, BleGattCallback callback, int retries) {
        callback.onStartConnect();
        Link l = new Link(d, callback, retries);
        Link old = links.put(l.mac, l);
        if (old != null)
            old.close();
        // Armed before connectGatt and removed only when discovery succeeds or the link closes.
        main.postDelayed(l.timeout, connectOverTime);
        l.gatt = adapter().getRemoteDevice(l.mac).connectGatt(context, rule.isAutoConnect(), l);
        return l.gatt;
    }

    public void disconnect(BleDevice bleDevice) {
        Link l = link(bleDevice);
        if (l != null)
            l.disconnect();
    }

    public void disconnectAllDevice() {
        // Iterates a copy because disconnect may close a link, which removes it from links.
        for (Link l : new ArrayList<>(links.values()))
            l.disconnect();
    }

    public boolean isConnected(BleDevice bleDevice) {
        Link l = link(bleDevice);
        return l != null && l.connected;
    }

    public void notify(BleDevice bleDevice, String serviceUuid, String notifyUuid, BleNotifyCallback callback) {
        Link l = link(bleDevice);
        BluetoothGattCharacteristic c = characteristic(l, serviceUuid, notifyUuid);
        BluetoothGattDescriptor d = c == null ? null : c.getDescriptor(CCCD);
        // Fails when the link is missing or not connected, the characteristic or its descriptor is
        // absent, or local notification cannot be enabled.
        if (d == null || !l.gatt.setCharacteristicNotification(c, true)) {
            main.post(() -> callback.onNotifyFailure(new BleException("cannot notify " + notifyUuid)));
            return;
        }
        // Registered before the descriptor write so onDescriptorWrite can find it and report
        // success.
        l.notifies.put(c.getUuid(), callback);
        d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (!l.gatt.writeDescriptor(d)) {
            // The write never started, so no onDescriptorWrite will follow; the registration is
            // undone here.
            l.notifies.remove(c.getUuid());
            main.post(() -> callback.onNotifyFailure(new BleException("cannot enable " + notifyUuid)));
        }
    }

    public boolean stopNotify(BleDevice bleDevice, String serviceUuid, String notifyUuid) {
        Link l = link(bleDevice);
        BluetoothGattCharacteristic c = characteristic(l, serviceUuid, notifyUuid);
        if (c == null || l.notifies.remove(c.getUuid()) == null)
            return false;
        BluetoothGattDescriptor d = c.getDescriptor(CCCD);
        d.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        l.gatt.writeDescriptor(d);
        return l.gatt.setCharacteristicNotification(c, false);
    }

    /** Queues data for the characteristic, sent in packets of 20 bytes, one at a time. */
    public void write(BleDevice bleDevice, String serviceUuid, String writeUuid, byte[] data, BleWriteCallback callback) {
        Link l = link(bleDevice);
        BluetoothGattCharacteristic c = characteristic(l, serviceUuid, writeUuid);
        if (c == null || data == null || data.length == 0) {
            main.post(() -> callback.onWriteFailure(new BleException("cannot write " + writeUuid)));
            return;
        }
        // An empty queue means nothing is in flight; otherwise the packet in flight calls next
        // when it completes.
        boolean idle = l.writes.isEmpty();
        // Ceiling division, e.g. 41 bytes gives (41 + 19) / 20 = 3 packets.
        int total = (data.length + PACKET - 1) / PACKET;
        for (int i = 0; i < total; i++)
            l.writes.add(new Packet(c, data, i, total, callback));
        if (idle)
            l.next();
    }

    private Link link(BleDevice d) {
        return d == null ? null : links.get(d.getMac());
    }

    private static BluetoothGattCharacteristic characteristic(Link l, String service, String uuid) {
        // A missing or unconnected link gives null, which callers report as failure; a malformed
        // UUID string throws IllegalArgumentException.
        BluetoothGattService s = l == null || !l.connected ? null : l.gatt.getService(UUID.fromString(service));
        return s == null ? null : s.getCharacteristic(UUID.fromString(uuid));
    }

    private static final class Packet {
        final BluetoothGattCharacteristic c;
        final byte[] data, bytes;
        final int current, total;
        final BleWriteCallback callback;

        Packet(BluetoothGattCharacteristic c, byte[] data, int i, int total, BleWriteCallback callback) {
            this.c = c;
            this.data = data;
            // Slice i of data, e.g. i = 2 of 45 bytes copies bytes 40 to 44.
            this.bytes = Arrays.copyOfRange(data, i * PACKET, Math.min(data.length, (i + 1) * PACKET));
            this.current = i + 1;
            this.total = total;
            this.callback = callback;
        }
    }

    /** One device's GATT link; the system's callbacks are moved to the main thread here. */
    private final class Link extends BluetoothGattCallback {
        final BleDevice device;
        final String mac;
        final BleGattCallback callback;
        final int retries;
        final Map<UUID, BleNotifyCallback> notifies = new HashMap<>();
        final ArrayDeque<Packet> writes = new ArrayDeque<>();
        /**
         * Fires when services are not discovered within connectOverTime; fail then retries or
         * reports.
         */
        final Runnable timeout = () -> fail(new BleException("connect timeout"));
        final Runnable writeTimeout = () -> written(false);
        BluetoothGatt gatt;
        /**
         * active marks a disconnect the app asked for and is passed to onDisConnected.
         */
        boolean connected, active;

        Link(BleDevice device, BleGattCallback callback, int retries) {
            this.device = device;
            this.mac = device.getMac();
            this.callback = callback;
            this.retries = retries;
        }

        /**
         * A link replaced by a newer connect or already closed no longer matches, so its posted
         * callbacks do nothing.
         */
        boolean current() {
            return links.get(mac) == this;
        }

        void close() {
            main.removeCallbacks(timeout);
            main.removeCallbacks(writeTimeout);
            // Two-argument remove never removes a newer link registered under the same MAC.
            links.remove(mac, this);
            writes.clear();
            gatt.close();
        }

        void fail(BleException e) {
            close();
            // Each retry calls onStartConnect again after reConnectInterval.
            if (retries > 0)
                main.postDelayed(() -> connect(device, callback, retries - 1), reConnectInterval);
            else
                callback.onConnectFail(device, e);
        }

        void disconnect() {
            active = true;
            // Before discovery finishes the link is closed at once, with no onDisConnected.
            if (connected)
                gatt.disconnect();
            else
                close();
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            main.post(() -> {
                if (!current())
                    return;
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // Only the radio link is up here; connected waits for onServicesDiscovered.
                    if (!connected)
                        g.discoverServices();
                } else if (!connected) {
                    // Any other state before discovery counts as a failed connect and may retry.
                    fail(new BleException("connect failed, status " + status));
                } else {
                    // A drop after services were up closes the link and reports it, with active
                    // telling a requested disconnect from a lost one.
                    connected = false;
                    close();
                    callback.onDisConnected(active, device, g, status);
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            main.post(() -> {
                if (!current() || connected)
                    return;
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    g.disconnect();
                    fail(new BleException("service discovery failed, status " + status));
                    return;
                }
                main.removeCallbacks(timeout);
                connected = true;
                callback.onConnectSuccess(device, g, status);
            });
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            // Copied before posting because the characteristic's value can be replaced by the next
            // notification before the task runs.
            byte[] value = c.getValue().clone();
            UUID uuid = c.getUuid();
            main.post(() -> {
                BleNotifyCallback n = notifies.get(uuid);
                if (n != null)
                    n.onCharacteristicChanged(value);
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            // Only characteristics with a registered callback are reported; stopNotify removes it
            // first, so its disable write stays silent.
            UUID uuid = d.getCharacteristic().getUuid();
            main.post(() -> {
                BleNotifyCallback n = notifies.get(uuid);
                if (n == null)
                    return;
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    n.onNotifySuccess();
                } else {
                    notifies.remove(uuid);
                    n.onNotifyFailure(new BleException("notify failed, status " + status));
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            // Every acknowledgement, success or not, completes the head packet.
            main.post(() -> written(status == BluetoothGatt.GATT_SUCCESS));
        }

        @SuppressWarnings("deprecation")
        void next() {
            // peek keeps the packet at the head until written removes it.
            Packet p = writes.peek();
            if (p == null)
                return;
            p.c.setValue(p.bytes);
            // A refused write is reported through a post, so write returns before the failure
            // callback runs.
            if (gatt.writeCharacteristic(p.c))
                main.postDelayed(writeTimeout, operateTimeout);
            else
                main.post(() -> written(false));
        }

        /** The head packet is done: report it; a failure drops the rest of its write. */
        void written(boolean ok) {
            main.removeCallbacks(writeTimeout);
            // Null when a late acknowledgement or timeout arrives after the queue was cleared or
            // drained.
            Packet p = writes.poll();
            if (p == null)
                return;
            if (ok) {
                p.callback.onWriteSuccess(p.current, p.total, p.bytes);
            } else {
                // Matches by array identity, so packets of calls with other arrays stay queued.
                writes.removeIf(x -> x.data == p.data);
                p.callback.onWriteFailure(new BleException("write failed"));
            }
            // Sends the next queued packet, which may belong to another write.
            next();
        }
    }
}
