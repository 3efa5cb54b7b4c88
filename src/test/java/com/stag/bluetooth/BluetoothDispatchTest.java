/*
 * Tests BluetoothTask dispatch against the simulated tag key, whose log records each request
 * received (">") and reply sent ("<"). Tasks sent back to back run one at a time, and a dropped
 * request is resent when more than one try is allowed. A reply arriving after its task timed out
 * produces no second callback and doesn't end up in the next task's result.
 */
package com.stag.bluetooth;

import static com.garteto.cow.TestBackend.idleUntil;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import com.garteto.cow.TestTagKey;
import com.renmevex.segs.sterm.bluetooth.packet.DncpAddress;
import com.renmevex.segs.sterm.bluetooth.packet.DncpPacket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import devices.SimulatedTagKey;

@RunWith(RobolectricTestRunner.class)
public class BluetoothDispatchTest {
    private final List<String> results = Collections.synchronizedList(new ArrayList<>());

    /**
     * Each callback appends the command as four hex digits followed by the reply length or
     * "timeout", e.g. "0710 48".
     */
    private void send(int cmd, long timeout, int tries) {
        BluetoothTask<byte[]> task = new BluetoothTask<>(new DncpPacket(cmd, DncpAddress.lockAddress), false,
                (timedOut, data) -> results.add(String.format("%04x %s", cmd, timedOut ? "timeout" : data.length)));
        task.setTimeout(timeout);
        task.setTryCount(tries);
        task.send();
    }

    @Test
    public void oneTaskInFlightRetriesAndNoCallbackForALateReply() throws Exception {
        SimulatedTagKey key = TestTagKey.connect(null);
        key.delay = 100;
        send(0x0710, 5000, 1);
        send(0x0722, 5000, 1);
        idleUntil(() -> results.size() == 2);
        // Although both tasks were queued at once with a 100 ms reply delay, 0722 is only sent
        // after 0710 has been answered.
        assertEquals(asList(">0710", "<0710", ">0722", "<0722"), key.log);
        assertEquals(asList("0710 48", "0722 3"), results);

        key.log.clear();
        results.clear();
        key.delay = 10;
        key.drop = 1;
        // drop = 1 makes the key ignore the first request; with two tries the task sends 0722
        // again within its 1500 ms and reports the reply once.
        send(0x0722, 1500, 2);
        idleUntil(() -> results.size() == 1);
        assertEquals(asList(">0722", ">0722", "<0722"), key.log);
        assertEquals("0722 3", results.get(0));

        key.log.clear();
        results.clear();
        // A 400 ms delay against a 100 ms timeout makes 0722 time out. Waiting for the key's late
        // reply before sending 0710 checks that this stray reply neither reaches 0722's callback a
        // second time nor is taken as 0710's answer.
        key.delay = 400;
        send(0x0722, 100, 1);
        idleUntil(() -> key.log.contains("<0722"));
        key.delay = 10;
        send(0x0710, 5000, 1);
        idleUntil(() -> results.size() == 2);
        assertEquals(asList("0722 timeout", "0710 48"), results);
    }
}
