/*
 * Robolectric tests of the bird catalogue, run against a shared local Parse server. They cover the
 * main grid's showcase filter, ordering, language switch and search, and the photo grid and photo
 * pager. They also cover the sync alarm, sync job and boot re-arm, the sync queued after an
 * upgrade, and region downloads through DownloadService. Tests seed data over REST, copy birds
 * into the local database with install(), then build screens and services and wait with await()
 * for loaders and jobs. Each server object a test creates is recorded in mMine, and an @After hook
 * deletes them all in one batch.
 */
package com.welletro.justbirds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.CursorAdapter;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.SearchView;

import com.android.vending.billing.InAppBillingService;
import com.lanbebex.utils.misc.GlobalUtils;
import com.lanbebex.utils.misc.MiscUtils;
import com.lanbebex.utils.provider.UriHandler;
import com.parse.Parse;
import com.parse.ParseTestReset;
import com.path.android.jobqueue.JobManager;
import com.welletro.justbirds.component.BootService;
import com.welletro.justbirds.component.SyncService;
import com.welletro.justbirds.net.DownloadService;
import com.welletro.justbirds.net.job.SyncBirdsJob;
import com.welletro.justbirds.provider.BirdsContract;
import com.welletro.justbirds.ui.activity.AllBirdPhotosActivity;
import com.welletro.justbirds.ui.activity.BirdDetailsActivity;
import com.welletro.justbirds.ui.activity.MainActivity;
import com.welletro.justbirds.ui.activity.PurchaseActivity;
import com.welletro.justbirds.ui.utils.BirdsApplication;
import com.welletro.justbirds.utils.BillingUtils;
import com.welletro.justbirds.utils.Modules;
import com.welletro.justbirds.utils.PrefsUtils;
import com.welletro.justbirds.utils.RegionsUtils;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import dagger.ObjectGraph;

/** The catalogue: the bird grid, the photo screens, the sync job, the upgrade sync and the region download. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest extends AppTestCase {
    /**
     * Ten hex characters of a random UUID, appended to the ids and names this test seeds, so its
     * birds can be picked out from other data on the shared server.
     */
    private final String mSfx = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
    /** "Class/objectId" of every server object this test made, deleted after it. */
    private final List<String> mMine = new ArrayList<>();

    /** A device without network from the very start. */
    public static class OfflineApp extends TestApp {
        @Override
        public void onCreate() {
            // Clearing the active network before super.onCreate means the app's startup already
            // runs with no connection.
            shadowOf((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            super.onCreate();
        }
    }

    /** Offline, and a version with code 19 ran before. */
    public static class UpgradeFrom19App extends OfflineApp {
        @Override
        public void onCreate() {
            // commit() writes synchronously, so before super.onCreate runs the app finds an
            // earlier run with version code 19 instead of a first start.
            getSharedPreferences("global_utils", MODE_PRIVATE).edit().putBoolean("first_time", false)
                    .putInt("version_code", 19).commit();
            super.onCreate();
        }
    }

    @After
    public void forgetMine() throws Exception {
        // Batch sub-request paths include the /parse mount, unlike the paths passed to rest().
        JSONArray requests = new JSONArray();
        for (String path : mMine) {
            requests.put(new JSONObject().put("method", "DELETE").put("path", "/parse/classes/" + path));
        }
        // Skipped when the test created nothing on the server.
        if (requests.length() > 0) {
            rest("POST", "/batch", new JSONObject().put("requests", requests).toString());
        }
    }

    // 1. grid, search, language

    @Test
    public void gridListsShowcasedBirdsInOrderSearchesAndSwitchesLanguage() throws Exception {
        String s = mSfx;
        seed("A" + s, "Parus alba" + s, "Crested Tit " + s, "Pițigoi moțat " + s); // Passeriformes, Paridae
        update(seed("B" + s, "Accipiter beta" + s, "Goshawk " + s, "Uliu porumbar " + s),
                "Accipitriformes", "Accipitridae");
        update(seed("C" + s, "Aegithalos gamma" + s, "Long-tailed Tit " + s, "Pițigoi codat " + s),
                "Passeriformes", "Aegithalidae");
        // D is seeded like the others, but its only photo then loses use_showcase. The grid count
        // of 3 below shows that a bird without a showcase photo is left out.
        String hidden = seed("D" + s, "Delta delta" + s, "Hidden " + s, "Ascuns " + s);
        // Reads the bird back to find the objectId its photo pointer holds, then flips
        // use_showcase on that photo.
        rest("PUT", "/classes/BirdsPhotos/" + new JSONObject(rest("GET", "/classes/Birds/" + hidden, null))
                .getJSONArray("bird_photos").getJSONObject(0).getString("objectId"), "{\"use_showcase\":false}");
        install("A" + s, "B" + s, "C" + s, "D" + s);

        MainActivity main = launch().get();
        GridView grid = main.findViewById(R.id.grid);
        await(() -> grid.getCount() == 3);
        // The expected order follows the family fields (Accipitridae, Aegithalidae, Paridae), not
        // the English names alphabetically. The same order holds after the switch to Romanian.
        assertEquals(Arrays.asList("Goshawk " + s, "Long-tailed Tit " + s, "Crested Tit " + s), column(grid, 11));
        assertEquals("3 species", main.getActionBar().getSubtitle());

        // Settings opens a language chooser; item 1 picks Romanian, as the preference check below
        // confirms.
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> column(grid, 11).contains("Uliu porumbar " + s));
        assertEquals(Arrays.asList("Uliu porumbar " + s, "Pițigoi codat " + s, "Pițigoi moțat " + s), column(grid, 11));
        assertEquals("ro", PrefsUtils.getSetting("preferred_language", null));

        MenuItem search = shadowOf(main).getOptionsMenu().findItem(R.id.menu_search);
        search.expandActionView();
        SearchView view = (SearchView) search.getActionView();
        // An upper-case query with the diacritic still matches both tits. The next query matches
        // part of a Latin name, so search covers Latin names as well as common names.
        view.setQuery("PIȚIGOI", false);
        await(() -> grid.getCount() == 2);
        assertEquals(Arrays.asList("Pițigoi codat " + s, "Pițigoi moțat " + s), column(grid, 11));
        view.setQuery("ccipiter bet", false);
        await(() -> grid.getCount() == 1);
        assertEquals(Arrays.asList("Uliu porumbar " + s), column(grid, 11));
        // Collapsing the search view clears the filter, and all three birds come back.
        search.collapseActionView();
        await(() -> grid.getCount() == 3);
    }

    // 2. photos

    @Test
    public void gridCellOpensPhotosThenPagerWithBarsLinksAndReport() throws Exception {
        String s = mSfx;
        String bird = seed("P" + s, "Sitta europaea" + s, "Nuthatch " + s, "Țiclean " + s);
        // A second photo, not a showcase, is appended to the bird's bird_photos with an Add
        // operation, so the bird has two photos.
        String second = newPhoto("P" + s, 7, false);
        rest("PUT", "/classes/Birds/" + bird, new JSONObject().put("bird_photos", new JSONObject()
                .put("__op", "Add").put("objects", new JSONArray().put(pointer("BirdsPhotos", second)))).toString());
        install("P" + s);
        // Gives the external link menu items an activity to resolve to.
        handleLinksAndMail();

        MainActivity main = launch().get();
        GridView grid = main.findViewById(R.id.grid);
        await(() -> grid.getCount() == 1);
        click(grid, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(AllBirdPhotosActivity.class.getName(), open.getComponent().getClassName());

        AllBirdPhotosActivity photos = Robolectric.buildActivity(AllBirdPhotosActivity.class, open).setup().get();
        assertEquals("Nuthatch " + s, photos.getActionBar().getTitle());
        GridView photoGrid = photos.findViewById(R.id.grid);
        await(() -> photoGrid.getCount() == 2);
        assertEquals(1, ((Cursor) photoGrid.getItemAtPosition(0)).getInt(10));
        assertEquals(0, ((Cursor) photoGrid.getItemAtPosition(1)).getInt(10));
        // Both links are built from the Latin name, with the space written as _ in one and as + in
        // the other.
        assertEquals("http://en.wikipedia.org/wiki/Sitta_europaea" + s, link(photos, R.id.menu_info).getDataString());
        assertEquals("http://www.xeno-canto.org/explore?view=3&query=Sitta+europaea" + s,
                link(photos, R.id.menu_sounds).getDataString());

        // Clicking the second photo opens the pager on that photo, so its current item must be 1.
        click(photoGrid, 1);
        Intent page = shadowOf(photos).getNextStartedActivity();
        assertEquals(BirdDetailsActivity.class.getName(), page.getComponent().getClassName());
        BirdDetailsActivity details = Robolectric.buildActivity(BirdDetailsActivity.class, page).setup().get();
        ViewPager pager = details.findViewById(R.id.pager);
        // Waits for the adapter to hold both photos and for a page view to exist, because the taps
        // below need a child.
        await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2 && pager.getChildCount() > 0);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("http://127.0.0.1:1/author/P" + s + "-7", link(details, R.id.menu_author).getDataString());
        Intent report = link(details, R.id.menu_flag_photo);
        assertEquals(Intent.ACTION_SENDTO, report.getAction());
        // Recomputed with the same hash photo() used for "P<suffix>#7", so the id in the report
        // text must match the stored photo_id.
        String photoId = String.valueOf(photoId("P" + s, 7));
        assertTrue(report.getStringExtra(Intent.EXTRA_TEXT).contains(photoId + " shown for Nuthatch " + s));

        // Each tap on a page toggles the action bar: the first hides it and the second shows it
        // again.
        pager.getChildAt(0).performClick();
        idle();
        assertFalse(details.getActionBar().isShowing());
        pager.getChildAt(0).performClick();
        idle();
        assertTrue(details.getActionBar().isShowing());
    }

    // 3. sync

    @Test
    public void photosMenuDoesNothingWhenTheBirdHasNoNameInTheChosenLanguage() throws Exception {
        String s = mSfx;
        seed("N" + s, "Sitta europaea" + s, "Nuthatch " + s, "Țiclean " + s);
        install("N" + s);
        // With no German name, the bird's query returns no rows, which the empty photo grid below
        // shows.
        wiring().state.setBirdLanguage("de"); // the bird has names in English and Romanian only
        Intent open = new Intent(app(), AllBirdPhotosActivity.class)
                .setData(UriHandler.buildUri(BirdsContract.Birds.CONTENT_URI, "N" + s)).putExtra("common_name", "Nuthatch");
        AllBirdPhotosActivity photos = Robolectric.buildActivity(AllBirdPhotosActivity.class, open).setup().get();
        GridView photoGrid = photos.findViewById(R.id.grid);
        // Waits for a cursor rather than a count, because the expected count is zero and a zero
        // check would pass before loading finished.
        await(() -> ((CursorAdapter) photoGrid.getAdapter()).getCursor() != null);
        assertEquals(0, photoGrid.getCount());
        // link() returns null when the click started nothing, so none of these three items may
        // start an activity.
        for (int item : new int[] {R.id.menu_info, R.id.menu_sounds, R.id.menu_saw_bird}) {
            assertNull(link(photos, item));
        }
    }

    @Test
    public void syncAlarmQueuesJobThatRefreshesCommonAndPurchasedBirds() throws Exception {
        String s = mSfx;
        // Picks a Latin name from SyncBirdsJob.COMMON_BIRDS by the suffix's hash, so the bird
        // seeded under it counts as common for the sync.
        String commonLatin = SyncBirdsJob.COMMON_BIRDS[Math.abs(s.hashCode()) % SyncBirdsJob.COMMON_BIRDS.length];
        String common = seed("C" + s, commonLatin, "Common " + s, "Comun " + s);
        // K belongs to region de, which is bought below; G belongs to dk, which is not bought, so
        // the sync must not bring G in.
        String bought = seed("K" + s, "Regio germania" + s, "German " + s, "German " + s, "de");
        seed("G" + s, "Regio dania" + s, "Danish " + s, "Danez " + s, "dk");
        // Only K is installed, so the grid starts with one bird.
        install("K" + s); // bought and downloaded before; the common bird is new to this device
        // Both birds get a new family and showcase photo after install, so their photo URLs and
        // families show whether the sync refreshed them.
        String commonUrl = renewPhoto(common, "C" + s);
        String boughtUrl = renewPhoto(bought, "K" + s);
        // The billing service puts the region's SKU on sale and completes a purchase through its
        // buy intent, so the app sees de as bought at launch.
        InAppBillingService.putOnSaleForTest("sku_region_de");
        InAppBillingService.completePurchase((Intent) InAppBillingService.getBuyIntent(app(), "sku_region_de")
                .getParcelable(InAppBillingService.BUY_INTENT));

        MainActivity main = launch().get();
        assertTrue(BillingUtils.hasPurchasedRegion("de"));
        GridView grid = main.findViewById(R.id.grid);
        await(() -> grid.getCount() == 1);

        ShadowAlarmManager alarms = alarms();
        // Fires the alarm set at launch, which starts SyncService. The service is then run
        // synchronously, and it must re-arm the alarm and release its wake lock.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        idle();
        Intent sync = nextService(SyncService.class);
        Robolectric.buildIntentService(SyncService.class, sync).create().handleIntent();
        assertNextAlarmInFourDaysAtOne(alarms);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        // other common birds on the shared server come along too
        await(() -> column(grid, 7).containsAll(Arrays.asList(commonUrl, boughtUrl)));
        assertTrue(column(grid, 11).contains("Common " + s));
        // K ends with a single photo row: the renewed photo replaced the old one rather than being
        // added beside it.
        assertEquals(1, count("SELECT COUNT(*) FROM birds_photos WHERE bird_avibase_id = ?", "K" + s));
        // C was never installed but now exists locally with the renewed family, while G stays
        // absent.
        assertEquals(1, count("SELECT COUNT(*) FROM birds WHERE bird_avibase_id = ? AND bird_family = 'Renewed'",
                "C" + s));
        assertEquals(0, count("SELECT COUNT(*) FROM birds WHERE bird_avibase_id = ?", "G" + s));
    }

    @Test
    public void persistedSyncJobIsInjectedAndRunByTheNextJobManager() throws Exception {
        // The +1 shifts the index, so this test can pick a different common name from the sync
        // test above.
        String latin = SyncBirdsJob.COMMON_BIRDS[Math.abs(mSfx.hashCode() + 1) % SyncBirdsJob.COMMON_BIRDS.length];
        seed("J" + mSfx, latin, "Job " + mSfx, "Job " + mSfx);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no network the added job cannot run, so it is still queued when this manager stops.
        shadowOf(cm).setActiveNetworkInfo(null);
        JobManager before = wiring().jobs;
        before.addJob(new SyncBirdsJob());
        assertEquals(1, before.count());
        before.stop();

        // A second JobManager from a fresh graph over the same app reads the persisted queue; this
        // manager must inject and run the job.
        JobManager after = ObjectGraph.create(Modules.list(BirdsApplication.get())).plus(new TestModule())
                .get(JobManager.class);
        // jobqueue 1.1.2 resumes persisted jobs on a connectivity change (or when another job is added)
        shadowOf(cm).setActiveNetworkInfo(online);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Done when the bird row exists and the new manager's queue is empty.
        await(() -> count("SELECT COUNT(*) FROM birds WHERE bird_avibase_id = ?", "J" + mSfx) == 1
                && after.count() == 0);
    }

    @Test
    public void bootSetsTheSyncAlarmAgain() throws Exception {
        ShadowAlarmManager alarms = alarms();
        // getNextScheduledAlarm removes any alarm already set, so the count starts at zero and the
        // alarm found afterwards comes from the boot path.
        alarms.getNextScheduledAlarm();
        assertEquals(0, alarms.getScheduledAlarms().size());
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        // The boot broadcast leads to a start of BootService, which the test then runs directly.
        Robolectric.buildIntentService(BootService.class, nextService(BootService.class)).create().handleIntent();
        assertNextAlarmInFourDaysAtOne(alarms);
    }

    // 4. upgrade

    @Test
    @Config(application = UpgradeFrom19App.class)
    public void coldStartAfterUpgradeFromBelow20QueuesOneSyncOnce() {
        // Under UpgradeFrom19App, startup has already queued one sync and stored the current
        // version, 20, as the previous one.
        Wiring w = wiring();
        assertEquals(1, w.jobs.count());
        assertEquals(MiscUtils.getCurrentVersionCode(), GlobalUtils.getPreviousVersionCode());
        assertEquals(20, MiscUtils.getCurrentVersionCode());
        // Running the cold-start initialisation again must not add a second job, because the
        // stored version no longer differs from the current one.
        w.state.initializeEveryColdStart();
        assertEquals(1, w.jobs.count());
    }

    @Test
    @Config(application = OfflineApp.class)
    public void firstColdStartQueuesNoSync() {
        assertTrue(GlobalUtils.isFirstTime());
        assertEquals(0, wiring().jobs.count());
    }

    // 5. region download

    @Test
    public void downloadRegionFetchesAllPagesAndNotifies() throws Exception {
        // The prefix keeps these 21 birds apart from any other region de birds on the shared
        // server in the LIKE queries below.
        String prefix = "E" + mSfx + "-";
        seedRegion("de", prefix, 21);
        // downloadRegion marks de as in progress and starts DownloadService; startDownload() takes
        // that intent and runs the service.
        wiring().state.downloadRegion("de");
        assertTrue(BillingUtils.hasDownloadInProgress("de"));
        DownloadService service = startDownload();
        Notification ongoing = shadowOf(service).getLastForegroundNotification();
        assertEquals("Downloading birds", ongoing.extras.getString(Notification.EXTRA_TITLE));

        // The success toast signals the end of the download. After it, de must be downloaded and
        // no longer in progress, and the service must be out of the foreground.
        await(() -> "Birds of Germany downloaded.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(BillingUtils.hasDownloadedRegion("de"));
        assertFalse(BillingUtils.hasDownloadInProgress("de"));
        assertTrue(shadowOf(service).isForegroundStopped());
        assertFinishedNotification("Download complete");
        // Every seeded bird must be queryable through the provider with its English name and its
        // showcase photo.
        try (Cursor shown = app().getContentResolver().query(BirdsContract.Birds.CONTENT_URI, new String[] {"url_medium"},
                "birds.bird_avibase_id LIKE ? AND language = 'en' AND use_showcase != 0", new String[] {prefix + "%"}, null)) {
            assertEquals(21, shown.getCount());
        }
        assertEquals(21, count("SELECT COUNT(*) FROM regions WHERE region = 'de' AND bird_avibase_id LIKE ?",
                prefix + "%"));
    }

    @Test
    public void downloadFailsWhenTheServerCannotBeReached() throws Exception {
        // The default retry delay is read and shortened by reflection so the failure arrives
        // quickly. The finally block restores it, so later tests keep the normal delay.
        Class<?> request = Class.forName("com.parse.ParseRequest");  // package-private: its retry back-off
        Method retryDelay = request.getMethod("setDefaultInitialRetryDelay", long.class);
        retryDelay.setAccessible(true);
        Method getDelay = request.getMethod("getDefaultInitialRetryDelay");
        getDelay.setAccessible(true);
        Object delay = getDelay.invoke(null);
        // Re-initialises the Parse client against a local address the test expects to be
        // unreachable, so the download's requests fail.
        ParseTestReset.destroy();
        Parse.initialize(new Parse.Configuration.Builder(app()).applicationId("YOUR_PARSE_APPLICATION_ID")
                .clientKey("YOUR_PARSE_CLIENT_KEY").server("http://127.0.0.1:9/parse/").build());
        retryDelay.invoke(null, 1L);
        try {
            wiring().state.downloadRegion("de");
            startDownload();
            await(() -> "Could not download Birds of Germany.".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            retryDelay.invoke(null, delay);
        }
        assertFalse(BillingUtils.hasDownloadedRegion("de"));
        assertFalse(BillingUtils.hasDownloadInProgress("de"));
        assertFinishedNotification("Download failed");
    }

    @Test
    public void parallelDownloadsKeepTheServiceInTheForegroundUntilTheLastEnds() throws Exception {
        // Queues two regions. Both start intents then go to one service instance, with start ids 1
        // and 2.
        wiring().state.downloadRegion("de");
        wiring().state.downloadRegion("fr");
        ServiceController<DownloadService> controller = Robolectric.buildService(DownloadService.class,
                nextService(DownloadService.class)).create().startCommand(0, 1);
        controller.withIntent(nextService(DownloadService.class)).startCommand(0, 2);
        ShadowService service = shadowOf(controller.get());
        ShadowNotificationManager nm = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
        // Each region's finished notification id is the shared base plus the region's unique int,
        // so de and fr are looked up under separate ids.
        int de = DownloadService.DOWNLOAD_FINISHED_NOTIFICATION_ID + RegionsUtils.getUniqueInt("de");
        int fr = DownloadService.DOWNLOAD_FINISHED_NOTIFICATION_ID + RegionsUtils.getUniqueInt("fr");
        long end = System.currentTimeMillis() + 30000;
        // Runs main-looper tasks one at a time and stops as soon as either finished notification
        // appears, so the service can be checked between the two endings. It sleeps briefly while
        // the looper is empty.
        while (nm.getNotification(de) == null && nm.getNotification(fr) == null && System.currentTimeMillis() < end) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask(); // one download's end, not yet the other's
            }
        }
        assertTrue(nm.getNotification(de) != null || nm.getNotification(fr) != null);
        // With one download still running, the service must stay in the foreground and not stop
        // itself.
        assertFalse(service.isForegroundStopped());
        assertFalse(service.isStoppedBySelf());

        await(() -> nm.getNotification(de) != null && nm.getNotification(fr) != null);
        assertTrue(service.isForegroundStopped());
        assertTrue(service.isStoppedBySelf());
    }

    // helpers

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    /** A bird on the server (AppTestCase.seedBird), remembering it and what it points to. */
    private String seed(String avibaseId, String latin, String english, String romanian, String... regions)
            throws Exception {
        // Reads the new bird back to record the objectIds its photo and translation pointers hold,
        // so forgetMine also deletes those objects.
        String bird = seedBird(avibaseId, latin, english, romanian, regions);
        JSONObject fields = new JSONObject(rest("GET", "/classes/Birds/" + bird, null));
        for (String list : new String[] {"bird_photos", "bird_translations"}) {
            JSONArray pointers = fields.getJSONArray(list);
            for (int i = 0; i < pointers.length(); i++) {
                mMine.add(pointers.getJSONObject(i).getString("className") + "/"
                        + pointers.getJSONObject(i).getString("objectId"));
            }
        }
        mMine.add("Birds/" + bird);
        return bird;
    }

    private static void update(String bird, String order, String family) throws Exception {
        rest("PUT", "/classes/Birds/" + bird,
                new JSONObject().put("bird_order", order).put("bird_family", family).toString());
    }

    private static long photoId(String avibaseId, int n) {
        // Deterministic per bird and photo number: the same avibase id and n always hash to the
        // same id, so a test can recompute the value the server row holds.
        return Math.abs((avibaseId + "#" + n).hashCode());
    }

    private static JSONObject photo(String avibaseId, int n, boolean showcase) throws Exception {
        // All URLs derive from one address per bird and number. The profile URL ends in
        // <avibaseId>-<n>, which the author link check relies on.
        String page = "http://127.0.0.1:1/" + avibaseId + "-" + n;
        return new JSONObject().put("photo_id", photoId(avibaseId, n)).put("url_small", page + "/s.jpg")
                .put("url_medium", page + "/m.jpg").put("url_large", page + "/l.jpg").put("url_page", page)
                .put("url_profile", "http://127.0.0.1:1/author/" + avibaseId + "-" + n)
                .put("use_showcase", showcase).put("bird_avibase_id", avibaseId);
    }

    private String newPhoto(String avibaseId, int n, boolean showcase) throws Exception {
        String photo = create("BirdsPhotos", photo(avibaseId, n, showcase));
        mMine.add("BirdsPhotos/" + photo);
        return photo;
    }

    /** Gives the bird on the server a new family and a new showcase photo in place of its old one. */
    private String renewPhoto(String bird, String avibaseId) throws Exception {
        // Uses photo number 2, so the returned URL, ending in -2/m.jpg, is the one the grid should
        // show after a sync. The PUT replaces the bird_photos array, dropping the old pointer.
        String photo = newPhoto(avibaseId, 2, true);
        rest("PUT", "/classes/Birds/" + bird, new JSONObject().put("bird_family", "Renewed")
                .put("bird_photos", new JSONArray().put(pointer("BirdsPhotos", photo))).toString());
        return "http://127.0.0.1:1/" + avibaseId + "-2/m.jpg";
    }

    /** Birds with one showcase photo and an English name each, made with two /batch calls. */
    private void seedRegion(String region, String prefix, int n) throws Exception {
        // The first batch holds bird i's photo at index 2i and its translation at 2i+1, which
        // id(made, 2 * i) and id(made, 2 * i + 1) read back. The second batch creates the birds
        // that point at them; with n = 21 the first batch sends 42 requests.
        JSONArray parts = new JSONArray();
        for (int i = 0; i < n; i++) {
            parts.put(post("BirdsPhotos", photo(prefix + i, 1, true)));
            parts.put(post("Translations", new JSONObject().put("placeholder_id", "name_" + prefix + i)
                    .put("language", "en").put("translation", "Bird " + prefix + i)
                    .put("translation_ascii", "Bird " + prefix + i)));
        }
        JSONArray made = batch(parts);
        JSONArray birds = new JSONArray();
        for (int i = 0; i < n; i++) {
            birds.put(post("Birds", new JSONObject().put("bird_avibase_id", prefix + i)
                    .put("bird_latin_name", "Regio " + prefix + i).put("bird_common_name", "name_" + prefix + i)
                    .put("bird_order", "Passeriformes").put("bird_family", "Paridae")
                    .put("bird_regions", new JSONArray().put(region))
                    .put("bird_photos", new JSONArray().put(pointer("BirdsPhotos", id(made, 2 * i))))
                    .put("bird_translations", new JSONArray().put(pointer("Translations", id(made, 2 * i + 1))))));
        }
        batch(birds);
    }

    private static JSONObject post(String className, JSONObject body) throws Exception {
        return new JSONObject().put("method", "POST").put("path", "/parse/classes/" + className).put("body", body);
    }

    private JSONArray batch(JSONArray requests) throws Exception {
        JSONArray results = new JSONArray(rest("POST", "/batch",
                new JSONObject().put("requests", requests).toString()));
        for (int i = 0; i < results.length(); i++) {
            String path = requests.getJSONObject(i).getString("path");
            // Results come back in request order. The class name is taken from the end of each
            // request path and paired with the new objectId.
            mMine.add(path.substring(path.lastIndexOf('/') + 1) + "/" + id(results, i));
        }
        return results;
    }

    private static String id(JSONArray results, int i) throws Exception {
        // A successful batch result wraps the created object under success; a result without it
        // throws here.
        return results.getJSONObject(i).getJSONObject("success").getString("objectId");
    }

    private static int count(String sql, String... args) {
        // Returns 0 when the app has not created its database yet. Otherwise the database is
        // opened read-only in a second connection, alongside the app's own.
        if (!app().getDatabasePath("justbirds.db").exists()) {
            return 0;
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath("justbirds.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery(sql, args)) {
            // A query that returns no rows counts as 0.
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            db.close();
        }
    }

    /** A BirdsQuery column of every cell: 11 the name, 7 the photo. */
    private static List<String> column(GridView grid, int column) {
        List<String> values = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            values.add(((Cursor) grid.getItemAtPosition(i)).getString(column));
        }
        return values;
    }

    private static void click(GridView grid, int position) {
        // Builds the cell's view and clicks through the grid, so the item click listener receives
        // the real position and row id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position,
                grid.getItemIdAtPosition(position));
    }

    /** A browser and a mail app on the device, so the app's external links can start. */
    private static void handleLinksAndMail() {
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addDataScheme("http");
        // Both filters go to the same package, and addApp registers its activity only if it is not
        // present yet.
        addApp("org.example.other", links);
        IntentFilter mail = new IntentFilter(Intent.ACTION_SENDTO);
        mail.addDataScheme("mailto");
        addApp("org.example.other", mail);
    }

    private static Intent link(android.app.Activity activity, int menuItem) {
        shadowOf(activity).clickMenuItem(menuItem);
        // Returns null if the menu item started no activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Intent nextService(Class<?> service) {
        Intent intent;
        do {
            // Drains the started-service queue until it reaches the wanted class, discarding
            // services started before it; the assertion fails if none is left.
            intent = shadowOf(app()).getNextStartedService();
        } while (intent != null && !service.getName().equals(intent.getComponent().getClassName()));
        assertTrue(service.getSimpleName() + " started", intent != null);
        return intent;
    }

    private static DownloadService startDownload() {
        Intent intent = nextService(DownloadService.class);
        // Only region de goes through this helper.
        assertEquals("de", intent.getStringExtra("region"));
        return Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1).get();
    }

    private static void assertNextAlarmInFourDaysAtOne(ShadowAlarmManager alarms) {
        assertEquals(1, alarms.getScheduledAlarms().size());
        // Only the day of year, hour and minute are compared, so the alarm must fall four days
        // ahead at 01:00, whatever its seconds.
        DateTime at = new DateTime(alarms.peekNextScheduledAlarm().getTriggerAtMs());
        DateTime day = DateTime.now().plusDays(4);
        assertEquals(day.getDayOfYear(), at.getDayOfYear());
        assertEquals(1, at.getHourOfDay());
        assertEquals(0, at.getMinuteOfHour());
        assertEquals(AlarmManager.RTC_WAKEUP, alarms.peekNextScheduledAlarm().getType());
    }

    private static void assertFinishedNotification(String title) {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification done = shadowOf(nm).getNotification(DownloadService.DOWNLOAD_FINISHED_NOTIFICATION_ID + 6);
        assertEquals(title, done.extras.getString(Notification.EXTRA_TITLE));
        // Tapping the finished notification must open PurchaseActivity for region de.
        Intent opens = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(PurchaseActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("de", opens.getStringExtra("region"));
    }
}
