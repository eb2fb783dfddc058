// Stand-in for Google Play services' ConnectionResult (not served by any registry): why a
// connection failed. SIGN_IN_REQUIRED has a resolution: it opens the platform account chooser
// (restricted to Google accounts), or the add-account screen when the device has none. This
// stand-in cannot see the chooser's result, so starting the resolution already makes the device's
// first Google account the one the next connect() signs in with: a cancelled chooser still signs
// in on the reconnect.
package com.google.android.gms.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.provider.Settings;

import com.google.android.gms.common.api.GoogleApiClient;

public final class ConnectionResult {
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
        String[] types = new String[]{GoogleApiClient.ACCOUNT_TYPE};
        Account[] accounts = GoogleApiClient.getDeviceAccounts(activity);
        Intent intent;
        if (accounts.length > 0) {
            GoogleApiClient.setDefaultAccount(activity, accounts[0].name);
            intent = AccountManager.newChooseAccountIntent(accounts[0], null, types, null, null, null, null);
        } else {
            intent = new Intent(Settings.ACTION_ADD_ACCOUNT).putExtra(Settings.EXTRA_ACCOUNT_TYPES, types);
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
