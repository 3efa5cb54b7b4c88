package rfodn;

import com.renmevex.segs.sterm.bluetooth.protocol.dncp.UpgParser;
import com.renmevex.segs.sterm.entity.SegmentData;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

/**
 * Stand-in for librfodn's upgrade-file reader: UpgParser's native methods as a Robolectric shadow.
 * Its file format is its own, UTF-8 lines "type=…", "mode=…", "version=…", any number of
 * "segment=ADDRESS:DATA" (both hex), and last "check=" the CRC32 (hex) of all lines above.
 */
@Implements(value = UpgParser.class, isInAndroidSdk = false)
public class ShadowUpgParser {
    private String type, mode, version;
    private final List<SegmentData> segments = new ArrayList<>();

    /** The lines given, followed by their check line. */
    public static String sign(String lines) {
        return lines + "check=" + Long.toHexString(crc(lines)) + "\n";
    }

    private static long crc(String s) {
        CRC32 c = new CRC32();
        c.update(s.getBytes(StandardCharsets.UTF_8));
        return c.getValue();
    }

    @Implementation
    protected byte parserFile(String fname) {
        closeFile(fname);
        String text;
        try {
            text = new String(Files.readAllBytes(new File(fname).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return UpgParser.NO_FILE;
        }
        int last = text.lastIndexOf("check=");
        if (last < 0 || !text.substring(last + 6).trim().equals(Long.toHexString(crc(text.substring(0, last))))) {
            return UpgParser.HASH_CHECK_ERROR;
        }
        for (String line : text.substring(0, last).split("\n")) {
            String[] kv = line.split("=", 2);
            if (kv[0].equals("type")) type = kv[1];
            else if (kv[0].equals("mode")) mode = kv[1];
            else if (kv[0].equals("version")) version = kv[1];
            else if (kv[0].equals("segment")) {
                String[] ad = kv[1].split(":");
                SegmentData s = new SegmentData();
                s.setAddress((int) Long.parseLong(ad[0], 16));
                byte[] data = new byte[ad[1].length() / 2];
                for (int i = 0; i < data.length; i++) data[i] = (byte) Integer.parseInt(ad[1].substring(2 * i, 2 * i + 2), 16);
                s.setData(data);
                s.setLength(data.length);
                segments.add(s);
            }
        }
        return UpgParser.OK;
    }

    @Implementation
    protected byte closeFile(String fname) {
        type = mode = version = null;
        segments.clear();
        return UpgParser.OK;
    }

    @Implementation
    protected String getType() {
        return type;
    }

    @Implementation
    protected String getMode() {
        return mode;
    }

    @Implementation
    protected String getVersion() {
        return version;
    }

    @Implementation
    protected byte getSegmentCount() {
        return (byte) segments.size();
    }

    @Implementation
    protected SegmentData getSegmentData(byte segmentNum) {
        return segments.get(segmentNum);
    }

    @Implementation
    protected int getFileTotalLength() {
        int n = 0;
        for (SegmentData s : segments) n += s.getLength();
        return n;
    }
}
