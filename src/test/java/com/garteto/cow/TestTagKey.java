/*
 * Connects to SimulatedTagKey through BluetoothController and returns the key for the caller to
 * drive. The connect listener and a DncpProtocol carrying the caller's listener are set before
 * scanning starts. The looper is then run until a device has been found and again until connect
 * reports success. Each wait throws after ten seconds through TestBackend.idleUntil.
 */
package com.garteto.cow;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.renmevex.segs.sterm.DncpControl;
import com.renmevex.segs.sterm.bluetooth.protocol.dncp.DncpProtocol;
import com.renmevex.segs.sterm.bluetooth.protocol.dncp.OnDncpEventListener;
import com.stag.bluetooth.BluetoothController;
import com.stag.bluetooth.OnBluetoothConnectStateChangeListener;
import com.stag.bluetooth.OnBluetoothScanListener;

import org.robolectric.RuntimeEnvironment;

import devices.SimulatedTagKey;

/** Puts the simulated tag key within reach and connects to it the way TagKeyConnectionActivity does. */
public final class TestTagKey {
    public static SimulatedTagKey connect(OnDncpEventListener events) {
        SimulatedTagKey key = SimulatedTagKey.install();
        DncpControl.loadLibraries();
        Context app = RuntimeEnvironment.getApplication();
        BluetoothController controller = BluetoothController.getController(app);
        // One-element arrays let the anonymous listeners write results that the method reads back.
        BluetoothDevice[] found = {null};
        boolean[] up = {false};
        controller.registerConnectStateChangeListener(new OnBluetoothConnectStateChangeListener() {
            @Override
            public void onBluetoothConnect(BluetoothDevice device, boolean succeed) {
                // A failed connect leaves up false, so the wait below times out instead of
                // returning a key that is not connected.
                up[0] = succeed;
            }

            @Override
            public void onBluetoothDisconnect(BluetoothDevice device) {
            }
        });
        controller.setProtocol(new DncpProtocol(app, events));
        controller.startScan(new OnBluetoothScanListener() {
            @Override
            public void onBluetoothScanFinish() {
            }

            @Override
            public void onBluetoothScanFindDevice(BluetoothDevice device, int rssi) {
                // Each report overwrites the last, so the most recently found device is the one
                // connected to.
                found[0] = device;
            }
        });
        TestBackend.idleUntil(() -> found[0] != null);
        controller.connect(found[0].getAddress());
        TestBackend.idleUntil(() -> up[0]);
        return key;
    }
}
