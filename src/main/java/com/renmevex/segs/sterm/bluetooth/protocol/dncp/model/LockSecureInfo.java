/*
 * Parses a lock's security status frame, received as a byte array, into a plain data holder.
 * getLockSecureInfo reads capability bits from byte 0, an indication bit from byte 1, the status
 * from byte 2 and the lock state from byte 3. It then reads two 16-byte UUIDs, two 2-byte ids and
 * a trailing 8-byte session code, and fills the object through its setters. An empty array or any
 * exception during parsing gives a null result, so callers must check for null. The getters and
 * setters only store and return fields, and no method checks the values against each other.
 */
package com.renmevex.segs.sterm.bluetooth.protocol.dncp.model;

import com.renmevex.segs.sterm.utils.ByteUtils;
import com.renmevex.segs.sterm.utils.LogUtils;

import java.util.Arrays;
import java.util.UUID;

/**
 * 锁信息
 */
public class LockSecureInfo {
    private boolean hasDoorDetect;
    private boolean hasHandleDetect;
    private boolean hasLockControl;
    private boolean hasLockDetect;
    private boolean hasUnlockDetect;
    /**
     * Set only when byte 3 is 2 in the parser; a broken lock is also reported as locked.
     */
    private boolean isBroken;
    private boolean isLocked;
    private UUID lockId;
    private boolean needExternalIndication;
    private UUID orgCode;
    private int orgSecureId;
    /**
     * Not filled by getLockSecureInfo, so it stays null after parsing unless set directly.
     */
    private String reserved;
    private int secureId;
    /**
     * Public and also reachable through the setter; after parsing it holds the 8-byte sub-array
     * cut from the end of the frame.
     */
    public byte[] sessionCode;
    private LockStatus status;


    /**
     * The fixed fields occupy bytes 0..39. An array of 1 to 3 bytes fails at the direct indexing
     * below, which throws ArrayIndexOutOfBoundsException; the catch turns that into null.
     */
    public static LockSecureInfo getLockSecureInfo(byte[] bytes) {
        LockSecureInfo lockSecureInfo = null;
        // Only the length is checked; a null array throws NullPointerException here, outside the
        // try, so the exception reaches the caller.
        if(bytes.length !=0 ){
            try {
                LogUtils.d("lpq", "########### PARSE START ");
                lockSecureInfo = new LockSecureInfo();

                // The five capability flags come from entries 0..4 of the bit array that
                // ByteUtils.getByteBits returns for byte 0; any nonzero entry counts as true, and
                // later entries are not read.
                byte[] bytes0 = ByteUtils.getByteBits(bytes[0]);
                lockSecureInfo.setHasLockControl(bytes0[0] != 0);
                lockSecureInfo.setHasLockDetect(bytes0[1] != 0);
                lockSecureInfo.setHasUnlockDetect(bytes0[2] != 0);
                lockSecureInfo.setHasHandleDetect(bytes0[3] != 0);
                lockSecureInfo.setHasDoorDetect(bytes0[4] != 0);

                // Only entry 0 of byte 1's bits is used; the rest of byte 1 is not read.
                byte[] bytes1 = ByteUtils.getByteBits(bytes[1]);
                lockSecureInfo.setNeedExternalIndication(bytes1[0] != 0);

                // Byte 2 maps 0, 1 and 2 to EMPTY, DEPLORED and SERVING; any other value, for
                // example 0x07, gives UNKNOWN rather than failing.
                switch (bytes[2]) {
                    case 0X00:
                        lockSecureInfo.setStatus(LockStatus.EMPTY);
                        break;
                    case 0X01:
                        lockSecureInfo.setStatus(LockStatus.DEPLORED);
                        break;
                    case 0X02:
                        lockSecureInfo.setStatus(LockStatus.SERVING);
                        break;
                    default:
                        lockSecureInfo.setStatus(LockStatus.UNKNOWN);
                        break;
                }

                // Byte 3 sets two flags. A value of 0 means unlocked and not broken, and 1 means
                // locked. A value of 2 means both locked and broken, because 2 is also nonzero.
                // Any other nonzero value, for example 5, gives locked but not broken.
                lockSecureInfo.setIsLocked(bytes[3] != 0);
                lockSecureInfo.setIsBroken(bytes[3] == 0X02);

                // The lock id is bytes 4..19 and the org code is bytes 20..35, each turned into a
                // UUID by ByteUtils.bytesToUuid.
                lockSecureInfo.setLockId(ByteUtils.bytesToUuid(ByteUtils.subBytes(bytes, 4, 16)));
                // For a 48-byte frame, the session code read below is bytes 40..47, right after
                // the org secure id at bytes 38..39.
                lockSecureInfo.setOrgCode(ByteUtils.bytesToUuid(ByteUtils.subBytes(bytes, 20, 16)));
                // The mask keeps both bytes unsigned, so the secure id is 0..65535.
                lockSecureInfo.setSecureId(ByteUtils.bytesToShort(ByteUtils.subBytes(bytes, 36, 2)) & 0xFFFF);
                // No mask here, so the org secure id keeps the sign of its short (-32768..32767).
                lockSecureInfo.setOrgSecureId(ByteUtils.bytesToShort(ByteUtils.subBytes(bytes, 38, 2)));

                // session code is taken from the last 8 bytes
                lockSecureInfo.setSessionCode(ByteUtils.subBytes(bytes,bytes.length-8,8));
            } catch (Exception e) {
                // Resetting to null discards the partly filled object, so this method does not
                // return an instance with only some fields set.
                lockSecureInfo = null;
                LogUtils.d("lpq", "########### PARSE ERROR " + e.toString());
            }
        }
        return lockSecureInfo;
    }


    /**
     * Lists every field; Arrays.toString prints "null" when no session code has been set.
     */
    @Override
    public String toString() {
        return "LockSecureInfo{" +
                "hasDoorDetect=" + hasDoorDetect +
                ", lockId=" + lockId +
                ", orgCode=" + orgCode +
                ", secureId=" + secureId +
                ", orgSecureId=" + orgSecureId +
                ", status=" + status +
                ", isLocked=" + isLocked +
                ", isBroken=" + isBroken +
                ", reserved='" + reserved + '\'' +
                ", sessionCode=" + Arrays.toString(sessionCode) +
                ", hasLockControl=" + hasLockControl +
                ", hasLockDetect=" + hasLockDetect +
                ", hasUnlockDetect=" + hasUnlockDetect +
                ", hasHandleDetect=" + hasHandleDetect +
                ", needExternalIndication=" + needExternalIndication +
                '}';
    }

    public boolean isHasDoorDetect() {
        return hasDoorDetect;
    }

    public void setHasDoorDetect(boolean hasDoorDetect) {
        this.hasDoorDetect = hasDoorDetect;
    }

    public boolean isHasHandleDetect() {
        return hasHandleDetect;
    }

    public void setHasHandleDetect(boolean hasHandleDetect) {
        this.hasHandleDetect = hasHandleDetect;
    }

    public boolean isHasLockControl() {
        return hasLockControl;
    }

    public void setHasLockControl(boolean hasLockControl) {
        this.hasLockControl = hasLockControl;
    }

    public boolean isHasLockDetect() {
        return hasLockDetect;
    }

    public void setHasLockDetect(boolean hasLockDetect) {
        this.hasLockDetect = hasLockDetect;
    }

    public boolean isHasUnlockDetect() {
        return hasUnlockDetect;
    }

    public void setHasUnlockDetect(boolean hasUnlockDetect) {
        this.hasUnlockDetect = hasUnlockDetect;
    }

    public boolean isBroken() {
        return isBroken;
    }

    public void setIsBroken(boolean isBroken) {
        this.isBroken = isBroken;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setIsLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }

    public UUID getLockId() {
        return lockId;
    }

    public void setLockId(UUID lockId) {
        this.lockId = lockId;
    }

    public boolean isNeedExternalIndication() {
        return needExternalIndication;
    }

    public void setNeedExternalIndication(boolean needExternalIndication) {
        this.needExternalIndication = needExternalIndication;
    }

    public UUID getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(UUID orgCode) {
        this.orgCode = orgCode;
    }

    public int getOrgSecureId() {
        return orgSecureId;
    }

    public void setOrgSecureId(int orgSecureId) {
        this.orgSecureId = orgSecureId;
    }

    public String getReserved() {
        return reserved;
    }

    public void setReserved(String reserved) {
        this.reserved = reserved;
    }

    public int getSecureId() {
        return secureId;
    }

    public void setSecureId(int secureId) {
        this.secureId = secureId;
    }

    public byte[] getSessionCode() {
        return sessionCode;
    }

    public void setSessionCode(byte[] sessionCode) {
        this.sessionCode = sessionCode;
    }

    public LockStatus getStatus() {
        return status;
    }

    public void setStatus(LockStatus status) {
        this.status = status;
    }
}
