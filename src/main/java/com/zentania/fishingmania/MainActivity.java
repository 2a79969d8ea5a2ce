/*
 * Registers the repeating alarm on creation and clears the refill notification each time the
 * activity resumes.
 */
package com.zentania.fishingmania;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AlarmReceiver.Register(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		NotificationHelper.clearNotification();
	}
}
