/*
 * Shows one auto-cancelling notification that opens MainActivity, and can later clear the app's
 * notifications. The manager is cached in a static field on the first show.
 */
package com.zentania.fishingmania;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class NotificationHelper {
	
	private static NotificationManager nm = null;
	//Only clears notifications once showNotification has set the manager
	public static void clearNotification() {
		if (nm != null)
			nm.cancelAll();
	}
	
	
	public static void showNotification(Context context) {
		Intent cIntent = new Intent(context, MainActivity.class);
		if (nm == null)
			nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = new Notification();
	    n.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;
	    n.icon = R.drawable.icon;
	    // FLAG_CANCEL_CURRENT replaces any earlier pending intent for MainActivity with this one.
	    n.contentIntent = PendingIntent.getActivity(context, 0, cIntent, PendingIntent.FLAG_CANCEL_CURRENT);
	    n.setLatestEventInfo(context,"Your energy is refilled! Go fishing!",context.getResources().getString(R.string.app_name) , n.contentIntent);
        
        // Using the app name resource as the id makes each new notice replace the previous one
        // rather than stack beside it.
        nm.notify(R.string.app_name, n);
	}
}
