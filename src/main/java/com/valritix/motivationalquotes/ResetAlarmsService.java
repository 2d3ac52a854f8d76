/*
 * Runs once per start: builds the broadcast for AlarmReceiver, hands a daily RTC_WAKEUP alarm to
 * the AlarmManager, and stops.
 */
package com.valritix.motivationalquotes;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Schedules the daily alarm that fires AlarmReceiver at MyPref alarmTime (now when none is stored),
 * then stops.
 */
public class ResetAlarmsService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		long alarmTime = getSharedPreferences("MyPref", MODE_PRIVATE).getLong(
				"alarmTime", System.currentTimeMillis());
		// Request code 0 and an equal Intent give the same PendingIntent each time, so another
		// start replaces the earlier alarm instead of adding a second one.
		PendingIntent alarm = PendingIntent.getBroadcast(this, 0, new Intent(
				this, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime,
				AlarmManager.INTERVAL_DAY, alarm);
		stopSelf();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
