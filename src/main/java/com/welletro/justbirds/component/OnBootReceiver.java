/*
 * Hands each received broadcast to BootService under a wake lock; the device stays awake until
 * BootService calls completeWakefulIntent.
 */
package com.welletro.justbirds.component;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class OnBootReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent initialIntent) {
        Intent intent = new Intent(context, BootService.class);
        startWakefulService(context, intent);
    }

}
