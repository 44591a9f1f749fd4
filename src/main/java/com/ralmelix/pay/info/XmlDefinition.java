/*
 * Builds the UTF-8 XML request for the payment plug-in: an upomp LanchPay.Req envelope holding the
 * first n merchant fields from Ralmelix_Pay_Info, in the order given, followed by the sign
 * element.
 */
package com.ralmelix.pay.info;

/**
 * 支付插件的请求报文
 */
public class XmlDefinition {

	/**
	 * 含前 n 个商户字段（merchantId、merchantOrderId、merchantOrderTime）和签名的报文
	 */
	public static String ReturnXml(String sign, int n) {
		String[] names = { "merchantId", "merchantOrderId", "merchantOrderTime" };
		String[] values = { Ralmelix_Pay_Info.merchantId, Ralmelix_Pay_Info.merchantOrderId,
				Ralmelix_Pay_Info.merchantOrderTime };
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		xml.append("<upomp application=\"LanchPay.Req\" version=\"1.0.0\">");
		// An n above 3 is capped at the array length, and an n of 0 or less leaves only the sign
		// element.
		for (int i = 0; i < n && i < names.length; i++) {
			xml.append('<').append(names[i]).append('>').append(values[i]).append("</").append(names[i]).append('>');
		}
		xml.append("<sign>").append(sign).append("</sign>");
		xml.append("</upomp>");
		return xml.toString();
	}
}
