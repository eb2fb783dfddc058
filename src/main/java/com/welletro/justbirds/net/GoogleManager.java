/*
 * Wraps a GoogleApiClient for Google+ sign-in and reports success as Events.SignedInGoogle on the
 * Otto bus. connectGoogle stores the host activity in PlusCallback and connects; a failed
 * connection is kept in mConnectionResult and resolved only once the user has asked to sign in,
 * either through startResolutionForResult or through an error dialog. The host must pass its
 * activity results to handleActivityResultGoogle and report dialog dismissal through
 * onDialogGoogleDismissed, since these clear mResolvingError and reconnect. disconnectGoogle
 * detaches the activity.
 */
package com.welletro.justbirds.net;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.lanbebex.utils.ui.BasicApplication;
import com.welletro.justbirds.R;
import com.welletro.justbirds.ui.dialog.GoogleErrorDialogFragment;
import com.welletro.justbirds.ui.utils.Events;
import com.squareup.otto.Bus;

import timber.log.Timber;

public class GoogleManager {
    /**
     * Request code the host activity receives in onActivityResult after a resolution screen
     * closes.
     */
    public static final int REQUEST_RESOLVE_ERROR = 1001;

    private GoogleApiClient mGoogleApiClient;
    /**
     * Latest connection failure, kept so a later sign-in request can resolve it; null until the
     * first failure.
     */
    private ConnectionResult mConnectionResult;

    private Bus mBus;

    /**
     * mSignInClicked is true from a sign-in request until connection succeeds or the user cancels
     * a resolution; mResolvingError blocks a second resolution while one is open.
     */
    private boolean mSignInClicked;
    private boolean mResolvingError = false;

    private PlusCallback mCallback;


    public GoogleManager(Bus bus) {
        mBus = bus;
        mCallback = new PlusCallback();
        // One PlusCallback handles both connection and failure callbacks and shares the manager's
        // fields.
        mGoogleApiClient = new GoogleApiClient.Builder(BasicApplication.getContext())
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .addConnectionCallbacks(mCallback)
                .addOnConnectionFailedListener(mCallback)
                .build();
    }

    public void connectGoogle(FragmentActivity activity) {
        Timber.d("GOOGLE CONNECT");

        // The activity is stored before connecting because a failure callback may need it to
        // launch a resolution or dialog.
        mCallback.setActivity(activity);

        mGoogleApiClient.connect();
    }

    /**
     * Ignored while a connection attempt is in progress. With no stored failure nothing happens
     * yet, but mSignInClicked stays set so the next failure is resolved at once in
     * onConnectionFailed.
     */
    public void signInGoogle() {
        if (!mGoogleApiClient.isConnecting()) {
            mSignInClicked = true;
            mCallback.resolveSignInError();
        }
    }

    /**
     * Clearing the default account, then disconnecting and reconnecting, means the next connection
     * is made without the remembered account.
     */
    public void signOutGoogle() {
        if (mGoogleApiClient.isConnected()) {
            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
            mGoogleApiClient.disconnect();
            mGoogleApiClient.connect();
        }
    }

    public void revokeGoogle() {
        Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
        // The empty result callback means the revoke outcome is not acted on.
        Plus.AccountApi.revokeAccessAndDisconnect(mGoogleApiClient)
                .setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                    }

                });
    }

    public void disconnectGoogle() {
        Timber.d("GOOGLE DISCONNECT");

        // With no activity, showErrorDialog does nothing.
        mCallback.setActivity(null);

        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Returns true only for REQUEST_RESOLVE_ERROR, so the caller can handle other request codes
     * itself. A cancelled resolution clears mSignInClicked, so the next failure is only stored and
     * not resolved again. In both cases the client reconnects, either completing sign-in or
     * storing a fresh failure.
     */
    public boolean handleActivityResultGoogle(int requestCode, int resultCode, Intent data) {
        boolean handled = false;
        if (requestCode == REQUEST_RESOLVE_ERROR) {
            mResolvingError = false;
            if (resultCode != Activity.RESULT_OK) {
                mSignInClicked = false;
            }

            if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
                mGoogleApiClient.connect();
            }
            handled = true;
        }

        return handled;
    }

    /**
     * Clearing the flag lets a later sign-in request resolve or show the dialog again.
     */
    public void onDialogGoogleDismissed() {
        mResolvingError = false;
    }

    private class PlusCallback implements
            GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

        private FragmentActivity mActivity;

        public void setActivity(FragmentActivity activity) {
            mActivity = activity;
        }

        @Override
        public void onConnected(Bundle bundle) {
            Timber.d("GOOGLE CONNECTED");

            mSignInClicked = false;

            String accountName = Plus.AccountApi.getAccountName(mGoogleApiClient);
            Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);

            String name;

            // The API can return null here; the life_list string then stands in for the display
            // name.
            if (currentPerson != null) {
                name = currentPerson.getDisplayName();
            } else {
                name = BasicApplication.getContext().getString(R.string.life_list);
                // The Google API sometimes returns null here.
                Timber.e("Fetching current person from Google API returns null");
            }


            Timber.d("Account: " + accountName);

            // The event carries both the account name and the display name.
            Events.SignedInGoogle event = new Events.SignedInGoogle(accountName, name);
            mBus.post(event);
        }

        @Override
        public void onConnectionSuspended(int i) {
            // Attempt to reconnect
            mGoogleApiClient.connect();
        }

        @Override
        public void onConnectionFailed(ConnectionResult result) {
            // While a resolution is open, later failures are dropped, so mConnectionResult stays
            // the one being resolved.
            if (!mResolvingError) {
                mConnectionResult = result;
                if (mSignInClicked) {
                    resolveSignInError();
                }
            }
        }

        public void resolveSignInError() {
            if (mConnectionResult != null) {
                if (mConnectionResult.hasResolution()) {
                    try {
                        // The flag is set before launching so failure callbacks during the
                        // resolution do not start a second one.
                        mResolvingError = true;
                        mConnectionResult.startResolutionForResult(mActivity, REQUEST_RESOLVE_ERROR);
                    } catch (IntentSender.SendIntentException e) {
                        mGoogleApiClient.connect();
                    }
                } else {
                    // No resolution available, so show an error dialog
                    showErrorDialog(mConnectionResult.getErrorCode());
                    // Stays set until onDialogGoogleDismissed clears it, so no further resolution
                    // is attempted while the dialog is shown.
                    mResolvingError = true;
                }
            }
        }

        private void showErrorDialog(int errorCode) {
            // Shown only while an activity is attached; the fragment is added under the tag
            // "errorGoogleDialog".
            if (mActivity != null) {
                GoogleErrorDialogFragment frag = GoogleErrorDialogFragment.newInstance(errorCode);
                frag.show(mActivity.getSupportFragmentManager(), "errorGoogleDialog");
            }
        }
    }
}
