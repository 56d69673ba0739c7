package com.seltelin.utils;

/**
 * String helpers for building SQL and messages
 */
public class StringUtil {

	/**
	 * @return the value with its single quotes doubled, for use inside a quoted SQL literal; "" for null
	 */
	public static String getSqlSafeValue(String value) {
		return (value == null ? "" : value.replace("'", "''"));
	}

	/**
	 * @return 1 for true, 0 for false
	 */
	public static int getSqlBoolean(boolean value) {
		return (value ? 1 : 0);
	}

	/**
	 * @return the value as "0x" and upper-case hex digits, two at the least
	 */
	public static String getHexString(int value) {
		return "0x" + String.format("%02X", value);
	}
}
