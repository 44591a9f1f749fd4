package com.ralmelix.pay.help;

public class Create_MerchantX {
	public static String createMerchantOrderId() {
		return null;
	}

	public static String createMerchantOrderTime() {
		return null;
	}

	public static String createMerchantOrderTime(String pattern) {
		return null;
	}
}
