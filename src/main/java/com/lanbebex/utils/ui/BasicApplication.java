package com.lanbebex.utils.ui;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application object reachable from static helpers.
 */
public class BasicApplication extends Application {
    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
    }

    /**
     * The Application object itself, set in onCreate.
     */
    public static Context getContext() {
        return sContext;
    }
}
