/*
 * Wraps asynchronous DncpLockUtil lock calls into operations that report through callbacks with an
 * integer code, a message and an optional payload. Each operation that changes the lock first
 * reads the lock's secure info, then uses its status, lock state, session code and lock ID to
 * choose what to do next: toggle the lock with or without a key, register the lock, or clear it.
 * The mIniting flag is raised during registration and lowered on each path that ends it, and while
 * it is raised most public calls answer code 11 at once. In the toggle and reset paths, codes 1
 * and 2 mean the secure-info read timed out or returned nothing. For the toggle and sensor reads,
 * codes 3 and 4 mean the same for the follow-up step. Code 0 means success.
 */
package com.renmevex.segs.sterm;

import com.renmevex.segs.sterm.bluetooth.protocol.dncp.DncpLockUtil;
import com.renmevex.segs.sterm.bluetooth.protocol.dncp.model.LockSecureInfo;
import com.renmevex.segs.sterm.bluetooth.protocol.dncp.model.LockStatus;
import com.renmevex.segs.sterm.bluetooth.protocol.dncp.model.OperateResult;
import com.renmevex.segs.sterm.bluetooth.protocol.dncp.model.SensorStatus;
import com.renmevex.segs.sterm.callback.OnDncpOperateResult;
import com.renmevex.segs.sterm.callback.OnResult;
import com.renmevex.segs.sterm.callback.OnTimeoutResult;
import com.renmevex.segs.sterm.entity.InitResult;
import com.renmevex.segs.sterm.entity.LockInfo;
import com.renmevex.segs.sterm.entity.RegisterLockParameter;
import com.renmevex.segs.sterm.utils.ByteUtils;
import com.renmevex.segs.sterm.utils.LogUtils;

import java.util.UUID;

/**
 * @hide
 */
public class DncpControl {
    private static final String TAG = "DncpControl";

    /**
     * 是否正在设备初始化
     */
    private boolean mIniting = false;

    private boolean isRealLocked;

    /**
     * Loads the native library once per process. An UnsatisfiedLinkError is caught and only
     * logged, so a missing library does not crash the caller here. Both outcomes are written at
     * error log level.
     */
    public static void loadLibraries() {
        try {
            System.loadLibrary("rfodn");
            LogUtils.e("DncpControllpq", "loadLibraries: jni库加载成功");
        } catch (UnsatisfiedLinkError e) {
            LogUtils.e("DncpControllpq", "loadLibraries: 失败，原因：" + e);
        }
    }

    /**
     * 获取锁具安全信息
     */
    private void getSecureInfo(final OnDncpOperateResult<LockSecureInfo> callback) {
        if (mIniting) {
            callback.onResult(11,"设备正在注册中", null);
            return;
        }
        LogUtils.i(TAG + "lpq", "——————获取锁具安全信息——————");
        DncpLockUtil.getSecureInfo(new OnTimeoutResult<LockSecureInfo>() {
            @Override
            public void onResult(boolean timeOut, LockSecureInfo secureInfo) {
                if (timeOut) {
                    LogUtils.e("lpq", "获取锁具安全信息超时");
                    callback.onResult(1, "获取锁具安全信息超时", null);
                } else {
                    if (secureInfo == null) {
                        LogUtils.e("lpq", "获取锁具安全信息失败");
                        callback.onResult(2, "获取锁具安全信息失败", null);
                    } else {
                        LogUtils.i(TAG + "lpq", "onResult = " + secureInfo);
                        callback.onResult(0, "获取锁具安全信息成功", secureInfo);
                    }
                }
            }
        });
    }

    /**
     * 上锁、开锁
     */
    public void lockOrUnlock(UUID unlockKey, final OnDncpOperateResult<Integer> callback) {
        // Refuses to run while registration is in progress. Otherwise it would start a second
        // exchange with the lock while registration is still writing to it.
        if (mIniting) {
            callback.onResult(11,"设备正在注册中", null);
            return;
        }
        // The secure info is read fresh on every call. Its lock state decides the direction of the
        // toggle, and its session code is passed to the lock or unlock command that follows.
        DncpLockUtil.getSecureInfo(new OnTimeoutResult<LockSecureInfo>() {
            @Override
            public void onResult(boolean timeOut, LockSecureInfo secureInfo) {
                if (timeOut) {
                    LogUtils.e("lpq", "获取锁具安全信息超时");
                    callback.onResult(1, "获取锁具安全信息超时", null);
                } else {
                    if (secureInfo == null) {
                        LogUtils.e("lpq", "获取锁具安全信息失败");
                        callback.onResult(2, "获取锁具安全信息失败", null);
                    } else {
                        // An EMPTY (unregistered) lock is toggled without a key, so unlockKey is
                        // ignored here and may be null.
                        if (secureInfo.getStatus() == LockStatus.EMPTY) {
                            // 未注册锁具，用空密钥
                            switchEmptyLock(secureInfo, callback);
                        } else {
                            // A registered lock needs a key. A null key ends the call with code
                            // 10, and no command is sent to the lock.
                            if (unlockKey == null) {
                                callback.onResult(10,"锁具已注册，需要密钥才能开锁", null);
                            } else {
                                switchLock(secureInfo, unlockKey, callback);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 获取传感器状态
     */
    public void getSensorStatus(final OnDncpOperateResult<SensorStatus> result) {
        // Applies the same registration guard as the other calls, then hands off to
        // readSensorStatus, which uses codes 3 and 4 for timeout and empty replies.
        if (mIniting) {
            result.onResult(11,"设备正在注册中", null);
            return;
        }
        readSensorStatus(result);
    }

    /**
     * 获取锁具信息
     */
    public void getLockInfo(final OnDncpOperateResult<LockInfo> callback) {
        // Has no mIniting guard, so it also runs during registration. A null LockInfo is reported
        // as code 31, and the null is still passed through as the payload.
        DncpLockUtil.getLockInfo(new OnResult<LockInfo>() {
            @Override
            public void onResult(LockInfo lockInfo) {
                LogUtils.i(TAG + "lpq", "onResult: 锁具信息 = " + lockInfo);
                if (lockInfo == null) {
                    callback.onResult(31, "获取锁具信息失败", lockInfo);
                } else {
                    callback.onResult(0, "获取锁具信息成功", lockInfo);
                }
            }
        }, true);
    }

    /**
     * 注册锁
     */
    public void registerLock(final RegisterLockParameter parameter, final OnDncpOperateResult callback) {
        // Registration is refused while another registration is running. It is also refused for a
        // lock whose status is SERVING.
        if (mIniting) {
            callback.onResult(11,"设备正在注册中", null);
            return;
        }
        DncpLockUtil.getSecureInfo(new OnTimeoutResult<LockSecureInfo>() {
            @Override
            public void onResult(boolean isTimeout, LockSecureInfo lockSecureInfo) {
                if (isTimeout) {
                    LogUtils.e("lpq", "获取锁具安全信息超时");
                    callback.onResult(1, "获取锁具安全信息超时", null);
                } else {
                    if (lockSecureInfo == null) {
                        LogUtils.e("lpq", "获取锁具安全信息失败");
                        callback.onResult(2, "获取锁具安全信息失败", null);
                    } else {
                        //添加条件，如果锁具已经注册，则不再注册
                        mIniting = true;
                        // mIniting is raised before this status check. This branch must lower it
                        // again before returning, or every later guarded call would keep getting
                        // code 11.
                        if (lockSecureInfo.getStatus() == LockStatus.SERVING) {
                            mIniting = false;
                            callback.onResult(21, "锁具已注册，不能重复注册", null);
                            return;
                        }
                        // Every status other than SERVING, EMPTY included, goes on to
                        // registration. mIniting stays raised until initLockIdCheck or
                        // initLockDetail reports an end.
                        initLockIdCheck(lockSecureInfo, parameter, callback);
                    }
                }
                // Runs after the callback on every branch, so on a timeout or an empty reply it
                // logs a null secure info.
                LogUtils.i(TAG + "lpq", "onResult = " + lockSecureInfo);
            }
        });
    }

    /**
     * 清空锁具
     */
    public void resetLock(final UUID unlockKey, final OnDncpOperateResult callback) {
        // Same guard as the other calls. Once the secure info is read, the clear is attempted
        // whatever the lock's registration status.
        if (mIniting) {
            callback.onResult(11,"设备正在注册中", null);
            return;
        }
        DncpLockUtil.getSecureInfo(new OnTimeoutResult<LockSecureInfo>() {
            @Override
            public void onResult(boolean timeOut, LockSecureInfo lockSecureInfo) {
                if (timeOut) {
                    LogUtils.e("lpq", "获取锁具安全信息超时");
                    callback.onResult(1, "获取锁具安全信息超时", null);
                } else {
                    if (lockSecureInfo == null) {
                        LogUtils.e("lpq", "获取锁具安全信息失败");
                        callback.onResult(2, "获取锁具安全信息失败", null);
                    } else {
                        // The clear is sent even if the lock reports EMPTY. The key is passed
                        // unchanged and is converted to bytes inside clearLock.
                        clearLock(lockSecureInfo, unlockKey, callback);
                    }
                }
                LogUtils.i(TAG + "lpq", "onResult = " + lockSecureInfo);
            }
        });
    }

    /**
     * 读取锁具状态
     */
    private void readSensorStatus(final OnDncpOperateResult<SensorStatus> callback) {
        // A timeout maps to code 3 and a null status to code 4. Only a non-null status is
        // returned, with code 0.
        DncpLockUtil.getSensorStatus(new OnTimeoutResult<SensorStatus>() {
            @Override
            public void onResult(boolean timeOut, SensorStatus sensorStatus) {
                LogUtils.i(TAG + "lpq", "onResult: " + sensorStatus);
                if (timeOut) {
                    callback.onResult(3, "获取锁具状态超时", null);
                } else {
                    if (sensorStatus == null) {
                        callback.onResult(4, "获取锁具状态失败", null);
                    } else {
                        callback.onResult(0, "获取锁具状态成功", sensorStatus);
                    }
                }
            }
        }, true);
    }

    /**
     * 未注册的空锁具，不带密钥直接开锁、上锁
     */
    private void switchEmptyLock(final LockSecureInfo secureInfo, final OnDncpOperateResult<Integer> callback) {
        // The lock's current state picks the command: a locked lock is unlocked and an unlocked
        // one is locked. The Integer payload is 1 when the lock should end up unlocked and 2 when
        // it should end up locked. For example, an unlock that times out reports 2, since the lock
        // is still taken to be locked, and a successful unlock reports 1.
        if (secureInfo.isLocked()) {
            DncpLockUtil.unlockWithEmpty(secureInfo.getSessionCode(), new OnTimeoutResult<OperateResult>() {
                @Override
                public void onResult(boolean timeOut, OperateResult result) {
                    if (timeOut) {
                        callback.onResult(3, "开锁超时", 2);
                    } else {
                        if (result == null) {
                            callback.onResult(4, "开锁失败", 2);
                        } else {
                            if (result == OperateResult.OK) {
                                callback.onResult(0, "开锁成功", 1);
                            } else if (result == OperateResult.DOOR_POSITION_ERROR) {
                                // DOOR_POSITION_ERROR on unlock counts as an unlock that went
                                // through, with code -1 and payload 1. The empty-lock lock branch
                                // has no such case, so there the same result falls to the generic
                                // pass-through.
                                callback.onResult(-1, "开锁成功，但门磁未连接", 1);
                            } else {
                                // Any other result is reported with the result's own value and
                                // name as the code and message. The payload is null, so callers
                                // cannot infer the lock state from it.
                                callback.onResult(result.getValue(), result.getName(), null);
                            }
                        }
                    }
                }
            }, true);
        } else {
            DncpLockUtil.lockWithEmpty(secureInfo.getSessionCode(), new OnTimeoutResult<OperateResult>() {
                @Override
                public void onResult(boolean timeOut, OperateResult result) {
                    if (timeOut) {
                        callback.onResult(3, "上锁超时", 1);
                    } else {
                        if (result == null) {
                            callback.onResult(4, "上锁失败", 1);
                        } else {
                            if (result == OperateResult.OK) {
                                callback.onResult(0, "上锁成功", 2);
                            } else {
                                callback.onResult(result.getValue(), result.getName(), null);
                            }
                        }
                    }
                }
            }, true);
        }
    }

    /**
     * 开锁，关锁
     *
     * @param secureInfo
     * @param unlockKey
     * @param callback
     */
    private void switchLock(final LockSecureInfo secureInfo, final UUID unlockKey,
                            final OnDncpOperateResult callback) {
        // Follows the same direction and payload rules as switchEmptyLock, but sends the lock ID
        // and the key as bytes. Example: a registered lock that is locked, with a key given, is
        // unlocked here. An OK reply yields code 0 with payload 1, and a timeout yields code 3
        // with payload 2. Here DOOR_POSITION_ERROR gets no special case and is passed through like
        // other results.
        if (secureInfo.isLocked()) {
            // 正在上锁， 要开锁
            DncpLockUtil.unlock(secureInfo.getSessionCode(), secureInfo.getLockId(),
                    ByteUtils.uuidToBytes(unlockKey), new OnTimeoutResult<OperateResult>() {
                        @Override
                        public void onResult(boolean timeOut, OperateResult result) {
                            if (timeOut) {
                                callback.onResult(3, "开锁超时", 2);
                            } else {
                                if (result == null) {
                                    callback.onResult(4, "开锁失败", 2);
                                } else {
                                    if (result == OperateResult.OK) {
                                        callback.onResult(0, "开锁成功", 1);
                                    } else {
                                        callback.onResult(result.getValue(), result.getName(), null);
                                    }
                                }
                            }
                        }
                    }, true);
        } else {
            // 正在开锁， 要上锁
            DncpLockUtil.lock(secureInfo.getSessionCode(), secureInfo.getLockId(),
                    ByteUtils.uuidToBytes(unlockKey), new OnTimeoutResult<OperateResult>() {
                        @Override
                        public void onResult(boolean timeOut, OperateResult result) {
                            if (timeOut) {
                                callback.onResult(3, "上锁超时", 1);
                            } else {
                                if (result == null) {
                                    callback.onResult(4, "上锁失败", 1);
                                } else {
                                    if (result == OperateResult.OK) {
                                        callback.onResult(0, "上锁成功", 2);
                                    } else {
                                        callback.onResult(result.getValue(), result.getName(), null);
                                    }
                                }
                            }
                        }
                    }, true);
        }
    }

    private void handleSwitchResult(final UUID unlockKey, boolean isTimeout, boolean lastIsLock,
                                    final OperateResult operateResult, boolean isFromEmpty, boolean needUnlock) {
        if (isTimeout) {
            if (!lastIsLock) {
                if (operateResult == OperateResult.OK || operateResult == OperateResult.AUTHENTICATE_UNKNOW) {
                    // 开锁成功,
                    delayHandleLockResult(unlockKey, isFromEmpty, needUnlock, operateResult, true);
                } else if (operateResult == OperateResult.DOOR_POSITION_ERROR) {
                    // 门位置错误
                    delayHandleLockResult(unlockKey, isFromEmpty, needUnlock, operateResult, false);
                } else {
                    OperateResult failResult = OperateResult.ERROR;
                }
            }

        } else {
            if (!lastIsLock) {
                OperateResult okResult = OperateResult.OK;
            }
        }
    }

    private void delayHandleLockResult(final UUID unlockKey, boolean isFromEmpty, boolean needLock, final OperateResult operateResult, final boolean isDoorOffLine) {
        // 延迟2s后再检查门磁状态
        new Thread(new Runnable() {
            @Override
            public void run() {
                isRealLocked = false;

                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (isRealLocked) {
                    isRealLocked = false;
                } else {
                    if (isDoorOffLine) {
                        LogUtils.i(TAG + "lpq", "run: 开锁失败");
                    } else {
                        LogUtils.i(TAG + "lpq", "run: 开锁失败，门位置错误");
                    }
                }
            }
        }).start();
    }

    /**
     * 处理锁具
     *
     * @param secureInfo
     * @param registerParameter
     * @param callback
     */
    private void initLockIdCheck(final LockSecureInfo secureInfo, final RegisterLockParameter registerParameter, final OnDncpOperateResult callback) {
        // Runs with mIniting raised. Every exit from this method and from initLockDetail must
        // lower it, or the guarded calls stay blocked.
        LogUtils.i("lpq", "检查锁具id是否需要进行设置");
        UUID uuid = secureInfo.getLockId();
        // An all-F lock ID is treated as an ID that still needs to be set. A random UUID is then
        // generated and written to the lock before registration continues. Any other ID goes
        // straight to initLockDetail.
        if (uuid.toString().equalsIgnoreCase("ffffffff-ffff-ffff-ffff-ffffffffffff")) {
            final UUID lockId = UUID.randomUUID();
            DncpLockUtil.setId(lockId, new OnTimeoutResult<Boolean>() {
                @Override
                public void onResult(boolean timeOut, Boolean success) {
                    // The step continues only if the write did not time out and the reply is true.
                    // Only then is the new ID copied into secureInfo, so that initLockDetail sends
                    // the ID the lock now holds.
                    if (!timeOut && success) {
                        secureInfo.setLockId(lockId);
                        initLockDetail(secureInfo, registerParameter, callback);
                    } else {
                        // This is a failure exit from registration, so the flag is lowered here
                        // before reporting code 22.
                        mIniting = false;
                        callback.onResult(22, "获取锁具ID失败", null);
                    }
                }
            }, true);
        } else {
            initLockDetail(secureInfo, registerParameter, callback);
        }
    }

    /**
     * 将注册信息写入到锁具中
     *
     * @param secureInfo
     * @param registerParameter
     * @param callback
     */
    private void initLockDetail(final LockSecureInfo secureInfo, final RegisterLockParameter registerParameter, final OnDncpOperateResult callback) {
        LogUtils.d("lpq", "开始将信息写入到锁具中");
        // A new random UUID is generated for each attempt and sent along with the session code and
        // lock ID from the secure info, and the organization ID, organization key and operate key
        // from the parameter.
        DncpLockUtil.initLock(UUID.randomUUID(), secureInfo.getSessionCode(), registerParameter.getOrganizationId(), registerParameter.getOrganizationKey(), secureInfo.getLockId(), registerParameter.getOperateKey(), new OnResult<InitResult>() {
            @Override
            public void onResult(InitResult initResult) {
                String error = null;
                // Only RESULT_SUCCESS counts as registered and is reported as code 0 with a null
                // payload.
                if (initResult == InitResult.RESULT_SUCCESS) {
                    LogUtils.i(TAG + "lpq", "onResult: operateKey written");
                    error = "注册锁具成功";
                    callback.onResult(0, error, null);
                } else {
                    // Each failure kind gets its own message. A value not listed here leaves the
                    // message null but still reports code 5.
                    switch (initResult) {
                        case RESULT_ORGANIZATION_FAIL:
                            error = "设置组织信息失败";
                            break;
                        case RESULT_OPERATE_KEY_FAIL:
                            error = "设置操作密钥失败";
                            break;
                        case RESULT_ORGANIZATION_TIMEOUT:
                            error = "设置组织信息超时";
                            break;
                        case RESULT_OPERATE_KEY_TIMEOUT:
                            error = "设置操作密钥超时";
                            break;
                    }
                    // All registration failures share code 5, so callers must read the message to
                    // tell a failed step from a timed-out one.
                    callback.onResult(5, error, null);
                }

                // Lowered after the callback on both success and failure. A guarded call made from
                // inside the callback therefore still sees mIniting raised and gets code 11.
                mIniting = false;
            }
        }, true);
    }

    private void handleLockSuccess() {

    }


    /**
     * 清空锁具
     *
     * @param secureInfo
     * @param unlockKey
     * @param callback
     */
    private void clearLock(final LockSecureInfo secureInfo, UUID unlockKey, final OnDncpOperateResult callback) {
        // A new random UUID is generated on every clear attempt. A timeout gives code 1 and a null
        // reply code 2; any other reply is passed through as the result's own value and name.
        DncpLockUtil.clearLock(secureInfo.getSessionCode(), UUID.randomUUID(),
                ByteUtils.uuidToBytes(unlockKey), new OnTimeoutResult<OperateResult>() {
                    @Override
                    public void onResult(boolean timeOut, OperateResult operateResult) {
                        // Every branch passes null data, so callers learn the outcome of a clear
                        // from the code and message alone.
                        if (timeOut) {
                            callback.onResult(1, "清空锁具超时", null);
                        } else {
                            if (operateResult == null) {
                                callback.onResult(2, "清空锁具失败", null);
                            } else if (operateResult == OperateResult.OK) {
                                callback.onResult(0, "清空锁具成功", null);
                            } else {
                                callback.onResult(operateResult.getValue(), operateResult.getName(), null);
                            }
                        }
                    }
                }, true);
    }
}
