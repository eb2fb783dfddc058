/*
 * Shared base for the app's Robolectric tests. It reaches into the running application's Dagger
 * graph to hand tests the app's objects, and drives the main looper until background work settles.
 * It launches the app through its launcher activity, and talks to a local Parse server over REST
 * to seed, query and purge data. After each test the Parse client and the billing service are
 * reset, so one test's state does not reach the next.
 */
package com.welletro.justbirds;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseTestReset;
import com.path.android.jobqueue.JobManager;
import com.squareup.otto.Bus;
import com.welletro.justbirds.provider.DatabaseHandler;
import com.welletro.justbirds.provider.GlobalSightingsDatabase;
import com.welletro.justbirds.provider.StateManager;
import com.welletro.justbirds.ui.activity.DelegateActivity;
import com.welletro.justbirds.ui.activity.MainActivity;
import com.welletro.justbirds.ui.utils.BirdsApplication;
import com.welletro.justbirds.utils.Modules;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import javax.inject.Inject;

import dagger.Module;
import dagger.ObjectGraph;

/** Shared helpers: the main looper, waiting for the app's background work, and the local Parse server. */
public abstract class AppTestCase {
    /**
     * Every rest() path is appended to this, e.g. /classes/Birds.
     */
    static final String SERVER = "http://127.0.0.1:1337/parse";

    /** The app's own singletons, from its object graph. */
    public static class Wiring {
        @Inject public JobManager jobs;
        @Inject public StateManager state;
        @Inject public DatabaseHandler db;
        @Inject public Bus bus;
        @Inject public GlobalSightingsDatabase globalDb;
    }

    /** The tests' classes that the app's graph injects, in a graph added to the app's. */
    @Module(addsTo = Modules.AppModule.class, injects = {Wiring.class, JobManager.class,
            CatalogueTest.OfflineApp.class, CatalogueTest.UpgradeFrom19App.class, ShellTest.DeviceApp.class})
    static class TestModule {
    }

    /** The running app's object graph plus the tests' module. */
    public static ObjectGraph graph() {
        // mGraph is private in BirdsApplication, so it is read by reflection. plus() gives a child
        // graph that keeps the app's bindings and adds TestModule's injection targets. Each call
        // builds a new child graph.
        try {
            Field graph = BirdsApplication.class.getDeclaredField("mGraph");
            graph.setAccessible(true);
            return ((ObjectGraph) graph.get(BirdsApplication.get())).plus(new TestModule());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Wiring wiring() {
        return graph().inject(new Wiring());
    }

    /** Base of the tests' own Application classes, which the tests' module injects. */
    public static class TestApp extends BirdsApplication {
        @Override
        public void inject(Object object) {
            // The tests' Application subclasses are listed in TestModule, so they inject through
            // graph(); every other object goes through BirdsApplication as usual.
            if (object == this) {
                graph().inject(this);
            } else {
                super.inject(object);
            }
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static String text(int res, Object... args) {
        return app().getString(res, args);
    }

    public static Location location(double lat, double lng) {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    /** An app on the device whose activity answers the filter. */
    public static void addApp(String pkg, IntentFilter filter) {
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        // Registers the component before adding the filter so the filter has an activity to attach
        // to. After that, the shadow package manager resolves matching intents to this package.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    @After
    public void resetParseAndBilling() {
        // Runs after every test, so the next test starts with a fresh Parse client and billing
        // service.
        ParseTestReset.destroy();
        InAppBillingService.resetForTest();
    }

    public static void idle() {
        // Runs the tasks due on the paused main looper; results posted later by background threads
        // need await().
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the app works on executors and loaders). */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms and idles the looper before each check, so results posted from
        // executors or loaders get delivered. The condition runs on the test thread, and the loop
        // fails with an AssertionError after 30 seconds.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 30 s");
            }
            Thread.sleep(20);
        }
    }

    /** Starts the app the way the launcher does and returns the MainActivity it opens. */
    public static ActivityController<MainActivity> launch() {
        Activity delegate = Robolectric.buildActivity(DelegateActivity.class).setup().get();
        // The intent DelegateActivity starts is captured and used to build MainActivity, so the
        // main screen gets the same intent the launcher route would give it.
        Intent next = shadowOf(delegate).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        // Lets the work MainActivity posted during setup run before the caller inspects it.
        idle();
        return main;
    }

    /** A REST call to the local Parse server with the master key; returns the JSON answer. */
    public static String rest(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-Parse-Application-Id", "YOUR_PARSE_APPLICATION_ID");
        // The master key lets the tests write and purge any class regardless of its permissions.
        c.setRequestProperty("X-Parse-Master-Key", "test-master-key");
        c.setRequestProperty("Content-Type", "application/json");
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Status codes of 400 and above are read from the error stream. The \A delimiter makes the
        // Scanner return the whole body as one token, and an empty body gives "".
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            String answer = s.hasNext() ? s.next() : "";
            // A failure surfaces as an IllegalStateException carrying the server's answer; purge
            // relies on this to skip classes that do not exist yet.
            if (c.getResponseCode() >= 400) {
                throw new IllegalStateException(method + " " + path + ": " + answer);
            }
            return answer;
        }
    }

    public static String create(String className, JSONObject fields) throws Exception {
        return new JSONObject(rest("POST", "/classes/" + className, fields.toString())).getString("objectId");
    }

    public static JSONArray query(String className, String where) throws Exception {
        // where is a JSON constraint object and must be URL-encoded; null queries the whole class.
        String q = where == null ? "" : "?where=" + java.net.URLEncoder.encode(where, "UTF-8");
        return new JSONObject(rest("GET", "/classes/" + className + q, null)).getJSONArray("results");
    }

    public static void purge(String... classNames) throws Exception {
        for (String name : classNames) {
            try {
                rest("DELETE", "/purge/" + name, null);
            } catch (IllegalStateException noSuchClassYet) {
                // nothing stored in that class yet
            }
        }
    }

    public static JSONObject pointer(String className, String objectId) throws Exception {
        return new JSONObject().put("__type", "Pointer").put("className", className).put("objectId", objectId);
    }

    /** A sighting on the server; a null user, location or deleted flag is left out. */
    public static String seedSighting(String userId, String bird, Location at, Boolean deleted) throws Exception {
        JSONObject s = new JSONObject().put("bird_avibase_id", bird);
        if (userId != null) {
            s.put("user", pointer("_User", userId));
        }
        // The location is sent as a GeoPoint object. deleted is a Boolean so that false can be
        // sent, while null leaves the field unset.
        if (at != null) {
            s.put("location", new JSONObject().put("__type", "GeoPoint").put("latitude", at.getLatitude())
                    .put("longitude", at.getLongitude()));
        }
        if (deleted != null) {
            s.put("isDeleted", deleted);
        }
        return create("Sightings", s);
    }

    /** Puts the server's birds into the local database the way a region download does. */
    public static void install(String... avibaseIds) throws Exception {
        // The include() calls make each bird's bird_photos and bird_translations lists come back
        // as fetched objects rather than bare pointers.
        List<ParseObject> birds = ParseQuery.getQuery("Birds").whereContainedIn("bird_avibase_id",
                Arrays.asList(avibaseIds)).include("bird_photos").include("bird_translations").find();
        // Both lists run parallel to birds: index i holds bird i's photos or translations.
        List<List<ParseObject>> photos = new ArrayList<>();
        List<List<ParseObject>> translations = new ArrayList<>();
        for (ParseObject bird : birds) {
            photos.add(bird.<ParseObject>getList("bird_photos"));
            translations.add(bird.<ParseObject>getList("bird_translations"));
        }
        DatabaseHandler db = wiring().db;
        db.populateBirds(birds);
        db.populateBirdsPhotos(photos);
        db.populateTranslations(translations);
    }

    /** A bird on the server with one showcase photo and an English and Romanian name. */
    public static String seedBird(String avibaseId, String latin, String english, String romanian, String... regions)
            throws Exception {
        // photo_id comes from the hash of the avibase id, so reseeding the same id gives the same
        // photo_id. use_showcase true makes it the bird's showcase photo.
        String photo = create("BirdsPhotos", new JSONObject().put("photo_id", Math.abs(avibaseId.hashCode()))
                .put("url_small", "http://127.0.0.1:1/" + avibaseId + "/s.jpg")
                .put("url_medium", "http://127.0.0.1:1/" + avibaseId + "/m.jpg")
                .put("url_large", "http://127.0.0.1:1/" + avibaseId + "/l.jpg")
                .put("url_page", "http://127.0.0.1:1/" + avibaseId)
                .put("url_profile", "http://127.0.0.1:1/author/" + avibaseId)
                .put("use_showcase", true).put("bird_avibase_id", avibaseId));
        JSONArray translations = new JSONArray();
        // Each name becomes a Translations row whose placeholder_id, name_<avibaseId>, matches the
        // bird's bird_common_name.
        String[][] names = {{"en", english}, {"ro", romanian}};
        for (String[] n : names) {
            // translation_ascii strips diacritics: NFD splits each letter from its marks and the
            // regex drops the marks, so "Pițigoi" becomes "Pitigoi".
            translations.put(pointer("Translations", create("Translations", new JSONObject()
                    .put("placeholder_id", "name_" + avibaseId).put("language", n[0]).put("translation", n[1])
                    .put("translation_ascii", java.text.Normalizer.normalize(n[1], java.text.Normalizer.Form.NFD)
                            .replaceAll("\\p{InCombiningDiacriticalMarks}+", "")))));
        }
        // Order, family and status are the same for every seeded bird, and CatalogueTest.update
        // changes them where a test needs them to differ. With no regions given, bird_regions is
        // an empty array.
        return create("Birds", new JSONObject().put("bird_avibase_id", avibaseId).put("bird_latin_name", latin)
                .put("bird_common_name", "name_" + avibaseId).put("bird_order", "Passeriformes")
                .put("bird_family", "Paridae").put("bird_status", "common")
                .put("bird_regions", new JSONArray(regions))
                .put("bird_photos", new JSONArray().put(pointer("BirdsPhotos", photo)))
                .put("bird_translations", translations));
    }
}
