/*
 * Thin wrappers that pass the tag and message to android.util.Log at the verbose, debug, info and
 * error levels.
 */
package com.evnera.hospital.util;

import android.util.Log;

/**
 * 日志
 */
public class ClientLogUtil {

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
