package com.ralmelix.pay.help;

public class CreateOriginal {
	public static String CreateOriginal_Sign(int n) {
		return null;
	}
}
