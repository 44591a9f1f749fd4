/*
 * Stand-in for the payment plug-in's own screen. No payment can be made here: it answers unpaid
 * (respCode other than 0000). Only a test's own call to setPaidForTest(true) makes it answer 0000.
 */
package com.ralmelix.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

	private static boolean paid = false;

	/** For tests only. */
	public static void setPaidForTest(boolean value) {
		paid = value;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String reply = paid ? "<respCode>0000</respCode><respDesc>支付成功</respDesc>"
				: "<respCode>0001</respCode><respDesc>未支付</respDesc>";
		Intent data = new Intent();
		data.putExtra("xml", ("<upomp>" + reply + "</upomp>").getBytes());
		setResult(RESULT_OK, data);
		finish();
	}
}
