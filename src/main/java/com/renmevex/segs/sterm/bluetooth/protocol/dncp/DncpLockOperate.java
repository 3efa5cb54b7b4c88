/*
 * Builds lock-addressed DNCP command packets, sends each through a BluetoothTask, and turns the
 * raw reply into a typed value for an OnTimeoutResult callback. Each public method pairs a
 * LockInfoCode command and an optional payload with a one-shot listener, then calls send(). The
 * reply arrives later as a timeout flag plus a byte array. The key-writing methods derive an RC4
 * key from a constant, an identifier and a caller-supplied challenge, and they put key material on
 * the wire only in encrypted form. Most write commands read the reply as a short status, where 0
 * means success; the two key-setup methods use a looser rule.
 */
package com.renmevex.segs.sterm.bluetooth.protocol.dncp;

import androidx.annotation.NonNull;

import com.stag.bluetooth.BluetoothTask;
import com.stag.bluetooth.util.ByteUtils;
import com.renmevex.segs.sterm.bluetooth.packet.DncpAddress;
import com.renmevex.segs.sterm.bluetooth.packet.DncpPacket;
import com.renmevex.segs.sterm.bluetooth.protocol.dncp.cmd.LockInfoCode;
import com.renmevex.segs.sterm.bluetooth.protocol.dncp.model.ConfigureInfo;
import com.renmevex.segs.sterm.bluetooth.protocol.dncp.model.LockSecureInfo;
import com.renmevex.segs.sterm.bluetooth.protocol.dncp.model.OperateResult;
import com.renmevex.segs.sterm.bluetooth.protocol.dncp.model.SensorStatus;
import com.renmevex.segs.sterm.callback.OnTimeoutResult;
import com.renmevex.segs.sterm.encryption.RC4;
import com.renmevex.segs.sterm.entity.Constants;
import com.renmevex.segs.sterm.utils.LogUtils;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * Adds lock-specific commands on top of DncpDeviceOperate; DncpLockUtil also calls inherited
 * getters such as getType and getSerialNumber on the same instance.
 */
public class DncpLockOperate extends DncpDeviceOperate {


    /**
     * The constructor is package-private, so instances come only from this package. It fixes the
     * lock address for every inherited request.
     */
    DncpLockOperate() {
        super(DncpAddress.lockAddress);
    }


    /**
     * 获取锁的安全信息
     */
    public void getSecureInfo(@NonNull final OnTimeoutResult<LockSecureInfo> obtainResult, boolean callbackInMainThread) {
        new BluetoothTask<>(
                new DncpPacket(LockInfoCode.DSCP_CMD_LSI_GET_SECURE_INFO, address),
                callbackInMainThread,
                new BluetoothTask.OnDataResultListener<LockSecureInfo>() {
                    @Override
                    public void onResult(boolean timeout, byte[] result) {
                        // Logs the raw reply and tells a null reply apart from an empty one, which
                        // helps when tracing what the lock sent back.
                        LogUtils.d("", "############ STATUS DATA " + (timeout ? "TIMEOUT " : "NO-TIMEOUT ") + (result == null ? "NULL" : (result.length == 0 ? "len is 0" : ByteUtils.toString(result))));
                        // The callback gets null on a timeout or a null reply. An empty array is
                        // still handed to LockSecureInfo.getLockSecureInfo.
                        obtainResult.onResult(timeout, timeout || result == null ? null : LockSecureInfo.getLockSecureInfo(result));
                    }
                }
        ).send();
    }

    /**
     * 获取锁昵称
     */
    public void getName(@NonNull final OnTimeoutResult<String> obtainResult, boolean callbackInMainThread) {
        new BluetoothTask<>(
                new DncpPacket(LockInfoCode.DSCP_CMD_LSI_GET_NAME, address),
                callbackInMainThread,
                new BluetoothTask.OnDataResultListener<String>() {
                    @Override
                    public void onResult(boolean timeout, byte[] result) {
                        String name = null;
                        // On a timeout or a null reply the name stays null. Otherwise the bytes
                        // are decoded with the platform default charset.
                        if (!timeout && result != null) {
                            name = new String(result).replaceAll("", "");
                        }
                        obtainResult.onResult(timeout, name);
                    }
                }
        ).send();
    }

    /**
     * 设置昵称
     */
    public void setName(String name, final OnTimeoutResult<Boolean> obtainResult, boolean callbackInMainThread) {
        // name.getBytes() uses the default charset, and a null name throws NullPointerException
        // before any task exists. With no callback the listener is null, so the reply is ignored.
        new BluetoothTask<>(
                new DncpPacket(LockInfoCode.DSCP_CMD_LSI_SET_NAME, name.getBytes(), address),
                callbackInMainThread,
                obtainResult == null ? null : new BluetoothTask.OnDataResultListener<Boolean>() {
                    @Override
                    public void onResult(boolean timeout, byte[] result) {
                        // succ starts as false, so a timeout or a missing reply reports failure,
                        // and only status 0 counts as success.
                        Boolean succ = false;
                        if (!timeout && result != null) {
                            int code = ByteUtils.bytesToShort(result);
                            succ = code == 0;
                        }
                        obtainResult.onResult(timeout, succ);
                    }
                }
        ).send();
    }


    public void setSuperKey(UUID administratorUUID, byte[] administratorKey, byte[] challenge,
                            OnTimeoutResult<Boolean> obtainResult, boolean callbackInMainThread) {

        // The 16-length encryption key comes from HloveyRC4 over the SUPKEY bytes, then the
        // administrator UUID bytes, then the challenge, so all three inputs shape the key.
        byte[] encryptionKey = RC4.HloveyRC4(ByteUtils.combineByteArray(Constants.SUPKEY.getBytes(),
                ByteUtils.uuidToBytes(administratorUUID), challenge), 16);
        byte[] encryption_administratorKey = RC4.getResult(encryptionKey, administratorKey);
        // The payload is two zero bytes followed by the RC4-encrypted administrator key.
        DncpPacket packet = new DncpPacket(LockInfoCode.DSCP_CMD_LSI_SET_SUPER_KEY, ByteUtils.combineByteArray(new byte[]{0, 0}, encryption_administratorKey), DncpAddress.lockAddress);
        BluetoothTask<byte[]> task = new BluetoothTask<>(
                packet,
                callbackInMainThread,
                obtainResult == null ? null : new BluetoothTask.OnDataResultListener<Boolean>() {
                    @Override
                    public void onResult(boolean timeout, byte[] result) {
                        Boolean succ = false;
                        if (!timeout && result != null) {
                            int code = ByteUtils.bytesToShort(result);
                            succ = code == 0;
                        }
                        obtainResult.onResult(timeout, succ);
                    }
                }
        );
        task.send();
    }

    public void getId(@NonNull final OnTimeoutResult<UUID> obtainResult, boolean callbackInMainThread) {
        new BluetoothTask<>(
                new DncpPacket(LockInfoCode.DSCP_CMD_LSI_GET_ID, address),
                callbackInMainThread,
                new BluetoothTask.OnDataResultListener<UUID>() {
                    @Override
                    public void onResult(boolean timeout, byte[] result) {
                        UUID uuid = null;
                        if (!timeout && result != null) {
                            // The reply bytes are turned into a UUID with ByteUtils.bytesToUuid.
                            // On a timeout or a null reply the callback gets null.
                            uuid = ByteUtils.bytesToUuid(result);

                        }
                        obtainResult.onResult(timeout, uuid);
                    }
                }
        ).send();
    }


    public void setId(UUID uuid, final OnTimeoutResult<Boolean> obtainResult, boolean callbackInMainThread) {
        new BluetoothTask<>(
                new DncpPacket(LockInfoCode.DSCP_CMD_LSI_SET_ID, ByteUtils.uuidToBytes(uuid), address),
                callbackInMainThread,
                obtainResult == null ? null : new BluetoothTask.OnDataResultListener<Boolean>() {
                    @Override
                    public void onResult(boolean timeout, byte[] result) {
                        Boolean succ = false;
                        if (!timeout && result != null) {
                            int code = ByteUtils.bytesToShort(result);
                            succ = code == 0;
                        }
                        obtainResult.onResult(timeout, succ);
                    }
                }
        ).send();
    }

    public void setOperateInfo(String des, long timeout, final OnTimeoutResult<Boolean> obtainResult, boolean callbackInMainThread) {
        byte[] data;
        try {
            // The payload is the bytes of the long timeout parameter followed by the description
            // bytes.
            data = ByteUtils.combineByteArray(ByteUtils.longToBytes(timeout), des.getBytes(""));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // If building the payload throws, the callback gets a failure that is not a timeout,
            // and the method returns without sending anything.
            if (obtainResult != null) {
                obtainResult.onResult(false, false);
            }
            return;
        }
        DncpPacket packet = new DncpPacket(1827, data, address);
        BluetoothTask<byte[]> task = new BluetoothTask<>(
                packet,
                callbackInMainThread,
                obtainResult == null ? null : new BluetoothTask.OnDataResultListener<Boolean>() {
                    @Override
                    public void onResult(boolean timeout, byte[] result) {
                        // Here `timeout` is the callback's boolean flag, which hides the long
                        // parameter of the same name.
                        Boolean succ = false;
                        if (!timeout && result != null) {
                            int code = ByteUtils.bytesToShort(result);
                            succ = code == 0;
                        }
                        obtainResult.onResult(timeout, succ);
                    }
                }
        );
        task.send();
    }

    /**
     * 设置机构配置信息
     */
    public void setOrganizationInfo(UUID orgCode, int organizationId, UUID organizationKey, UUID lockId,
                                    byte[] challenge, final OnTimeoutResult<Boolean> obtainResult, boolean callbackInMainThread) {
        // The encryption key is derived the same way as in setSuperKey, but from the ORGKEY bytes
        // and the lock id instead of the administrator UUID.
        byte[] encryptionKey = RC4.HloveyRC4(ByteUtils.combineByteArray(Constants.ORGKEY.getBytes(),
                ByteUtils.uuidToBytes(lockId), challenge), 16);
        byte[] key = ByteUtils.uuidToBytes(organizationKey);
        byte[] encryption_key = RC4.getResult(encryptionKey, key);
        // The payload is the orgCode bytes, then a short holding only the low 8 bits of
        // organizationId, then the encrypted organization key. For example, 300 & 0xff gives 44.
        DncpPacket packet = new DncpPacket(LockInfoCode.DSCP_CMD_LSI_SET_ORGANIZATION_INFO,
                ByteUtils.combineByteArray(ByteUtils.uuidToBytes(orgCode), ByteUtils.shortToBytes((short) (organizationId & 0xff)),
                        encryption_key), DncpAddress.lockAddress);
        BluetoothTask<byte[]> task = new BluetoothTask<>(
                packet,
                callbackInMainThread,
                obtainResult == null ? null : new BluetoothTask.OnDataResultListener<Boolean>() {
                    @Override
                    public void onResult(boolean timeout, byte[] result) {
                        Boolean succ = false;
                        if (!timeout && result != null) {
                            int code = ByteUtils.bytesToShort(result);
                            // Success is looser than elsewhere: any status except -50 and -1
                            // counts. For example, 0 or 3 is success and -1 is failure.
                            succ = code != -50 && code != -1;
                        }
                        obtainResult.onResult(timeout, succ);
                    }
                }
        );
        // This task and the one in setOperatorKey are the only ones here that override the task's
        // try count; every other task keeps BluetoothTask's defaults.
        task.setTryCount(1);
        task.send();
    }

    /**
     * 设置操作码
     */
    public void setOperatorKey(UUID lockId, UUID operateKey,
                               byte[] challenge, final OnTimeoutResult<Boolean> obtainResult, boolean callbackInMainThread) {
        // The key derivation uses the OPTKEY constant with the lock id and the challenge. The
        // packet carries only the encrypted operator key.
        byte[] encryptionKey = RC4.HloveyRC4(ByteUtils.combineByteArray(Constants.OPTKEY.getBytes(),
                ByteUtils.uuidToBytes(lockId), challenge), 16);
        byte[] key = ByteUtils.uuidToBytes(operateKey);
        byte[] encryption_key = RC4.getResult(encryptionKey, key);
        DncpPacket packet = new DncpPacket(LockInfoCode.DSCP_CMD_LSI_SET_OPERATOR_KEY, encryption_key, DncpAddress.lockAddress);
        BluetoothTask<byte[]> task = new BluetoothTask<>(
                packet,
                callbackInMainThread,
                obtainResult == null ? null : new BluetoothTask.OnDataResultListener<Boolean>() {
                    @Override
                    public void onResult(boolean timeout, byte[] result) {
                        Boolean succ = false;
                        if (!timeout && result != null) {
                            int code = ByteUtils.bytesToShort(result);
                            succ = code != -50 && code != -1;
                        }
                        obtainResult.onResult(timeout, succ);
                    }
                }
        );
        // This task also overrides the timeout with 1000, alongside a single try. initLock relies
        // on this method for its second step.
        task.setTimeout(1000L);
        task.setTryCount(1);
        task.send();
    }


    /**
     * 验证
     */
    public void authenticate(UUID accId, LockInfoCode.LockAuthType authType, byte[] authKey, byte[] challenge, LockInfoCode.LockAction action,
                             OnTimeoutResult<OperateResult> obtainResult, boolean callbackInMainThread) {
        // The 24-length hash is HloveyRC4 over the auth key followed by the challenge, so a
        // different challenge gives a different hash for the same key.
        byte[] hashKey = RC4.HloveyRC4(ByteUtils.combineByteArray(authKey, challenge), 24);
        // The payload layout is the account UUID bytes, one byte for the auth type, one byte for
        // the action, then the hash. The (byte) casts keep only the low 8 bits of each enum value.
        byte[] data = ByteUtils.combineByteArray(ByteUtils.uuidToBytes(accId), new byte[]{(byte) authType.getValue(), (byte) action.getValue()}, hashKey);
        DncpPacket packet = new DncpPacket(LockInfoCode.DSCP_CMD_LSI_AUTHENTICATE, data, DncpAddress.lockAddress);
        BluetoothTask<OperateResult> task = new BluetoothTask<>(
                packet,
                callbackInMainThread,
                obtainResult == null ? null : new BluetoothTask.OnDataResultListener<OperateResult>() {
                    @Override
                    public void onResult(boolean timeout, byte[] result) {
                        // The callback gets null on a timeout, a null reply, or a reply of 0 or 1
                        // bytes. Otherwise the reply is read as a short and mapped through
                        // OperateResult.getOperateResult.
                        obtainResult.onResult(timeout, timeout || result == null || result.length <= 1 ? null : OperateResult.getOperateResult(ByteUtils.bytesToShort(result)));
                    }
                }
        );
        task.send();
    }

    /**
     * 获取锁的状态
     */
    public void getSensorStatus(@NonNull final OnTimeoutResult<SensorStatus> obtainResult, boolean callbackInMainThread) {
        new BluetoothTask<>(
                new DncpPacket(LockInfoCode.DSCP_CMD_LSI_GET_SENSOR_STATUS, DncpAddress.lockAddress),
                callbackInMainThread,
                new BluetoothTask.OnDataResultListener<SensorStatus>() {
                    @Override
                    public void onResult(boolean timeout, byte[] result) {
                        // Replies shorter than 3 bytes give null instead of being passed to
                        // SensorStatus.getSensorStatus.
                        obtainResult.onResult(timeout, timeout || result == null || result.length < 3 ? null :
                                SensorStatus.getSensorStatus(result));
                    }
                }
        ).send();
    }

    /**
     * 获取门位开关类型
     */
    public void getDoorContactType(@NonNull final OnTimeoutResult<ConfigureInfo> obtainResult, boolean callbackInMainThread) {
        new BluetoothTask<>(
                new DncpPacket(LockInfoCode.DSCP_CMD_LSI_GET_CONFIGURATION_INFO, DncpAddress.lockAddress),
                callbackInMainThread,
                new BluetoothTask.OnDataResultListener<ConfigureInfo>() {
                    @Override
                    public void onResult(boolean timeout, byte[] result) {
                        // The type comes only from the first reply byte. UNSUPPORT is reported on
                        // a timeout, a null or empty reply, or a reply of exactly 2 bytes. For
                        // example, a one-byte reply 0x01 maps through getConfigureInfo(1), while a
                        // 2-byte reply gives UNSUPPORT.
                        ConfigureInfo configureInfo = !timeout && result != null && result.length > 0 && result.length != 2 ? ConfigureInfo.getConfigureInfo(result[0]) : ConfigureInfo.UNSUPPORT;
                        obtainResult.onResult(timeout, configureInfo);
                    }
                }
        ).send();
    }

    /**
     * 设置门位类型
     */
    public void setDoorContactType(ConfigureInfo doorContactType, final OnTimeoutResult<Boolean> obtainResult, boolean callbackInMainThread) {

        byte[] buffer;

        buffer = new byte[]{};

        DncpPacket packet = new DncpPacket(LockInfoCode.DSCP_CMD_LSI_SET_CONFIGURATION_INFO, buffer, DncpAddress.lockAddress);

        // The reply is handled as in setName: status 0 is success, and a timeout or a missing
        // reply is failure.
        BluetoothTask<byte[]> task = new BluetoothTask<>(
                packet,
                callbackInMainThread, obtainResult == null ? null : new BluetoothTask.OnDataResultListener<Boolean>() {
            @Override
            public void onResult(boolean timeout, byte[] result) {
                Boolean succ = false;
                if (!timeout && result != null) {
                    int code = ByteUtils.bytesToShort(result);
                    succ = code == 0;
                }
                obtainResult.onResult(timeout, succ);
            }
        });

        task.send();
    }
}
