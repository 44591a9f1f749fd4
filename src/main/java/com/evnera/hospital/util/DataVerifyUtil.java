package com.evnera.hospital.util;

public class DataVerifyUtil {
	public static boolean isMobileNo(String mobile) {
		return false;
	}
}
