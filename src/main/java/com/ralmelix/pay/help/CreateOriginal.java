package com.ralmelix.pay.help;

import com.ralmelix.pay.info.Ralmelix_Pay_Info;

/**
 * 待签名的原串
 */
public class CreateOriginal {

	/**
	 * 取 merchantId、merchantOrderId、merchantOrderTime 的前 n 个，拼为 "名=值" 以 & 相连
	 */
	public static String CreateOriginal_Sign(int n) {
		String[] names = { "merchantId", "merchantOrderId", "merchantOrderTime" };
		String[] values = { Ralmelix_Pay_Info.merchantId, Ralmelix_Pay_Info.merchantOrderId,
				Ralmelix_Pay_Info.merchantOrderTime };
		StringBuilder original = new StringBuilder();
		for (int i = 0; i < n && i < names.length; i++) {
			if (i > 0) {
				original.append('&');
			}
			original.append(names[i]).append('=').append(values[i]);
		}
		return original.toString();
	}
}
