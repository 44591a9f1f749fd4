package com.evnera.hospital.util;

/**
 * 数据格式校验
 */
public class DataVerifyUtil {
	/**
	 * 11 位大陆手机号：1[3-9] 开头，其后 9 位数字
	 */
	public static boolean isMobileNo(String mobile) {
		// matches requires the whole string to fit the pattern, so extra characters or spaces
		// fail. A null input gives false.
		return mobile != null && mobile.matches("1[3-9]\\d{9}");
	}
}
