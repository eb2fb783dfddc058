// Stand-in for Google Play services' GooglePlayServicesUtil (not served by any registry):
// getErrorDialog builds a plain AlertDialog describing a ConnectionResult error code; for a
// resolvable code its OK button starts the resolution for the given request code.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.IntentSender;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static Dialog getErrorDialog(int errorCode, final Activity activity, final int requestCode) {
        final ConnectionResult result = new ConnectionResult(errorCode);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(android.R.string.dialog_alert_title)
                .setMessage(errorCode == ConnectionResult.SIGN_IN_REQUIRED
                        ? "Sign in to your Google account to continue."
                        : "Google Play services error " + errorCode + ".");
        if (result.hasResolution()) {
            builder.setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                result.startResolutionForResult(activity, requestCode);
                            } catch (IntentSender.SendIntentException e) {
                                dialog.dismiss();
                            }
                        }
                    });
        } else {
            builder.setPositiveButton(android.R.string.ok, null);
        }
        return builder.create();
    }
}
