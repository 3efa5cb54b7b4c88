package com.stag.bluetooth.protocol;

import com.stag.bluetooth.BluetoothDispatch;

/** Stand-in for the stag Bluetooth framework: the outcome of {@link Protocol#parse}. */
public class ParseResult {
    private ResultType type;
    private Packet<?> packet;
    private BluetoothDispatch.Callback callback;

    public ResultType getType() { return type; }
    public void setType(ResultType type) { this.type = type; }
    public Packet<?> getPacket() { return packet; }
    public void setPacket(Packet<?> packet) { this.packet = packet; }
    public BluetoothDispatch.Callback getCallback() { return callback; }
    public void setCallback(BluetoothDispatch.Callback callback) { this.callback = callback; }
}
