/*
 * Connects a native DNCP stack to the Bluetooth Protocol framework. Native code does both encoding
 * and decoding; the Java side only moves bytes and packets across the JNI boundary. packetToBytes
 * calls native send, then waits on sendParseLock until native code returns the encoded frame
 * through relayToBluetoothAdapter. parse collects incoming bytes in a fixed buffer until two sync
 * bytes enclose a frame, passes them to relayToDncpStack, and reads the packet that native code
 * stored through onReceive. The decoded command decides whether the result is an unsolicited
 * event, which may carry a listener callback, or a response.
 */
package com.renmevex.segs.sterm.bluetooth.protocol.dncp;

import android.content.Context;
import android.util.Log;

import com.stag.bluetooth.BluetoothDispatch;
import com.stag.bluetooth.protocol.ParseResult;
import com.stag.bluetooth.protocol.Protocol;
import com.stag.bluetooth.protocol.ResultType;
import com.stag.bluetooth.util.ByteUtils;
import com.renmevex.segs.sterm.bluetooth.packet.DncpAddress;
import com.renmevex.segs.sterm.bluetooth.packet.DncpPacket;
import com.renmevex.segs.sterm.bluetooth.protocol.dncp.cmd.KeyInfoCode;
import com.renmevex.segs.sterm.bluetooth.protocol.dncp.cmd.LockInfoCode;
import com.renmevex.segs.sterm.utils.LogUtils;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * recvBuffer and tooMoreData carry bytes from one parse call to the next, so bytes from separate
 * streams fed to one instance would mix in the same frame buffer.
 */
public class DncpProtocol extends Protocol<DncpPacket, OnDncpEventListener> {
    private static final String TAG = "DncpProtocol";
    /**
     * Frame delimiter. parse counts these bytes to find where a frame starts and ends, and it
     * discards buffered bytes that do not start with one.
     */
    private static final byte SYNC = (byte) 0x7E;

    /**
     * Upper bound on buffered frame bytes. parse refuses a single chunk longer than this as
     * INCOMPLETE and does not store it.
     */
    private static final short BUFFER_SIZE = 512;

    /**
     * Holds bytes across parse calls, and its position is the count of buffered bytes. Index 0
     * must be SYNC, or the next call clears the buffer.
     */
    private ByteBuffer recvBuffer = ByteBuffer.allocate(BUFFER_SIZE);

    /**
     * Encoded frame handed back by native code. It is written under sendParseLock and returned by
     * packetToBytes, and it is null when nothing arrived.
     */
    private byte[] sendData;

    /**
     * Bytes from the third SYNC onward in an overfull buffer. parse sets them and moves them back
     * into recvBuffer at the end of the same call.
     */
    private byte[] tooMoreData;

    /**
     * Monitor that pairs the wait in packetToBytes with the notify in relayToBluetoothAdapter.
     */
    private Object sendParseLock = new Object();
    private Object recvParseLock = new Object();

    protected DncpProtocol(Context context) {
        this(context, null);
    }

    /**
     * The listener may be null. Event commands then still produce ACTIVE results, but with no
     * callback.
     */
    public DncpProtocol(Context context, OnDncpEventListener eventListener) {
        super(context, eventListener);
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public void initialize() {
        initNativeEnvironment();
        init();
    }

    @Override
    public void destroy() {
        uninit();
    }

    @Override
    public byte[] packetToBytes(DncpPacket packet) {
        // Cleared first so that a frame left over from an earlier call is never returned when the
        // native side does not answer this time.
        sendData = null;
        byte[] data;
        DncpAddress address = packet.getAddress();

        synchronized (sendParseLock) {
            data = packet.getData();

            int length = 0;
            if (data != null) {
                length = data.length;
            }

            // When data is null, the native call gets length 0.
            boolean sendFailed = !send(address.part1, address.part2, address.part3, address.part4, packet.getCmd(), data, length);

            // When send reports failure, no frame is expected, so the method returns null without
            // waiting.
            if (!sendFailed) {
                // the native stack hands the encoded frame back through relayToBluetoothAdapter
                try {
                    // Waits at most 50 ms. wait releases sendParseLock, so relayToBluetoothAdapter
                    // can enter and notify. If native code calls back on this same thread during
                    // send, the reentrant lock lets it store sendData before the wait, and the
                    // wait then runs the full 50 ms. A timeout with no callback leaves sendData
                    // null.
                    sendParseLock.wait(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        return sendData;
    }

    @Override
    public ParseResult parse(byte[] recvData) {

        // Reset so that a packet decoded in an earlier call is not reported again when native
        // decoding yields nothing this time.
        recvPacket = null;

        ParseResult result = new ParseResult();

        int pos = recvBuffer.position();
        // A buffer whose first byte is not SYNC cannot hold a frame start, so the partial data is
        // dropped.
        if ((pos > 0) && (recvBuffer.get(0) != SYNC)) recvBuffer.clear();

        // If the new chunk does not fit after the buffered bytes, the old bytes are discarded to
        // make room.
        if (recvData.length > recvBuffer.remaining()) recvBuffer.clear();
        // Only a chunk over 512 bytes reaches this point. It is refused without being stored, and
        // the buffer stays empty.
        if (recvData.length > recvBuffer.capacity()) {
            result.setType(ResultType.INCOMPLETE);
            return result;
        }

        recvBuffer.put(recvData);

        // Copies exactly the buffered bytes, so the SYNC count and the native call see nothing
        // past position.
        byte[] temp = ByteUtils.subBytes(recvBuffer.array(), 0, recvBuffer.position());

        int n = 0;
        for (byte b : temp) {
            if (b == SYNC) {
                n++;
            }
        }

        // Fewer than two SYNC bytes means the closing delimiter has not arrived. The bytes stay
        // buffered for the next call.
        if (n < 2) {
            result.setType(ResultType.INCOMPLETE);
            return result;
        } else if (n > 2) {
            Log.e("DncpProtocollpq", "parse: 0x7e 出现了大于二个");
            Log.e("DncpProtocollpq", "parse: recvData = " + ByteUtils.toString(recvData));
            Log.e("DncpProtocollpq", "parse: temp = " + ByteUtils.toString(temp));
            // keep everything from the third sync byte on for the next frame; the decoder gets
            // only the bytes before it
            int j = 0;
            int k = 0;
            // Example: the buffered bytes 7E 01 02 7E 7E 03 have SYNC at indexes 0, 3 and 4. The
            // loop stops with j = 4, tooMoreData becomes 7E 03, and relayToDncpStack gets length 6
            // - 2 = 4, that is 7E 01 02 7E.
            for (int i = 0; i < temp.length; i++) {
                if (temp[i] == SYNC) {
                    k++;
                }
                if (k == 3) {
                    j = i;
                    break;
                }
            }
            tooMoreData = Arrays.copyOfRange(temp, j, temp.length);
            Log.e("DncpProtocollpq", "parse: tooMoreData = " + ByteUtils.toString(tooMoreData));
        }

        // The length limits how much of temp native code reads. With exactly two SYNC bytes, it
        // covers every buffered byte.
        relayToDncpStack(temp, tooMoreData == null ? temp.length : temp.length - tooMoreData.length);
        try {
            // recvPacket is read only after this 5 ms pause. If onReceive has not run by then, the
            // call reports INCOMPLETE.
            Thread.sleep(5);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        result.setPacket(recvPacket);

        if (recvPacket == null) {
            LogUtils.d("DncpProtocollpq", "parse: recvPacket == null");
            result.setType(ResultType.INCOMPLETE);
        } else {
            // Unsolicited event commands become ACTIVE and get a callback only when a listener is
            // set. Every other command is reported as a RESPOND result.
            switch (recvPacket.getCmd()) {
                // Offline log uploads are ACTIVE but carry no callback.
                case KeyInfoCode.DSCP_CMD_KSI_UPLOAD_KEY_OFFLINE_LOG: {
                    haveSetEventListener();
                    result.setType(ResultType.ACTIVE);
                    break;
                }
                case KeyInfoCode.DSCP_EVENT_KSI_LOCK_CONNECTED: {
                    if (haveSetEventListener()) {
                        result.setCallback(new BluetoothDispatch.Callback() {
                            @Override
                            public void callback() {
                                getEventListener().onDncpLockConnect();
                            }
                        });
                    }
                    result.setType(ResultType.ACTIVE);
                    break;
                }
                case KeyInfoCode.DSCP_EVENT_KSI_LOCK_DISCONNECTED: {
                    if (haveSetEventListener()) {
                        result.setCallback(new BluetoothDispatch.Callback() {
                            @Override
                            public void callback() {
                                getEventListener().onDncpLockDisconnect();
                            }
                        });
                    }
                    result.setType(ResultType.ACTIVE);
                    break;
                }
                case KeyInfoCode.DSCP_EVENT_KSI_LOW_POWER: {
                    if (haveSetEventListener()) {
                        result.setCallback(new BluetoothDispatch.Callback() {
                            @Override
                            public void callback() {
                                getEventListener().onDncpLowPower();
                            }
                        });
                    }
                    result.setType(ResultType.ACTIVE);
                    break;
                }
                case LockInfoCode.DSCP_EVENT_LSI_LOCKED: {
                    if (haveSetEventListener()) {
                        result.setCallback(new BluetoothDispatch.Callback() {
                            @Override
                            public void callback() {
                                getEventListener().onDncpLock();
                            }
                        });
                    }
                    result.setType(ResultType.ACTIVE);
                    break;
                }
                case LockInfoCode.DSCP_EVENT_LSI_UNLOCKED: {
                    if (haveSetEventListener()) {
                        result.setCallback(new BluetoothDispatch.Callback() {
                            @Override
                            public void callback() {
                                getEventListener().onDncpUnlock();
                            }
                        });
                    }
                    result.setType(ResultType.ACTIVE);
                    break;
                }
                default: {
                    result.setType(ResultType.RESPOND);
                }
                break;
            }

            if(recvPacket.getCmd() == LockInfoCode.DSCP_CMD_LSI_GET_SECURE_INFO){
                LogUtils.d("lpq","############ IS STATUS PACKET");
            }

        }

        // The buffer is emptied once two SYNC bytes were seen, whether or not a packet was
        // decoded. A frame that native code does not decode is therefore dropped rather than
        // retried.
        recvBuffer.clear();

        // The leftover is put back to start the next frame. It begins with SYNC, so the check at
        // the top of the next call keeps it.
        if (n > 2) {
            Log.e("DncpProtocollpq", "parse: n > 2");
            recvBuffer.put(tooMoreData);
            tooMoreData = null;
        }

        return result;
    }

    // Called from native code with an encoded frame to send.
    private void relayToBluetoothAdapter(byte[] sendData, int length) {
        // Holding the lock ties this write to the packetToBytes call waiting on the same monitor,
        // and notify wakes it.
        synchronized (sendParseLock) {
            this.sendData = sendData;
            sendParseLock.notify();
        }
    }

    /**
     * Last packet delivered by onReceive. parse clears it, triggers decoding, and then reads it.
     */
    private DncpPacket recvPacket;

    // Called from native code with a decoded packet.
    public void onReceive(byte part1, byte part2, byte part3, byte part4, int e, int cmd, byte[] data, int length) {
        // Builds the packet from the four address bytes, the command and the payload; e is kept in
        // eventType.
        recvPacket = new DncpPacket(cmd, data, new DncpAddress(part1, part2, part3, part4));
        this.eventType = e;
    }

    private native void initNativeEnvironment();

    private native boolean init();

    private native void uninit();

    private native void relayToDncpStack(byte[] data, int length);

    private native boolean send(byte part1, byte part2, byte part3, byte part4, int cmd, byte[] data, int length);

    private int eventType;
}
