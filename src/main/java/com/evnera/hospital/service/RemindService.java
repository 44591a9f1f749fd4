/*
 * A service with no binding interface: onBind returns null, so clients can start it but cannot
 * bind to it.
 */
package com.evnera.hospital.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 就诊提醒服务，注销时停止
 */
public class RemindService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
