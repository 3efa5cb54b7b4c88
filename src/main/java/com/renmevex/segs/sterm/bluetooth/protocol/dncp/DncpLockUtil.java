/*
 * Static entry points that map lock use cases onto one shared DncpLockOperate. Locking, unlocking,
 * clearing and the "empty" variants all go through authenticate and differ only in the
 * credentials, auth type and action they pass. getLockInfo and initLock chain several requests,
 * starting each one from the previous one's callback, so the steps run one after another. Their
 * intermediate steps always ask for callbacks off the main thread, and only the final request uses
 * callbackInMainThread.
 */
package com.renmevex.segs.sterm.bluetooth.protocol.dncp;

import androidx.annotation.NonNull;

import com.stag.bluetooth.util.ByteUtils;
import com.renmevex.segs.sterm.bluetooth.packet.DncpAddress;
import com.renmevex.segs.sterm.bluetooth.protocol.dncp.cmd.LockInfoCode;
import com.renmevex.segs.sterm.bluetooth.protocol.dncp.model.LockSecureInfo;
import com.renmevex.segs.sterm.bluetooth.protocol.dncp.model.OperateResult;
import com.renmevex.segs.sterm.bluetooth.protocol.dncp.model.SensorStatus;
import com.renmevex.segs.sterm.bluetooth.protocol.dncp.model.Version;
import com.renmevex.segs.sterm.callback.OnResult;
import com.renmevex.segs.sterm.callback.OnTimeoutResult;
import com.renmevex.segs.sterm.entity.InitResult;
import com.renmevex.segs.sterm.entity.LockInfo;
import com.renmevex.segs.sterm.utils.LogUtils;

import java.util.UUID;

/**
 * A final class with static members only. Its state is the operators created when the class loads.
 */
public final class DncpLockUtil {

    /**
     * This single instance serves every call below, so concurrent calls share it.
     */
    private static DncpLockOperate mDncpLockOperate = new DncpLockOperate();
    private static DncpDeviceOperate mLockDncpDeviceOperate = new DncpDeviceOperate(DncpAddress.lockAddress);

    /**
     * 获取锁的安全信息
     */
    public static void getSecureInfo(OnTimeoutResult<LockSecureInfo> obtainResult) {
        LogUtils.i("", "");
        // The result is always delivered with callbackInMainThread set to false.
        mDncpLockOperate.getSecureInfo(obtainResult, false);
    }

    public static void unlockWithEmpty(byte[] challenge, OnTimeoutResult<OperateResult> callback, boolean callbackInMainThread) {
        // The account id and the auth key are fresh random UUIDs, so no stored operator credential
        // is used. The OperateResult is reported as in any other authenticate call.
        mDncpLockOperate.authenticate(UUID.randomUUID(), LockInfoCode.LockAuthType.OPERATOR, ByteUtils.uuidToBytes(UUID.randomUUID()), challenge, LockInfoCode.LockAction.UNLOCK, callback, callbackInMainThread);
    }

    public static void lockWithEmpty(byte[] challenge, OnTimeoutResult<OperateResult> callback, boolean callbackInMainThread) {
        mDncpLockOperate.authenticate(UUID.randomUUID(), LockInfoCode.LockAuthType.OPERATOR, ByteUtils.uuidToBytes(UUID.randomUUID()), challenge, LockInfoCode.LockAction.LOCK, callback, callbackInMainThread);
    }

    public static void lock(byte[] challenge, UUID accId, byte[] authKey, OnTimeoutResult<OperateResult> obtainResult, boolean callbackInMainThread) {
        LogUtils.d("", "operator lock");
        // lock and unlock follow the same OPERATOR path and differ only in the LockAction passed.
        mDncpLockOperate.authenticate(accId, LockInfoCode.LockAuthType.OPERATOR, authKey, challenge, LockInfoCode.LockAction.LOCK, obtainResult, callbackInMainThread);
    }

    public static void unlock(byte[] challenge, UUID accId, byte[] key,
                              OnTimeoutResult<OperateResult> obtainResult, boolean callbackInMainThread) {
        LogUtils.d("", "operator unlock");
        mDncpLockOperate.authenticate(accId, LockInfoCode.LockAuthType.OPERATOR, key, challenge, LockInfoCode.LockAction.UNLOCK, obtainResult, callbackInMainThread);
    }

    /**
     * 获取挂锁信息
     */
    public static void getLockInfo(@NonNull final OnResult<LockInfo> onResult, boolean callbackInMainThread) {
        // lockDetail is filled step by step in this order: type, model, software version, hardware
        // version, serial number, id.
        final LockInfo lockDetail = new LockInfo();

        mDncpLockOperate.getType(new OnTimeoutResult<String>() {
            @Override
            public void onResult(boolean timeout, String type) {
                // Earlier steps never check timeout, so a step that times out does not stop the
                // chain; whatever value it reports is stored.
                lockDetail.setType(type);
                mDncpLockOperate.getModelNumber(new OnTimeoutResult<String>() {
                    @Override
                    public void onResult(boolean timeout, String model) {
                        lockDetail.setModel(model);
                        mDncpLockOperate.getSoftWareVersion(new OnTimeoutResult<Version>() {
                            @Override
                            public void onResult(boolean timeout, Version software) {
                                // A version is stored as its toString() only when it is non-null;
                                // otherwise the field is left unset.
                                if (software != null) {
                                    lockDetail.setSoftwareVersion(software.toString());
                                }
                                mDncpLockOperate.getHardWareVersion(new OnTimeoutResult<Version>() {
                                    @Override
                                    public void onResult(boolean timeout, Version hardware) {
                                        if (hardware != null) {
                                            lockDetail.setHardwareVersion(hardware.toString());
                                        }
                                        mDncpLockOperate.getSerialNumber(new OnTimeoutResult<String>() {
                                            @Override
                                            public void onResult(boolean timeout, String sn) {
                                                lockDetail.setSn(sn);
                                                mDncpLockOperate.getId(new OnTimeoutResult<UUID>() {
                                                    @Override
                                                    public void onResult(boolean timeout, UUID result) {
                                                        lockDetail.setUuid(result);
                                                        // Only the final getId timeout turns the result into
                                                        // null. Timeouts in earlier steps still yield a
                                                        // LockInfo with those fields missing.
                                                        onResult.onResult(timeout ? null : lockDetail);
                                                    }
                                                }, callbackInMainThread);
                                            }
                                        }, false);
                                    }
                                }, false);
                            }
                        }, false);
                    }
                }, false);


            }
        }, false);
    }


    /**
     * 初始化锁
     */
    public static void initLock(final UUID orgCode, final byte[] challenge, int organizationId, final UUID organizationKey, final UUID lockId, final UUID operateKey,
                                final OnResult<InitResult> callback, boolean callbackInMainThread) {
        // Step one writes the organization info; the operator key is written only if this step
        // succeeds.
        mDncpLockOperate.setOrganizationInfo(orgCode, organizationId, organizationKey, lockId, challenge, new OnTimeoutResult<Boolean>() {
            @Override
            public void onResult(boolean timeout, Boolean result) {
                if (timeout) {
                    if (callback != null) {
                        callback.onResult(InitResult.RESULT_ORGANIZATION_TIMEOUT);
                    }
                } else if (result == true) {
                    // When callback is null, no listener is passed, so the operator key is still
                    // written but nothing is reported.
                    mDncpLockOperate.setOperatorKey(lockId, operateKey, challenge, callback == null ? null : new OnTimeoutResult<Boolean>() {
                        @Override
                        public void onResult(boolean timeout, Boolean result) {
                            if (timeout) {
                                // callback is non-null here, because this listener exists only
                                // when callback != null.
                                callback.onResult(InitResult.RESULT_OPERATE_KEY_TIMEOUT);
                            } else {
                                if (result) {
                                    callback.onResult(InitResult.RESULT_SUCCESS);
                                } else {
                                    callback.onResult(InitResult.RESULT_OPERATE_KEY_FAIL);
                                }
                            }
                        }
                    }, callbackInMainThread);
                } else {
                    // The organization failure and timeout outcomes come from step one's callback,
                    // which was requested off the main thread whatever callbackInMainThread says.
                    if (callback != null) {
                        callback.onResult(InitResult.RESULT_ORGANIZATION_FAIL);
                    }
                }
            }
        }, false);
    }


    /**
     * 清除锁
     */
    public static void clearLock(byte[] challenge, UUID administratorUUID, byte[] administratorKey,
                                 OnTimeoutResult<OperateResult> obtainResult, boolean callbackInMainThread) {
        // Clearing authenticates with the ORGANIZATOR auth type and the administrator credentials
        // instead of an operator key.
        mDncpLockOperate.authenticate(administratorUUID, LockInfoCode.LockAuthType.ORGANIZATOR, administratorKey, challenge, LockInfoCode.LockAction.CLEAR,
                obtainResult, callbackInMainThread);
    }

    /**
     * 获取状态信息
     */
    public static void getSensorStatus(OnTimeoutResult<SensorStatus> obtainResult, boolean callbackInMainThread) {
        // Passes straight through to DncpLockOperate and keeps the caller's thread choice.
        mDncpLockOperate.getSensorStatus(obtainResult, callbackInMainThread);
    }

    public static void setId(UUID uuid, OnTimeoutResult<Boolean> obtainResult, boolean callbackInMainThread) {
        mDncpLockOperate.setId(uuid, obtainResult, callbackInMainThread);
    }
}
