package com.dream.lib.constant;

public class NetType {
	public static final int UNKNOWN = -1;// 未知网络
	public static final int WIFI = 1;// WIFI网络
	public static final int GPRS = 2;// 手机网络
	public static final int ETHERNET = 3;// 以太网
	public static final int GPRS_2 = 4;// 手机网络2G
	public static final int GPRS_3 = 5;// 手机网络3G
	public static final int GPRS_4 = 6;// 手机网络4G
	public static final int GPRS_5 = 7;// 手机网络5G

	/**
	 * Zero means no connection and -1 means unknown, so neither clashes with the positive network
	 * types.
	 */
	public static final int NET_ERROR = 0;// 没有网络
}
