package com.ralmelix.pay.info;

public class XmlDefinition {
	public static String ReturnXml(String sign, int n) {
		return null;
	}
}
