/*
 * Plugs into Timber so that every d, w and e call, with or without a throwable, goes through log.
 * log formats the message, writes it to the Crashlytics session log with a one-letter level
 * prefix, and records any throwable as a non-fatal exception. Verbose and info calls fall through
 * to HollowTree's empty methods and are dropped.
 */
package com.welletro.justbirds.utils;

import com.crashlytics.android.Crashlytics;

import timber.log.Timber;

/**
 * Forwards the app's debug, warning and error logs to the Crashlytics session log; throwables are
 * also recorded as non-fatal exceptions.
 */
public class CrashlyticsTree extends Timber.HollowTree {

    @Override
    public void d(String message, Object... args) {
        log("D", null, message, args);
    }

    @Override
    public void d(Throwable t, String message, Object... args) {
        log("D", t, message, args);
    }

    @Override
    public void w(String message, Object... args) {
        log("W", null, message, args);
    }

    @Override
    public void w(Throwable t, String message, Object... args) {
        log("W", t, message, args);
    }

    @Override
    public void e(String message, Object... args) {
        log("E", null, message, args);
    }

    @Override
    public void e(Throwable t, String message, Object... args) {
        log("E", t, message, args);
    }

    private static void log(String level, Throwable t, String message, Object... args) {
        // Formats only when arguments are given, so a message holding a literal % with no
        // arguments passes through untouched; for example, w("Bad purchase data") logs "W/Bad
        // purchase data".
        String text = args != null && args.length > 0 ? String.format(message, args) : message;
        Crashlytics.log(level + "/" + text);
        if (t != null) {
            Crashlytics.logException(t);
        }
    }
}
