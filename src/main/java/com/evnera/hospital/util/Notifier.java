/*
 * Posts reminder notifications on one fixed channel, which is created when a Notifier is built.
 */
package com.evnera.hospital.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import com.evnera.hospital.R;

/**
 * 发送通知栏提醒
 */
public class Notifier {
	private static final String CHANNEL_ID = "razzilhq_remind";
	private Context context;
	private NotificationManager manager;

	public Notifier(Context context) {
		this.context = context;
		manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Creating a channel that already exists does not make a second one, so every new Notifier
		// reuses the same channel.
		manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "就诊提醒",
				NotificationManager.IMPORTANCE_DEFAULT));
	}

	/**
	 * @param icon 图标资源，为 null 时用应用图标
	 * @param intent 点击通知时的动作，可为 null
	 */
	public void notify(int id, Integer icon, String title, String text, PendingIntent intent) {
		// BigTextStyle shows the full text when the notification is expanded. Auto-cancel removes
		// the notification once it is tapped.
		Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID)
				.setSmallIcon(icon != null ? icon : R.drawable.ic_launcher)
				.setContentTitle(title)
				.setContentText(text)
				.setStyle(new Notification.BigTextStyle().bigText(text))
				.setAutoCancel(true);
		if (intent != null) {
			builder.setContentIntent(intent);
		}
		// Posting with an id that is already shown replaces that notification instead of adding
		// another.
		manager.notify(id, builder.build());
	}
}
