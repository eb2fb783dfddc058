/*
 * Schedules a single one-shot wake-up alarm that fires OnSyncAlarmReceiver four days from now at
 * about 01:00, replacing any alarm already set for the same PendingIntent.
 */
package com.welletro.justbirds.component;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.lanbebex.utils.ui.BasicApplication;

import org.joda.time.DateTime;

import timber.log.Timber;

public class AlarmHandler {
    public static void setupSyncAlarm() {
        AlarmManager alarmManager = (AlarmManager) BasicApplication.getContext().getSystemService(BasicApplication
                .ALARM_SERVICE);

        Intent intent = new Intent(BasicApplication.getContext(), OnSyncAlarmReceiver.class);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(BasicApplication.getContext(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Both calls build an equal intent with request code 0, so this removes the previous alarm
        // and at most one stays pending.
        alarmManager.cancel(alarmIntent);

        // withMinuteOfHour leaves seconds and millis untouched, so a Monday 15:30:20.500 call
        // yields Friday 01:00:20.500.
        DateTime nextDate = DateTime.now().plusDays(4).withHourOfDay(1).withMinuteOfHour(0);
        // set() fires once; further alarms come only from later calls to setupSyncAlarm.
        alarmManager.set(AlarmManager.RTC_WAKEUP, nextDate.getMillis(), alarmIntent);

        Timber.d("Setup daily check alarm at " + nextDate.toString() + " and now is " + DateTime.now().toString());
    }
}
