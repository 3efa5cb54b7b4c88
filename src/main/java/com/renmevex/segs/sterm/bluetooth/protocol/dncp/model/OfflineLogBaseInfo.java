/*
 * Holds the three identifiers of an offline log entry, parsed from consecutive 16-byte blocks of a
 * byte array. The user and terminal getters return a zero UUID instead of null.
 */
package com.renmevex.segs.sterm.bluetooth.protocol.dncp.model;

import com.renmevex.segs.sterm.utils.ByteUtils;

import java.util.UUID;

/**
 * 锁头离线log
 */
public class OfflineLogBaseInfo {
    private UUID authId;                                    //请求授权的ID
    private UUID terminalId;                                //锁芯
    private UUID userId;                                    //用户 ID

    /**
     * Reads the user id from bytes 0..15, the terminal id from bytes 16..31 and the auth id from
     * bytes 32..47, so a full record is 48 bytes. No length check or exception handling is done
     * here.
     */
    public static OfflineLogBaseInfo parseOf(byte[] bytes) {
        OfflineLogBaseInfo logBaseInfo = new OfflineLogBaseInfo();
        logBaseInfo.setUserId(ByteUtils.bytesToUuid(ByteUtils.subBytes(bytes, 0, 16)));
        logBaseInfo.setTerminalId(ByteUtils.bytesToUuid(ByteUtils.subBytes(bytes, 16, 16)));
        logBaseInfo.setAuthId(ByteUtils.bytesToUuid(ByteUtils.subBytes(bytes, 32, 16)));
        return logBaseInfo;
    }

    /**
     * Both this getter and getTerminalId substitute new UUID(0, 0) for null, while getAuthId
     * returns the stored value, which may be null.
     */
    public UUID getUserId() {
        return null == userId ? new UUID(0, 0) : userId;
    }

    public void setUserId(UUID userId) {
        this.userId = userId;
    }

    public UUID getTerminalId() {
        return null == terminalId ? new UUID(0, 0) : terminalId;
    }

    public void setTerminalId(UUID terminalId) {
        this.terminalId = terminalId;
    }

    public UUID getAuthId() {
        return authId;
    }

    public void setAuthId(UUID authId) {
        this.authId = authId;
    }
}
