/*
 * Integer codes for toast kinds, display lengths and outcomes.
 */
package com.dream.lib.constant;

public class ToastType {
	public static final int RIGHT = 0;
	public static final int ERROR = 1;
	public static final int WAIT = 2;
	public static final int NULL = 3;

	public static final int SHORT = 0;
	public static final int LONG = 1;

	/**
	 * These reuse 1 and 0 from the groups above, so context decides what a value means.
	 */
	public static final int SUCCESS = 1;
	public static final int FAILURE = 0;
}
