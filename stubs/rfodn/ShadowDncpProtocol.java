package rfodn;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import com.renmevex.segs.sterm.bluetooth.protocol.dncp.DncpProtocol;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Stand-in for librfodn, the lock maker's native DNCP stack: DncpProtocol's native methods as a
 * Robolectric shadow (robolectric.properties). A frame is 0x7E, the escaped body, 0x7E; the body is
 * address (4), cmd (2), length (2), data and a check byte (XOR of the body), numbers big-endian;
 * 0x7E and 0x7D inside are sent as 0x7D followed by the byte XOR 0x20.
 */
@Implements(value = DncpProtocol.class, isInAndroidSdk = false)
public class ShadowDncpProtocol {
    @RealObject
    private DncpProtocol real;

    @Implementation
    protected void initNativeEnvironment() {
    }

    @Implementation
    protected boolean init() {
        return true;
    }

    @Implementation
    protected void uninit() {
    }

    @Implementation
    protected boolean send(byte part1, byte part2, byte part3, byte part4, int cmd, byte[] data, int length) {
        byte[] f = frame(new byte[] {part1, part2, part3, part4}, cmd, data == null ? new byte[0] : Arrays.copyOf(data, length));
        ReflectionHelpers.callInstanceMethod(real, "relayToBluetoothAdapter", from(byte[].class, f), from(int.class, f.length));
        return true;
    }

    /** Decodes the first whole frame; event commands (bit 0x8000) come with event type 1. */
    @Implementation
    protected void relayToDncpStack(byte[] buf, int length) {
        Frame f = unframe(buf, length);
        if (f == null || f.data == null) return;
        byte[] a = f.address;
        real.onReceive(a[0], a[1], a[2], a[3], (f.cmd & 0x8000) != 0 ? 1 : 0, f.cmd, f.data, f.data.length);
    }

    /** A frame read by {@link #unframe}; end is the index after its closing 0x7E, data null if it was corrupt. */
    public static final class Frame {
        public byte[] address;
        public int cmd;
        public byte[] data;
        public int end;
    }

    public static byte[] frame(byte[] address, int cmd, byte[] data) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(address, 0, 4);
        body.write(cmd >> 8);
        body.write(cmd);
        body.write(data.length >> 8);
        body.write(data.length);
        body.write(data, 0, data.length);
        byte check = 0;
        for (byte b : body.toByteArray()) check ^= b;
        body.write(check);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x7E);
        for (byte b : body.toByteArray()) {
            if (b == 0x7E || b == 0x7D) {
                out.write(0x7D);
                out.write(b ^ 0x20);
            } else {
                out.write(b);
            }
        }
        out.write(0x7E);
        return out.toByteArray();
    }

    /** The first closed frame in buf[0, length), or null. */
    public static Frame unframe(byte[] buf, int length) {
        int start = -1;
        for (int i = 0; i < length; i++) {
            if (buf[i] != 0x7E) continue;
            if (start < 0 || i == start + 1) {
                start = i;
                continue;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int j = start + 1; j < i; j++) body.write(buf[j] == 0x7D && j + 1 < i ? buf[++j] ^ 0x20 : buf[j]);
            byte[] b = body.toByteArray();
            byte check = 0;
            for (byte x : b) check ^= x;
            Frame f = new Frame();
            f.end = i + 1;
            int n = b.length - 9;
            if (n >= 0 && check == 0 && ((b[6] & 0xff) << 8 | (b[7] & 0xff)) == n) {
                f.address = Arrays.copyOf(b, 4);
                f.cmd = (b[4] & 0xff) << 8 | (b[5] & 0xff);
                f.data = Arrays.copyOfRange(b, 8, 8 + n);
            }
            return f;
        }
        return null;
    }
}
