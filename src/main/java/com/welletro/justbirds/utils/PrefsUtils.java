/*
 * Stores string settings and the drawer-discovered flag in the default shared preferences, looking
 * them up from the application context on each call. Writes use apply, so the new value is visible
 * at once within the process and reaches disk later. A getSetting call right after saveSetting
 * therefore reads what was just saved.
 */
package com.welletro.justbirds.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lanbebex.utils.ui.BasicApplication;

/**
 * User settings, in the app's default shared preferences.
 */
public class PrefsUtils {
    private static final String KEY_DISCOVERED_DRAWER = "discovered_drawer";

    public static void saveSetting(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static String getSetting(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    /**
     * Reads false until saveDiscoveredDrawer has run; no method here clears it again.
     */
    public static boolean hasDiscoveredDrawer() {
        return prefs().getBoolean(KEY_DISCOVERED_DRAWER, false);
    }

    public static void saveDiscoveredDrawer() {
        prefs().edit().putBoolean(KEY_DISCOVERED_DRAWER, true).apply();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(BasicApplication.getContext());
    }
}
