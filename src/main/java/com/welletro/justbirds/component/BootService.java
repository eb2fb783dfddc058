/*
 * Runs on a worker thread to reschedule the sync alarm, then releases the wake lock that
 * OnBootReceiver took when starting it.
 */
package com.welletro.justbirds.component;

import android.app.IntentService;
import android.content.Intent;

import timber.log.Timber;

public class BootService extends IntentService {

    public BootService() {
        super(BootService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Timber.d("Setup things after reboot");

        AlarmHandler.setupSyncAlarm();

        OnBootReceiver.completeWakefulIntent(intent);
    }


}
