package com.welletro.justbirds.utils;

import android.app.PendingIntent;
import android.os.Build;

public class Workarounds {

    // On KitKat (API 19) the existing PendingIntent is cancelled instead of updated
    public static int getPendingIntentFlag() {
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;

        // Exact match: only API 19 gets FLAG_CANCEL_CURRENT, and every other level keeps updating.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            flag = PendingIntent.FLAG_CANCEL_CURRENT;
        }

        return flag;
    }

}
