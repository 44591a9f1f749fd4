/*
 * Holds the app id and the server base address that RequestTask posts to.
 */
package com.evnera.hospital.parameter;

/**
 * 应用参数
 */
public class AppParameters {
	private static final String APPID = "razzilhq";

	/** 服务地址，测试与启动时指向本机的替代服务 */
	public static String SERVER_URL = "https://app.hospital.example/v2/service.app/";

	public static String getAPPID() {
		return APPID;
	}
}
