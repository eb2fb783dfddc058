/*
 * Stores three boolean flags for each region name, purchased, downloaded and download in progress,
 * under the prefix plus the region: for a region X the purchase key is "purchased_X". Listeners
 * registered here are told about every write, together with the changed key.
 */
package com.welletro.justbirds.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanbebex.utils.ui.BasicApplication;

/**
 * Purchase and download state of the regional add-ons, kept in one preferences file so that a
 * listener sees every change.
 */
public class BillingUtils {
    private static final String PREFS_NAME = "billing";
    private static final String KEY_PURCHASED = "purchased_";
    private static final String KEY_DOWNLOADED = "downloaded_";
    private static final String KEY_IN_PROGRESS = "download_in_progress_";

    private static SharedPreferences getPrefs() {
        return BasicApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void savePurchasedRegion(String region) {
        // apply writes to disk in the background, but reads in this process see the new value at
        // once.
        getPrefs().edit().putBoolean(KEY_PURCHASED + region, true).apply();
    }

    public static void saveDownloadedRegion(String region) {
        // Purchased and downloaded are only ever set to true by this class; the in-progress flag
        // is written both ways.
        getPrefs().edit().putBoolean(KEY_DOWNLOADED + region, true).apply();
    }

    public static void saveDownloadInProgress(String region, boolean inProgress) {
        getPrefs().edit().putBoolean(KEY_IN_PROGRESS + region, inProgress).apply();
    }

    public static boolean hasPurchasedRegion(String region) {
        // A region that was never written reads as false for all three flags.
        return getPrefs().getBoolean(KEY_PURCHASED + region, false);
    }

    public static boolean hasDownloadedRegion(String region) {
        return getPrefs().getBoolean(KEY_DOWNLOADED + region, false);
    }

    public static boolean hasDownloadInProgress(String region) {
        return getPrefs().getBoolean(KEY_IN_PROGRESS + region, false);
    }

    public static void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // SharedPreferences holds its listeners weakly, so the caller must keep its own reference
        // or the listener may stop being called.
        getPrefs().registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getPrefs().unregisterOnSharedPreferenceChangeListener(listener);
    }
}
