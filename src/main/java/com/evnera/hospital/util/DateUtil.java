/*
 * Formats millisecond times and turns yyyy-MM-dd dates into a month-day string with a Chinese
 * weekday name. Each call builds its own SimpleDateFormat, so no formatter is shared between
 * threads.
 */
package com.evnera.hospital.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化
 */
public class DateUtil {

	private static final String[] WEEK = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	/**
	 * 毫秒转为 "yyyy-MM-dd kk:mm"
	 */
	public static String getTimeFromLong(long time) {
		return getTimeFromLong(time, "yyyy-MM-dd kk:mm");
	}

	public static String getTimeFromLong(long time, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
	}

	/**
	 * "yyyy-MM-dd" 转为 "MM-dd 周X"，一周内每天各不相同；无法解析时原样返回
	 */
	public static String replaceDate(String day) {
		try {
			Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(day);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			return new SimpleDateFormat("MM-dd", Locale.CHINA).format(date) + " "
					+ WEEK[calendar.get(Calendar.DAY_OF_WEEK) - 1];
		} catch (ParseException e) {
			return day;
		}
	}
}
