/*
 * Codes for the firmware update group. Commands are 0x4000 plus an offset, the enter-updater event
 * is 0xC000, and failure statuses are 0x4000 plus 1 to 10. DSCP_CMD_DII_GET_TYPE and
 * DSCP_CMD_DUI_GET_RUN_MODE are literals equal to the device info and device status commands
 * (0x0100 and 0x0300). Because the status and command bases are equal, a status can share a number
 * with a command. For example, DUI_ERASE_CHECK_ERROR and DSCP_CMD_DUI_GET_VERSION are both 0x4002,
 * so statuses must be read from a result, not compared with command codes.
 */
package com.renmevex.segs.sterm.bluetooth.protocol.dncp.cmd;

/**
 * 设备升级接口
 */
public class DeviceUpdateCode {
	public static final int DSCP_DUI_SBASE = 0x4000;
	public static final int DSCP_DUI_CBASE = 0x4000;
	/**
	 * The event base 0xC000 is the command base with the top bit of 16 set.
	 */
	public static final int DSCP_DUI_EBASE = 0xC000;

	//进入升级模式事件通知
	public static final int DSCP_EVENT_DUI_ENTER_UPDATER = DSCP_DUI_EBASE+0;

	//读取锁类型
	public static final int DSCP_CMD_DII_GET_TYPE = 0x0100;

	//启动进入升级模式
	public static final int DSCP_CMD_DUI_ENTER_UPDATER = DSCP_DUI_CBASE+4;

	//读取运行模式
	public static final int DSCP_CMD_DUI_GET_RUN_MODE = 0x0300;

	//启动进入应用模式
	public static final int DSCP_CMD_DUI_ENTER_APPLICATION = DSCP_DUI_CBASE+5;

	//读取Updater版本
	public static final int DSCP_CMD_DUI_GET_VERSION = DSCP_DUI_CBASE+2;

	//读取数据传输最大尺寸
	public static final int DSCP_CMD_DUI_GET_MAX_FRAGMENT_SIZE = DSCP_DUI_CBASE+3;

	//写入程序
	public static final int DSCP_CMD_DUI_WRITE_PROGRAM = DSCP_DUI_CBASE+7;

	//擦除Applocation操作
	public static final int DSCP_CMD_DUI_ERASE = DSCP_DUI_CBASE+6;

	//数据完整性检查
	public static final int DSCP_CMD_DUI_CHECK_INTEGRITY = DSCP_DUI_CBASE+8;

	//擦除操作失败
	public static final int DUI_ERASE_FAILED = DSCP_DUI_SBASE+1;
	//擦除数据有错（读数据与写之后的数据不一致）
	public static final int DUI_ERASE_CHECK_ERROR = DSCP_DUI_SBASE+2;
	//数据块编号错误
	public static final int DUI_SEQ_ERROR = DSCP_DUI_SBASE+3;
	//写入操作失败
	public static final int DUI_WRITE_FAILED = DSCP_DUI_SBASE+4;
	//写入数据块与写之后的数据不一致
	public static final int DUI_WRITE_CHECK_ERROR = DSCP_DUI_SBASE+5;
	//擦除参数错误（擦除地址错误、大小错误）
	public static final int DUI_ERASE_PARAM_ERROR = DSCP_DUI_SBASE+7;
	//地址错误
	public static final int DUI_ADDR_ERROR = DSCP_DUI_SBASE+6;
	//写入大小超出
	public static final int DUI_WRITE_SIZE_ERROR = DSCP_DUI_SBASE+8;
	//写入数据偏移错误
	public static final int DUI_WRITE_SEQ_ERROR = DSCP_DUI_SBASE+9;
	//写入数据不合法
	public static final int DUI_WRITE_BLANK_ERROR = DSCP_DUI_SBASE+10;
}
