package com.seltelin.utils;

import java.text.DecimalFormat;

/**
 * Number conversions and formatting
 */
public class NumberUtil {

	/**
	 * @return the temperature in degrees Fahrenheit
	 */
	public static double getFahrentheit(double celsius) {
		return celsius * 9 / 5 + 32;
	}

	/**
	 * @return the value with exactly the given number of decimals
	 */
	public static String decimalFormat(double value, int decimals) {
		StringBuffer pattern = new StringBuffer("0");
		if(decimals > 0) {
			pattern.append(".");
			for(int i = 0; i < decimals; i++) {
				pattern.append("0");
			}
		}
		return new DecimalFormat(pattern.toString()).format(value);
	}
}
