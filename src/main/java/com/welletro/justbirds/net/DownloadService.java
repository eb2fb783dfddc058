/*
 * Foreground service that downloads add-on data for the region named in each start intent's
 * "region" extra. Every start with a non-empty region shows the ongoing notification, raises
 * mRunningDownloads and launches a DownloaderTask on the shared thread pool, so several regions
 * can download at once. Each task calls NetManager.download on a worker thread, then on the main
 * thread lowers the counter, shows a toast and posts a per-region result notification. When the
 * counter returns to zero the service leaves the foreground and stops itself.
 * START_REDELIVER_INTENT asks the system to redeliver the last intent if the process is killed.
 */
package com.welletro.justbirds.net;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.lanbebex.utils.ui.BasicApplication;
import com.lanbebex.utils.ui.Toasts;
import com.welletro.justbirds.R;
import com.welletro.justbirds.ui.activity.PurchaseActivity;
import com.welletro.justbirds.ui.utils.BirdsApplication;
import com.welletro.justbirds.utils.RegionsUtils;
import com.welletro.justbirds.utils.Workarounds;

import javax.inject.Inject;

import timber.log.Timber;

public class DownloadService extends Service {

    /**
     * One fixed id for the ongoing notification, so each startForeground call replaces the
     * previous one instead of stacking.
     */
    public static int DOWNLOAD_NOTIFICATION_ID = 82543;
    /**
     * Base id for result notifications; a per-region number is added to it when posting.
     */
    public static int DOWNLOAD_FINISHED_NOTIFICATION_ID = 92544;

    @Inject
    NetManager mNetManager;

    /**
     * Downloads started and not yet ended. The service stops when the last one ends.
     */
    private int mRunningDownloads;

    /**
     * Injection in the constructor sets mNetManager before onStartCommand hands it to a task.
     */
    public DownloadService() {
        BirdsApplication.get().inject(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String region = intent.getStringExtra("region");

        Timber.d("Inside service with " + region);

        // START_FLAG_REDELIVERY marks an intent resent after the process was killed; here it is
        // only logged.
        if ((flags & START_FLAG_REDELIVERY) != 0) {
            Timber.e("Download Service crashed and now it is being restarted");
        }

        // isEmpty covers both null and "", so a start without a region shows a toast and asks the
        // service to stop without launching a task.
        if (TextUtils.isEmpty(region)) {
            Timber.e("Download service is called with null region (flags= "+flags+" and startId = "+startId+")");
            Toasts.showLong("There is a problem downloading the add-on. Please contact the developer.");
            stopSelf();
        } else {
            // startForeground runs on every start, so the ongoing notification shows the most
            // recently started region.
            showDownloadNotification(region);
            mRunningDownloads++;
            // THREAD_POOL_EXECUTOR lets tasks run in parallel rather than one after another. With
            // regions A and B started, the counter goes 1, 2; A ending drops it to 1 and the
            // service stays, B ending drops it to 0 and the service stops.
            new DownloaderTask(region, mNetManager).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // If killed by the OS, the service is restarted with the same Intent redelivered
        return START_REDELIVER_INTENT;
    }

    /**
     * Inner class so onPostExecute can change the service's counter and call its notification and
     * stop methods.
     */
    public class DownloaderTask extends AsyncTask<Void, Void, Boolean> {
        private String mRegion;
        private NetManager mNetManager;

        public DownloaderTask(String region, NetManager netManager) {
            mRegion = region;
            mNetManager = netManager;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs off the main thread; its Boolean result is handed to onPostExecute.
            return mNetManager.download(mRegion);
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            // Runs on the main thread. The last download to end removes the ongoing notification
            // before the result notification is posted.
            if (--mRunningDownloads == 0) {
                stopForeground(true);
                stopSelf();
            }
            String title;
            String text;
            // The add-on name from RegionsUtils fills both the toast and the notification text.
            if (isSuccess) {
                Toasts.show(R.string.success_downloading_birds, RegionsUtils.getAddOnName(mRegion));
                title = getString(R.string.download_title_finished_success);
                text = getString(R.string.download_text_finished_success, RegionsUtils.getAddOnName(mRegion));
            } else {
                Toasts.show(R.string.failure_downloading_birds, RegionsUtils.getAddOnName(mRegion));
                // we don't really know the error: could be network, could be OutOfMemory, then no network either
                title = getString(R.string.download_title_finished_failure);
                text = getString(R.string.download_text_finished_failure);
            }

            // Posted through NotificationManager, not startForeground, so it remains after
            // stopForeground(true) has removed the ongoing notification.
            showDownloadFinishedNotification(mRegion, title, text);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null means the service supports starting only, not binding.
        return null;
    }

    @Override
    public void onDestroy() {
        // todo check if it's actually needed
        stopForeground(true);
        super.onDestroy();
    }

    private void showDownloadNotification(String region) {
        // this will be briefly displayed, so no need for so specific title, content
        String title = getString(R.string.download_title);
        String text = getString(R.string.downloading_birds, RegionsUtils.getAddOnName(region));

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(text);

        Intent mainIntent = new Intent(BasicApplication.getContext(), PurchaseActivity.class);
        // Setting the action to the region makes each region's intent differ under
        // Intent.filterEquals, so PendingIntent.getActivity with request code 0 gives each region
        // its own PendingIntent rather than reusing one whose extras name another region.
        mainIntent.setAction(region);
        mainIntent.putExtra("region", region);
        int flag = Workarounds.getPendingIntentFlag();
        PendingIntent contentIntent = PendingIntent.getActivity(BasicApplication.getContext(), 0, mainIntent, flag);
        mBuilder.setContentIntent(contentIntent);

        // Running in the foreground keeps the service from being killed during the download
        startForeground(DOWNLOAD_NOTIFICATION_ID, mBuilder.build());
    }

    private void showDownloadFinishedNotification(String region, String title, String text) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Auto-cancel lets a tap on the result dismiss it, unlike the ongoing notification, which
        // only stopForeground removes.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(text)
                        .setAutoCancel(true);

        Intent mainIntent = new Intent(BasicApplication.getContext(), PurchaseActivity.class);
        mainIntent.setAction(region);
        mainIntent.putExtra("region", region);
        int flag = Workarounds.getPendingIntentFlag();
        PendingIntent contentIntent = PendingIntent.getActivity(BasicApplication.getContext(), 0, mainIntent, flag);
        mBuilder.setContentIntent(contentIntent);

        // Adding the region's number from getUniqueInt gives each region its own result
        // notification; a repeated download of a region replaces its earlier result as long as
        // getUniqueInt returns the same number for that region.
        int notificationId = DOWNLOAD_FINISHED_NOTIFICATION_ID + RegionsUtils.getUniqueInt(region);
        notificationManager.notify(notificationId, mBuilder.build());
    }
}
