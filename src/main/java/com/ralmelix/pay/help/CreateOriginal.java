/*
 * Builds the string to be signed from the merchant fields in Ralmelix_Pay_Info, so those fields
 * must be set first.
 */
package com.ralmelix.pay.help;

import com.ralmelix.pay.info.Ralmelix_Pay_Info;

/**
 * 待签名的原串
 */
public class CreateOriginal {

	/**
	 * merchantId、merchantOrderId、merchantOrderTime 的前 n 个依次相连（签名为其后接商户密钥的 MD5）
	 */
	public static String CreateOriginal_Sign(int n) {
		String[] values = { Ralmelix_Pay_Info.merchantId, Ralmelix_Pay_Info.merchantOrderId,
				Ralmelix_Pay_Info.merchantOrderTime };
		StringBuilder original = new StringBuilder();
		// n is capped at 3, and n ≤ 0 gives "". For example, n = 2 joins merchantId and
		// merchantOrderId with no separator. A null field is appended as "null".
		for (int i = 0; i < n && i < values.length; i++) {
			original.append(values[i]);
		}
		return original.toString();
	}
}
