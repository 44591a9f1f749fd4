/*
 * Checks an 18-character resident ID number against its weighted check digit.
 */
package com.evnera.hospital.util;

/**
 * 18 位居民身份证号校验
 */
public class CardIDUtil {
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK_CODES = "10X98765432";

	/**
	 * 前 17 位为数字，且第 18 位与加权和模 11 得到的校验码相符（X 不分大小写）
	 */
	public boolean cardVerification(String id) {
		if (id == null || id.length() != 18) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			char c = id.charAt(i);
			if (c < '0' || c > '9') {
				return false;
			}
			sum += (c - '0') * WEIGHTS[i];
		}
		// The remainder indexes CHECK_CODES. For example, remainder 0 requires '1', and remainder
		// 2 requires 'X', or 'x' after upper-casing.
		return Character.toUpperCase(id.charAt(17)) == CHECK_CODES.charAt(sum % 11);
	}
}
