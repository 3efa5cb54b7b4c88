/*
 * Initialization outcomes: success, or a timeout or failure on the organization or operate key
 * step.
 */
package com.renmevex.segs.sterm.entity;

public enum InitResult {
    RESULT_ORGANIZATION_TIMEOUT, // 获取锁安排组织返回超时
    RESULT_OPERATE_KEY_TIMEOUT,  // 获取锁操作密钥返回超时
    RESULT_SUCCESS,  // 初始化成功
    RESULT_OPERATE_KEY_FAIL,
    RESULT_ORGANIZATION_FAIL
}
