/*
 * Command codes of the device information group. Each command is DSCP_DII_CBASE plus an offset, so
 * DSCP_CMD_DII_GET_SN is 0x0100 + 4 = 0x0104. Offsets come in get/set pairs, with software version
 * at +12 and hardware version at +13.
 */
package com.renmevex.segs.sterm.bluetooth.protocol.dncp.cmd;

/**
 * 设备信息接口
 */
public class DeviceInfoCode {
	/**
	 * The status base equals the command base. The event base 0x8100 differs only in the top bit
	 * of 16, as in the other DSCP groups.
	 */
	public static final int DSCP_DII_SBASE = 0x0100;
	public static final int DSCP_DII_CBASE = 0x0100;
	public static final int DSCP_DII_EBASE = 0x8100;

	//读取锁类型
	public static final int DSCP_CMD_DII_GET_TYPE = DSCP_DII_CBASE+0;

	//设置锁类型
	public static final int DSCP_CMD_DII_SET_TYPE = DSCP_DII_CBASE+1;

	//读取型号
	public static final int DSCP_CMD_DII_GET_MODEL = DSCP_DII_CBASE+2;

	//设置型号
	public static final int DSCP_CMD_DII_SET_MODEL = DSCP_DII_CBASE+3;

	//读取序列号
	public static final int DSCP_CMD_DII_GET_SN = DSCP_DII_CBASE+4;

	//设置序列号
	public static final int DSCP_CMD_DII_SET_SN = DSCP_DII_CBASE+5;

	//读取生产商
	public static final int DSCP_CMD_DII_GET_MANUFACTURER = DSCP_DII_CBASE+8;

	//设置生产商
	public static final int DSCP_CMD_DII_SET_MANUFACTURER = DSCP_DII_CBASE+9;

	//获取生产时间
	public static final int DSCP_CMD_DII_GET_MANUF_DATE = DSCP_DII_CBASE+10;

	//设置生产时间
	public static final int DSCP_CMD_DII_SET_MANUF_DATE = DSCP_DII_CBASE+11;

	//获取硬件版本
	public static final int DSCP_CMD_DII_GET_HARDWARE_VERSION = DSCP_DII_CBASE+13;

	//获取软件版本
	public static final int DSCP_CMD_DII_GET_SOFT_VERSION = DSCP_DII_CBASE+12;


}
