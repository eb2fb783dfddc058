// Stand-in for Google Play services' ConnectionResult (not served by any registry): why a
// connection failed. SIGN_IN_REQUIRED has a resolution: SignInResolutionActivity, where the user
// picks the account to sign in with. SERVICE_DISABLED (Google Play services turned off in the
// device's settings) has none.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public final class ConnectionResult {
    public static final int SERVICE_DISABLED = 3;
    public static final int SIGN_IN_REQUIRED = 4;

    private final int mErrorCode;

    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public boolean hasResolution() {
        return mErrorCode == SIGN_IN_REQUIRED;
    }

    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        if (!hasResolution()) {
            throw new IntentSender.SendIntentException("No resolution for error " + mErrorCode);
        }
        activity.startActivityForResult(new Intent(activity, SignInResolutionActivity.class), requestCode);
    }
}
