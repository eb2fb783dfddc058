// Stand-in for Google Play services' LocationClient (not served by any registry): connect() posts
// onConnected on the main looper; getLastLocation() answers the newest last known location the
// platform LocationManager has over its providers, or null when it has none.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient implements GooglePlayServicesClient {
    private final Context mContext;
    private final ConnectionCallbacks mCallbacks;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mConnectTask = new Runnable() {
        @Override
        public void run() {
            mConnecting = false;
            mConnected = true;
            mCallbacks.onConnected(null);
        }
    };
    private boolean mConnecting;
    private boolean mConnected;

    public LocationClient(Context context, ConnectionCallbacks connectionCallbacks,
                          OnConnectionFailedListener connectionFailedListener) {
        mContext = context;
        mCallbacks = connectionCallbacks;
    }

    @Override
    public void connect() {
        if (!mConnecting && !mConnected) {
            mConnecting = true;
            mHandler.post(mConnectTask);
        }
    }

    /** As in Play services, an asked-for disconnect does not call onDisconnected. */
    @Override
    public void disconnect() {
        mHandler.removeCallbacks(mConnectTask);
        mConnecting = false;
        mConnected = false;
    }

    @Override
    public boolean isConnected() {
        return mConnected;
    }

    @Override
    public boolean isConnecting() {
        return mConnecting;
    }

    public Location getLastLocation() {
        if (!mConnected) {
            throw new IllegalStateException("Not connected. Call connect() and wait for onConnected().");
        }
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            Location location;
            try {
                location = manager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                continue; // no permission for this provider
            }
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }
}
