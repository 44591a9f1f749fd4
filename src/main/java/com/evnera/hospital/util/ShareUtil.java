/*
 * Opens the system share chooser for plain text.
 */
package com.evnera.hospital.util;

import android.content.Context;
import android.content.Intent;

/**
 * 分享
 */
public class ShareUtil {

	public static void share2Friend(Context context, int textRes) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, context.getString(textRes));
		// The same string resource serves as both the shared text and the chooser title. No
		// new-task flag is added, so the context should be an Activity.
		context.startActivity(Intent.createChooser(intent, context.getString(textRes)));
	}
}
