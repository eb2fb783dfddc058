// Stand-in for Crashlytics (com.crashlytics.android:crashlytics is not served by any registry):
// keeps what it is told for the current session (user id, custom strings, the last log lines and
// non-fatal exceptions) in memory, where a test can read it back with the static getters.
package com.crashlytics.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class Crashlytics {
    /** Like the real session log, only the most recent entries are kept. */
    private static final int MAX_ENTRIES = 100;

    private static boolean sStarted;
    private static String sUserIdentifier;
    private static final Map<String, String> sStrings = new HashMap<>();
    private static final LinkedList<String> sLogs = new LinkedList<>();
    private static final LinkedList<Throwable> sExceptions = new LinkedList<>();

    private Crashlytics() {
    }

    /** Starts a new session: what the previous one kept is dropped. */
    public static synchronized void start(Context context) {
        sStarted = true;
        sUserIdentifier = null;
        sStrings.clear();
        sLogs.clear();
        sExceptions.clear();
    }

    public static synchronized void setUserIdentifier(String identifier) {
        sUserIdentifier = identifier;
    }

    public static synchronized void setString(String key, String value) {
        sStrings.put(key, value);
    }

    public static synchronized void log(String message) {
        add(sLogs, message);
    }

    public static synchronized void logException(Throwable throwable) {
        add(sExceptions, throwable);
    }

    private static <T> void add(LinkedList<T> list, T entry) {
        list.addLast(entry);
        if (list.size() > MAX_ENTRIES) {
            list.removeFirst();
        }
    }

    public static synchronized boolean isStarted() {
        return sStarted;
    }

    public static synchronized String getUserIdentifier() {
        return sUserIdentifier;
    }

    public static synchronized String getString(String key) {
        return sStrings.get(key);
    }

    /** The kept log lines, oldest first. */
    public static synchronized List<String> getLogs() {
        return new ArrayList<>(sLogs);
    }

    /** The kept non-fatal exceptions, oldest first. */
    public static synchronized List<Throwable> getExceptions() {
        return new ArrayList<>(sExceptions);
    }
}
