// Stand-in for Google Play services' own sign-in resolution screen (not served by any registry):
// ConnectionResult.startResolutionForResult opens it for the app. It asks for a Google account of
// the device through the platform's account chooser (the add-account screen when the device has
// none), keeps the account the user picks as the one the next GoogleApiClient.connect() signs in
// with, and passes the chooser's result code back to the app. A cancelled chooser keeps nothing.
package com.google.android.gms.common;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.google.android.gms.common.api.GoogleApiClient;

public class SignInResolutionActivity extends Activity {
    private static final int REQUEST_CHOOSE_ACCOUNT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            String[] types = new String[]{GoogleApiClient.ACCOUNT_TYPE};
            Intent intent;
            if (GoogleApiClient.getDeviceAccounts(this).length > 0) {
                intent = AccountManager.newChooseAccountIntent(null, null, types, null, null, null, null);
            } else {
                intent = new Intent(Settings.ACTION_ADD_ACCOUNT).putExtra(Settings.EXTRA_ACCOUNT_TYPES, types);
            }
            startActivityForResult(intent, REQUEST_CHOOSE_ACCOUNT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (resultCode == RESULT_OK && name != null) {
            GoogleApiClient.setDefaultAccount(this, name);
        }
        setResult(resultCode);
        finish();
    }
}
