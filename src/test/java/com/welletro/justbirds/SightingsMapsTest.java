/*
 * Robolectric tests run the sighting screens end to end over a REST server and the local content
 * provider. They cover recording a sighting from a bird's photo screen through BirdMapActivity,
 * the life list in UserSightingsActivity with its edit-mode delete, a friend's map and the global
 * map. Data is seeded on the server with the rest, create and seed helpers, and locally with
 * DatabaseHandler. Results are read back through provider queries and the map's markers.
 * BirdMapActivity's mode comes from the bird_map_type extra: here 0 for the global map, 1 for a
 * user's map and 2 for adding a sighting.
 */
package com.welletro.justbirds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.view.ActionMode;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.lanbebex.utils.provider.UriHandler;
import com.welletro.justbirds.model.User;
import com.welletro.justbirds.provider.BirdsContract;
import com.welletro.justbirds.provider.DatabaseHandler;
import com.welletro.justbirds.ui.activity.AllBirdPhotosActivity;
import com.welletro.justbirds.ui.activity.BirdMapActivity;
import com.welletro.justbirds.ui.activity.MainActivity;
import com.welletro.justbirds.ui.activity.UserSightingsActivity;
import com.welletro.justbirds.ui.dialog.AddOnDialogFragment;
import com.welletro.justbirds.utils.BirdsUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** Sightings: adding them, the life list, deleting, a user's map and the global map. */
@RunWith(RobolectricTestRunner.class)
public class SightingsMapsTest extends AppTestCase {
    /**
     * Suffix added to every seeded id and name: nanoTime in base 36 plus a random 0–999, so one
     * run's rows are unlikely to clash with another's.
     */
    private final String mSfx = Long.toString(System.nanoTime(), 36) + new Random().nextInt(1000);
    private final Random mRandom = new Random();

    @Test
    public void sawBirdPlacesDraggableMarkerAndDoneSavesSighting() throws Exception {
        String bird = localBird("A", "Sitta europaea", "Nuthatch", "Țicleanul", false);
        Location here = location(45.1, 25.2);
        // The last known GPS fix carries the current time, as a fresh fix would.
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        AllBirdPhotosActivity photos = photosScreen(bird, "Nuthatch");
        shadowOf(photos).clickMenuItem(R.id.menu_saw_bird);
        Intent next = shadowOf(photos).getNextStartedActivity();
        assertEquals(BirdMapActivity.class.getName(), next.getComponent().getClassName());
        // Type 2 is the add-a-sighting mode of the map screen.
        assertEquals(2, next.getIntExtra("bird_map_type", -1));

        ActivityController<BirdMapActivity> controller = Robolectric.buildActivity(BirdMapActivity.class, next).setup();
        BirdMapActivity map = controller.get();
        idle();
        // The add mode puts one draggable marker at the last known fix and shows Done.
        List<Marker> markers = map(map).getMarkers();
        assertEquals(1, markers.size());
        assertEquals(new LatLng(45.1, 25.2), markers.get(0).getPosition());
        assertTrue(markers.get(0).isDraggable());
        View done = map.getActionBar().getCustomView().findViewById(R.id.actionbar_done);
        assertTrue(done.isShown());

        markers.get(0).setPosition(new LatLng(45.3, 25.4)); // the user drags it
        controller.pause().stop().restart().start().resume(); // leaves the screen and comes back
        idle();
        // Coming back must neither add a second marker nor move the dragged one.
        assertEquals(1, map(map).getMarkers().size());
        done.performClick();
        assertEquals(text(R.string.yuhoo_location), ShadowToast.getTextOfLatestToast());
        assertTrue(map.isFinishing());
        // The sighting row appears asynchronously, so await polls for it.
        await(() -> sightings(BirdsUtils.getCurrentUserId()).size() == 1);
        // Stored as avibase id, the dragged latitude and longitude (not the GPS fix), and
        // is_deleted 0.
        assertEquals(bird + " 45.3 25.4 0", sightings(BirdsUtils.getCurrentUserId()).get(0));
    }

    @Test
    public void lifeListShowsMyLiveSightingsInChosenLanguage() throws Exception {
        String a = localBird("A", "Aaa alpha", "Alpha bird", "Pasărea alfa", false);
        String b = localBird("B", "Bbb beta", "Beta bird", "Pasărea beta", false);
        String c = localBird("C", "Ccc gamma", "Gamma bird", "Pasărea gama", false);
        DatabaseHandler db = new DatabaseHandler();
        String me = BirdsUtils.getCurrentUserId();
        // Seeds four rows of mine (a located, b unlocated then located, c located) and deletes c,
        // plus another user's c. Only a and b should show, once each.
        db.insertSighting(a, me, location(44.0, 26.0), 0, null, false);
        db.insertSighting(b, me, null, 0, null, false);
        db.insertSighting(b, me, location(44.1, 26.1), 0, null, false);
        db.insertSighting(c, me, location(44.2, 26.2), 0, null, false);
        db.markSightingDeleted(c);
        // Another user's sighting of c must not bring c back into my list.
        db.insertSighting(c, "someone-" + mSfx, location(1, 1), 1000, "s" + mSfx, true);

        MainActivity main = launch().get();
        wiring().state.setBirdLanguage("ro"); // the language chosen in the settings
        shadowOf(main).clickMenuItem(R.id.menu_life_list);
        Intent fromMenu = shadowOf(main).getNextStartedActivity();
        // The drawer's my-sightings entry opens the same life list, for the current user, as the
        // menu item.
        main.findViewById(R.id.my_sightings).performClick();
        Intent fromDrawer = shadowOf(main).getNextStartedActivity();
        for (Intent i : new Intent[]{fromMenu, fromDrawer}) {
            assertEquals(UserSightingsActivity.class.getName(), i.getComponent().getClassName());
            assertEquals(me, ((User) i.getParcelableExtra("user")).userId);
        }

        UserSightingsActivity list = Robolectric.buildActivity(UserSightingsActivity.class, fromMenu).setup().get();
        GridView grid = list.findViewById(R.id.grid);
        // Two cells: b's two sightings collapse into one species, and the deleted c is left out.
        await(() -> grid.getCount() == 2);
        // Cursor column 11 holds the name in the chosen language, here the Romanian one.
        assertEquals("Pasărea alfa", cell(grid, 0).getString(11));
        assertEquals("Pasărea beta", cell(grid, 1).getString(11));
        // The subtitle counts species: 2 here.
        assertEquals(list.getString(R.string.num_species, 2), list.getActionBar().getSubtitle());
        assertEquals(View.GONE, list.findViewById(R.id.empty_sightings).getVisibility());

        // Outside edit mode a click opens the bird's photos, titled in the chosen language, and
        // leaves the cell unchecked.
        grid.performItemClick(null, 1, grid.getItemIdAtPosition(1));
        Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals(AllBirdPhotosActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(UriHandler.buildUri(BirdsContract.Birds.CONTENT_URI, b), details.getData());
        assertEquals("Pasărea beta", details.getStringExtra("common_name"));
        assertFalse(grid.isItemChecked(1));
    }

    @Test
    public void editModeDeletesCheckedSightingsOfMineOnly() throws Exception {
        String a = localBird("A", "Aaa alpha", "Alpha bird", "Pasărea alfa", false);
        String b = localBird("B", "Bbb beta", "Beta bird", "Pasărea beta", false);
        String c = localBird("C", "Ccc gamma", "Gamma bird", "Pasărea gama", false);
        DatabaseHandler db = new DatabaseHandler();
        String me = BirdsUtils.getCurrentUserId();
        String friend = "friend-" + mSfx;
        // One located sighting of mine per bird, then a friend's sighting of a that must survive
        // my delete.
        for (String bird : new String[]{a, b, c}) {
            db.insertSighting(bird, me, location(44.0, 26.0), 0, null, false);
        }
        db.insertUser(friend, "Friend " + mSfx);
        db.insertSighting(a, friend, location(46.0, 23.0), 1000, "s" + mSfx, true);

        Intent intent = new Intent(app(), UserSightingsActivity.class).putExtra("user", BirdsUtils.getCurrentUser());
        UserSightingsActivity list = Robolectric.buildActivity(UserSightingsActivity.class, intent).setup().get();
        GridView grid = list.findViewById(R.id.grid);
        await(() -> grid.getCount() == 3);

        shadowOf(list).clickMenuItem(android.view.Menu.FIRST + 1); // the edit item
        // Positions 0 and 2 are a and c in the grid's order.
        for (int pos : new int[]{0, 2}) {
            grid.performItemClick(null, pos, grid.getItemIdAtPosition(pos));
        }
        ActionMode mode = actionMode(list);
        // The title is the plural string for the checked count, 2.
        assertEquals(list.getResources().getQuantityString(R.plurals.birds_selected, 2, 2), mode.getTitle());
        assertTrue(mode.getMenu().performIdentifierAction(R.id.menu_delete, 0));
        assertEquals(list.getResources().getQuantityString(R.plurals.birds_deleted, 2, 2),
                ShadowToast.getTextOfLatestToast());

        // Only b remains. Deleted rows stay in the provider with is_deleted 1, and the friend's a
        // keeps 0.
        await(() -> grid.getCount() == 1);
        assertEquals("Beta bird", cell(grid, 0).getString(11));
        // The action mode closes once the delete is done.
        assertNull(actionMode(list));
        List<String> mine = sightings(me);
        assertTrue(mine.contains(a + " 44.0 26.0 1") && mine.contains(c + " 44.0 26.0 1"));
        assertEquals(a + " 46.0 23.0 0", sightings(friend).get(0));
    }

    @Test
    public void userMapShowsOneMarkerPerLocatedSighting() throws Exception {
        String a = localBird("A", "Aaa alpha", "Alpha bird", "Pasărea alfa", true);
        String b = localBird("B", "Bbb beta", "Beta bird", "Pasărea beta", false);
        DatabaseHandler db = new DatabaseHandler();
        User friend = new User();
        friend.userId = "friend-" + mSfx;
        friend.name = "Ana " + mSfx;
        db.insertUser(friend.userId, friend.name);
        db.insertSighting(a, friend.userId, location(46.0, 23.0), 1000, "s1" + mSfx, true);
        db.insertSighting(b, friend.userId, location(47.0, 24.0), 1000, "s2" + mSfx, true);
        // The third sighting has no location, so three sightings give two markers.
        db.insertSighting(b, friend.userId, null, 1000, "s3" + mSfx, true);

        Intent intent = new Intent(app(), UserSightingsActivity.class).putExtra("user", friend);
        UserSightingsActivity list = Robolectric.buildActivity(UserSightingsActivity.class, intent).setup().get();
        shadowOf(list).clickMenuItem(R.id.menu_map);
        Intent next = shadowOf(list).getNextStartedActivity();
        // Type 1 is one user's map, titled with that user's name.
        assertEquals(1, next.getIntExtra("bird_map_type", -1));

        BirdMapActivity map = Robolectric.buildActivity(BirdMapActivity.class, next).setup().get();
        assertEquals(friend.name, map.getActionBar().getTitle());
        GoogleMap googleMap = map(map);
        await(() -> !googleMap.getMarkers().isEmpty());
        List<String> markers = markers(googleMap);
        assertEquals(2, markers.size());
        assertTrue(markers.contains("Alpha bird 46.0 23.0"));
        assertTrue(markers.contains("Beta bird 47.0 24.0"));
    }

    @Test
    public void globalMapShowsServerSightingsAndOpensBirdOrAddOns() throws Exception {
        String a = localBird("A", "Aaa alpha", "Alpha bird", "Pasărea alfa", false);
        String unknown = "X" + mSfx;
        // Creates a server user through the REST API and keeps its objectId as owner of the seeded
        // sightings.
        String owner = new JSONObject(rest("POST", "/users", new JSONObject().put("username", "u" + mSfx)
                .put("password", "p" + mSfx).put("name", "U " + mSfx).toString())).getString("objectId");
        // Random coordinates, latitude from -60 to 39.999 and longitude from -170 to 129.999, so
        // marker lookups and bounds checks are unlikely to match another run's sightings.
        double lat = -60 + mRandom.nextInt(100000) / 1000.0;
        double lng = -170 + mRandom.nextInt(300000) / 1000.0;
        // Three server sightings: a catalogued bird, an id missing from the local catalogue, and
        // one with true as the last argument. Only the first two become markers.
        seedSighting(owner, a, location(lat, lng), null);
        seedSighting(owner, unknown, location(lat + 1, lng + 1), null);
        seedSighting(owner, a, location(lat + 2, lng + 2), true);

        MainActivity main = launch().get();
        shadowOf(main).clickMenuItem(R.id.menu_map);
        Intent next = shadowOf(main).getNextStartedActivity();
        // Type 0 is the global map of server sightings.
        assertEquals(0, next.getIntExtra("bird_map_type", -1));

        Wiring wiring = wiring();
        BirdMapActivity map;
        synchronized (wiring.globalDb) { // keeps the refresh from reading its cache until released
            map = Robolectric.buildActivity(BirdMapActivity.class, next).setup().get();
            idle();
            // The refresh cannot finish while the lock is held, so the in-progress flag and the
            // visible refresh item are checked in a stable state.
            assertTrue(wiring.state.isRefreshSightingsInProgress());
            assertTrue(shadowOf(map).getOptionsMenu().findItem(R.id.menu_refresh).isVisible());
        }
        GoogleMap googleMap = map(map);
        // After release the refresh ends and the markers are added; await polls for the first one.
        await(() -> markers(googleMap).contains("Alpha bird " + lat + " " + lng));
        List<String> markers = markers(googleMap);
        String unavailable = map.getString(R.string.unavailable_bird);
        // A bird missing from the catalogue still gets a marker, titled with the unavailable_bird
        // text.
        assertTrue(markers.contains(unavailable + " " + (lat + 1) + " " + (lng + 1)));
        assertFalse(markers.toString().contains(" " + (lat + 2) + " " + (lng + 2)));
        // The refresh item hides again once the refresh is over.
        assertFalse(shadowOf(map).getOptionsMenu().findItem(R.id.menu_refresh).isVisible());
        // The camera update's bounds cover both markers.
        assertTrue(googleMap.getCameraUpdate().getBounds().contains(new LatLng(lat, lng)));
        assertTrue(googleMap.getCameraUpdate().getBounds().contains(new LatLng(lat + 1, lng + 1)));

        // A catalogued bird's info window opens its photos screen.
        googleMap.performInfoWindowClick(marker(googleMap, lat, lng));
        Intent photos = shadowOf(map).getNextStartedActivity();
        assertEquals(AllBirdPhotosActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals(UriHandler.buildUri(BirdsContract.Birds.CONTENT_URI, a), photos.getData());
        assertEquals("Alpha bird", photos.getStringExtra("common_name"));

        // For a bird missing from the catalogue, the info window shows the add-on dialog instead
        // of starting an activity.
        googleMap.performInfoWindowClick(marker(googleMap, lat + 1, lng + 1));
        // Fragment transactions commit on the main looper, so it must run before the dialog can be
        // found by tag.
        idle();
        assertTrue(map.getSupportFragmentManager().findFragmentByTag("PackageDialog") instanceof AddOnDialogFragment);
        assertNull(shadowOf(map).getNextStartedActivity());
    }

    // ---- rules and branches ---------------------------------------------------------------

    @Test
    public void sawBirdWithoutLocationOffersOnlyCancel() throws Exception {
        // The bird_id and bird_name extras are given directly, and no location has been set, so
        // add mode has nowhere to place a marker.
        Intent intent = new Intent(app(), BirdMapActivity.class).putExtra("bird_map_type", 2)
                .putExtra("bird_id", "A" + mSfx).putExtra("bird_name", "Nuthatch");
        BirdMapActivity map = Robolectric.buildActivity(BirdMapActivity.class, intent).setup().get();
        idle();
        assertEquals(text(R.string.location_not_enabled), ShadowToast.getTextOfLatestToast());
        assertTrue(map(map).getMarkers().isEmpty());
        View bar = map.getActionBar().getCustomView();
        // With no location, Done stays hidden and only Cancel is shown, which finishes the screen.
        assertFalse(bar.findViewById(R.id.actionbar_done).isShown());
        View cancel = bar.findViewById(R.id.actionbar_cancel);
        assertTrue(cancel.isShown());
        cancel.performClick();
        assertTrue(map.isFinishing());
    }

    @Test
    public void emptyLifeListShowsNoSightingsText() throws Exception {
        Intent intent = new Intent(app(), UserSightingsActivity.class).putExtra("user", BirdsUtils.getCurrentUser());
        UserSightingsActivity list = Robolectric.buildActivity(UserSightingsActivity.class, intent).setup().get();
        TextView empty = list.findViewById(R.id.empty_sightings);
        // With no sightings at all, the empty text becomes visible once loading ends, and the
        // subtitle reads 0 species.
        await(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(list.getString(R.string.no_sightings), empty.getText().toString());
        assertEquals(list.getString(R.string.num_species, 0), list.getActionBar().getSubtitle());
    }

    // ---- helpers ----------------------------------------------------------------------------

    /** A bird on the server, stored locally as the catalogue download stores it; returns its avibase id. */
    private String localBird(String id, String latin, String english, String romanian, boolean secondPhoto)
            throws Exception {
        // The avibase id is the given letter plus the run suffix.
        String avibase = id + mSfx;
        String objectId = seedBird(avibase, latin, english, romanian);
        // With secondPhoto, a new BirdsPhotos object is created and added to the bird's
        // bird_photos relation with the "Add" operation.
        if (secondPhoto) {
            String photo = create("BirdsPhotos", new JSONObject().put("photo_id", mRandom.nextInt(1 << 30))
                    .put("url_medium", "http://127.0.0.1:1/2.jpg").put("use_showcase", false)
                    .put("bird_avibase_id", avibase));
            rest("PUT", "/classes/Birds/" + objectId, new JSONObject().put("bird_photos", new JSONObject()
                    .put("__op", "Add").put("objects", new JSONArray().put(pointer("BirdsPhotos", photo)))).toString());
        }
        // Stores the bird locally only after its server side, including any extra photo, is
        // complete.
        install(avibase);
        return avibase;
    }

    private static AllBirdPhotosActivity photosScreen(String bird, String name) throws Exception {
        Intent intent = new Intent(app(), AllBirdPhotosActivity.class)
                .setData(UriHandler.buildUri(BirdsContract.Birds.CONTENT_URI, bird)).putExtra("common_name", name);
        AllBirdPhotosActivity photos = Robolectric.buildActivity(AllBirdPhotosActivity.class, intent).setup().get();
        GridView grid = photos.findViewById(R.id.grid);
        // Waits until the grid shows at least one photo before the caller uses the screen.
        await(() -> grid.getCount() > 0);
        return photos;
    }

    /** "avibase lat lng is_deleted" for each local sighting of the user. */
    private static List<String> sightings(String userId) {
        List<String> rows = new ArrayList<>();
        // Reads through the content resolver, filtered by user_id and ordered by _id.
        try (Cursor c = app().getContentResolver().query(BirdsContract.Sightings.CONTENT_URI,
                new String[]{"bird_avibase_id", "bird_latitude", "bird_longitude", "is_deleted"}, "user_id = ?",
                new String[]{userId}, "_id")) {
            while (c.moveToNext()) {
                // Doubles print as Java renders them, so 45.3 stays "45.3" and 44 becomes "44.0",
                // matching the expected strings.
                rows.add(c.getString(0) + " " + c.getDouble(1) + " " + c.getDouble(2) + " " + c.getInt(3));
            }
        }
        return rows;
    }

    private static Cursor cell(GridView grid, int position) {
        return (Cursor) grid.getItemAtPosition(position);
    }

    private static GoogleMap map(Activity activity) {
        // The map comes from the framework MapFragment, found by id in the platform fragment
        // manager, not the support one.
        return ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    /** "title lat lng" for each marker. */
    private static List<String> markers(GoogleMap map) {
        List<String> out = new ArrayList<>();
        // Iterates over a copy, so markers added or removed meanwhile do not disturb the loop.
        for (Marker m : new ArrayList<>(map.getMarkers())) {
            out.add(m.getTitle() + " " + m.getPosition().latitude + " " + m.getPosition().longitude);
        }
        return out;
    }

    private static Marker marker(GoogleMap map, double lat, double lng) {
        for (Marker m : map.getMarkers()) {
            // Matches on exact LatLng equality, so callers must pass the same doubles used when
            // seeding, such as lat + 1 computed the same way.
            if (m.getPosition().equals(new LatLng(lat, lng))) {
                return m;
            }
        }
        throw new AssertionError("no marker at " + lat + "," + lng);
    }

    /** The sightings fragment's open action mode, or null. */
    private static ActionMode actionMode(UserSightingsActivity list) throws Exception {
        Object fragment = list.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The fragment in android.R.id.content holds its action mode in the private mMode field,
        // read here by reflection; it is null when no mode is open.
        java.lang.reflect.Field field = fragment.getClass().getDeclaredField("mMode");
        field.setAccessible(true);
        return (ActionMode) field.get(fragment);
    }
}
