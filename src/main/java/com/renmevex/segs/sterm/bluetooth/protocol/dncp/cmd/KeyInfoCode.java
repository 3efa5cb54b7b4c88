/*
 * Command codes, event codes and the indication enum for the key group. Commands are 0x0500 plus
 * an offset grouped by purpose: 0x00 to 0x06 for basic info, 0x10 for indications, 0x20 and 0x21
 * for offline bills, 0x30 and 0x31 for offline log upload, and 0x50 for effective time.
 * DncpProtocol.parse treats the three events (0x8500, 0x8501, 0x8506) and
 * DSCP_CMD_KSI_UPLOAD_KEY_OFFLINE_LOG (0x0531) as unsolicited ACTIVE packets. Every other code
 * here comes back as RESPOND.
 */
package com.renmevex.segs.sterm.bluetooth.protocol.dncp.cmd;

/**
 * 密钥信息接口
 */
public class KeyInfoCode {
    /**
     * The status base equals the command base 0x0500, so statuses and commands of this group share
     * one number range.
     */
    public static final int DSCP_KSI_SBASE  = 0x0500;
    public static final int DSCP_KSI_CBASE  = 0x0500;
    /**
     * Events are 0x8500 plus n, so the low power event is 0x8506.
     */
    public static final int DSCP_KSI_EBASE  = 0x8500;

    //读取密钥ID
    public static final int DSCP_CMD_KSI_GET_ID                         = DSCP_KSI_CBASE+0;

    //设置密钥ID
    public static final int DSCP_CMD_KSI_SET_ID                         = DSCP_KSI_CBASE+1;

    //读取密钥名称
    public static final int DSCP_CMD_KSI_GET_NAME                       = DSCP_KSI_CBASE+2;

    //设置密钥名称
    public static final int DSCP_CMD_KSI_SET_NAME                       = DSCP_KSI_CBASE+3;

    //读取蓝牙密钥电量
    public static final int DSCP_CMD_KSI_GET_POWER_LEVEL                = DSCP_KSI_CBASE+4;

    //读取蓝牙密钥加密方案
    public static final int DSCP_CMD_KSI_GET_ENCRYPTION_SCHEME          = DSCP_KSI_CBASE+5;

    //读取电池电量
    public static final int DSCP_CMD_KSI_GET_BAT_LEVEL                  = DSCP_KSI_CBASE+6;

    //写离线工单验证
    public static final int DSCP_CMD_KSI_SET_OFFLINE_BILL_INFO          = DSCP_KSI_CBASE+0x20;

    //写锁离线开锁
    public static final int DSCP_CMD_KSI_SET_OFFLINE_BILL_LOCK          = DSCP_KSI_CBASE+0x21;

    //指示命令
    public static final int DSCP_CMD_KSI_INDICATE                       = DSCP_KSI_CBASE+0x10;

    //通知锁上线时间
    public static final int DSCP_CMD_KSI_SET_EFFECTIVE_TIME             = DSCP_KSI_CBASE+0x50;

    //开始上传锁版本数据
    public static final int DSCP_CMD_KSI_START_UPLOAD_KEY_OFFLINE_LOG   = DSCP_KSI_CBASE+0x30;

    //传输锁版本离线数据
    public static final int DSCP_CMD_KSI_UPLOAD_KEY_OFFLINE_LOG         = DSCP_KSI_CBASE+0x31;

    //连接P2P锁事件
    public static final int DSCP_EVENT_KSI_LOCK_CONNECTED               = DSCP_KSI_EBASE+0;

    //断开P2P锁事件
    public static final int DSCP_EVENT_KSI_LOCK_DISCONNECTED            = DSCP_KSI_EBASE+1;

    //密钥低电量
    public static final int DSCP_EVENT_KSI_LOW_POWER                    = DSCP_KSI_EBASE+6;

    //接收指示命令类型
    public enum IndicateStatus
    {
        /**
         * Values 0 to 3 are severity levels, and 11 to 19 are outcomes of authentication, lock and
         * door checks. Nothing uses 4 to 10, so getValue differs from ordinal() from
         * INDICATE_AUTH_PASS on, which has ordinal 4 and value 11.
         */
        INDICATE_INFO(0),                //!< 提示
        INDICATE_WARN(1),                //!< 警告
        INDICATE_ERROR(2),               //!< 错误
        INDICATE_FATAL(3),               //!< 严重错误
        INDICATE_AUTH_PASS(11),          //!< 认证成功
        INDICATE_AUTH_FAIL(12),          //!< 认证失败
        INDICATE_LOCKED(13),             //!< 锁定成功
        INDICATE_LOCK_FAIL(14),          //!< 锁定失败
        INDICATE_UNLOCKED(15),           //!< 解锁成功
        INDICATE_UNLOCK_FAIL(16),        //!< 解锁失败
        INDICATE_BOLT_ERROR(17),         //!< 锁舌错误
        INDICATE_HANDLE_ERROR(18),       //!< 锁柄错误
        INDICATE_DOOR_ERROR(19);         //!< 门体错误

        /**
         * Set once in the constructor; getValue returns it unchanged.
         */
        private int value;
        IndicateStatus(int value)
        {
            this.value = value;
        }
        public int getValue()
        {
            return value;
        }
    };

}
