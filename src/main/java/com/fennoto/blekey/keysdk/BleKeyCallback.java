package com.fennoto.blekey.keysdk;

/**
 * Results of KeySdk's operations, on the main thread. Status: KeySdk.HANDLE_STATUS_*.
 */
public interface BleKeyCallback {
    void connect(int status);

    void disConnect(int status);

    void getKeyId(int status, String keyId);

    void setKeyId(int status);

    void getLockId(String lockId);

    void setDateTime(int status);

    void setLockPassword(int status);

    void emptyLockPassword(int status);

    void canLocked(int status);

    void lockByDateTimeRange(int status);

    /** One record of count, at index: the operation, the lock and the key's time of it. */
    void getRecords(int status, int count, int index, int operType, String lockId, String time);

    void emptyRecords(int status);
}
