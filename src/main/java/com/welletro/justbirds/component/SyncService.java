/*
 * Runs when the sync alarm fires: queues a SyncBirdsJob on the injected JobManager, schedules the
 * next alarm, then releases the receiver's wake lock.
 */
package com.welletro.justbirds.component;

import android.app.IntentService;
import android.content.Intent;

import com.welletro.justbirds.net.job.SyncBirdsJob;
import com.welletro.justbirds.ui.utils.BirdsApplication;
import com.path.android.jobqueue.JobManager;

import javax.inject.Inject;

import timber.log.Timber;

public class SyncService extends IntentService {
    @Inject
    JobManager mJobManager;

    public SyncService() {
        super(SyncService.class.getSimpleName());
        // Injection in the constructor fills mJobManager before onHandleIntent reads it.
        BirdsApplication.get().inject(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Timber.d("Sync service running");

        mJobManager.addJob(new SyncBirdsJob());

        // Setup next alarm
        AlarmHandler.setupSyncAlarm();

        // The wake lock is released once the job is queued, not once it has run.
        OnSyncAlarmReceiver.completeWakefulIntent(intent);
    }

}
