package com.stag.bluetooth.protocol;

import android.content.Context;

/** Stand-in for the stag Bluetooth framework: turns packets into frames and frames back into packets. */
public abstract class Protocol<P extends Packet<P>, L extends OnEventListener> {
    private final L eventListener;

    public Protocol(Context context, L eventListener) {
        this.eventListener = eventListener;
    }

    /** Which GATT profile the link uses. */
    public abstract int getType();
    public abstract void initialize();
    public abstract void destroy();
    public abstract byte[] packetToBytes(P packet);
    /** Takes one received chunk. */
    public abstract ParseResult parse(byte[] data);

    public boolean haveSetEventListener() { return eventListener != null; }
    public L getEventListener() { return eventListener; }
}
