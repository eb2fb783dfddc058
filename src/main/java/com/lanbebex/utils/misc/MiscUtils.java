package com.lanbebex.utils.misc;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.lanbebex.utils.ui.BasicApplication;

public class MiscUtils {

    public static int getCurrentVersionCode() {
        Context context = BasicApplication.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Our own package is always installed.
            throw new IllegalStateException(e);
        }
    }

    public static String getDeviceId() {
        return Settings.Secure.getString(BasicApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * @return the package that installed the app, or null when it was not installed by a store.
     */
    public static String getInstaller() {
        Context context = BasicApplication.getContext();
        return context.getPackageManager().getInstallerPackageName(context.getPackageName());
    }
}
