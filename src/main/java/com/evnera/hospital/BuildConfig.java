package com.evnera.hospital;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
