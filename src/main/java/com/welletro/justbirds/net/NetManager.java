/*
 * Keeps a local bird and sighting database in step with a Parse backend and handles the app's
 * user, follow and photo operations on that backend. updateOnlineSightings pushes local sightings
 * flagged as created or deleted up to the server. fetchOnlineSightings and fetchLeaderboard pull
 * only sightings changed since the newest stored timestamp. Bird catalogues are read in pages of
 * twenty by download and the syncBirds methods and written through the shared DatabaseHandler. The
 * Parse calls here block until the server answers; some methods turn ParseException into
 * NetException, the rest catch it and report failure by return value, null or a log line.
 */
package com.welletro.justbirds.net;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;

import com.lanbebex.utils.ui.BasicApplication;
import com.welletro.justbirds.model.SightingInfo;
import com.welletro.justbirds.model.User;
import com.welletro.justbirds.provider.BirdsContract;
import com.welletro.justbirds.provider.DatabaseHandler;
import com.welletro.justbirds.provider.SightingsQuery;
import com.welletro.justbirds.utils.BillingUtils;
import com.welletro.justbirds.utils.BirdsUtils;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class NetManager {

    /**
     * Single store for every local read and write in this class; it is supplied once by the
     * constructor and shared by the sync, fetch and download paths.
     */
    private DatabaseHandler mDatabaseHandler;

    public NetManager(DatabaseHandler dbHandler) {
        mDatabaseHandler = dbHandler;
    }

    /**
     * Reads every pending sighting row into three lists before it talks to the server, so the
     * cursor is fully consumed before any upload, remote delete or local purge runs. Rows with
     * neither flag set go into no list and are left alone. Uploads run first, then remote deletes,
     * then local purges.
     */
    public void updateOnlineSightings() {
        Timber.d("update online sightings");
        Cursor cursor = mDatabaseHandler.getNotUpdatedSightingsForCurrentUser(SightingsQuery.PROJECTION);

        if (cursor != null) {
            try {
                List<Long> ids = new ArrayList<Long>();
                List<SightingInfo> createdBirds = new ArrayList<SightingInfo>();
                List<SightingInfo> deletedBirds = new ArrayList<SightingInfo>();
                List<Long> purgeIds = new ArrayList<Long>();

                while (cursor.moveToNext()) {
                    Long _id = cursor.getLong(SightingsQuery._ID);
                    ids.add(_id);
                    String avibaseId = cursor.getString(SightingsQuery.AVIBASE_ID);
                    String sightingId = cursor.getString(SightingsQuery.SIGHTING_ID);
                    // Flags are stored as integers, and any non-zero value counts as true.
                    boolean isCreated = cursor.getInt(SightingsQuery.IS_CREATED) != 0;
                    boolean isDeleted = cursor.getInt(SightingsQuery.IS_DELETED) != 0;

                    if (isCreated && !isDeleted) {
                        SightingInfo s = new SightingInfo();
                        s._id = _id;
                        s.birdId = avibaseId;
                        // A location is built only when both coordinates are present; a row with
                        // just one of them is uploaded without a location.
                        if (!cursor.isNull(SightingsQuery.LATITUDE) &&
                                !cursor.isNull(SightingsQuery.LONGITUDE)) {
                            s.location = new Location("User");
                            s.location.setLatitude(cursor.getDouble(SightingsQuery.LATITUDE));
                            s.location.setLongitude(cursor.getDouble(SightingsQuery.LONGITUDE));
                        }
                        createdBirds.add(s);
                    }
                    if (isDeleted && !isCreated) {
                        SightingInfo s = new SightingInfo();
                        s._id = _id;
                        s.birdId = avibaseId;
                        // The server object id is kept because the remote delete updates that
                        // existing Parse object rather than creating a new one.
                        s.sightingId = sightingId;
                        deletedBirds.add(s);
                    }
                    // special case: both isDeleted and isCreated are true, so the sighting
                    // never reached the server and can be deleted locally.
                    if (isCreated && isDeleted) {
                        purgeIds.add(_id);
                    }
                }
                // Each upload or delete is a separate blocking save. A failure in one is caught
                // inside the helper, so the remaining sightings are still processed.
                for (SightingInfo s : createdBirds) {
                    Timber.d("update sighting " + s.birdId);
                    addOnlineSighting(s);
                }
                for (SightingInfo s: deletedBirds) {
                    Timber.d("Remove sighting " + s.birdId);
                    removeOnlineSighting(s);
                }
                // purge database from all deleted sighting that have been added
                for (long s : purgeIds) {
                    mDatabaseHandler.deleteSighting(s);
                }
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Creates a new Sightings object owned by the current Parse user, with a geo point only when
     * the local row has a location. After the blocking save the server has assigned an object id,
     * which is written back to the local row so a later delete can address it. On ParseException
     * the local row is not updated.
     */
    private void addOnlineSighting(SightingInfo s) {
        try {
            ParseObject sighting = new ParseObject("Sightings");
            sighting.put("user", ParseUser.getCurrentUser());
            sighting.put("bird_avibase_id", s.birdId);
            if (s.location != null) {
                ParseGeoPoint geoPoint = new ParseGeoPoint(s.location.getLatitude(), s.location.getLongitude());
                sighting.put("location", geoPoint);
            }
            sighting.save();
            mDatabaseHandler.updateSightingCreated(sighting.getObjectId(), s._id);
        } catch (ParseException e) {
            Timber.d("Failure to add online sighting");
        }
    }

    /**
     * Deletes softly: the server object is kept and only flagged with isDeleted.
     * fetchAllMapSightings filters that flag out, and fetchOnlineSightings turns it into a local
     * delete when the object is fetched. Setting the object id before saving makes the save an
     * update of that object. The local row is removed only after the save succeeds.
     */
    private void removeOnlineSighting(SightingInfo s) {
        try {
            ParseObject sighting = new ParseObject("Sightings");
            sighting.setObjectId(s.sightingId);
            sighting.put("isDeleted", true);
            sighting.save();
            mDatabaseHandler.deleteSighting(s._id);
        } catch (ParseException e) {
            Timber.d("Failure to remove online sighting");
        }
    }

    /**
     * Pulls only sightings whose updatedAt is strictly later than the value
     * getMaxTimestampSighting returns for that user. For example, if that value is 1000 ms, a
     * server object updated at 1000 ms is skipped and one updated at 1001 ms is fetched. Rows for
     * the logged-in user are keyed by the current user id, and rows for anyone else by their Parse
     * object id.
     */
    public void fetchOnlineSightings(boolean isCurrentUser, ParseUser user) {
        try {
            Timber.d("Fetch online sightings");
            ParseQuery<ParseObject> query = ParseQuery.getQuery("Sightings");
            query.whereEqualTo("user", user);

            long maxDate;
            if (isCurrentUser) {
                maxDate = mDatabaseHandler.getMaxTimestampSighting(BirdsUtils.getCurrentUserId());
            } else {
                maxDate = mDatabaseHandler.getMaxTimestampSighting(user.getObjectId());
            }

            Date minDate = new Date(maxDate);
            Timber.d("min date: " + minDate);
            query.whereGreaterThan("updatedAt", minDate);
            List<ParseObject> sightings = query.find();
            if (sightings != null) {
                Timber.d("fetched " + sightings.size() + " sightings for user");

                for (ParseObject s : sightings) {
                    String birdId = s.getString("bird_avibase_id");
                    boolean isDeleted = s.getBoolean("isDeleted");

                    Location location = null;
                    ParseGeoPoint geoPoint = s.getParseGeoPoint("location");
                    if (geoPoint != null) {
                        location = new Location("Parse");
                        location.setLatitude(geoPoint.getLatitude());
                        location.setLongitude(geoPoint.getLongitude());
                    }
                    // The server's updatedAt becomes the local timestamp, which is what lets the
                    // next call use getMaxTimestampSighting as its lower bound.
                    Date sightingDate = s.getUpdatedAt();
                    Timber.d("sighting date: " + sightingDate);
                    long date = sightingDate.getTime();
                    // Live sightings are inserted with their object id and a true final flag.
                    // Sightings the server flags as deleted remove any local row with that object
                    // id.
                    if (isDeleted == false) {
                        if (isCurrentUser) {
                            mDatabaseHandler.insertSighting(birdId, BirdsUtils.getCurrentUserId(), location, date, s.getObjectId(), true);
                        } else {
                            mDatabaseHandler.insertSighting(birdId, user.getObjectId(), location, date, s.getObjectId(), true);
                        }
                    } else {
                        Timber.d("Remove deleted sighting");
                        mDatabaseHandler.deleteSighting(s.getObjectId());
                    }
                }
            } else {
                Timber.d("Empty list of sightings");
            }
        } catch (ParseException e) {
            Timber.d("Problem fetching online sightings for user");
        }
    }

    /**
     * Collects sightings from all users that have a location, are not flagged deleted and were
     * updated after sinceDate. On a ParseException it returns the pages already gathered. An empty
     * list therefore means either no matches or a failure on the first page.
     */
    public List<ParseObject> fetchAllMapSightings(Date sinceDate) {
        Timber.d("Fetch all global sightings since " + sinceDate);
        List<ParseObject> result = new ArrayList<ParseObject>();
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Sightings");
        query.whereExists("location");
        query.whereNotEqualTo("isDeleted", true);
        query.whereGreaterThan("updatedAt", sinceDate);
        // Pages of 20 are requested until one comes back empty. For example, 45 matches give pages
        // of 20, 20 and 5, then an empty page at skip 60, so four queries in all; a short page
        // does not end the loop by itself.
        int skip = 0;
        try {
            do {
                query.setLimit(20);
                query.setSkip(skip);
                List<ParseObject> sightings = query.find();
                if (sightings.size() == 0)
                    break;
                result.addAll(sightings);
                skip += 20;
            } while (true);
        } catch (ParseException pe) {
            Timber.w(pe, pe.getMessage());
        }

        return result;
    }

    /**
     * Removes the photo from the bird's bird_photos array and saves the bird before deleting the
     * photo object, so the bird never points at a deleted photo. If the final delete fails, the
     * method returns false even though the bird has already lost the reference.
     */
    public boolean deletePhoto(String idBird, String objectIdPhoto) {
        try {
            ParseQuery<ParseObject> birdQuery = ParseQuery.getQuery("Birds");
            ParseObject bird = birdQuery.get(idBird);

            ParseQuery<ParseObject> photoQuery = ParseQuery.getQuery("BirdsPhotos");
            ParseObject birdPhoto = photoQuery.get(objectIdPhoto);

            List<ParseObject> list = new ArrayList<ParseObject>();
            list.add(birdPhoto);

            bird.removeAll("bird_photos", list);
            bird.save();

            // deletes the photo object itself
            birdPhoto.delete();
            return true;

        } catch (ParseException pe) {
            Timber.w("Problem deleting photo " + pe.getMessage());
            return false;
        }
    }

    /**
     * include fetches the photo objects with their fields, so use_showcase can be read without
     * extra queries. Every flagged photo is cleared and the matching one is set, and each change
     * is saved at once. A photo that was already the showcase is saved twice and ends up flagged.
     * If no photo matches, all flags are cleared and the method still returns true.
     */
    public boolean setShowcasePhoto(String idBird, String objectIdPhoto) {
        try {
            ParseQuery<ParseObject> birdQuery = ParseQuery.getQuery("Birds");
            birdQuery.include("bird_photos");
            ParseObject bird = birdQuery.get(idBird);

            List<ParseObject> list = bird.getList("bird_photos");
            if (list != null) {
                for (ParseObject ph : list) {
                    boolean useShowcase = ph.getBoolean("use_showcase");
                    String objId = ph.getObjectId();
                    if (useShowcase) {
                        Timber.d("Clear flag showcase");
                        ph.put("use_showcase", false);
                        ph.save();
                    }
                    if (objectIdPhoto.equals(objId)) {
                        Timber.d("Put flag showcase");
                        ph.put("use_showcase", true);
                        ph.save();
                    }
                }
            }

            return true;
        } catch (ParseException pe) {
            Timber.w("Problem changing showcase photo " + pe.getMessage());
            return false;
        }
    }


    /**
     * True once Parse holds a current user, as set by a successful sign-up or log-in.
     */
    public boolean isParseUserSetupDone() {
        return ParseUser.getCurrentUser() != null;
    }

    /**
     * Counts users with exactly that username. A network or server error is rethrown as
     * NetException and is not read as "not found".
     */
    public boolean isExistingParseUser(String username) throws NetException {
        try {
            ParseQuery<ParseUser> usersQuery = ParseUser.getQuery();
            usersQuery.whereEqualTo("username", username);
            int count = usersQuery.count();
            return count > 0;
        } catch (ParseException pe) {
            Timber.w(pe, pe.getMessage());
            throw new NetException(pe);
        }
    }

    /**
     * The username is also stored as the email. name_lowercase holds the name lowercased in the
     * default locale, so findPerson can match names without regard to case. The password is built
     * from the username by the same rule as in logInParseUser, so the two must change together.
     * After signing up, the method logs in with those credentials.
     */
    public void signUpParseUser(String username, String name) throws NetException {
        try {
            Timber.d("First time user");
            ParseUser parseUser = new ParseUser();
            parseUser.setUsername(username);
            parseUser.setEmail(username);
            String password = "just" + username;
            parseUser.setPassword(password);
            parseUser.put("name", name);
            parseUser.put("name_lowercase", name.toLowerCase(Locale.getDefault()));
            parseUser.signUp();

            ParseUser.logIn(username, password);
        } catch (ParseException pe) {
            Timber.w(pe, pe.getMessage());
            throw new NetException(pe);
        }
    }

    public ParseUser logInParseUser(String username, String name) throws NetException {
        try {
            Timber.d("Already existing user");
            // Rebuilds the password from the username exactly as signUpParseUser does.
            String password = "just" + username;
            return ParseUser.logIn(username, password);
        } catch (ParseException pe) {
            Timber.w(pe, pe.getMessage());
            throw new NetException(pe);
        }
    }

    /**
     * Reloads the current user from the server with following included, so each followed user
     * arrives with its name. For each followed user a local user row is stored, then that user's
     * sightings are pulled incrementally. A failed pull for one user is caught inside
     * fetchOnlineSightings and the loop goes on. A current user must be logged in.
     */
    public void fetchLeaderboard() {
        try {
            ParseQuery<ParseUser> parseQuery = ParseUser.getQuery();
            parseQuery.include("following");
            ParseUser me = parseQuery.get(ParseUser.getCurrentUser().getObjectId());
            final List<ParseUser> following = me.getList("following");
            if (following != null) {
                for (ParseUser p : following) {
                    mDatabaseHandler.insertUser(p.getObjectId(), p.getString("name"));
                    fetchOnlineSightings(false, p);
                }
            }
        } catch (ParseException e) {
            Timber.d("Failure retrieving user following");
        }
    }

    public void followPerson(ParseUser p) throws NetException {
        // addUnique leaves the following array unchanged when that person is already in it.
        ParseUser.getCurrentUser().addUnique("following", p);
        try {
            ParseUser.getCurrentUser().save();
        } catch (ParseException pe) {
            Timber.w(pe, pe.getMessage());
            throw new NetException();
        }
    }


    public void unfollowPerson(User person) throws NetException {
        try {
            Timber.d("User id " + person.userId);
            List<ParseUser> uselessList = new ArrayList<ParseUser>();
            // A pointer built from the stored user id alone is enough for removeAll to take that
            // person out of the following array.
            ParseUser p = ParseUser.createWithoutData(ParseUser.class, person.userId);
            uselessList.add(p);
            ParseUser.getCurrentUser().removeAll("following", uselessList);
            ParseUser.getCurrentUser().save();
        } catch (ParseException pe) {
            Timber.w(pe, pe.getMessage());
            throw new NetException();
        }
    }

    /**
     * Results are capped at 100 and never include the current user. On failure the method returns
     * null rather than an empty list, so callers must check for null.
     */
    public List<ParseUser> findPerson(String name) {
        // two types of queries are run:
        // - exact match for email
        // - ignore case, name contains string (using name_lowercase)
        ParseQuery<ParseUser> query = ParseUser.getQuery();
        query.whereEqualTo("email", name.toLowerCase(Locale.getDefault()));
        ParseQuery<ParseUser> query1 = ParseUser.getQuery();
        query1.whereContains("name_lowercase", name.toLowerCase(Locale.getDefault()));

        List<ParseQuery<ParseUser>> queries = new ArrayList<ParseQuery<ParseUser>>();
        queries.add(query);
        queries.add(query1);

        // Combines both subqueries with OR, then adds the exclusion and the limit to the combined
        // query.
        ParseQuery<ParseUser> mainQuery = ParseQuery.or(queries);
        mainQuery.whereNotEqualTo("objectId", ParseUser.getCurrentUser().getObjectId());
        mainQuery.setLimit(100);
        List<ParseUser> searchResult = null;
        try {
            searchResult = mainQuery.find();
            Timber.d("Found " + searchResult.size());
        } catch (ParseException pe) {
            Timber.w(pe, pe.getMessage());
            Timber.d("Failed fetching users");
        }

        return searchResult;
    }

    /**
     * Marks the region as in progress before starting DownloadService with the region as an extra,
     * so the flag is already set while the service runs. The method returns at once without
     * waiting.
     */
    public void downloadRegionAsync(String region) {
        Timber.d("Download region " + region);
        BillingUtils.saveDownloadInProgress(region, true);
        Context appContext = BasicApplication.getContext();
        Intent intent = new Intent(appContext, DownloadService.class);
        intent.putExtra("region", region);
        appContext.startService(intent);
    }

    /**
     * Pages through every bird of the region, 20 at a time, and writes birds, region links, photos
     * and translations for each page before asking for the next. The region is recorded as
     * downloaded only after the final empty page. On a ParseException the pages already written
     * stay and the region is not recorded. The in-progress flag is cleared in both cases.
     */
    public boolean download(String region) {
        Timber.d("Run query");
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Birds");
        query.whereEqualTo("bird_regions", region);
        query.include("bird_photos");
        query.include("bird_translations");
        query.orderByAscending("bird_latin_name");

        try {
            int skip = 0;
            do {
                query.setLimit(20);
                query.setSkip(skip);
                List<ParseObject> birds = query.find();
                if (birds.size() == 0)
                    break;

                mDatabaseHandler.populateBirds(birds);
                mDatabaseHandler.populateRegions(birds, region);

                // Builds one list per bird, in page order, so each entry lines up with its bird.
                List<List<ParseObject>> birdsPhotos = new ArrayList<List<ParseObject>>();
                for (ParseObject object : birds) {
                    List<ParseObject> photos = object.getList("bird_photos");
                    birdsPhotos.add(photos);
                }
                mDatabaseHandler.populateBirdsPhotos(birdsPhotos);

                List<List<ParseObject>> translations = new ArrayList<List<ParseObject>>();
                for (ParseObject object : birds) {
                    List<ParseObject> t = object.getList("bird_translations");
                    translations.add(t);
                }
                mDatabaseHandler.populateTranslations(translations);

                skip += 20;
            } while (true);

            BillingUtils.saveDownloadedRegion(region);
            BillingUtils.saveDownloadInProgress(region, false);
            return true;
        } catch (ParseException pe) {
        }

        BillingUtils.saveDownloadInProgress(region, false);
        return false;
    }

    /**
     * Same query as download, but run through runSyncQuery, which writes no region links and
     * leaves the billing flags alone.
     */
    public boolean syncBirds(String region) {
        Timber.d("Run sync birds for region " + region);
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Birds");
        query.whereEqualTo("bird_regions", region);
        query.include("bird_photos");
        query.include("bird_translations");
        query.orderByAscending("bird_latin_name");
        return runSyncQuery(query);
    }

    public boolean syncBirds(List<String> listBirds) {
        Timber.d("Run sync birds for list of birds");
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Birds");
        query.whereContainedIn("bird_latin_name", listBirds);
        query.include("bird_photos");
        query.include("bird_translations");
        query.orderByAscending("bird_latin_name");

        return runSyncQuery(query);
    }

    /**
     * Pages of 20 like download. For example, 41 birds take pages of 20, 20 and 1, then an empty
     * fourth page ends the loop and the method returns true. Any ParseException returns false,
     * with earlier pages already written.
     */
    private boolean runSyncQuery(ParseQuery<ParseObject> query) {
        int skip = 0;
        try {
            do {
                query.setLimit(20);
                query.setSkip(skip);
                List<ParseObject> birds = query.find();
                if (birds.size() == 0)
                    break;

                mDatabaseHandler.populateBirds(birds);

                List<List<ParseObject>> birdsPhotos = new ArrayList<List<ParseObject>>();
                List<List<ParseObject>> translations = new ArrayList<List<ParseObject>>();
                List<String> birdAvibaseIds = new ArrayList<String>();
                for (ParseObject object : birds) {
                    List<ParseObject> photos = object.getList("bird_photos");
                    birdsPhotos.add(photos);
                    translations.add(object.<ParseObject>getList("bird_translations"));
                    birdAvibaseIds.add(object.getString("bird_avibase_id"));
                }
                // The shipped database holds no names: they come with the birds, before the photos
                // whose insert tells the grid to reload.
                mDatabaseHandler.populateTranslations(translations);
                // Existing photos of the page's birds are deleted before the new ones are
                // inserted, so repeated syncs replace photos instead of adding duplicates.
                mDatabaseHandler.deleteBirdsPhotos(birdAvibaseIds);
                mDatabaseHandler.populateBirdsPhotos(birdsPhotos);

                skip += 20;
            } while (true);
            return true;
        } catch (ParseException pe) {
        }

        return false;
    }


    /**
     * Warms the Picasso cache with one photo per bird row in the given language, choosing the
     * large or medium URL column by screen size.
     */
    public void preLoadPhotos(boolean isLargeScreen, String language, Picasso p) {
        String selection = "language = ?";
        String[] selectionArgs = {language};

        String photoType = "url_medium";
        if (isLargeScreen) {
            photoType = "url_large";
        }

        String[] PROJECTION_PHOTOS = {
                "_id",
                photoType,
        };
        Context context = BasicApplication.getContext();
        Cursor cursor = context.getContentResolver().query(BirdsContract.Birds.CONTENT_URI,
                PROJECTION_PHOTOS, selection, selectionArgs, null);
        if (cursor != null) {
            try {
                int count = 0;
                while (cursor.moveToNext()) {
                    // Column 1 is the chosen URL column, since the projection puts _id first.
                    String urlPhoto = cursor.getString(1);
                    Timber.d("Fetch photo: " + urlPhoto);
                    // fetch queues a download into Picasso's cache without showing the image and
                    // does not block this loop, so count is the number of requests started.
                    p.load(urlPhoto).fetch();
                    count++;
                }
                Timber.d("Number of photos downloaded: " + count);
            } finally {
                cursor.close();
            }
        }
    }

}
