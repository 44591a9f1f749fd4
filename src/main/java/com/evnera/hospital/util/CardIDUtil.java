package com.evnera.hospital.util;

public class CardIDUtil {
	public boolean cardVerification(String id) {
		return false;
	}
}
