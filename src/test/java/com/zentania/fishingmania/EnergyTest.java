/*
 * Robolectric tests for the energy refill alarm: launching MainActivity schedules one repeating
 * alarm, and firing it runs AlarmReceiver against the game's shared preferences. A refill may post
 * a notification whose tap reopens the app, and reopening clears it. Helpers seed energy state
 * with a start time in the past and deliver the next scheduled alarm through its pending intent.
 */
package com.zentania.fishingmania;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class EnergyTest {
	
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Preferences seeded by energy() and read back after each alarm.
	 */
	private final SharedPreferences settings = app.getSharedPreferences("com.zentania.fishingmania", Context.MODE_PRIVATE);
	
	// The game's preferences; energyTime is in seconds.
	private void energy(int current, String time, int notify) {
		settings.edit().putInt("energyCurrent", current).putInt("energyMax", 10).putString("energyTime", time).putInt("pref_bool_energy", notify).commit();
	}
	
	private static String minutesAgo(int minutes) {
		// Epoch seconds minus the offset, as a decimal string; minutesAgo(76) yields now minus
		// 4560 seconds.
		return "" + (System.currentTimeMillis() / 1000 - minutes * 60);
	}
	
	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}
	
	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}
	
	private Intent start() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Robolectric.buildActivity(MainActivity.class, launch).setup();
		return launch;
	}
	
	// The alarm's broadcast reaches AlarmReceiver through the manifest.
	private void fire() throws Exception {
		// Only one alarm is scheduled after start(), so this sends its pending intent; idling the
		// main looper then runs the queued broadcast before the assertions read preferences.
		alarms().peekNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	@Test
	public void startSchedulesOneRepeatingAlarm() {
		assertEquals(MainActivity.class.getName(), start().getComponent().getClassName());
		// A second launch registers again, yet exactly one alarm must remain afterwards.
		start();
		assertEquals(1, alarms().getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
		// 60000 ms is a one-minute repeat on elapsed time that wakes the device.
		assertEquals(60000, alarm.getIntervalMs());
		assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}
	
	@Test
	public void alarmRefillsEnergyAfterEnoughIntervals() throws Exception {
		start();
		energy(3, minutesAgo(76), 0);
		fire();
		assertEquals(10, settings.getInt("energyCurrent", 0));
		// A completed refill fills to energyMax and resets the stored time to "0".
		assertEquals("0", settings.getString("energyTime", null));
	}
	
	// NotificationHelper keeps its manager from the first show, so show, tap and clear share one test.
	@Test
	public void refillNotifiesWhenAskedAndOpeningTheAppClearsIt() throws Exception {
		start();
		energy(3, minutesAgo(76), 0);
		fire();
		// A pref_bool_energy of 0 suppresses the notification.
		assertEquals(0, notifications().size());
		energy(3, minutesAgo(76), 1);
		fire();
		energy(3, minutesAgo(76), 1);
		fire();
		// Two notifying refills leave a single notification, not two.
		assertEquals(1, notifications().size());
		Notification n = notifications().get(0);
		assertEquals("Your energy is refilled! Go fishing!", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Fishing Mania", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.icon, n.icon);
		// Tapping delivers the content intent, which should launch MainActivity.
		n.contentIntent.send();
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		start();
		// Resuming the activity removes the notification.
		assertEquals(0, notifications().size());
	}
	
	@Test
	public void alarmStoresNothingUntilEnergyCanBeFilled() {
		// Short of max, under one interval, already at max, no refill time recorded.
		int[] currents = {2, 9, 10, 3};
		String[] times = {minutesAgo(76), minutesAgo(14), minutesAgo(76), "0"};
		for (int i = 0; i < currents.length; i++) {
			energy(currents[i], times[i], 0);
			// Snapshot every preference so that any write by the receiver shows as a map
			// difference; the time string labels the failing case.
			Map<String, ?> before = settings.getAll();
			// Called directly, without launching the activity or firing any alarm.
			new AlarmReceiver().onReceive(app, new Intent());
			assertEquals(times[i], before, settings.getAll());
		}
	}
}
