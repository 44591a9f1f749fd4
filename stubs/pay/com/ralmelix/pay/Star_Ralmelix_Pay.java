/*
 * Stand-in for the payment plug-in, which is outside code that cannot be had here. It opens its
 * own activity for result; that activity answers unpaid unless a test has set it to paid.
 */
package com.ralmelix.pay;

import android.app.Activity;
import android.content.Intent;

public class Star_Ralmelix_Pay {

	/** Request code the plug-in uses for its activity. */
	public static final int REQUEST_PAY = 10;

	public void start_ralmelix_pay(Activity activity, String xml) {
		Intent intent = new Intent(activity, PayActivity.class);
		intent.putExtra("xml", xml);
		activity.startActivityForResult(intent, REQUEST_PAY);
	}
}
