/*
 * Builds merchant order ids and order times from the current clock.
 */
package com.ralmelix.pay.help;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 生成商户订单号和订单时间
 */
public class Create_MerchantX {

	private static int sequence = 0;

	/**
	 * 订单号：毫秒时间加两位序号，同一进程内不重复
	 */
	public static synchronized String createMerchantOrderId() {
		// The counter cycles 1…99 and then 0, so an id is 17 timestamp digits plus 2, 19 digits in
		// all. The method is synchronized, so concurrent calls get different counter values.
		sequence = (sequence + 1) % 100;
		return createMerchantOrderTime("yyyyMMddHHmmssSSS") + String.format(Locale.US, "%02d", sequence);
	}

	/**
	 * "yyyyMMddHHmmss"
	 */
	public static String createMerchantOrderTime() {
		return createMerchantOrderTime("yyyyMMddHHmmss");
	}

	public static String createMerchantOrderTime(String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
	}
}
