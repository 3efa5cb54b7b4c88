package com.renmevex.segs.sterm.entity;

public enum SwitchLockResult {
    RESULT_TIMEOUT,           // 开关锁返回超时
    RESULT_LOCK_SUCCESS,      // 加锁成功
    RESULT_UNLOCK_SUCCESS,    // 解锁成功
    RESULT_LOCK_FAIL,         // 加锁失败
    RESULT_UNLOCK_FAIL        // 解锁失败
}
