package com.evnera.hospital.util;

public class DateUtil {
	public static String getTimeFromLong(long time) {
		return null;
	}

	public static String getTimeFromLong(long time, String pattern) {
		return null;
	}

	public static String replaceDate(String day) {
		return null;
	}
}
