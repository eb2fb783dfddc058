package com.lanbebex.utils.misc;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanbebex.utils.ui.BasicApplication;

/**
 * Install-wide flags: whether the app has run before and which version code last ran.
 */
public class GlobalUtils {
    private static final String PREFS_NAME = "global_utils";
    private static final String KEY_FIRST_TIME = "first_time";
    private static final String KEY_VERSION_CODE = "version_code";

    public static boolean isFirstTime() {
        return prefs().getBoolean(KEY_FIRST_TIME, true);
    }

    public static void saveFirstTime(boolean firstTime) {
        prefs().edit().putBoolean(KEY_FIRST_TIME, firstTime).apply();
    }

    /**
     * @return the version code last saved, or 0 when none was.
     */
    public static int getPreviousVersionCode() {
        return prefs().getInt(KEY_VERSION_CODE, 0);
    }

    public static void saveVersionCode(int versionCode) {
        prefs().edit().putInt(KEY_VERSION_CODE, versionCode).apply();
    }

    private static SharedPreferences prefs() {
        return BasicApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
