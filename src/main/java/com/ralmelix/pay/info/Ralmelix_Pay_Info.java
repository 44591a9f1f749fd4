/*
 * Keeps the payment fields as mutable statics shared across the process. CreateOriginal reads the
 * first three, so they must be set before the string to be signed is built.
 */
package com.ralmelix.pay.info;

/**
 * 支付插件所需的商户信息
 */
public class Ralmelix_Pay_Info {
	public static String merchantId;
	public static String merchantOrderId;
	public static String merchantOrderTime;
	/** 待签名的原串 */
	public static String originalsign;
	/** 服务端返回的签名 */
	public static String xmlSign;
	/** 日志标签 */
	public static String tag = "RalmelixPay";
}
