/*
 * Reads and writes bird, photo, translation, region, sighting and user rows through the
 * ContentResolver of the application Context, and never opens SQLite directly. The bulk loaders
 * turn lists of ParseObject records into one batch of insert or delete operations, sent with
 * applyBatch. The single-row methods insert, update or delete a row, then call notifyChange on the
 * URIs whose data depends on it, such as the user sightings list and the leaderboard. Sightings
 * carry two flags: is_created marks a local sighting awaiting upload and is_deleted marks one
 * awaiting server deletion. getNotUpdatedSightingsForCurrentUser finds these rows, and
 * updateSightingCreated or deleteSighting settles them. Methods marked synchronized lock the
 * handler instance, so on a shared handler they do not overlap.
 */
package com.welletro.justbirds.provider;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.location.Location;
import android.os.RemoteException;

import com.lanbebex.utils.provider.UriHandler;
import com.lanbebex.utils.ui.BasicApplication;
import com.welletro.justbirds.R;
import com.welletro.justbirds.model.Bird;
import com.welletro.justbirds.model.BirdInfo;
import com.welletro.justbirds.utils.BirdsUtils;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Keeps no fields, and each method looks up the Context from BasicApplication when it is called,
 * so instances are interchangeable apart from the lock that synchronized takes.
 */
public class DatabaseHandler {

    public DatabaseHandler() {
    }

    // insert a list of birds
    public synchronized void populateBirds(List<ParseObject> birdsList) {

        // A null or empty list returns before any Context lookup, so no empty batch reaches the
        // resolver.
        if (birdsList == null || birdsList.size() == 0) return;

        Context context = BasicApplication.getContext();

        ArrayList<ContentProviderOperation> operationsList = new ArrayList<>();
        // Builds one insert per bird, and all of them go to the provider in a single applyBatch
        // call. The ParseObject overload of constructBirdValues adds bird_status and objectId to
        // the five taxonomy columns.
        for (ParseObject birdObject : birdsList) {
            ContentValues values = constructBirdValues(birdObject);
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(BirdsContract.Birds.CONTENT_URI);
            builder.withValues(values);
            operationsList.add(builder.build());
        }

        try {
            // The resolver routes the batch to the provider registered under CONTENT_AUTHORITY,
            // and each operation's own URI picks its table.
            context.getContentResolver().applyBatch(BirdsContract.CONTENT_AUTHORITY, operationsList);
        } catch (RemoteException | OperationApplicationException e) {
            // batch failures are ignored
        }
    }

    // insert a list of birds photos - the list contains list of photos for each bird
    public synchronized void populateBirdsPhotos(List<List<ParseObject>> photoLists) {

        // Only the outer list is checked. If every inner list is empty, applyBatch still runs,
        // with no operations.
        if (photoLists == null || photoLists.size() == 0) return;

        Context context = BasicApplication.getContext();

        ArrayList<ContentProviderOperation> operationsList = new ArrayList<>();
        // Flattens the nested lists in order: for two birds with three and two photos, five
        // inserts go into one batch.
        for (List<ParseObject> birdPhotoList : photoLists) {
            for (ParseObject photoObject : birdPhotoList) {
                ContentValues values = constructBirdPhotoValues(photoObject);
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(BirdsContract.BirdsPhotos.CONTENT_URI);
                builder.withValues(values);
                operationsList.add(builder.build());
            }
        }

        try {
            context.getContentResolver().applyBatch(BirdsContract.CONTENT_AUTHORITY, operationsList);
        } catch (RemoteException | OperationApplicationException e) {
            // batch failures are ignored
        }
    }

    // delete all the photos of the provided birds
    public synchronized void deleteBirdsPhotos(List<String> birdAvibaseIdsList) {

        if (birdAvibaseIdsList == null || birdAvibaseIdsList.size() == 0) return;

        Context context = BasicApplication.getContext();

        ArrayList<ContentProviderOperation> operationsList = new ArrayList<>();
        // One delete per bird id. The id is bound as a selection argument rather than spliced into
        // the SQL string, and each delete removes every photo row linked to that bird.
        for (String birdAvibaseId : birdAvibaseIdsList) {

            // delete all the photos of this bird
            ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(BirdsContract.BirdsPhotos.CONTENT_URI);
            builder.withSelection("bird_avibase_id = ?", new String[] {birdAvibaseId});
            operationsList.add(builder.build());

        }

        try {
            context.getContentResolver().applyBatch(BirdsContract.CONTENT_AUTHORITY, operationsList);
        } catch (RemoteException | OperationApplicationException e) {
            // batch failures are ignored
        }
    }

    // insert a list of translations - the list contains list of translations for each bird
    public synchronized void populateTranslations(List<List<ParseObject>> translationLists) {

        if (translationLists == null || translationLists.size() == 0) return;

        Context context = BasicApplication.getContext();

        ArrayList<ContentProviderOperation> operationsList = new ArrayList<>();
        // Flattened the same way as photos. Each translation row is keyed by its placeholder_id
        // and language.
        for (List<ParseObject> birdTranslationList : translationLists) {
            for (ParseObject translationObject : birdTranslationList) {
                ContentValues values = constructTranslationValues(translationObject);
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(BirdsContract.Translations.CONTENT_URI);
                builder.withValues(values);
                operationsList.add(builder.build());
            }
        }

        try {
            context.getContentResolver().applyBatch(BirdsContract.CONTENT_AUTHORITY, operationsList);
        } catch (RemoteException | OperationApplicationException e) {
            // batch failures are ignored
        }
    }

    // insert regions
    public synchronized void populateRegions(List<ParseObject> birdsList, String regionName) {

        if (birdsList == null || birdsList.size() == 0) return;

        Context context = BasicApplication.getContext();

        ArrayList<ContentProviderOperation> operationsList = new ArrayList<>();
        for (ParseObject birdObject : birdsList) {
            // Every row gets the same regionName: a list of 10 birds yields 10 rows pairing each
            // bird_avibase_id with that one region.
            ContentValues values = constructRegionValues(birdObject, regionName);
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(BirdsContract.Regions.CONTENT_URI);
            builder.withValues(values);
            operationsList.add(builder.build());
        }

        try {
            context.getContentResolver().applyBatch(BirdsContract.CONTENT_AUTHORITY, operationsList);
        } catch (RemoteException | OperationApplicationException e) {
            // batch failures are ignored
        }
    }

    // insert new bird
    public synchronized void insertBird(Bird bird) {

        Context context = BasicApplication.getContext();

        // Uses the Bird overload, which writes only the five taxonomy columns, with no bird_status
        // or objectId.
        ContentValues newBirdValues = constructBirdValues(bird);
        context.getContentResolver().insert(BirdsContract.Birds.CONTENT_URI, newBirdValues);
    }

    // delete specific bird
    public synchronized void deleteBird(String birdId) {

        Context context = BasicApplication.getContext();

        // Deletes a single bird through the URI built from birdId. Then both the birds and photos
        // URIs are notified.
        context.getContentResolver().delete(UriHandler.buildUri(BirdsContract.Birds.CONTENT_URI, birdId), null, null);

        // The third argument of notifyChange is syncToNetwork, so false tells the resolver not to
        // request a network sync for this change.
        context.getContentResolver().notifyChange(BirdsContract.Birds.CONTENT_URI, null, false);
        context.getContentResolver().notifyChange(BirdsContract.BirdsPhotos.CONTENT_URI, null, false);
    }

    // delete a specific photo
    public synchronized void deletePhoto(String photoId, String birdId) {

        Context context = BasicApplication.getContext();

        context.getContentResolver().delete(UriHandler.buildUri(BirdsContract.BirdsPhotos.CONTENT_URI, photoId), null, null);

        context.getContentResolver().notifyChange(BirdsContract.Birds.CONTENT_URI, null, false);
        // Notifies both the birds list URI and the URI of this one bird, so observers of either
        // see the photo removal.
        context.getContentResolver().notifyChange(UriHandler.buildUri(BirdsContract.Birds.CONTENT_URI, birdId), null, false);
    }

    // set as showcase a certain photo from a bird
    public synchronized void setShowcase(String birdId, String photoId) {

        Context context = BasicApplication.getContext();

        // Keeps the bird's joined rows whose photo is the current showcase, limited to English
        // translation rows. The first row's PHOTO_ID is then taken as the old showcase.
        final String sel = "use_showcase!=0 AND language = 'en'";

        Cursor cursorShowcase = context.getContentResolver().query(UriHandler.buildUri(BirdsContract.Birds.CONTENT_URI, birdId),
                BirdsQuery.PROJECTION, sel, null, null);
        // When no photo is currently showcased, the clearing step is skipped and the new showcase
        // is still set below.
        if(cursorShowcase.moveToFirst()) {

            String currPhotoId = cursorShowcase.getString(BirdsQuery.PHOTO_ID);
            ContentValues values = new ContentValues();
            // A boolean in ContentValues is stored by SQLite as 0 or 1, which is what the
            // use_showcase!=0 test above reads.
            values.put("use_showcase", false); // remove the old showcase
            context.getContentResolver().update(UriHandler.buildUri(BirdsContract.BirdsPhotos.CONTENT_URI, currPhotoId), values, null, null);
        }

        if (cursorShowcase != null) {
            cursorShowcase.close();
        }

        // Clearing runs before setting. If the old and new photo ids are equal, that photo is
        // cleared and then set back to true. When at most one photo was showcased before, photoId
        // ends up as the bird's only showcase.
        ContentValues values = new ContentValues();
        values.put("use_showcase", true);
        context.getContentResolver().update(UriHandler.buildUri(BirdsContract.BirdsPhotos.CONTENT_URI, photoId), values, null, null);

        context.getContentResolver().notifyChange(BirdsContract.Birds.CONTENT_URI, null, false);
        context.getContentResolver().notifyChange(UriHandler.buildUri(BirdsContract.Birds.CONTENT_URI, birdId), null, false);
    }

    // insert new sighting
    public synchronized void insertSighting(String birdId, String userId, Location location, long millis, String sightingId, boolean isRemote) {

        Context context = BasicApplication.getContext();

        // With isRemote false the row gets is_created and no server id or timestamp. With isRemote
        // true it carries the server sighting_id and millis.
        ContentValues sightingValues = constructSightingValues(birdId, userId, location, millis, sightingId, isRemote);
        context.getContentResolver().insert(BirdsContract.Sightings.CONTENT_URI, sightingValues);

        // The user sightings list and the leaderboard count both come from sighting rows, so both
        // URIs are notified.
        context.getContentResolver().notifyChange(BirdsContract.Sightings.CONTENT_URI_USER, null, false);
        context.getContentResolver().notifyChange(BirdsContract.Users.CONTENT_URI_LEADERBOARD, null, false);
    }

    // mark the sightings of a bird as deleted
    public void markSightingDeleted(String birdAvibaseId) {
        Timber.d("mark sighting delete " + birdAvibaseId);
        Context context = BasicApplication.getContext();

        // mark this sighting as deleted, but do not actually delete it from the db
        ContentValues values = new ContentValues();
        values.put("is_deleted", true);
        // Flags every sighting of this bird by the current user at once, and leaves other users'
        // sightings of the same bird untouched. getAllUniqueSightings then omits the flagged rows.
        String selection = "bird_avibase_id=? AND user_id=?";
        context.getContentResolver().update(BirdsContract.Sightings.CONTENT_URI, values, selection,
                new String[] {birdAvibaseId, BirdsUtils.getCurrentUserId()});

        context.getContentResolver().notifyChange(BirdsContract.Sightings.CONTENT_URI_USER, null, false);
        context.getContentResolver().notifyChange(BirdsContract.Users.CONTENT_URI_LEADERBOARD, null, false);
    }

    // mark a sighting as "uploaded"
    public void updateSightingCreated(String sightingId, long id) {
        Timber.d("update sighting created " + sightingId);
        Context context = BasicApplication.getContext();

        ContentValues values = new ContentValues();
        // Clears is_created so the row drops out of getNotUpdatedSightingsForCurrentUser, unless
        // is_deleted is also set. It also stores the server sighting_id. The row is addressed by
        // its local _id, passed as id.
        values.put("is_created", false);
        values.put("sighting_id", sightingId);
        context.getContentResolver().update(UriHandler.buildUri(BirdsContract.Sightings.CONTENT_URI, id), values, null, null);
    }

    // delete a local sighting by its row id
    public void deleteSighting(long id) {
        Timber.d("realy delete local sighting " + id);
        Context context = BasicApplication.getContext();
        // Removes the row itself, unlike markSightingDeleted, which only flags it.
        context.getContentResolver().delete(UriHandler.buildUri(BirdsContract.Sightings.CONTENT_URI, id), null, null);

        context.getContentResolver().notifyChange(BirdsContract.Sightings.CONTENT_URI_USER, null, false);
    }

    // delete local sightings by their server sighting id
    public void deleteSighting(String sightingId) {
        Timber.d("realy delete local sightings " + sightingId);
        Context context = BasicApplication.getContext();

        // Matches on the server sighting_id rather than the local _id, so every local row holding
        // that id is removed.
        String sel = "sighting_id=?";
        context.getContentResolver().delete(BirdsContract.Sightings.CONTENT_URI, sel, new String[] {sightingId});

        context.getContentResolver().notifyChange(BirdsContract.Sightings.CONTENT_URI_USER, null, false);
    }

    // get all sightings from this user that were not uploaded/deleted on server
    public Cursor getNotUpdatedSightingsForCurrentUser(String[] projection) {

        Context context = BasicApplication.getContext();

        // A row qualifies if it awaits upload, awaits deletion, or both. For example, is_created 0
        // with is_deleted 1 matches, while both 0 does not.
        final String sel = "user_id = ? AND (is_created != 0 OR is_deleted != 0)";

        // The caller owns the returned Cursor and must close it. ContentResolver.query may also
        // return null.
        return context.getContentResolver().query(BirdsContract.Sightings.CONTENT_URI, projection, sel,
                new String[] {BirdsUtils.getCurrentUserId()}, null);

    }

    // get all sightings not marked as deleted
    public Cursor getAllUniqueSightings(String[] projection) {

        Context context = BasicApplication.getContext();

        // Applies no user filter and no grouping: rows of every user that are not flagged as
        // deleted are returned.
        final String sel = "is_deleted = 0";

        return context.getContentResolver().query(BirdsContract.Sightings.CONTENT_URI, projection, sel, null, null);
    }

    // insert a user
    public synchronized void insertUser(String userId, String userName) {

        Context context = BasicApplication.getContext();

        ContentValues userValues = constructUserValues(userId, userName);
        context.getContentResolver().insert(BirdsContract.Users.CONTENT_URI, userValues);

        // The leaderboard projection reads user_name and counts per user, so its observers are
        // notified after a user is added.
        context.getContentResolver().notifyChange(BirdsContract.Users.CONTENT_URI_LEADERBOARD, null, false);
    }

    // remove a user
    public synchronized void removeUser(String userId) {

        Context context = BasicApplication.getContext();

        String sel = "user_id=?";
        // Deletes by the user_id column rather than by row URI, so every row with that id is
        // removed.
        context.getContentResolver().delete(BirdsContract.Users.CONTENT_URI, sel, new String[] {userId});

        context.getContentResolver().notifyChange(BirdsContract.Users.CONTENT_URI_LEADERBOARD, null, false);
    }

    // get the bird info for a certain language
    public BirdInfo getBirdInfo(String birdId, String language) {

        Context context = BasicApplication.getContext();

        final String sel = "language = ?";

        // Column 0 is the translated name and column 1 the latin name, read by position in this
        // projection order.
        Cursor cursor = context.getContentResolver().query(UriHandler.buildUri(BirdsContract.Birds.CONTENT_URI, birdId),
                new String[] {"translation", "bird_latin_name"}, sel, new String[] {language}, null);

        // A null cursor or no row for this language falls through to the unavailable placeholder
        // below. The finally block closes the cursor even when a row is returned.
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    BirdInfo birdInfo = new BirdInfo();
                    birdInfo.birdName = cursor.getString(0);
                    birdInfo.birdLatinName = cursor.getString(1);
                    return birdInfo;
                }
            } finally {
                cursor.close();
            }
        }

        // isUnavailable lets callers tell this placeholder from a real name. The name comes from a
        // string resource and the latin name stays null.
        BirdInfo birdInfo = new BirdInfo();
        birdInfo.birdName = context.getString(R.string.unavailable_bird);
        birdInfo.birdLatinName = null;
        birdInfo.isUnavailable = true;
        return birdInfo;
    }

    // get the maximum time of the sightings for the given user
    public synchronized long getMaxTimestampSighting(String userId) {

        Context context = BasicApplication.getContext();

        final String sel = "user_id = ?";
        // The aggregate projection asks the provider for one row holding the latest timestamp
        // among this user's sightings.
        Cursor cursor = context.getContentResolver().query(BirdsContract.Sightings.CONTENT_URI, new String[] {"MAX(timestamp)"}, sel, new String[] {userId}, null);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    long maxTimestamp = cursor.getLong(0);
                    Timber.d("max timestamp = " + maxTimestamp);
                    return maxTimestamp;
                }
            } finally {
                cursor.close();
            }
        }

        // Reached when the query returns null or no row, so callers get 0 as the timestamp.
        return 0;
    }

    /**
     * The query is run only so the provider opens its database. The result is closed unused.
     */
    public void triggerDatabaseInitialization() {
        // trigger db initialization
        Context context = BasicApplication.getContext();
        String [] projection = new String[] {"_id"};
        Cursor cursor = context.getContentResolver().query(BirdsContract.Sightings.CONTENT_URI, projection, null, null, null);
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Reads the five taxonomy columns by BirdsQuery indices, so the cursor must use
     * BirdsQuery.PROJECTION or PROJECTION_SIGHTINGS, whose first columns share that order.
     */
    private static Bird constructBird(Cursor currBirdCursor) {
        Bird bird = new Bird();
        bird.avibaseId = currBirdCursor.getString(BirdsQuery.AVIBASE_ID);
        bird.order = currBirdCursor.getString(BirdsQuery.ORDER);
        bird.family = currBirdCursor.getString(BirdsQuery.FAMILY);
        bird.latinName = currBirdCursor.getString(BirdsQuery.LATIN_NAME);
        bird.commonName = currBirdCursor.getString(BirdsQuery.COMMON_NAME);
        return bird;
    }

    private static ContentValues constructBirdValues(Bird bird) {
        ContentValues values = new ContentValues();
        values.put("bird_avibase_id", bird.avibaseId);
        values.put("bird_order", bird.order);
        values.put("bird_family", bird.family);
        values.put("bird_latin_name", bird.latinName);
        values.put("bird_common_name", bird.commonName);
        return values;
    }

    /**
     * Copies the same-named fields of the Parse record, plus its objectId, which photos and
     * translations also store.
     */
    private static ContentValues constructBirdValues(ParseObject birdObject) {
        ContentValues values = new ContentValues();
        values.put("bird_avibase_id", birdObject.getString("bird_avibase_id"));
        values.put("bird_order", birdObject.getString("bird_order"));
        values.put("bird_family", birdObject.getString("bird_family"));
        values.put("bird_latin_name", birdObject.getString("bird_latin_name"));
        values.put("bird_common_name", birdObject.getString("bird_common_name"));
        values.put("bird_status", birdObject.getString("bird_status"));
        values.put("objectId", birdObject.getObjectId());
        return values;
    }

    /**
     * photo_id is read as a long and use_showcase as a boolean, and the other fields as strings.
     * bird_avibase_id links the photo to its bird, and deleteBirdsPhotos relies on that link.
     */
    private static ContentValues constructBirdPhotoValues(ParseObject birdPhotoObject) {
        ContentValues values = new ContentValues();
        values.put("photo_id", birdPhotoObject.getLong("photo_id"));
        values.put("url_page", birdPhotoObject.getString("url_page"));
        values.put("url_profile", birdPhotoObject.getString("url_profile"));
        values.put("url_small", birdPhotoObject.getString("url_small"));
        values.put("url_medium", birdPhotoObject.getString("url_medium"));
        values.put("url_large", birdPhotoObject.getString("url_large"));
        values.put("use_showcase", birdPhotoObject.getBoolean("use_showcase"));
        values.put("bird_avibase_id", birdPhotoObject.getString("bird_avibase_id"));
        values.put("objectId", birdPhotoObject.getObjectId());
        return values;
    }

    private static ContentValues constructTranslationValues(ParseObject translationObject) {
        ContentValues values = new ContentValues();
        values.put("placeholder_id", translationObject.getString("placeholder_id"));
        values.put("language", translationObject.getString("language"));
        values.put("translation", translationObject.getString("translation"));
        values.put("translation_ascii", translationObject.getString("translation_ascii"));
        values.put("objectId", translationObject.getObjectId());
        return values;
    }

    /**
     * Each region row holds just the bird id and the region name passed in, and takes nothing else
     * from the record.
     */
    private static ContentValues constructRegionValues(ParseObject birdObject, String regionName) {
        ContentValues values = new ContentValues();
        values.put("bird_avibase_id", birdObject.getString("bird_avibase_id"));
        values.put("region", regionName);
        return values;
    }

    /**
     * sighting_list_id is fixed at 1. Latitude and longitude are omitted when location is null. A
     * local sighting (isRemote false) gets is_created true, and millis and sightingId go unused.
     * For example, a remote call with millis 5000 stores timestamp 5000 and the given sighting_id.
     */
    private static ContentValues constructSightingValues(String birdId, String userId, Location location, long millis, String sightingId, boolean isRemote) {
        ContentValues values = new ContentValues();
        values.put("sighting_list_id", 1);
        values.put("bird_avibase_id", birdId);
        if (location != null) {
            values.put("bird_latitude", location.getLatitude());
            values.put("bird_longitude", location.getLongitude());
        }
        values.put("user_id", userId);
        if (isRemote) {
            values.put("sighting_id", sightingId);
            values.put("timestamp", millis);
        } else {
            values.put("is_created", true);
        }
        return values;
    }

    private static ContentValues constructUserValues(String userId, String userName) {
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("user_name", userName);
        return values;
    }
}
