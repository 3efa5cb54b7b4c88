/*
 * Codes and value enums for the device status group. Commands start at 0x0300 and events at
 * 0x8300, so the reset event is 0x8301. Each enum carries its number through getValue, and none
 * offers a reverse lookup. Turning a received number back into a constant means scanning values().
 */
package com.renmevex.segs.sterm.bluetooth.protocol.dncp.cmd;

/**
 * 设备状态接口
 */
public class DeviceStatusCode {
	public static final int DSCP_DSI_SBASE = 0x0300;
	public static final int DSCP_DSI_CBASE = 0x0300;
	public static final int DSCP_DSI_EBASE = 0x8300;

	//device reset event
	public static final int DSCP_EVENT_DSI_RESET = DSCP_DSI_EBASE+1;

	/**
	 * The values are not contiguous: 0 and 1, then 0x20 to 0x22. So getValue differs from
	 * ordinal() from UNEXPECTED on.
	 */
	public enum DeviceResetCause {
		POWER_ON(0),          //!< 上电复位
		PLANNED(1),                 //!< 计划复位
		UNEXPECTED(0x20),           //!< 意外复位,比如WDT
		EXCEPTION(0x21),            //!< CPU异常引起复位
		LOW_VOLTAGE(0x22);          //!< 低电压复位

		private int value;
		DeviceResetCause(int value)
		{
			this.value = value;
		}
		public int getValue()
		{
			return value;
		}
	};

	//运行模式
	public static final int DSCP_CMD_DSI_GET_RUN_MODE = DSCP_DSI_CBASE+0;

	/**
	 * A separate type from the entity DeviceRunMode that UpgParser matches by name. This one
	 * carries numbers, with UNKNOWN as -1.
	 */
	public enum DeviceRunMode {
		APPLICATION(0),
		UPDATER(1),
		UPGRADER(2),
		UNKNOWN(-1);
		private int value;

		DeviceRunMode(int value)
		{
			this.value = value;
		}
		public int getValue()
		{
			return this.value;
		}
	};


	//设备闪灯命令
	public static final int DSCP_CMD_DSI_BLINK_DEVICE = DSCP_DSI_CBASE+1;

	//获取设备供电状态
	public static final int DSCP_CMD_DSI_GET_POWER_SUPPLY_TYPE = DSCP_DSI_CBASE+2;

	/**
	 * Values 0 to 5 follow declaration order, so getValue equals ordinal() here. A constant
	 * inserted out of order would break that match.
	 */
	public enum DevicePowerSupplyType
	{
		UNKNOWN(0), //!< 未知类型
		ONGOING_AC(1),  //!< 持续交流供电
		BUS(2),         //!< Bus式
		BOX(3),         //!< Box式
		BATTERY(4),     //!< 电池式
		CHARGER(5); //!< 充电器式

		private int value;
		DevicePowerSupplyType(int value)
		{
			this.value = value;
		}
		public int getValue()
		{
			return this.value;
		}
	};





}
