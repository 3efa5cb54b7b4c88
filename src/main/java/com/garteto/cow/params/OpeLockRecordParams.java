package com.garteto.cow.params;

/**
 * Lock operation record; operType 0 is unlocking, 1 is locking.
 */
public class OpeLockRecordParams {
    public String terminal;
    public String lockId;
    public String keyId;
    public String keyCode;
    public String lockCode;
    public String taskId;
    public String userId;
    public String userName;
    public int operType;
    public String taskPhotoUrl;
}
