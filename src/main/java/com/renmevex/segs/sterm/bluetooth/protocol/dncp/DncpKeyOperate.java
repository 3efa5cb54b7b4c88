/*
 * Builds key-side commands and sends them over Bluetooth. Each method packs its arguments into a
 * DncpPacket with a KeyInfoCode command and wraps it in a BluetoothTask. The task either hands the
 * reply to a listener or, in the BySync variants, returns it directly from sendBySync2. Replies
 * are parsed defensively: on timeout, null or short data a fallback such as -1, false, 0 or null
 * is delivered. The constructor passes DncpAddress.keyAddress to DncpDeviceOperate, while some
 * methods name keyAddress directly instead of the inherited address field.
 */
package com.renmevex.segs.sterm.bluetooth.protocol.dncp;

import androidx.annotation.NonNull;

import com.stag.bluetooth.BluetoothTask;
import com.stag.bluetooth.util.ByteUtils;
import com.renmevex.segs.sterm.bluetooth.packet.DncpAddress;
import com.renmevex.segs.sterm.bluetooth.packet.DncpPacket;
import com.renmevex.segs.sterm.bluetooth.protocol.dncp.cmd.KeyInfoCode;
import com.renmevex.segs.sterm.bluetooth.protocol.dncp.model.OfflineLogBaseInfo;
import com.renmevex.segs.sterm.bluetooth.protocol.dncp.model.OperateResult;
import com.renmevex.segs.sterm.callback.OnTimeoutResult;
import com.renmevex.segs.sterm.encryption.RC4;
import com.renmevex.segs.sterm.utils.DateUtils;

import java.util.Date;
import java.util.UUID;

public class DncpKeyOperate extends DncpDeviceOperate {
    //1：扫描开锁
    public static final short ENCRYPTION_SCHEME_OPEN = 0x0001;
    //2：按键开锁或关联KeyId
    public static final short ENCRYPTION_SCHEME_KEY_ID = 0x0002;
    //3：操作钥匙上所有操作开锁
    public static final short ENCRYPTION_SCHEME_OPERATE_KEY = 0x0003;

    /**
     * Package-private, so instances come from inside this package; every packet built from the
     * inherited address goes to whatever DncpDeviceOperate keeps from keyAddress.
     */
    DncpKeyOperate(){
        super(DncpAddress.keyAddress);
    }


    /**
     * 读取电池电量
     *
     * @param obtainResult       一个回调接口（需要实现的两个方法都在回调线程中）， 参数如下：
     *                           success -> 表示操作是否成功， 在通信模块超时后再接收到回复不会调用该回调。
     *                           result  -> 表示通信模块回复的数据。当前阶段的数据为电量,-1为出现异常
     * @param needSynchronousCall 是否需要使用同步模式来发送数据。
     */
    public void getBattery(@NonNull OnTimeoutResult<Integer> obtainResult, boolean needSynchronousCall) {
        DncpPacket dncpPacket = new DncpPacket(KeyInfoCode.DSCP_CMD_KSI_GET_BAT_LEVEL, address);
        BluetoothTask<DncpPacket> task = new BluetoothTask<>(dncpPacket, needSynchronousCall, new BluetoothTask.OnDataResultListener() {
            @Override
            public void onResult(boolean timeout, byte[] datas) {
                // Stays -1 unless the reply is exactly two bytes, e.g. a one-byte or three-byte
                // reply both yield -1.
                short result = -1;
                if (!timeout && datas != null && datas.length == 2) {
                    // Big-endian decode: the bytes {0x00, 0x64} give 100.
                    result = ByteUtils.bytesToShortBigEndian(datas);
                }
                // The first argument is the timeout flag, not a success flag, so a received but
                // malformed reply arrives as (false, -1).
                obtainResult.onResult(timeout, (int) result);
            }
        });
        task.setTimeout(300);
        task.send();
    }

    /**
     * 设置唯一编号
     *
     * @param id                  唯一编号
     * @param obtainResult        一个回调接口（需要实现的两个方法都在回调线程中）， 参数如下：
     *                            success -> 表示操作是否成功， 在通信模块超时后再接收到回复不会调用该回调。
     *                            result  -> 表示通信模块回复的数据。
     * @param needSynchronousCall
     */
    public void setId(UUID id, @NonNull OnTimeoutResult<Boolean> obtainResult, boolean needSynchronousCall) {
        // The 16-byte UUID form is the whole payload.
        byte[] data = ByteUtils.uuidToBytes(id);
        DncpPacket dncpPacket = new DncpPacket(KeyInfoCode.DSCP_CMD_KSI_SET_ID, data, address);
        BluetoothTask<DncpPacket> task = new BluetoothTask<>(dncpPacket, needSynchronousCall, new BluetoothTask.OnDataResultListener() {
            @Override
            public void onResult(boolean timeout, byte[] datas) {
                boolean result = false;
                // Only a reply code of zero counts as success; zero reads the same in either byte
                // order, so the decode's endianness does not change the outcome.
                if (!timeout && datas != null && datas.length >= 2) {
                    int code = ByteUtils.bytesToShort(datas);
                    result = code == 0;
                }
                obtainResult.onResult(timeout, result);
            }
        });
        task.setTimeout(300);
        task.send();
    }

    /**
     * 获取唯一编号
     *
     * @param obtainResult        一个回调接口参数如下：
     *                            success -> 表示操作是否成功， 在通信模块超时后再接收到回复不会调用该回调。
     *                            result  -> 表示通信模块回复的数据。Key的编号
     * @param needSynchronousCall
     */
    public void getId(@NonNull OnTimeoutResult<UUID> obtainResult, boolean needSynchronousCall) {
        DncpPacket dncpPacket = new DncpPacket(KeyInfoCode.DSCP_CMD_KSI_GET_ID, address);
        BluetoothTask<DncpPacket> task = new BluetoothTask<>(dncpPacket, needSynchronousCall, new BluetoothTask.OnDataResultListener() {
            @Override
            public void onResult(boolean timeout, byte[] datas) {
                UUID id = null;
                // A UUID needs 16 bytes, so a shorter reply leaves id null and the callback gets
                // (false, null).
                if (!timeout && datas != null && datas.length >= 16) {
                    id = ByteUtils.bytesToUuid(datas);
                }
                obtainResult.onResult(timeout, id);
            }
        });
        task.setTimeout(300);
        task.send();
    }

    /**
     * 读取Key的加密等级
     *
     * @param obtainResult        一个回调接口参数如下：
     *                            success -> 表示操作是否成功， 在通信模块超时后再接收到回复不会调用该回调。
     *                            result  -> 表示通信模块回复的数据。
     *                            1：扫描开锁
     *                            2：按键开锁或关联KeyId
     *                            3：操作钥匙上所有操作开锁
     * @param needSynchronousCall
     */
    public void getEncryptionScheme(@NonNull OnTimeoutResult<Short> obtainResult, boolean needSynchronousCall) {
        DncpPacket dncpPacket = new DncpPacket(KeyInfoCode.DSCP_CMD_KSI_GET_ENCRYPTION_SCHEME, address);
        BluetoothTask<DncpPacket> task = new BluetoothTask<>(dncpPacket, needSynchronousCall, new BluetoothTask.OnDataResultListener() {
            @Override
            public void onResult(boolean timeout, byte[] datas) {
                // 0 matches none of the three ENCRYPTION_SCHEME constants, so it marks a missing
                // or empty reply rather than a scheme.
                short result = 0;
                if (!timeout && datas != null && datas.length >= 1) {
                    // Only the first byte is read; it is sign-extended, which leaves the values 1
                    // to 3 unchanged.
                    result = datas[0];
                }
                obtainResult.onResult(timeout, result);
            }
        });
        // 400 rather than the 300 used for the other getters here.
        task.setTimeout(400);
        task.send();
    }

    /**
     * Blocking form of getEncryptionScheme. It returns the first reply byte, or 0 when sendBySync2
     * yields null or an empty array, so a timeout and an empty reply look the same to the caller.
     */
    public short getEncryptionSchemeBySync() {
        DncpPacket dncpPacket = new DncpPacket(KeyInfoCode.DSCP_CMD_KSI_GET_ENCRYPTION_SCHEME, address);
        BluetoothTask<DncpPacket> task = new BluetoothTask<>(dncpPacket);
        task.setTimeout(400);
        byte[] bytes = task.sendBySync2();
        short value = 0;
        if (bytes != null && bytes.length >= 1)
            value = bytes[0];
        return value;
    }

    /**
     * 通知有脱机日志等待上传
     *
     * @param obtainResult        一个回调接口参数如下：
     *                            success -> 表示操作是否成功， 在通信模块超时后再接收到回复不会调用该回调。
     *                            result  -> 表示通信模块回复的数据。
     * @param needSynchronousCall
     */
    public void notifyUploadOfflineLog(@NonNull OnTimeoutResult<OfflineLogBaseInfo> obtainResult, boolean needSynchronousCall) {
        DncpPacket dncpPacket = new DncpPacket(KeyInfoCode.DSCP_CMD_KSI_START_UPLOAD_KEY_OFFLINE_LOG, address);
        BluetoothTask<DncpPacket> task = new BluetoothTask<>(dncpPacket, needSynchronousCall, new BluetoothTask.OnDataResultListener() {
            @Override
            public void onResult(boolean timeout, byte[] datas) {
                OfflineLogBaseInfo offlineLogBaseInfo = null;
                // The reply must hold at least 16 + 16 + 16 = 48 bytes before
                // OfflineLogBaseInfo.parseOf is tried; otherwise the callback gets null.
                if (!timeout && datas != null && datas.length >= (16 + 16 + 16))
                    offlineLogBaseInfo = OfflineLogBaseInfo.parseOf(datas);
                obtainResult.onResult(timeout, offlineLogBaseInfo);
            }
        });
        // 800 gives this call the longest timeout in this class together with setOfflineBillLock.
        task.setTimeout(800);
        task.send();
    }

    /**
     * 回应APP已接受锁端等待上传的脱机日志数据
     *
     * @param code
     * @param needSynchronousCall
     */
    public void replyUploadOfflineLogResult(short code, boolean needSynchronousCall) {
        //不传参
        byte[] data = {};
        // Sends an empty payload to the inherited address.
        DncpPacket dncpPacket = new DncpPacket(KeyInfoCode.DSCP_CMD_KSI_UPLOAD_KEY_OFFLINE_LOG, data, address);
        // The one-argument BluetoothTask takes no listener or timeout, so nothing here handles a
        // reply.
        BluetoothTask<DncpPacket> task = new BluetoothTask<>(dncpPacket);
        task.send();
    }

    /**
     * 响应其他APP/服务器对脱机数据的操作
     * @param status              KeyInfoCode.IndicateStatus
     * @param obtainResult        一个回调接口参数如下：
     *                            success -> 表示操作是否成功， 在通信模块超时后再接收到回复不会调用该回调。
     *                            result  -> 表示通信模块回复的数据。
     * @param needSynchronousCall
     */
    public void indicate(KeyInfoCode.IndicateStatus status, OnTimeoutResult<OperateResult> obtainResult, boolean needSynchronousCall) {
        // This local shadows the inherited address field, so the packet always goes to keyAddress.
        DncpAddress address = DncpAddress.keyAddress;
        // The payload is a single byte; the cast keeps only the low eight bits of
        // status.getValue().
        DncpPacket dncpPacket = new DncpPacket(KeyInfoCode.DSCP_CMD_KSI_INDICATE, new byte[]{(byte) status.getValue()}, address);
        // With a null obtainResult no listener is registered, so the reply is dropped instead of
        // reaching a null callback.
        BluetoothTask<DncpPacket> task = new BluetoothTask<>(dncpPacket, needSynchronousCall, obtainResult == null ? null : new BluetoothTask.OnDataResultListener() {
            @Override
            public void onResult(boolean timeout, byte[] datas) {
                OperateResult result = null;
                // Any non-null reply is decoded as a short and mapped through
                // OperateResult.getOperateResult.
                if (!timeout && datas != null)
                    result = OperateResult.getOperateResult(ByteUtils.bytesToShort(datas));
                obtainResult.onResult(timeout, result);
            }
        });
        // No setTimeout call here, so BluetoothTask's own default applies.
        task.send();

    }

    /**
     * 设置脱机账单数据
     *
     * @param BILL_ID
     * @param KEY_ID
     * @param VALID_START_DATE
     * @param VALID_END_DATE
     * @param EFFECTIVE_DATE
     * @param SHOP_ID
     * @param REPAIR_ID
     * @param FUN_CODE
     * @param obtainResult        一个回调接口参数如下：
     *                            success -> 表示操作是否成功， 在通信模块超时后再接收到回复不会调用该回调。
     *                            result  -> 返回设置结果，对应 OperateResult
     * @param needSynchronousCall
     */
    public void setOfflineBillInfo(long BILL_ID,
                                   UUID KEY_ID,
                                   Date VALID_START_DATE,
                                   Date VALID_END_DATE,
                                   Date EFFECTIVE_DATE,
                                   UUID SHOP_ID,
                                   UUID REPAIR_ID,
                                   short FUN_CODE,
                                   OnTimeoutResult<OperateResult> obtainResult,
                                   boolean needSynchronousCall) {
        // The payload is concatenated in this order: an 8-byte big-endian BILL_ID, KEY_ID, the
        // three dates, SHOP_ID, REPAIR_ID, and a 2-byte big-endian FUN_CODE. With each date giving
        // d bytes, the total is 8 + 16 + 3d + 16 + 16 + 2 = 58 + 3d bytes.
        byte[] data = ByteUtils.combineByteArray(new byte[][]{
                ByteUtils.longToByte8BigEndian(BILL_ID),
                ByteUtils.uuidToBytes(KEY_ID),
                dateStr2bytes(DateUtils.formatDate(VALID_START_DATE, "")),
                dateStr2bytes(DateUtils.formatDate(VALID_END_DATE, "")),
                dateStr2bytes(DateUtils.formatDate(EFFECTIVE_DATE, "")),
                ByteUtils.uuidToBytes(SHOP_ID),
                ByteUtils.uuidToBytes(REPAIR_ID),
                ByteUtils.shortToBytesBigEndian(FUN_CODE)
        });
        // Addressed to DncpAddress.keyAddress directly rather than the inherited field.
        DncpPacket dncpPacket = new DncpPacket(KeyInfoCode.DSCP_CMD_KSI_SET_OFFLINE_BILL_INFO, data, DncpAddress.keyAddress);

        BluetoothTask<DncpPacket> task = new BluetoothTask<>(dncpPacket, needSynchronousCall, obtainResult == null ? null : new BluetoothTask.OnDataResultListener() {
            @Override
            public void onResult(boolean timeout, byte[] datas) {
                OperateResult sdkResult = null;
                // Unlike indicate, only the first reply byte is taken as the result code.
                if (!timeout && datas != null && datas.length > 0) {
                    sdkResult = OperateResult.getOperateResult(datas[0]);
                }
                obtainResult.onResult(timeout, sdkResult);
            }
        });
        task.send();
    }

    /**
     * 将日期字符串按每两位十六进制转成byte数据
     *
     * @param date
     * @return
     */
    private byte[] dateStr2bytes(String date) {
        // Half the string length; an odd trailing character is dropped.
        byte[] result = new byte[date.length() / 2];
        for (int i = 0; i < result.length; i++) {
            // Each two-character slice is read as hex, so "1230" becomes {0x12, 0x30}.
            // Byte.valueOf only accepts values up to 7F, so a pair such as "80" makes it throw
            // NumberFormatException.
            result[i] = Byte.valueOf(date.substring(i * 2, i * 2 + 2), 16);
        }
        return result;
    }

    /**
     * 上传脱机锁芯上所有设置期权数据
     *
     * @param FUN_CODE
     * @param KEY_ID
     * @param LOCK_ID
     * @param encryptKey
     * @param obtainResult        一个回调接口参数如下：
     *                            success -> 表示操作是否成功， 在通信模块超时后再接收到回复不会调用该回调。
     *                            result  -> 返回设置结果，对应 OperateResult
     * @param needSynchronousCall
     */
    public void setOfflineBillLock(short FUN_CODE,
                                   UUID KEY_ID,
                                   UUID LOCK_ID,
                                   byte[] encryptKey,
                                   OnTimeoutResult<OperateResult> obtainResult,
                                   boolean needSynchronousCall) {
        // The plain payload is 2 + 16 + 16 = 34 bytes: FUN_CODE big-endian, then KEY_ID, then
        // LOCK_ID.
        byte[] data = (ByteUtils.combineByteArray(new byte[][]{
                ByteUtils.shortToBytesBigEndian(FUN_CODE),
                ByteUtils.uuidToBytes(KEY_ID),
                ByteUtils.uuidToBytes(LOCK_ID),
        }));
        // The payload is passed through RC4.HloveyRC4 only when a key is supplied; with a null key
        // the 34 bytes go out as they are.
        if (encryptKey != null) {
            data = RC4.HloveyRC4(data, encryptKey);
        }
        DncpPacket dncpPacket = new DncpPacket(KeyInfoCode.DSCP_CMD_KSI_SET_OFFLINE_BILL_LOCK, data, DncpAddress.keyAddress);
        BluetoothTask<DncpPacket> task = new BluetoothTask<>(dncpPacket, needSynchronousCall, obtainResult == null ? null : new BluetoothTask.OnDataResultListener() {
            @Override
            public void onResult(boolean timeout, byte[] datas) {
                OperateResult sdkResult = null;
                // The reply must be longer than two bytes, and the result code is its third byte;
                // the first two are not read.
                if (!timeout && datas != null && datas.length > 2) {
                    sdkResult = OperateResult.getOperateResult(datas[2]);
                }
                obtainResult.onResult(timeout, sdkResult);
            }
        });
        task.setTimeout(800);
        task.send();
    }

    /**
     * Blocking twin of setOfflineBillLock with the same payload, encryption and 800 timeout. It
     * returns null on no reply or a reply of two bytes or fewer.
     */
    public OperateResult setOfflineBillLockBySync(short FUN_CODE,
                                                  UUID KEY_ID,
                                                  UUID LOCK_ID,
                                                  byte[] encryptKey) {
        byte[] data = (ByteUtils.combineByteArray(new byte[][]{
                ByteUtils.shortToBytesBigEndian(FUN_CODE),
                ByteUtils.uuidToBytes(KEY_ID),
                ByteUtils.uuidToBytes(LOCK_ID),
        }));
        if (encryptKey != null) {
            data = RC4.HloveyRC4(data, encryptKey);
        }
        DncpPacket dncpPacket = new DncpPacket(KeyInfoCode.DSCP_CMD_KSI_SET_OFFLINE_BILL_LOCK, data, DncpAddress.keyAddress);
        BluetoothTask<DncpPacket> task = new BluetoothTask<>(dncpPacket);
        task.setTimeout(800);
        // sendBySync2 returns the raw reply, or null when none arrives, which leaves sdkResult
        // null.
        byte[] datas = task.sendBySync2();
        OperateResult sdkResult = null;
        if (datas != null && datas.length > 2) {
            sdkResult = OperateResult.getOperateResult(datas[2]);
        }
        return sdkResult;
    }

    public void setEffectiveTime(Date startDate, Date endDate, Date validDate, OnTimeoutResult<Boolean> obtainResult, boolean needSynchronousCall) {
        // Three dates, each converted by dateStr2bytes, concatenated as start, end, then valid.
        byte[] data = ByteUtils.combineByteArray(new byte[][]{
                dateStr2bytes(DateUtils.formatDate(startDate, "")),
                dateStr2bytes(DateUtils.formatDate(endDate, "")),
                dateStr2bytes(DateUtils.formatDate(validDate, ""))
        });

        // Uses the inherited address, unlike the offline-bill methods, which name keyAddress.
        DncpPacket dncpPacket = new DncpPacket(KeyInfoCode.DSCP_CMD_KSI_SET_EFFECTIVE_TIME, data, address);
        BluetoothTask<DncpPacket> task = new BluetoothTask<>(dncpPacket, needSynchronousCall, new BluetoothTask.OnDataResultListener() {
            @Override
            public void onResult(boolean timeout, byte[] datas) {
                boolean result = false;
                // As in setId, a reply of at least two bytes whose code is zero means success;
                // anything else, including a one-byte reply, gives false.
                if (!timeout && datas != null && datas.length >= 2) {
                    int code = ByteUtils.bytesToShort(datas);
                    result = code == 0;
                }
                obtainResult.onResult(timeout, result);
            }
        });
        // No timeout is set, so the BluetoothTask default applies, as in indicate and
        // setOfflineBillInfo.
        task.send();
    }


}
