/*
 * Command, event and status codes plus two value enums for the lock group. Commands are 0x0700
 * plus an offset: 0x00 to 0x03 for identity, 0x10 to 0x14 for security and keys, 0x20 to 0x25 for
 * configuration, sensors and logs. DncpProtocol.parse turns the events 0x8700 and 0x8701 into
 * onDncpLock and onDncpUnlock callbacks. The position error statuses sit at 0x0700 to 0x0702
 * because the status base equals the command base. They share numbers with DSCP_CMD_LSI_GET_ID,
 * SET_ID and GET_NAME, so they carry meaning only as a result value.
 */
package com.renmevex.segs.sterm.bluetooth.protocol.dncp.cmd;

/**
 * 锁(Lock)信息接口
 */
public class LockInfoCode {
    public static final int DSCP_LSI_SBASE  = 0x0700;
    public static final int DSCP_LSI_CBASE  = 0x0700;
    /**
     * Events are 0x8700 plus n: locked is 0x8700 and unlocked is 0x8701.
     */
    public static final int DSCP_LSI_EBASE  = 0x8700;

    //读取锁ID
    public static final int DSCP_CMD_LSI_GET_ID                 = DSCP_LSI_CBASE+0x00;

    //设置锁ID
    public static final int DSCP_CMD_LSI_SET_ID                 = DSCP_LSI_CBASE+0x01;

    //获取锁名称
    public static final int DSCP_CMD_LSI_GET_NAME               = DSCP_LSI_CBASE+0x02;

    //设置锁名称
    public static final int DSCP_CMD_LSI_SET_NAME               = DSCP_LSI_CBASE+0x03;

    //锁身份验证
    public static final int DSCP_CMD_LSI_AUTHENTICATE           = DSCP_LSI_CBASE+0x11;

    //修改组织密钥
    public static final int DSCP_CMD_LSI_SET_ORGANIZATION_INFO  = DSCP_LSI_CBASE+0x12;

    //设置操作密钥
    public static final int DSCP_CMD_LSI_SET_OPERATOR_KEY       = DSCP_LSI_CBASE+0x13;

    //设置超级密钥
    public static final int DSCP_CMD_LSI_SET_SUPER_KEY          = DSCP_LSI_CBASE+0x14;

    //读取锁安全配置信息
    public static final int DSCP_CMD_LSI_GET_SECURE_INFO        = DSCP_LSI_CBASE+0x10;

    //读取锁配置信息
    public static final int DSCP_CMD_LSI_GET_CONFIGURATION_INFO = DSCP_LSI_CBASE+0x20;

    //设置锁配置信息
    public static final int DSCP_CMD_LSI_SET_CONFIGURATION_INFO = DSCP_LSI_CBASE+0x21;

    //获取锁状态信息
    public static final int DSCP_CMD_LSI_GET_SENSOR_STATUS      = DSCP_LSI_CBASE+0x22;

    //获取上锁、解锁时间
    public static final int DSCP_CMD_LSI_GET_LOCKED_OR_UNLOCKED_TIME= DSCP_LSI_CBASE+0x23;

    //读取锁开锁记录
    public static final int DSCP_CMD_LSI_GET_LOCKEDLOG         = DSCP_LSI_CBASE+0x24;


    //设置开锁记录读取标志
    public static final int DSCP_CMD_LSI_SET_LOG_READED_FLAG    = DSCP_LSI_CBASE+0x25;


    //锁定事件
    public static final int DSCP_EVENT_LSI_LOCKED               = DSCP_LSI_EBASE+0;

    //解锁事件
    public static final int DSCP_EVENT_LSI_UNLOCKED             = DSCP_LSI_EBASE+1;

    //锁锁钩故障
    public static final int LSI_HANDLE_POSITION_ERROR           = DSCP_LSI_SBASE+0;

    //门体故障
    public static final int LSI_DOOR_POSITION_ERROR             = DSCP_LSI_SBASE+2;

    //锁舌故障
    public static final int LSI_BOLT_POSITION_ERROR             = DSCP_LSI_SBASE+1;

    //锁身份验证时的锁类型
    public enum LockAuthType
    {
        /**
         * Values 0 to 3 follow declaration order, so getValue equals ordinal(). A constant
         * inserted out of order would break that match.
         */
        UNKNOWN(0),    //!< 未知锁类型
        OPERATOR(1),   //!< 操作锁
        ORGANIZATOR(2),//!< 组织锁
        SUPERADMIN(3); //!< 超级锁

        private int value;

        LockAuthType(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }
    };

    public enum LockAction
    {
        /**
         * LOCK and UNLOCK are 1 and 2, NONE is 0 and CLEAR is 3, so the four values fit in two
         * bits.
         */
        NONE(0),              //!< 无动作
        LOCK(0x01),                 //!< 上锁
        UNLOCK(0x02),               //!< 解锁
        CLEAR(0x03);                //!< clear、

        private int value;

        LockAction(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }
    };



}
