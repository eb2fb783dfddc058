// Stand-in for Discreet App Rate (fr.nicolaspomepuy:discreetapprate is not served by any registry):
// counts launches in SharedPreferences and, when the configured conditions hold, shows a small
// rating bar at the bottom of the activity's content (android.R.id.content).
package fr.nicolaspomepuy.discreetapprate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Each checkAndShow() call adds one to a launch count kept in SharedPreferences, then, in debug
 * mode or when shouldShow finds every saved condition met (not stopped, enough launches, time
 * since install, since the last recorded crash and since the last prompt), posts show() on the
 * main looper after the delay. show() adds the bar only once per content view. A tap on its text
 * opens the store page and stops prompts for good. A tap on close stores the launch count the
 * retry policy gives for the next prompt.
 */
public class AppRate {
    /** Tag of the prompt view; its child 0 holds the text (click rates), child 1 closes it. */
    public static final String PROMPT_TAG = "app_rate_prompt";
    private static final String PREFS = "app_rate";
    private static final String KEY_LAUNCHES = "launch_count";
    private static final String KEY_NEXT_LAUNCHES = "next_launch_count";
    private static final String KEY_LAST_PROMPT = "last_prompt";
    private static final String KEY_LAST_CRASH = "last_crash";
    private static final String KEY_STOPPED = "stopped";

    private final Activity mActivity;
    private final SharedPreferences mPrefs;
    private int mInitialLaunchCount = 5;
    private long mMinInterval;
    private long mPauseAfterCrash;
    private long mInstalledSince;
    private int mTextId;
    private int mDelay;
    private RetryPolicy mRetryPolicy = RetryPolicy.EXPONENTIAL;
    private boolean mDebug;

    private AppRate(Activity activity) {
        mActivity = activity;
        mPrefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static AppRate with(Activity activity) {
        return new AppRate(activity);
    }

    /** Records the time of any uncaught exception, so prompts pause after a crash. */
    public static void initExceptionHandler(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current instanceof CrashRecorder) {
            current = ((CrashRecorder) current).mPrevious;
        }
        Thread.setDefaultUncaughtExceptionHandler(
                new CrashRecorder(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE), current));
    }

    /** Whether a rating prompt is attached to the activity's content. */
    public static boolean isShown(Activity activity) {
        View content = activity.findViewById(android.R.id.content);
        return content != null && content.findViewWithTag(PROMPT_TAG) != null;
    }

    public AppRate initialLaunchCount(int count) {
        mInitialLaunchCount = count;
        return this;
    }

    public AppRate minInterval(long millis) {
        mMinInterval = millis;
        return this;
    }

    public AppRate text(int resId) {
        mTextId = resId;
        return this;
    }

    public AppRate retryPolicy(RetryPolicy policy) {
        mRetryPolicy = policy;
        return this;
    }

    /** When true, the prompt shows on every check whatever the conditions. */
    public AppRate debug(boolean debug) {
        mDebug = debug;
        return this;
    }

    public AppRate pauseAfterCrash(long millis) {
        mPauseAfterCrash = millis;
        return this;
    }

    public AppRate installedSince(long millis) {
        mInstalledSince = millis;
        return this;
    }

    public AppRate delay(int millis) {
        mDelay = millis;
        return this;
    }

    /** Counts this launch and, if the conditions hold, shows the prompt after the delay. */
    public void checkAndShow() {
        int launches = mPrefs.getInt(KEY_LAUNCHES, 0) + 1;
        mPrefs.edit().putInt(KEY_LAUNCHES, launches).apply();
        if (mDebug || shouldShow(launches)) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    show();
                }
            }, mDelay);
        }
    }

    private boolean shouldShow(int launches) {
        long now = System.currentTimeMillis();
        return !mPrefs.getBoolean(KEY_STOPPED, false)
                && launches >= Math.max(mInitialLaunchCount, mPrefs.getInt(KEY_NEXT_LAUNCHES, 0))
                && now - installTime() >= mInstalledSince
                && now - mPrefs.getLong(KEY_LAST_CRASH, 0) >= mPauseAfterCrash
                && now - mPrefs.getLong(KEY_LAST_PROMPT, 0) >= mMinInterval;
    }

    private long installTime() {
        try {
            return mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return System.currentTimeMillis();
        }
    }

    private void show() {
        final ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
        if (mActivity.isFinishing() || mActivity.isDestroyed() || content == null || isShown(mActivity)) {
            return;
        }
        int padding = Math.round(12 * mActivity.getResources().getDisplayMetrics().density);
        final LinearLayout bar = new LinearLayout(mActivity);
        bar.setTag(PROMPT_TAG);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0xE0202020);
        TextView text = new TextView(mActivity);
        text.setTextColor(Color.WHITE);
        text.setPadding(padding, padding, padding, padding);
        if (mTextId != 0) {
            text.setText(mTextId);
        } else {
            text.setText(mActivity.getApplicationInfo().loadLabel(mActivity.getPackageManager()));
        }
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStore();
                mPrefs.edit().putBoolean(KEY_STOPPED, true).apply();
                content.removeView(bar);
            }
        });
        bar.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView close = new TextView(mActivity);
        close.setText("\u2715");
        close.setTextColor(Color.WHITE);
        close.setPadding(padding, padding, padding, padding);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int next = mRetryPolicy.nextLaunchCount(mPrefs.getInt(KEY_LAUNCHES, 0));
                mPrefs.edit().putInt(KEY_NEXT_LAUNCHES, next).apply();
                content.removeView(bar);
            }
        });
        bar.addView(close);
        content.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        mPrefs.edit().putLong(KEY_LAST_PROMPT, System.currentTimeMillis()).apply();
    }

    private void openStore() {
        mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + mActivity.getPackageName())));
    }

    private static final class CrashRecorder implements Thread.UncaughtExceptionHandler {
        private final SharedPreferences mPrefs;
        private final Thread.UncaughtExceptionHandler mPrevious;

        CrashRecorder(SharedPreferences prefs, Thread.UncaughtExceptionHandler previous) {
            mPrefs = prefs;
            mPrevious = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            mPrefs.edit().putLong(KEY_LAST_CRASH, System.currentTimeMillis()).commit();
            if (mPrevious != null) {
                mPrevious.uncaughtException(thread, throwable);
            }
        }
    }
}
