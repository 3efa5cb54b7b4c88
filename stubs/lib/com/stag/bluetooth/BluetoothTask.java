package com.stag.bluetooth;

import com.stag.bluetooth.protocol.Packet;

import java.util.concurrent.CompletableFuture;

/** Stand-in for the stag Bluetooth framework: one request to the device, run by {@link BluetoothDispatch}. */
public class BluetoothTask<T> {
    public interface OnDataResultListener<T> {
        /** data: the reply's payload; (true, null) once the last try went unanswered. */
        void onResult(boolean timeout, byte[] data);
    }

    final Packet<?> packet;
    final boolean callbackInMainThread;
    OnDataResultListener<?> listener;
    long timeout = 1000;
    int tryCount = 2;

    public BluetoothTask(Packet<?> packet) {
        this(packet, false, null);
    }

    /** listener may be null; otherwise it is called on the main thread or on the dispatch thread. */
    public BluetoothTask(Packet<?> packet, boolean callbackInMainThread, OnDataResultListener<?> listener) {
        this.packet = packet;
        this.callbackInMainThread = callbackInMainThread;
        this.listener = listener;
    }

    /** Milliseconds to wait for the reply to each try. */
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public void setTryCount(int tryCount) {
        this.tryCount = tryCount;
    }

    /** Queues the task and returns at once. */
    public void send() {
        BluetoothDispatch.get().add(this);
    }

    /** Sends and waits for the reply's payload (null on timeout); not for the main or dispatch thread. */
    public byte[] sendBySync2() {
        CompletableFuture<byte[]> reply = new CompletableFuture<>();
        listener = (timeout, data) -> reply.complete(data);
        send();
        return reply.join();
    }
}
