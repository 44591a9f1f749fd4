package com.ralmelix.pay.info;

public class Ralmelix_Pay_Info {
	public static String merchantId;
	public static String merchantOrderId;
	public static String merchantOrderTime;
	public static String originalsign;
	public static String xmlSign;
	public static String tag;
}
