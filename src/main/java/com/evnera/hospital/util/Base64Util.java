/*
 * Computes MD5 digests as lowercase hexadecimal text.
 */
package com.evnera.hospital.util;

import java.security.MessageDigest;

/**
 * 摘要工具
 */
public class Base64Util {

	/**
	 * 小写十六进制的 MD5
	 */
	public static String MD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns negative bytes into 0–255, so -1 prints as ff. The 16
				// digest bytes always give 32 characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			// Rethrows any checked exception as an unchecked one.
			throw new IllegalStateException(e);
		}
	}
}
