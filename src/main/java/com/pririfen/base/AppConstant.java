/*
 * Integer permission states kept in PlayerPrefs per permission name, plus the log tag string.
 */
package com.pririfen.base;

public class AppConstant {
	/**
	 * App常用常量类
	 */
	public static final int PERMISSION_UNKNOWN = 0;
	public static final int PERMISSION_GRANTED = 1;
	public static final int PERMISSION_NORMAL_DENIED = 2;
	public static final int PERMISSION_FOREVER_DENIED = 3;

	public static final String PRIRIFEN_TAG = "yao_ji_tag";

}
