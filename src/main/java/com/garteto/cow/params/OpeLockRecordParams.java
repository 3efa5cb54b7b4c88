package com.garteto.cow.params;

/**
 * Lock operation record; LockOperatePresenter treats operType 1 as unlocking.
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
