/*
 * Result codes shared by DNCP commands: zero for success, negative values for protocol errors, and
 * small positive values for local conditions such as no response or no connection. DSCP_UNKNOW is
 * 0xFFFF, which as an int is 65535, not -1.
 */
package com.renmevex.segs.sterm.bluetooth.protocol.dncp.cmd;

public class DSCPCode {
	/**
	 * NO_RESPONDDATA, NOT_CONNECTED, NOT_POWER and NOT_ONLINE are positive (3 to 6), so a check
	 * for result < 0 alone does not catch them.
	 */
	public static final int DSCP_OK = 0;
	public static final int DSCP_ERROR = -1;
	public static final int DSCP_ERROR_PARAM = -2;
	public static final int DSCP_AUTHENTICATE_FAIL = -50;

	public static final int TIME_OUT = -3;
	public static final int DSCP_NOT_SUPPORTED = -4;
	public static final int DSCP_RESET = -5;
	public static final int DSCP_READ_LOG_END = -6;
	public static final int TIME_OUT_TIME = 10;
	//没有响应数据
	public static final int NO_RESPONDDATA = 3;
	//蓝牙没有连接
	public static final int NOT_CONNECTED =4;
	//蓝牙没有电
	public static final int NOT_POWER =5;
	//锁未激活
	public static final int NOT_ONLINE =6;
	//未知情况
	public static final int DSCP_UNKNOW = 0xffFF;
	//设置组织密钥错误
	public static final short SET_ORG_KEY_ERROR = 11;
	//设置操作密钥错误
	public static final short SET_OPERATE_KEY_ERROR = 12;
}
