// Stand-in for Google Play services' GooglePlayServicesUtil (not served by any registry):
// getErrorDialog builds a plain AlertDialog naming a ConnectionResult error code, with an OK
// button. The app shows it only for errors without a resolution, so requestCode goes unused.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setTitle(android.R.string.dialog_alert_title)
                .setMessage("Google Play services error " + errorCode + ".")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
