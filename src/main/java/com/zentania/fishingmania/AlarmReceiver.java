/*
 * Runs a repeating one-minute wake-up alarm. Each firing reads the saved energy values from shared
 * preferences and tops energy up to its maximum once enough time has passed. If the user enabled
 * that preference, it then asks NotificationHelper to announce the refill.
 */
package com.zentania.fishingmania;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {
	
	
	/*
	 * Schedules the repeating alarm, replacing any existing one.
	 */
	public static void Register (Context context) {
		Intent intent = new Intent(context, AlarmReceiver.class); 
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		// Request code 0 with an equal intent yields a matching PendingIntent, so the cancel below
		// removes any earlier alarm before rescheduling.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0); 
		long firstTime = SystemClock.elapsedRealtime(); 
		AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE); 
		am.cancel(sender);
		//One minute
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, 1000 * 60, sender); 
	}
	
	/*
	 * Refills energy to max once enough wall clock time has passed since the stored energy time.
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences settings = context.getSharedPreferences("com.zentania.fishingmania", Context.MODE_PRIVATE);
		long now = Calendar.getInstance().getTimeInMillis();
		long limited = 1000 * 60 * 10;
		// The time is stored as a string of seconds, so it is turned into milliseconds to compare
		// with now.
		long energyTime = Long.parseLong(settings.getString("energyTime", "0")) * 1000;
		int energyCurrent = settings.getInt("energyCurrent", 10);
		int energyMax = settings.getInt("energyMax", 10);
		
		//Energy is only refilled while below max and a refill time is recorded
		Log.d("##########$$$$$$$$$$$$now:",now+"");
		Log.d("##########$$$$$$$$$$$$limited:",limited+"");
		Log.d("##########$$$$$$$$$$$$energyTime:",energyTime+"");
		Log.d("##########$$$$$$$$$$$$current:",energyCurrent+"");
		Log.d("##########$$$$$$$$$$$$max:",energyMax+"");
		long ts = 0;
		
		if (energyCurrent != energyMax && energyTime != 0) {
			// Time since energyTime minus a five-minute offset; for example, 30 minutes after
			// energyTime gives 1,500,000 ms, and dividing by the ten-minute limit yields 2 units.
			ts = now - (energyTime + 300000L);
			Log.d("##########$$$$$$$$$$$$ts:",ts+"");
			if (ts >= limited) {
				ts = ts / limited;
				Log.d("##########$$$$$$$$$$$$count:",ts+"");
				// With current 8 and max 10, two units refill to max; with current 7 this receiver
				// writes nothing, so energy is not raised partway.
				if (ts + energyCurrent >= energyMax) {
					settings.edit().putInt("energyCurrent", energyMax).commit();
					// Resetting the time to "0" makes later alarms skip the refill until a new
					// time is stored.
					settings.edit().putString("energyTime", "0").commit();
					
					if (settings.getInt("pref_bool_energy", 0) == 1) NotificationHelper.showNotification(context);
				}						
			} 
		} 
	}
}
