/*
 * Turns the alarm scheduled by AlarmHandler into a SyncService run, holding a wake lock that
 * SyncService releases with completeWakefulIntent on the same intent.
 */
package com.welletro.justbirds.component;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import timber.log.Timber;

public class OnSyncAlarmReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent initialIntent) {
        Timber.d("Inside daily check alarm receiver");

        // Start the service
        Intent intent = new Intent(context, SyncService.class);
        // The received intent carries nothing used here.
        startWakefulService(context, intent);
    }

}
