/*
 * Reads device information fields over Bluetooth, one request per call: each public getter passes
 * its command code to one of two private helpers, which build a DncpPacket for the stored address,
 * send it in a BluetoothTask and decode the raw reply. Text fields are decoded as UTF-8, version
 * fields wrap the bytes in a Version. Results arrive through OnTimeoutResult, and
 * callbackInMainThread is handed to the task unchanged.
 */
package com.renmevex.segs.sterm.bluetooth.protocol.dncp;

import com.renmevex.segs.sterm.bluetooth.packet.DncpAddress;
import com.renmevex.segs.sterm.bluetooth.packet.DncpPacket;
import com.renmevex.segs.sterm.bluetooth.protocol.dncp.cmd.DeviceInfoCode;
import com.renmevex.segs.sterm.bluetooth.protocol.dncp.model.Version;
import com.renmevex.segs.sterm.callback.OnTimeoutResult;
import com.stag.bluetooth.BluetoothTask;

import java.nio.charset.StandardCharsets;

/**
 * Device information common to the key and the lock, read from the device at {@link #address}.
 */
public class DncpDeviceOperate {
    /**
     * Set once by the constructor; protected, so subclass code sends to the same address.
     */
    protected DncpAddress address;

    /**
     * Package-private, so instances are made only from within this package or by subclasses.
     */
    DncpDeviceOperate(DncpAddress address) {
        this.address = address;
    }

    public void getType(OnTimeoutResult<String> obtainResult, boolean callbackInMainThread) {
        getString(DeviceInfoCode.DSCP_CMD_DII_GET_TYPE, obtainResult, callbackInMainThread);
    }

    public void getModelNumber(OnTimeoutResult<String> obtainResult, boolean callbackInMainThread) {
        getString(DeviceInfoCode.DSCP_CMD_DII_GET_MODEL, obtainResult, callbackInMainThread);
    }

    public void getSerialNumber(OnTimeoutResult<String> obtainResult, boolean callbackInMainThread) {
        getString(DeviceInfoCode.DSCP_CMD_DII_GET_SN, obtainResult, callbackInMainThread);
    }

    public void getSoftWareVersion(OnTimeoutResult<Version> obtainResult, boolean callbackInMainThread) {
        getVersion(DeviceInfoCode.DSCP_CMD_DII_GET_SOFT_VERSION, obtainResult, callbackInMainThread);
    }

    public void getHardWareVersion(OnTimeoutResult<Version> obtainResult, boolean callbackInMainThread) {
        getVersion(DeviceInfoCode.DSCP_CMD_DII_GET_HARDWARE_VERSION, obtainResult, callbackInMainThread);
    }

    /** The reply as text, NULs dropped. */
    private void getString(int cmd, final OnTimeoutResult<String> obtainResult, boolean callbackInMainThread) {
        new BluetoothTask<>(new DncpPacket(cmd, address), callbackInMainThread,
                new BluetoothTask.OnDataResultListener<String>() {
                    @Override
                    public void onResult(boolean timeout, byte[] result) {
                        // A timeout or missing reply gives null with the timeout flag passed on;
                        // otherwise NUL padding is removed, e.g. bytes "K1\0\0" give "K1".
                        obtainResult.onResult(timeout, timeout || result == null ? null
                                : new String(result, StandardCharsets.UTF_8).replace("\0", ""));
                    }
                }).send();
    }

    private void getVersion(int cmd, final OnTimeoutResult<Version> obtainResult, boolean callbackInMainThread) {
        new BluetoothTask<>(new DncpPacket(cmd, address), callbackInMainThread,
                new BluetoothTask.OnDataResultListener<Version>() {
                    @Override
                    public void onResult(boolean timeout, byte[] result) {
                        // Same null rule as getString; each reply byte becomes one version part.
                        obtainResult.onResult(timeout, timeout || result == null ? null : new Version(result));
                    }
                }).send();
    }
}
