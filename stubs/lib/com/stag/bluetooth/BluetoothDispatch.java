package com.stag.bluetooth;

import android.os.Handler;
import android.os.Looper;

import com.stag.bluetooth.protocol.Packet;
import com.stag.bluetooth.protocol.ParseResult;
import com.stag.bluetooth.protocol.Protocol;
import com.stag.bluetooth.protocol.ResultType;

import java.util.ArrayDeque;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the stag Bluetooth framework: the process-wide task queue, on one thread of its own.
 * One task is in flight at a time; the RESPOND packet it matches completes it, an unanswered try is
 * sent again, the last one ends as (true, null), and a reply after that is dropped. ACTIVE events
 * run their callback on the main thread.
 */
public class BluetoothDispatch {
    public interface Callback {
        void callback();
    }

    private static final BluetoothDispatch INSTANCE = new BluetoothDispatch();

    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "bluetooth-dispatch");
        t.setDaemon(true);
        return t;
    });
    private final ArrayDeque<BluetoothTask<?>> queue = new ArrayDeque<>();
    private BluetoothTask<?> current;
    private int tries;
    private ScheduledFuture<?> timer;
    volatile Protocol<?, ?> protocol;
    volatile BluetoothController link;

    static BluetoothDispatch get() {
        return INSTANCE;
    }

    static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    void add(BluetoothTask<?> task) {
        worker.execute(() -> {
            queue.add(task);
            next();
        });
    }

    /** A chunk the device sent. */
    void receive(byte[] chunk) {
        worker.execute(() -> {
            Protocol<?, ?> p = protocol;
            ParseResult r = p == null ? null : p.parse(chunk);
            if (r == null) return;
            if (r.getType() == ResultType.ACTIVE && r.getCallback() != null) {
                onMain(r.getCallback()::callback);
            } else if (r.getType() == ResultType.RESPOND && current != null && matches(current.packet, r.getPacket())) {
                finish(false, r.getPacket().getData());
            }
        });
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static boolean matches(Packet sent, Packet received) {
        return sent.match(received);
    }

    private void next() {
        if (current != null || queue.isEmpty()) return;
        current = queue.poll();
        tries = 0;
        attempt();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void attempt() {
        BluetoothTask<?> t = current;
        tries++;
        timer = worker.schedule(() -> {
            if (current != t) return;
            if (tries < t.tryCount) attempt();
            else finish(true, null);
        }, t.timeout, TimeUnit.MILLISECONDS);
        Protocol p = protocol;
        BluetoothController l = link;
        if (p != null && l != null && l.isReady()) l.write(p.packetToBytes(t.packet));
    }

    private void finish(boolean timeout, byte[] data) {
        BluetoothTask<?> t = current;
        current = null;
        timer.cancel(false);
        next();
        BluetoothTask.OnDataResultListener<?> l = t.listener;
        if (l == null) return;
        if (t.callbackInMainThread) onMain(() -> l.onResult(timeout, data));
        else l.onResult(timeout, data);
    }
}
