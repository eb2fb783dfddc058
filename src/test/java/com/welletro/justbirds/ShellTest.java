/*
 * Robolectric tests drive MainActivity, OurAppsActivity and the application object through the
 * shell features: the drawer's peek and its discovery flag, the share, feedback and our-apps menu
 * items with and without a matching app, the rating prompt's launch and install-age gates, and
 * crash reporting at startup. Time is simulated by advancing the paused main looper. The frames
 * helper also draws the decor view every 16 ms, so the drawer's slide advances between checks.
 * Discovery is stored data, so a later launch in the same test sees it, and coldStart re-runs the
 * application's onCreate over that same data.
 */
package com.welletro.justbirds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.parse.ParseTestReset;
import com.welletro.justbirds.ui.activity.MainActivity;
import com.welletro.justbirds.ui.activity.OurAppsActivity;
import com.welletro.justbirds.utils.PrefsUtils;

import fr.nicolaspomepuy.discreetapprate.AppRate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import timber.log.Timber;

/** The app shell: drawer, main menu, our apps, rating prompt and crash logging. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest extends AppTestCase {

    private static void idleFor(long millis) {
        // Moves the main looper's clock forward by millis and runs every task due in that span, so
        // delayed posts fire without real sleeping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper for millis, drawing a frame every 16 ms as a screen does (the drawer slides as drawn). */
    private static void frames(Activity activity, long millis) {
        View decor = activity.getWindow().getDecorView();
        // Before layout the decor can measure 0 by 0, and Bitmap.createBitmap rejects a zero side,
        // so each side is at least 1 pixel.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888));
        // Works in 16 ms slices, each an idle then a draw; 400 ms gives 25 rounds, at t = 0, 16,
        // …, 384.
        for (long t = 0; t < millis; t += 16) {
            idleFor(16);
            decor.draw(canvas);
        }
    }

    private static boolean open(MainActivity main) {
        // True only once the start drawer has fully opened; a drawer partly slid out counts as
        // closed.
        return ((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START);
    }

    @Test
    public void drawerPeeksUntilOpenedWithHomeAndBackClosesIt() {
        MainActivity main = launch().get();
        // The peek's timeline: still closed at 400 ms, fully out by 900 ms, back in by 1600 ms. It
        // opens without the user, so the discovery flag must stay false.
        frames(main, 400);
        assertFalse(open(main));
        frames(main, 500);
        assertTrue(open(main));
        frames(main, 700);
        assertFalse(open(main));
        assertFalse(PrefsUtils.hasDiscoveredDrawer()); // the peek is not a discovery

        // Home is the user opening the drawer on purpose, so it both opens the drawer and records
        // the discovery.
        assertTrue(shadowOf(main).clickMenuItem(android.R.id.home));
        frames(main, 700);
        assertTrue(open(main));
        assertTrue(PrefsUtils.hasDiscoveredDrawer());

        // The first Back only closes the open drawer and keeps the activity; the second Back
        // finishes it.
        main.onBackPressed();
        frames(main, 700);
        assertFalse(open(main));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());

        // The discovery flag outlives the finished activity, so this new launch must skip the
        // peek.
        MainActivity later = launch().get();
        frames(later, 900); // a peek would show now
        assertFalse(open(later));
    }

    @Test
    public void drawerOpenedBySwipeStopsPeekingAfterColdStart() {
        MainActivity main = launch().get();
        frames(main, 1200);
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START); // where a swipe ends
        frames(main, 700);
        assertTrue(PrefsUtils.hasDiscoveredDrawer());

        // Discovery must survive a process restart, not just sit in memory: the launch after
        // coldStart still skips the peek.
        coldStart();
        MainActivity later = launch().get();
        frames(later, 900);
        assertFalse(open(later));
    }

    /** The process starts again over the same stored data. */
    private static void coldStart() {
        // Same order as a process start: static Parse and Timber state is cleared first, then the
        // application's onCreate runs again over the stored data.
        ParseTestReset.destroy();
        Timber.uprootAll();
        app().onCreate();
    }

    /**
     * Builds the filter a fake app registers through addApp; with a null scheme the filter has no
     * data scheme.
     */
    private static IntentFilter filter(String action, String category, String scheme) {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        return filter;
    }

    @Test
    public void tellSharesStoreAddressOrToastsNoApp() throws Exception {
        addApp("android", filter(Intent.ACTION_CHOOSER, Intent.CATEGORY_DEFAULT, null)); // the system chooser, present on every device
        MainActivity main = launch().get();
        // Only the chooser resolves, with no ACTION_SEND handler, so the share item falls back to
        // a toast and starts nothing.
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_tell));
        assertEquals(main.getString(R.string.no_app_share), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        IntentFilter send = filter(Intent.ACTION_SEND, Intent.CATEGORY_DEFAULT, null);
        send.addDataType("text/plain");
        addApp("com.example.messages", send);
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_tell));
        // Once a text/plain sender exists, the share goes out as a chooser with the SEND intent in
        // EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is tell_text formatted with the store page of this package.
        assertEquals(main.getString(R.string.tell_text,
                "https://play.google.com/store/apps/details?id=com.welletro.justbirds"),
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void emailSendsFeedbackOrToastsNoApp() {
        MainActivity main = launch().get();
        // Nothing handles mailto yet, so the feedback item shows a toast instead of starting an
        // intent.
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_email));
        assertEquals(main.getString(R.string.no_app_feedback), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // With a SENDTO handler for mailto, the same item starts the mail intent itself, with no
        // chooser around it.
        addApp("com.example.mail", filter(Intent.ACTION_SENDTO, Intent.CATEGORY_DEFAULT, "mailto"));
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_email));
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(main.getString(R.string.subject_feedback), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void ourAppsListsAppsAndOpensThemOrToastsNoApp() {
        // Only the first listed app is installed, as a launcher entry in its own package.
        addApp("com.welletro.haute", filter(Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, null));
        MainActivity main = launch().get();
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_our_apps));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(OurAppsActivity.class.getName(), next.getComponent().getClassName());

        OurAppsActivity apps = Robolectric.buildActivity(OurAppsActivity.class, next).setup().get();
        idle();
        ListView list = apps.findViewById(android.R.id.list);
        // The list has four rows. Row 0 is the app installed above, shown with its title, summary
        // and launcher icon resource.
        assertEquals(4, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(apps.getString(R.string.app_haute), ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals(apps.getString(R.string.app_haute_text),
                ((TextView) row.findViewById(R.id.summary)).getText().toString());
        assertEquals(R.drawable.ic_launcher_haute,
                shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());

        // An installed app's row starts an activity in that app's package.
        list.performItemClick(row, 0, 0);
        assertEquals("com.welletro.haute", shadowOf(apps).getNextStartedActivity().getComponent().getPackageName());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1); // not installed, no store app
        assertEquals(apps.getString(R.string.no_app_action), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(apps).getNextStartedActivity());
    }

    private static void installedDaysAgo(int days) {
        // Writes firstInstallTime into the package manager's stored info, so code reading the
        // install age sees it. The 24L keeps the product in long, so spans past about 24.8 days do
        // not overflow int; 4 days subtracts 345,600,000 ms from now.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).firstInstallTime =
                System.currentTimeMillis() - days * 24L * 60 * 60 * 1000;
    }

    /** Resumes MainActivity until it has been launched {@code launches} times, checking no prompt came before. */
    private static MainActivity resumeTimes(int launches) {
        // The first launch counts as launch 1, and each pass adds one pause and resume. With
        // launches = 10 there are nine cycles and nine checks that no prompt came early.
        ActivityController<MainActivity> controller = launch();
        for (int i = 1; i < launches; i++) {
            // Each resume gets 300 ms of looper time, so anything it posts with a delay has run
            // before the check.
            idleFor(300);
            assertFalse("prompt at launch " + i, AppRate.isShown(controller.get()));
            controller.pause().resume();
        }
        idleFor(300);
        return controller.get();
    }

    @Test
    public void ratingPromptShowsAtTenthLaunchOnceInstalledThreeDays() {
        // Four days passes the three-day install age, and the tenth launch is the first allowed to
        // prompt.
        installedDaysAgo(4);
        assertTrue(AppRate.isShown(resumeTimes(10)));
    }

    @Test
    public void ratingPromptWaitsForThreeDaysAndAfterACrash() {
        // Two days is under the minimum, so even ten launches show no prompt.
        installedDaysAgo(2);
        assertFalse(AppRate.isShown(resumeTimes(10)));

        // The install age now qualifies, but a crash sent to the default handler holds the prompt
        // back on the next launch.
        installedDaysAgo(4);
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalStateException("crash"));
        assertFalse(AppRate.isShown(resumeTimes(1)));
    }

    /** A device with an id, where the store installed the app; the process is new (no logging planted yet). */
    public static class DeviceApp extends TestApp {
        @Override
        public void onCreate() {
            // Removes earlier Timber trees so the log checks see only what this startup plants.
            // The device id and installer are written before super.onCreate because startup reads
            // them for crash reporting.
            Timber.uprootAll();
            Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
            getPackageManager().setInstallerPackageName(getPackageName(), "com.android.vending");
            super.onCreate();
        }
    }

    @Test
    @Config(application = DeviceApp.class)
    public void crashlyticsStartsWithDeviceAndGetsTheAppsLogs() {
        // The Config line runs this test on DeviceApp, so Crashlytics has already started, with
        // the device id as user and the installer package under the key "Installer".
        assertTrue(Crashlytics.isStarted());
        assertEquals("a1b2c3d4", Crashlytics.getUserIdentifier());
        assertEquals("com.android.vending", Crashlytics.getString("Installer"));
        // Logs written during application startup already reach Crashlytics, each prefixed with
        // its level letter.
        assertTrue(Crashlytics.getLogs().contains("D/Fist time running the app"));

        launch();
        assertTrue(Crashlytics.getLogs().contains("D/FIRST TIME"));
        IllegalStateException problem = new IllegalStateException("bad data");
        // A warning with a throwable records both the formatted message and the exception object
        // itself.
        Timber.w(problem, "Bad purchase %s", "data");
        assertTrue(Crashlytics.getLogs().contains("W/Bad purchase data"));
        assertTrue(Crashlytics.getExceptions().contains(problem));
    }
}
