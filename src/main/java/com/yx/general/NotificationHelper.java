package com.yx.general;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.talnovik.arkanoid.GameAlarmReceiver;

/**
 * Holds a single NotificationManager, created lazily on the first show or full clear and dropped
 * on a full clear.
 */
public class NotificationHelper {
	private static NotificationManager sNotificationManager = null;

	public static void showNotification(Context context, int request, int resId,
			int title, int content, Class<?> cls) {
		if (sNotificationManager == null)
			sNotificationManager = (NotificationManager) context
					.getApplicationContext().getSystemService(
							Context.NOTIFICATION_SERVICE);
		Intent cIntent = new Intent(context, cls);
		// FLAG_UPDATE_CURRENT reuses the pending intent for the same request code and updates its
		// extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(context,
				request, cIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(context)
				.setOnlyAlertOnce(true)
				.setSmallIcon(resId)
				.setContentIntent(pendingIntent)
				.setContentTitle(context.getResources().getString(title))
				.setContentText(context.getResources().getString(content))
				.build();
		// The title resource id doubles as the notification id, so notifications with the same
		// title replace one another.
		sNotificationManager.notify(title, notification);
	}

	public static void clearNotification(Context context) {
		SharedPreferences sp = context.getSharedPreferences(GameAlarmReceiver.PACKAGE_NAME, Context.MODE_PRIVATE);
		// Both reminder flags are reset to true whenever notifications are cleared.
		sp.edit().putBoolean(GameAlarmReceiver.SHOW_REWARD_NOTIFY, true).commit();
		sp.edit().putBoolean(GameAlarmReceiver.SHOW_RECALL_NOTIFY, true).commit();
		
		// The manager is fetched when this process has shown nothing yet, so notifications left
		// from an earlier process are cancelled too.
		if (sNotificationManager == null)
			sNotificationManager = (NotificationManager) context
					.getApplicationContext().getSystemService(
							Context.NOTIFICATION_SERVICE);
		if (sNotificationManager != null) {
			sNotificationManager.cancelAll();
			sNotificationManager = null;
		}
	}
	
	/**
	 * This has no effect until showNotification has created the manager.
	 */
	public static void clearNotification(int id) {
		if (sNotificationManager != null) {
			sNotificationManager.cancel(id);
		}
	}
}
