/*
 * Robolectric tests that drive the app's cloud sign-in and sync from the outside, then check the
 * results both on a Parse server reached through REST helpers and in the local content provider.
 * Each test instance folds a random ten-character id into account emails, bird ids and names, so
 * rows left on the shared server by other runs neither collide nor pass the filters. signInPicking
 * walks the drawer button, Google's sign-in resolution and the account chooser, and signIn adds a
 * device account first. Tests that need ParseUser.getCurrentUser() must call signIn before they
 * act. Other helpers seed users, query server and local rows, and drive the leaderboard list,
 * FindPersonActivity search and the map refresh event.
 */
package com.welletro.justbirds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.common.SignInResolutionActivity;
import com.parse.ParseUser;
import com.squareup.otto.Subscribe;
import com.welletro.justbirds.model.MapSighting;
import com.welletro.justbirds.model.User;
import com.welletro.justbirds.net.GoogleManager;
import com.welletro.justbirds.provider.BirdsContract;
import com.welletro.justbirds.provider.StateManager;
import com.welletro.justbirds.ui.activity.FindPersonActivity;
import com.welletro.justbirds.ui.activity.MainActivity;
import com.welletro.justbirds.ui.activity.UserSightingsActivity;
import com.welletro.justbirds.ui.utils.Events;
import com.welletro.justbirds.utils.BirdsUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/** The cloud account against the shared local Parse server (own users and birds only). */
@RunWith(RobolectricTestRunner.class)
public class CloudTest extends AppTestCase {
    /**
     * Dashes are stripped from the UUID's hex form before taking ten characters, so the id holds
     * only letters and digits and can sit inside emails, bird ids and names; refreshMap filters on
     * it as a suffix.
     */
    private final String mId = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
    /**
     * The first test expects the new user's name to be "u" plus the id, which is this email's part
     * before the at sign.
     */
    private final String mAccount = "u" + mId + "@example.com";

    /** Collects the posts of StateManager.refreshSightingsMap() once registered on the bus. */
    public static class Maps {
        /**
         * Shared with refreshMap, which clears it before each refresh so that only posts from that
         * refresh are read.
         */
        final List<Events.RefreshSightings> posts = new ArrayList<>();

        /**
         * Otto delivers these events only to an instance that has been registered on the bus, as
         * the map test does before refreshing.
         */
        @Subscribe
        public void onRefreshSightings(Events.RefreshSightings event) {
            posts.add(event);
        }
    }

    /**
     * The drawer's sign-in button, then the account chooser of the stand-in's resolution answered with
     * the account (null: cancelled); returns what the resolution opened for the user.
     */
    private static Intent signInPicking(MainActivity main, String account) {
        main.findViewById(R.id.btn_sync_cloud).performClick();
        // Taking the started intent removes it from the queue, so resolutionOpened afterwards sees
        // only activities started later.
        Intent resolution = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SignInResolutionActivity.class.getName(), resolution.getComponent().getClassName());
        // The resolution activity is built from the very intent main started, so it gets the same
        // extras, and setup runs it through its lifecycle until it opens the chooser.
        ShadowActivity picker = shadowOf(Robolectric.buildActivity(SignInResolutionActivity.class, resolution).setup().get());
        Intent chooser = picker.getNextStartedActivityForResult().intent;
        // A null account answers as a cancel with no data; otherwise RESULT_OK carries the name
        // under KEY_ACCOUNT_NAME, as AccountManager's chooser does.
        picker.receiveResult(chooser, account == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                account == null ? null : new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account));
        // Hands the picker's result back to main under the resolution intent, finishing the round
        // trip that the app started with the button.
        shadowOf(main).receiveResult(resolution, picker.getResultCode(), picker.getResultIntent());
        // Returned so callers can tell whether the add-account settings screen or the account
        // chooser was shown.
        return chooser;
    }

    /** True when the latest activity the screen started is the sign-in's resolution. */
    private static boolean resolutionOpened(MainActivity main) {
        ShadowActivity.IntentForResult latest = shadowOf(main).peekNextStartedActivityForResult();
        // Matched by request code, not by class, and peeked, so this check leaves the queue
        // unchanged.
        return latest != null && latest.requestCode == GoogleManager.REQUEST_RESOLVE_ERROR;
    }

    /** A Google account on the device, the drawer's sign-in, that account picked in the chooser. */
    private ActivityController<MainActivity> signIn(String account) throws Exception {
        // The account must exist before the chooser opens, otherwise the resolution offers the
        // add-account screen instead.
        shadowOf(AccountManager.get(app())).addAccount(new Account(account, "com.google"));
        ActivityController<MainActivity> main = launch();
        signInPicking(main.get(), account);
        // Waits for either toast, so a failed sign-in still returns and the caller asserts which
        // toast appeared.
        await(() -> ShadowToast.showedToast(text(R.string.success_sync)) || ShadowToast.showedToast(text(R.string.error_sync)));
        return main;
    }

    /**
     * Creates a server user through REST and returns its objectId. Pointers to the ids in
     * following form the user's following list, which stays an empty array when none are given.
     */
    private static String seedUser(String account, String name, String... following) throws Exception {
        JSONArray follows = new JSONArray();
        for (String f : following) {
            follows.put(pointer("_User", f));
        }
        // The password is "just" plus the account; the existing-account test signs in against such
        // a user. name_lowercase is what the case-insensitive search test depends on.
        return new JSONObject(rest("POST", "/users", new JSONObject().put("username", account)
                .put("password", "just" + account).put("email", account).put("name", name)
                .put("name_lowercase", name.toLowerCase(Locale.ROOT)).put("following", follows).toString()))
                .getString("objectId");
    }

    private static JSONArray serverSightings(String bird) throws Exception {
        return query("Sightings", new JSONObject().put("bird_avibase_id", bird).toString());
    }

    private static JSONArray following(String userId) throws Exception {
        // optJSONArray yields null when the user has no following field, so callers that call
        // length() rely on the field being present.
        return new JSONObject(rest("GET", "/users/" + userId, null)).optJSONArray("following");
    }

    /** Local rows of one bird: user_id, sighting_id, is_created, is_deleted, timestamp. */
    private Cursor localSightings(String bird) {
        // The projection order is fixed because the tests read columns by index: 0 user_id, 1
        // sighting_id, 2 is_created, 3 is_deleted, 4 timestamp.
        return app().getContentResolver().query(BirdsContract.Sightings.CONTENT_URI,
                new String[] {"user_id", "sighting_id", "is_created", "is_deleted", "timestamp"},
                "bird_avibase_id = ?", new String[] {bird}, null);
    }

    private int count(Cursor c) {
        // Closing inside count lets await call it over and over without leaking cursors.
        try (Cursor closing = c) {
            return closing.getCount();
        }
    }

    private static View row(ListAdapter adapter, int position, ListView list) {
        // A null convertView makes the adapter build a fresh row from its current data, not reuse
        // an older view.
        return adapter.getView(position, null, list);
    }

    @Test
    public void signInNewAccountSignsUpUploadsEarlierSightingsAndShowsLeaderboard() throws Exception {
        String bird = "AV" + mId;
        // The sighting is stored locally before any sign-in, so it can only reach the server
        // through the upload that sign-in triggers.
        wiring().state.addSighting(bird, location(44.4, 26.1));
        await(() -> count(localSightings(bird)) == 1);

        MainActivity main = signIn(mAccount).get();

        assertTrue(ShadowToast.showedToast(text(R.string.success_sync)));
        // Child 1 of the flipper is the signed-in leaderboard page; the signed-out tests expect
        // child 0.
        assertEquals(1, ((ViewFlipper) main.findViewById(R.id.flipper)).getDisplayedChild());
        JSONObject user = query("_User", new JSONObject().put("username", mAccount).toString()).getJSONObject(0);
        assertEquals(mAccount, user.getString("email"));
        assertEquals("u" + mId, user.getString("name"));
        assertEquals("u" + mId, user.getString("name_lowercase"));
        assertEquals(user.getString("objectId"), ParseUser.getCurrentUser().getObjectId());
        JSONArray up = serverSightings(bird);
        assertEquals(1, up.length());
        assertEquals(user.getString("objectId"), up.getJSONObject(0).getJSONObject("user").getString("objectId"));
        assertEquals(26.1, up.getJSONObject(0).getJSONObject("location").getDouble("longitude"), 1e-9);
        try (Cursor c = localSightings(bird)) {
            assertTrue(c.moveToFirst());
            // After the upload, the local row carries the server objectId as sighting_id and its
            // is_created flag is cleared to 0.
            assertEquals(up.getJSONObject(0).getString("objectId"), c.getString(1));
            assertEquals(0, c.getInt(2));
        }
    }

    @Test
    public void signInExistingAccountFirstBringsItsSightingsDown() throws Exception {
        String me = seedUser(mAccount, "Old " + mId);
        // This sighting exists only on the server, so the sign-in has to download it into the
        // local table.
        String mine = seedSighting(me, "AV" + mId, location(45.0, 25.0), null);
        wiring().state.addSighting("AW" + mId, null);
        await(() -> count(localSightings("AW" + mId)) == 1);

        signIn(mAccount);

        assertTrue(ShadowToast.showedToast(text(R.string.success_sync)));
        assertEquals(me, ParseUser.getCurrentUser().getObjectId());
        try (Cursor c = localSightings("AV" + mId)) {
            assertEquals(1, c.getCount());
            assertTrue(c.moveToFirst());
            // Local rows are keyed by BirdsUtils.getCurrentUserId(), not by the Parse objectId
            // that the server sighting points to.
            assertEquals(BirdsUtils.getCurrentUserId(), c.getString(0));
            assertEquals(mine, c.getString(1));
            assertTrue(c.getLong(4) > 0);
        }
        // the local sighting went up after the download, so it is not brought down a second time
        assertEquals(1, serverSightings("AW" + mId).length());
        assertEquals(1, count(localSightings("AW" + mId)));
    }

    @Test
    public void signInSignsInTheAccountPickedOfTwo() throws Exception {
        // A second Google account makes the chooser offer two, and the picked one, not the first
        // added, must become the signed-in user.
        shadowOf(AccountManager.get(app())).addAccount(new Account("first" + mAccount, "com.google"));
        signIn(mAccount);
        assertTrue(ShadowToast.showedToast(text(R.string.success_sync)));
        assertEquals(mAccount, ParseUser.getCurrentUser().getEmail());
    }

    @Test
    public void cancelledAddAccountOrChooserSignsNobodyIn() throws Exception {
        MainActivity main = launch().get();
        // With no Google account on the device, the resolution opens the add-account settings
        // screen, and that is cancelled here.
        assertEquals(Settings.ACTION_ADD_ACCOUNT, signInPicking(main, null).getAction());
        idle();
        shadowOf(AccountManager.get(app())).addAccount(new Account(mAccount, "com.google"));
        // Once an account exists, the resolution opens the same component as AccountManager's
        // chooser for com.google accounts; that is cancelled as well.
        assertEquals(AccountManager.newChooseAccountIntent(null, null, new String[] {"com.google"}, null, null, null, null)
                .getComponent(), signInPicking(main, null).getComponent());
        idle();
        // Neither cancel may show any toast, sign anyone in, leave another resolution queued or
        // leave the signed-out page.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(ParseUser.getCurrentUser());
        assertFalse(resolutionOpened(main));
        assertEquals(0, ((ViewFlipper) main.findViewById(R.id.flipper)).getDisplayedChild());
    }

    @Test
    public void signInWithPlayServicesDisabledShowsErrorDialogThatCloses() throws Exception {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // Play Services must be installed and then disabled, so the sign-in fails on its
        // availability check before any resolution starts.
        shadowOf(app().getPackageManager()).installPackage(gms);
        app().getPackageManager().setApplicationEnabledSetting(gms.packageName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0); // as the user does in the settings
        ActivityController<MainActivity> main = launch();
        FragmentManager fragments = main.get().getSupportFragmentManager();

        main.get().findViewById(R.id.btn_sync_cloud).performClick();
        idle();
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        // Dismissing the dialog must remove its fragment tagged errorGoogleDialog, or the fragment
        // would show the dialog again later.
        error.dismiss();
        idle();
        assertNull(fragments.findFragmentByTag("errorGoogleDialog"));
        // The pause and resume checks that the dismissed dialog is not restored; assertSame proves
        // no new dialog was made.
        main.pause().resume();
        idle();
        assertFalse(error.isShowing());
        assertSame(error, ShadowDialog.getLatestDialog());

        // A second click must show the error again and still start no resolution.
        main.get().findViewById(R.id.btn_sync_cloud).performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(resolutionOpened(main.get()));
        assertNull(ParseUser.getCurrentUser());
    }

    @Test
    public void signInRefusedByServerShowsErrorAndStaysSignedOut() throws Exception {
        // The username is taken with password "other", not the password seedUser uses, so the
        // server refuses the app's sign-in; the error toast shows and the user stays signed out on
        // page 0.
        rest("POST", "/users", new JSONObject().put("username", mAccount).put("password", "other").toString());

        MainActivity main = signIn(mAccount).get();

        assertTrue(ShadowToast.showedToast(text(R.string.error_sync)));
        assertNull(ParseUser.getCurrentUser());
        assertEquals(0, ((ViewFlipper) main.findViewById(R.id.flipper)).getDisplayedChild());
    }

    @Test
    public void sightingAddedAndDeletedWhileSignedInReachesServerAndLocalRowsFollow() throws Exception {
        String bird = "AV" + mId;
        signIn(mAccount);
        StateManager state = wiring().state;

        state.addSighting(bird, location(46.5, 23.5));
        // Both sides are awaited because the upload runs in the background after addSighting
        // returns.
        await(() -> serverSightings(bird).length() == 1 && count(localSightings(bird)) == 1);
        JSONObject up = serverSightings(bird).getJSONObject(0);
        assertEquals(ParseUser.getCurrentUser().getObjectId(), up.getJSONObject("user").getString("objectId"));
        assertEquals(46.5, up.getJSONObject("location").getDouble("latitude"), 1e-9);
        // Writing the objectId back to the local row can land after the server already holds the
        // sighting, so that is awaited on its own.
        await(() -> {
            try (Cursor c = localSightings(bird)) {
                return c.moveToFirst() && up.getString("objectId").equals(c.getString(1)) && c.getInt(2) == 0;
            }
        });

        state.deleteSighting(bird);
        // The server keeps the sighting with isDeleted set, so element 0 still exists, while the
        // local row is removed.
        await(() -> serverSightings(bird).getJSONObject(0).optBoolean("isDeleted") && count(localSightings(bird)) == 0);
    }

    @Test
    public void sightingAddedAndDeletedBeforeUploadIsPurgedAndNeverSent() throws Exception {
        String bird = "AV" + mId;
        StateManager state = wiring().state;
        state.addSighting(bird, location(44.0, 26.0));
        await(() -> count(localSightings(bird)) == 1);
        state.deleteSighting(bird);
        // A sighting deleted before any sign-in stays locally with is_deleted set (column 3) until
        // a sync.
        await(() -> {
            try (Cursor c = localSightings(bird)) {
                return c.moveToFirst() && c.getInt(3) != 0;
            }
        });

        signIn(mAccount);

        // Sign-in removes the flagged row and never uploads it, so neither side holds the bird
        // afterwards.
        assertEquals(0, count(localSightings(bird)));
        assertEquals(0, serverSightings(bird).length());
    }

    @Test
    public void leaderboardBringsFollowedUsersAndOpensTheirSightings() throws Exception {
        String friend = seedUser("f" + mId + "@example.com", "Friend " + mId);
        seedSighting(friend, "AV" + mId, location(44.0, 26.0), null);
        seedSighting(friend, "AW" + mId, null, null);
        // Among the friend's three seeded sightings, this one, seeded with true, is not counted;
        // the leaderboard expects two birds.
        seedSighting(friend, "AX" + mId, null, true);
        ActivityController<MainActivity> main = signIn(mAccount);
        // The follow is written straight to the server after sign-in, so only the refresh on
        // resume can bring the friend in.
        rest("PUT", "/users/" + ParseUser.getCurrentUser().getObjectId(), new JSONObject()
                .put("following", new JSONArray().put(pointer("_User", friend))).toString());

        main.pause().resume();   // LeftFragment.onResume
        ListView list = main.get().findViewById(R.id.flipper).findViewById(android.R.id.list);
        // Column 3 of the leaderboard cursor holds the bird count; waiting for 2 on row 0 ensures
        // the friend's data has loaded, not just the row count.
        await(() -> list.getAdapter().getCount() == 2 && ((Cursor) list.getAdapter().getItem(0)).getInt(3) == 2);

        View first = row(list.getAdapter(), 0, list);
        View second = row(list.getAdapter(), 1, list);
        assertEquals("Friend " + mId, ((TextView) first.findViewById(R.id.name)).getText().toString());
        assertEquals(app().getResources().getQuantityString(R.plurals.num_birds, 2, 2),
                ((TextView) first.findViewById(R.id.count)).getText().toString());
        assertEquals("u" + mId, ((TextView) second.findViewById(R.id.name)).getText().toString());
        // The signed-in user's own row is coloured main_light and other users' rows are not.
        int highlight = app().getResources().getColor(R.color.main_light);
        assertEquals(highlight, ((TextView) second.findViewById(R.id.name)).getCurrentTextColor());
        assertFalse(highlight == ((TextView) first.findViewById(R.id.name)).getCurrentTextColor());

        // A click opens UserSightingsActivity with a parcelled User holding the friend's id, name
        // and bird count.
        list.performItemClick(first, 0, list.getAdapter().getItemId(0));
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(UserSightingsActivity.class.getName(), open.getComponent().getClassName());
        User user = open.getParcelableExtra("user");
        assertEquals(friend, user.userId);
        assertEquals("Friend " + mId, user.name);
        assertEquals(2, user.birdCount);
    }

    /** Opens FindPersonActivity from the leaderboard page's add-person button; returns its search box and list. */
    private FindPersonActivity openFindPerson(MainActivity main) {
        main.findViewById(R.id.btn_add_person).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FindPersonActivity.class.getName(), intent.getComponent().getClassName());
        // The activity is built from the intent main started, and idle lets any work queued during
        // setup finish before a search.
        FindPersonActivity find = Robolectric.buildActivity(FindPersonActivity.class, intent).setup().get();
        idle();
        return find;
    }

    private static ListView search(FindPersonActivity find, String query, int results) throws Exception {
        ((SearchView) shadowOf(find).getOptionsMenu().findItem(R.id.menu_find_person).getActionView())
                .setQuery(query, true);
        ListView list = find.findViewById(android.R.id.list);
        await(() -> list.getAdapter().getCount() == results);
        return list;
    }

    private static String name(ListView list, int position) {
        // The search adapter's items are ParseUser objects, so names are read from their name
        // field.
        return ((ParseUser) list.getAdapter().getItem(position)).getString("name");
    }

    private static int followVisibility(ListView list, int position) {
        // A followed user's button is INVISIBLE and an unfollowed one's VISIBLE.
        return row(list.getAdapter(), position, list).findViewById(R.id.btn_follow).getVisibility();
    }

    @Test
    public void findPersonMatchesEmailOrNameAnyCaseNeverMeAndHidesFollowForFollowed() throws Exception {
        String ann = seedUser("a" + mId + "@example.com", "Ann Q" + mId);
        seedUser("b" + mId + "@example.com", "Bob");
        seedUser("c" + mId + "@example.com", "q" + mId.toUpperCase(Locale.ROOT) + " Carl");
        // The signed-in user follows Ann and has a name matching the query, so the search must
        // show Ann with no follow button and must leave this user out.
        seedUser(mAccount, "Me Q" + mId, ann);
        FindPersonActivity find = openFindPerson(signIn(mAccount).get());

        // The upper-case query matches Ann's name and Carl's only through name_lowercase; the
        // order of the two results is not fixed, so Ann's position is found first.
        ListView list = search(find, "Q" + mId.toUpperCase(Locale.ROOT), 2);
        int annAt = name(list, 0).equals("Ann Q" + mId) ? 0 : 1;
        assertEquals("Ann Q" + mId, name(list, annAt));
        assertEquals("q" + mId.toUpperCase(Locale.ROOT) + " Carl", name(list, 1 - annAt));
        assertEquals(View.INVISIBLE, followVisibility(list, annAt));
        assertEquals(View.VISIBLE, followVisibility(list, 1 - annAt));

        // The email in mixed case must match Bob's lower-case email and nothing else.
        search(find, "B" + mId + "@Example.COM", 1);
        // A count of one alone does not prove the adapter holds the new result, so the name is
        // awaited too.
        await(() -> "Bob".equals(name(list, 0)));
    }

    @Test
    public void followFromSearchThenUnfollowFromTheirSightingsScreen() throws Exception {
        String dana = seedUser("d" + mId + "@example.com", "Dana " + mId);
        seedSighting(dana, "AV" + mId, null, null);
        ActivityController<MainActivity> main = signIn(mAccount);
        String me = ParseUser.getCurrentUser().getObjectId();
        ListView found = search(openFindPerson(main.get()), "d" + mId + "@example.com", 1);
        // An array lets the observer in the anonymous class set a flag that the await lambda
        // reads.
        boolean[] redrawn = {false};
        found.getAdapter().registerDataSetObserver(new android.database.DataSetObserver() {
            @Override
            public void onChanged() {
                redrawn[0] = true;
            }
        });

        row(found.getAdapter(), 0, found).findViewById(R.id.btn_follow).performClick();
        // The adapter must report a change as well as show the toast, or the row could keep
        // showing its follow button.
        await(() -> ShadowToast.showedToast(text(R.string.you_are_following, "Dana " + mId)) && redrawn[0]);
        assertEquals(dana, following(me).getJSONObject(0).getString("objectId"));
        assertEquals(View.INVISIBLE, followVisibility(found, 0));

        main.pause().resume();
        ListView board = main.get().findViewById(R.id.flipper).findViewById(android.R.id.list);
        await(() -> board.getAdapter().getCount() == 2);
        // Column 1 of the leaderboard cursor holds the user id, and the order of the two rows is
        // not assumed.
        int danaAt = ((Cursor) board.getAdapter().getItem(0)).getString(1).equals(dana) ? 0 : 1;
        board.performItemClick(row(board.getAdapter(), danaAt, board), danaAt, board.getAdapter().getItemId(danaAt));
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        UserSightingsActivity sightings = Robolectric.buildActivity(UserSightingsActivity.class, open).setup().get();
        shadowOf(sightings).clickMenuItem(android.view.Menu.FIRST + 2);   // UserSightingsFragment.MENU_UNFOLLOW

        await(() -> ShadowToast.showedToast(text(R.string.you_stop_following, "Dana " + mId)));
        assertEquals(0, following(me).length());
        // After unfollowing, the leaderboard must shrink back to the signed-in user alone without
        // another resume.
        await(() -> board.getAdapter().getCount() == 1);
    }

    /**
     * Inserts a bird with a showcase photo and an English translation, so the map can name the
     * bird from local data.
     */
    private void storeBirdLocally(String bird, String latin, String english) {
        ContentValues b = new ContentValues();
        b.put("bird_avibase_id", bird);
        b.put("bird_latin_name", latin);
        b.put("bird_common_name", "name_" + bird);
        app().getContentResolver().insert(BirdsContract.Birds.CONTENT_URI, b);
        ContentValues p = new ContentValues();
        // The photo id comes from the bird id's hash, so repeated calls for one bird give the same
        // id.
        p.put("photo_id", (long) Math.abs(bird.hashCode()));
        p.put("bird_avibase_id", bird);
        p.put("use_showcase", true);
        app().getContentResolver().insert(BirdsContract.BirdsPhotos.CONTENT_URI, p);
        ContentValues t = new ContentValues();
        // The translation's placeholder_id equals the bird's bird_common_name, which links the
        // English name to the bird.
        t.put("placeholder_id", "name_" + bird);
        t.put("language", "en");
        t.put("translation", english);
        app().getContentResolver().insert(BirdsContract.Translations.CONTENT_URI, t);
    }

    /** Posts of StateManager.refreshSightingsMap(): my birds' sightings in the finished list. */
    private static List<MapSighting> refreshMap(Maps maps, String mine) throws Exception {
        List<Events.RefreshSightings> posts = maps.posts;
        posts.clear();
        wiring().state.refreshSightingsMap();
        // Earlier posts of this refresh may carry no list, so the wait is for the latest post to
        // carry one.
        await(() -> !posts.isEmpty() && posts.get(posts.size() - 1).sightings != null);
        List<MapSighting> found = new ArrayList<>();
        for (MapSighting m : posts.get(posts.size() - 1).sightings) {
            // The shared server holds sightings from other runs, so only birds whose ids end with
            // this run's id are kept.
            if (m.birdId != null && m.birdId.endsWith(mine)) {
                found.add(m);
            }
        }
        return found;
    }

    @Test
    public void globalMapBringsNewerLocatedUndeletedSightingsWithLocalNames() throws Exception {
        Maps maps = new Maps();
        // Registering before any refresh is needed, or Maps would receive none of the posts.
        wiring().bus.register(maps);
        storeBirdLocally("AV" + mId, "Latinus " + mId, "Local " + mId);
        // Of these four sightings, only those that have a location and are not seeded with true
        // should reach the map; AY has no location and AX is seeded with true.
        seedSighting(null, "AV" + mId, location(10, 20), false);
        seedSighting(null, "AW" + mId, location(11, 21), null);
        seedSighting(null, "AX" + mId, location(12, 22), true);
        seedSighting(null, "AY" + mId, null, null);

        List<MapSighting> first = refreshMap(maps, mId);
        assertEquals(2, first.size());
        MapSighting local = first.get(0).birdId.equals("AV" + mId) ? first.get(0) : first.get(1);
        MapSighting other = first.get(0) == local ? first.get(1) : first.get(0);
        assertEquals("Local " + mId, local.birdName);
        assertEquals("Latinus " + mId, local.latinName);
        // AV is stored locally, so its names come from the translation and latin name, and it is
        // not marked unavailable.
        assertFalse(local.isUnavailable);
        assertEquals(20, local.location.getLongitude(), 1e-9);
        assertEquals("AW" + mId, other.birdId);
        // AW has no local bird row, so it is marked unavailable and shown with the
        // unavailable_bird text.
        assertTrue(other.isUnavailable);
        assertEquals(text(R.string.unavailable_bird), other.birdName);

        // A newer sighting of AV is added, so the second refresh must add it without repeating the
        // sightings it already returned.
        seedSighting(null, "AV" + mId, location(13, 23), null);
        List<MapSighting> second = refreshMap(maps, mId);
        assertEquals(3, second.size());   // the stored ones once each, plus the newer one
    }
}
