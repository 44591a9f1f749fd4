package com.evnera.hospital.util;

import android.app.PendingIntent;
import android.content.Context;

public class Notifier {
	public Notifier(Context context) {
	}

	public void notify(int id, Integer icon, String title, String text, PendingIntent intent) {
	}
}
