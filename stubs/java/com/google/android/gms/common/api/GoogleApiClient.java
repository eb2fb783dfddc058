// Stand-in for Google Play services' GoogleApiClient (not served by any registry): signs in with a
// Google account of the device (platform AccountManager, type "com.google"). connect() answers
// later on the main looper: onConnectionFailed with SERVICE_DISABLED (no resolution) while the
// user has turned Google Play services off in the device's settings; else onConnected when the
// chosen default account (kept in this stand-in's own SharedPreferences, like Play's default
// account) is still on the device, otherwise onConnectionFailed with a resolvable SIGN_IN_REQUIRED
// result whose resolution lets the user choose one.
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    public static final String ACCOUNT_TYPE = "com.google";
    private static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";
    private static final String PREFS = "gms_stand_in_sign_in";
    private static final String KEY_ACCOUNT = "default_account";

    private final Context mContext;
    private final List<Api> mApis;
    private final List<Scope> mScopes;
    private final List<ConnectionCallbacks> mConnectionCallbacks;
    private final List<OnConnectionFailedListener> mFailedListeners;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mConnectTask = new Runnable() {
        @Override
        public void run() {
            finishConnect();
        }
    };
    private boolean mConnecting;
    /** Account of the current connection, null while not connected. */
    private String mAccountName;

    private GoogleApiClient(Builder builder) {
        mContext = builder.mContext;
        mApis = builder.mApis;
        mScopes = builder.mScopes;
        mConnectionCallbacks = builder.mConnectionCallbacks;
        mFailedListeners = builder.mFailedListeners;
    }

    public void connect() {
        if (!mConnecting && !isConnected()) {
            mConnecting = true;
            mHandler.post(mConnectTask);
        }
    }

    private void finishConnect() {
        mConnecting = false;
        String name = getDefaultAccount(mContext);
        if (isPlayServicesDisabled()) {
            fail(new ConnectionResult(ConnectionResult.SERVICE_DISABLED));
        } else if (name != null && isOnDevice(name)) {
            mAccountName = name;
            for (ConnectionCallbacks callbacks : mConnectionCallbacks) {
                callbacks.onConnected(null);
            }
        } else {
            fail(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
        }
    }

    private void fail(ConnectionResult result) {
        for (OnConnectionFailedListener listener : mFailedListeners) {
            listener.onConnectionFailed(result);
        }
    }

    /** A device without the Play services package (as Robolectric makes one) counts as enabled. */
    private boolean isPlayServicesDisabled() {
        int state;
        try {
            state = mContext.getPackageManager().getApplicationEnabledSetting(PLAY_SERVICES_PACKAGE);
        } catch (IllegalArgumentException notInstalled) {
            return false;
        }
        return state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER;
    }

    private boolean isOnDevice(String name) {
        for (Account account : getDeviceAccounts(mContext)) {
            if (account.name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    public void disconnect() {
        mHandler.removeCallbacks(mConnectTask);
        mConnecting = false;
        mAccountName = null;
    }

    public boolean isConnecting() {
        return mConnecting;
    }

    public boolean isConnected() {
        return mAccountName != null;
    }

    public boolean hasConnectedApi(Api api) {
        return isConnected() && mApis.contains(api);
    }

    public boolean hasScope(Scope scope) {
        return mScopes.contains(scope);
    }

    /** The signed-in account's name, or null while not connected. */
    public String getAccountName() {
        return mAccountName;
    }

    public void clearDefaultAccount() {
        setDefaultAccount(mContext, null);
    }

    public static Account[] getDeviceAccounts(Context context) {
        return AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
    }

    public static String getDefaultAccount(Context context) {
        return prefs(context).getString(KEY_ACCOUNT, null);
    }

    /** Chooses (or, with null, forgets) the account the next connect() signs in with. */
    public static void setDefaultAccount(Context context, String accountName) {
        prefs(context).edit().putString(KEY_ACCOUNT, accountName).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context mContext;
        private final List<Api> mApis = new ArrayList<Api>();
        private final List<Scope> mScopes = new ArrayList<Scope>();
        private final List<ConnectionCallbacks> mConnectionCallbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> mFailedListeners = new ArrayList<OnConnectionFailedListener>();

        public Builder(Context context) {
            mContext = context;
        }

        public Builder addApi(Api api) {
            mApis.add(api);
            return this;
        }

        public Builder addScope(Scope scope) {
            mScopes.add(scope);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mConnectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mFailedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
