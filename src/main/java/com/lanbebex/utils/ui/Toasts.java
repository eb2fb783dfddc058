/*
 * Turns a string resource, formatted when arguments are given, or plain text into a short or long
 * toast, then shows it directly on the main thread or posts it to a Handler on the main looper
 * from any other thread.
 */
package com.lanbebex.utils.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts that may be asked for from any thread; they are always shown on the main looper.
 */
public class Toasts {

    public static void show(int resId, Object... args) {
        show(text(resId, args));
    }

    public static void show(String text) {
        toast(text, Toast.LENGTH_SHORT);
    }

    public static void showLong(int resId, Object... args) {
        showLong(text(resId, args));
    }

    public static void showLong(String text) {
        toast(text, Toast.LENGTH_LONG);
    }

    private static String text(int resId, Object[] args) {
        Context context = BasicApplication.getContext();
        // With no arguments the plain getString is used, so the text is not run through the
        // formatter and a literal percent sign stays as written.
        return args.length == 0 ? context.getString(resId) : context.getString(resId, args);
    }

    private static void toast(final String text, final int duration) {
        Runnable showToast = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BasicApplication.getContext(), text, duration).show();
            }
        };
        // Toast.makeText needs a looper on the calling thread, so work from other threads is
        // handed to the main looper instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showToast.run();
        } else {
            new Handler(Looper.getMainLooper()).post(showToast);
        }
    }
}
