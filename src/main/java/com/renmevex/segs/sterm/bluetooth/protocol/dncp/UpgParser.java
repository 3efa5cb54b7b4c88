/*
 * Reads the header of an upgrade file through native routines behind one shared instance.
 * getHeader opens and checks the file with parserFile. Only after parserFile returns OK does it
 * read type, mode and version from the opened file and validate each one. It then closes the file
 * and returns the values in an UpgHeader. Every failure closes the file and throws UpdateException
 * with a matching message.
 */
package com.renmevex.segs.sterm.bluetooth.protocol.dncp;

import android.text.TextUtils;

import com.renmevex.segs.sterm.bluetooth.protocol.dncp.entity.DeviceRunMode;
import com.renmevex.segs.sterm.bluetooth.protocol.dncp.entity.UpgHeader;
import com.renmevex.segs.sterm.entity.SegmentData;
import com.renmevex.segs.sterm.exception.UpdateException;
import com.renmevex.segs.sterm.utils.LogUtils;
import com.renmevex.segs.sterm.utils.SDCardUtils;

public class UpgParser {

    /**
     * Result codes of parserFile. getHeader treats any code other than OK and NO_FILE as a hash
     * check failure.
     */
    public final static int OK = 1;
    public final static int NO_FILE = 2;
    public final static int HASH_CHECK_ERROR = 3;

    private static final String TAG = "UpgParser";
    /**
     * volatile, so the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile UpgParser upgParser = null;

    private UpgParser() {}

    public static UpgParser getInstance() {
        if (upgParser == null) {
            synchronized (UpgParser.class) {
                if (upgParser == null) {
                    upgParser = new UpgParser();
                }
            }
        }
        return upgParser;
    }

    public UpgHeader getHeader(String fname) throws UpdateException {
        UpgHeader header = new UpgHeader();

        // The byte result is compared with the int constants by numeric promotion.
        byte parserFileFlag = parserFile(fname);
        if (parserFileFlag == OK) {
            // Goes through the shared field, which holds the only instance because the constructor
            // is private and getInstance is the only caller of it.
            String type = upgParser.getType();
            if (TextUtils.isEmpty(type)) {
                closeFile(fname);
                LogUtils.d(TAG, "update type error!");
                throw new UpdateException("update type error!");
            }
            header.setType(type);

            String mode = getMode();
            // The mode must equal the name of APPLICATION or UPDATER exactly. Any other name,
            // including an empty one, is an error.
            if (mode.equals(DeviceRunMode.APPLICATION.getName())) {
                header.setMode(DeviceRunMode.APPLICATION);
            } else if (mode.equals(DeviceRunMode.UPDATER.getName())) {
                header.setMode(DeviceRunMode.UPDATER);
            } else {
                closeFile(fname);
                LogUtils.d(TAG, "update mode error!");
                throw new UpdateException("update mode error!");
            }

            String version = getVersion();
            if (TextUtils.isEmpty(version)) {
                closeFile(fname);
                LogUtils.d(TAG, "update version error!");
                throw new UpdateException("update version error!");
            }
            header.setVersion(version);

            // On success the file is closed by the absolute path from SDCardUtils, while the error
            // paths pass fname as given.
            closeFile(SDCardUtils.getAbsolutePath(fname));
            return header;
        } else {
            closeFile(fname);
            if (parserFileFlag == NO_FILE) {
                LogUtils.d(TAG, "file is not exist!");
                throw new UpdateException("file is not exist!");
            } else {
                LogUtils.d(TAG, "hash check error!");
                throw new UpdateException("hash check error!");
            }
        }
    }

    public native byte parserFile(String fname);

    public native byte closeFile(String fname);

    public native String getType();

    public native String getMode();

    public native String getVersion();

    /**
     * Segment numbers are bytes, and getSegmentData takes one of these numbers.
     */
    public native byte getSegmentCount();

    public native SegmentData getSegmentData(byte segmentNum);

    public native int getFileTotalLength();

}
