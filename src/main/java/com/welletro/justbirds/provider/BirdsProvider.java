/*
 * Content provider over the birds database. It maps each content URI to a numeric match code,
 * turns that code into a SelectionBuilder, and runs inserts and queries against SQLite.
 * buildSimpleSelection targets a single table, while buildExpandedSelection, the one query uses,
 * joins birds with photos, translations, regions or sightings and pins shared column names to one
 * table. query adds the caller's selection, a limit read from the URI and a GROUP BY from
 * buildGroupBy. doInsert writes one row per call and sends change notifications only for birds and
 * photos.
 */
package com.welletro.justbirds.provider;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import com.lanbebex.utils.provider.BasicContentProvider;
import com.lanbebex.utils.provider.SelectionBuilder;
import com.lanbebex.utils.provider.UriHandler;

import java.util.Arrays;

import timber.log.Timber;

public class BirdsProvider extends BasicContentProvider {

    /**
     * Passes the helper class to the base class; query later reads through the inherited mHelper.
     */
    public BirdsProvider() {
        super(BirdsDatabase.class);
    }

    /**
     * Codes are grouped in hundreds per table. Only their distinctness matters, because they are
     * compared in the switches below.
     */
    private static final int BIRDS = 100;
    private static final int BIRDS_RO = 103;
    private static final int BIRDS_UK = 104;
    private static final int BIRDS_ID = 101;
    private static final int BIRDS_PHOTOS= 200;
    private static final int BIRDS_PHOTOS_ID = 201;
    private static final int SIGHTINGS = 300;
    private static final int SIGHTINGS_ID = 301;
    private static final int USER_SIGHTINGS = 302;
    private static final int SIGHTINGS_MAP = 303;
    private static final int REGIONS = 400;
    private static final int TRANSLATIONS = 500;
    private static final int USERS = 600;
    private static final int LEADERBOARD = 700;

    @Override
    protected UriMatcher buildUriMatcher() {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        matcher.addURI(BirdsContract.CONTENT_AUTHORITY, BirdsContract.PATH_BIRDS, BIRDS);
        matcher.addURI(BirdsContract.CONTENT_AUTHORITY, BirdsContract.PATH_BIRDS + "/ro", BIRDS_RO);
        matcher.addURI(BirdsContract.CONTENT_AUTHORITY, BirdsContract.PATH_BIRDS + "/uk", BIRDS_UK);
        matcher.addURI(BirdsContract.CONTENT_AUTHORITY, BirdsContract.PATH_BIRDS + "/*", BIRDS_ID);
        matcher.addURI(BirdsContract.CONTENT_AUTHORITY, BirdsContract.PATH_BIRDS_PHOTOS, BIRDS_PHOTOS);
        matcher.addURI(BirdsContract.CONTENT_AUTHORITY, BirdsContract.PATH_BIRDS_PHOTOS + "/*", BIRDS_PHOTOS_ID);
        matcher.addURI(BirdsContract.CONTENT_AUTHORITY, BirdsContract.PATH_SIGHTINGS, SIGHTINGS);
        matcher.addURI(BirdsContract.CONTENT_AUTHORITY, BirdsContract.PATH_SIGHTINGS + "/*", SIGHTINGS_ID);
        matcher.addURI(BirdsContract.CONTENT_AUTHORITY, BirdsContract.PATH_SIGHTINGS_USER, USER_SIGHTINGS);
        matcher.addURI(BirdsContract.CONTENT_AUTHORITY, BirdsContract.PATH_SIGHTINGS_MAP, SIGHTINGS_MAP);
        matcher.addURI(BirdsContract.CONTENT_AUTHORITY, BirdsContract.PATH_REGIONS, REGIONS);
        matcher.addURI(BirdsContract.CONTENT_AUTHORITY, BirdsContract.PATH_TRANSLATIONS, TRANSLATIONS);
        matcher.addURI(BirdsContract.CONTENT_AUTHORITY, BirdsContract.PATH_USERS, USERS);
        matcher.addURI(BirdsContract.CONTENT_AUTHORITY, BirdsContract.PATH_LEADERBOARD, LEADERBOARD);

        return matcher;
    }

    @Override
    protected SelectionBuilder buildSimpleSelection(Uri uri, int match) {
        SelectionBuilder builder = new SelectionBuilder();
        switch (match) {
            case BIRDS:
                return builder.table(BirdsDatabase.Tables.BIRDS);
            case BIRDS_ID:
                // The id segment is compared with bird_avibase_id, the same value that doInsert
                // puts into the birds URI it returns.
                String birdId = UriHandler.getId(uri);
                return builder.table(BirdsDatabase.Tables.BIRDS)
                        .where(BirdsContract.BirdsColumns.AVIBASE_ID + "= ?", birdId);
            case BIRDS_PHOTOS:
                return builder.table(BirdsDatabase.Tables.BIRDS_PHOTOS);
            case BIRDS_PHOTOS_ID:
                String id = UriHandler.getId(uri);
                return builder.table(BirdsDatabase.Tables.BIRDS_PHOTOS)
                        .where(BirdsContract.BirdsPhotosColumns.PHOTO_ID + "= ?", id);
            case SIGHTINGS:
                return builder.table(BirdsDatabase.Tables.SIGHTINGS);
            case SIGHTINGS_ID:
                // Filters on the local _id, which is the row id that doInsert places in the
                // sightings URI.
                String sightingId = UriHandler.getId(uri);
                return builder.table(BirdsDatabase.Tables.SIGHTINGS)
                        .where(BaseColumns._ID + "= ?", sightingId);
            case REGIONS:
                return builder.table(BirdsDatabase.Tables.REGIONS);
            case TRANSLATIONS:
                return builder.table(BirdsDatabase.Tables.TRANSLATIONS);
            case USERS:
                return builder.table(BirdsDatabase.Tables.USERS);
            default:
                return builder;
        }
    }

    @Override
    protected SelectionBuilder buildExpandedSelection(Uri uri, int match) {
        SelectionBuilder builder = new SelectionBuilder();
        switch (match) {
            case BIRDS: {
                return builder.table(BirdsDatabase.Tables.BIRDS_JOIN_PHOTOS_TRANSLATIONS)
                        .mapToTable(BaseColumns._ID, BirdsDatabase.Tables.BIRDS)
                        .mapToTable(BirdsContract.BirdsColumns.AVIBASE_ID, BirdsDatabase.Tables.BIRDS);
            }
            case BIRDS_ID: {
                String birdId = UriHandler.getId(uri);
                return builder.table(BirdsDatabase.Tables.BIRDS_JOIN_PHOTOS_TRANSLATIONS)
                        .mapToTable(BaseColumns._ID, BirdsDatabase.Tables.BIRDS)
                        .mapToTable(BirdsContract.BirdsColumns.AVIBASE_ID, BirdsDatabase.Tables.BIRDS)
                        .where(BirdsDatabase.Tables.BIRDS + "." + BirdsContract.BirdsColumns.AVIBASE_ID + "= ?", birdId);
            }
            case BIRDS_RO:
                return builder.table(BirdsDatabase.Tables.REGIONS_JOIN_BIRDS_PHOTOS_TRANSLATIONS)
                        .mapToTable(BaseColumns._ID, BirdsDatabase.Tables.BIRDS)
                        .mapToTable(BirdsContract.BirdsColumns.AVIBASE_ID, BirdsDatabase.Tables.BIRDS)
                        .where(BirdsContract.RegionsColumns.REGION + "= ?", "ro");
            case BIRDS_UK:
                return builder.table(BirdsDatabase.Tables.REGIONS_JOIN_BIRDS_PHOTOS_TRANSLATIONS)
                        .mapToTable(BaseColumns._ID, BirdsDatabase.Tables.BIRDS)
                        .mapToTable(BirdsContract.BirdsColumns.AVIBASE_ID, BirdsDatabase.Tables.BIRDS)
                        .where(BirdsContract.RegionsColumns.REGION + "= ?", "uk");
            case BIRDS_PHOTOS:
                return builder.table(BirdsDatabase.Tables.BIRDS_PHOTOS);
            case BIRDS_PHOTOS_ID:
                String id = UriHandler.getId(uri);
                return builder.table(BirdsDatabase.Tables.BIRDS_PHOTOS)
                        .where(BirdsContract.BirdsPhotosColumns.PHOTO_ID + "= ?", id);
            case SIGHTINGS:
                return builder.table(BirdsDatabase.Tables.SIGHTINGS);
            case USERS:
                return builder.table(BirdsDatabase.Tables.USERS);
            // UI queries
            case USER_SIGHTINGS: {
                // Here AVIBASE_ID is mapped to birds, but in SIGHTINGS_MAP it is mapped to
                // sightings. The join condition makes the two equal, so both return the same
                // value.
                return builder.table(BirdsDatabase.Tables.SIGHTINGS_JOIN_BIRDS_PHOTOS_TRANSLATIONS)
                        .mapToTable(BaseColumns._ID, BirdsDatabase.Tables.SIGHTINGS)
                        .mapToTable(BirdsContract.SightingsColumns.AVIBASE_ID, BirdsDatabase.Tables.BIRDS);
            }
            case SIGHTINGS_MAP: {
                return builder.table(BirdsDatabase.Tables.SIGHTINGS_JOIN_BIRDS_TRANSLATIONS)
                        .mapToTable(BaseColumns._ID, BirdsDatabase.Tables.SIGHTINGS)
                        .mapToTable(BirdsContract.SightingsColumns.AVIBASE_ID, BirdsDatabase.Tables.SIGHTINGS);
            }
            case LEADERBOARD: {
                // Yields one row per user and distinct-bird pair before grouping; buildGroupBy
                // then folds these rows per user.
                return builder.table(BirdsDatabase.Tables.USERS_JOIN_SIGHTINGS)
                        .mapToTable(BaseColumns._ID, BirdsDatabase.Tables.USERS)
                        .mapToTable(BirdsContract.UsersColumns.USER_ID, BirdsDatabase.Tables.USERS);
            }

            default:
                return builder;
        }
    }

    @Override
    protected Uri doInsert(SQLiteDatabase db, Uri uri, int match, ContentValues values) {

        switch(match) {
            case BIRDS: {
                // Read before the insert so the returned URI is birds/<avibase id>. The value must
                // be a String or the cast fails.
                final String avibaseId = (String) values.get(BirdsContract.BirdsColumns.AVIBASE_ID);
                db.insertOrThrow(BirdsDatabase.Tables.BIRDS, null, values);
                // The last argument is false, so the change is announced to observers without
                // asking for a network sync.
                getContext().getContentResolver().notifyChange(BirdsContract.Birds.CONTENT_URI, null, false);
                return UriHandler.buildUri(BirdsContract.Birds.CONTENT_URI, avibaseId);
            }
            case BIRDS_PHOTOS: {
                // Unboxing means values must hold photo_id as a Long; a missing value raises
                // NullPointerException.
                final long photoId = (Long) values.get(BirdsContract.BirdsPhotosColumns.PHOTO_ID);
                db.insertOrThrow(BirdsDatabase.Tables.BIRDS_PHOTOS, null, values);
                getContext().getContentResolver().notifyChange(BirdsContract.BirdsPhotos.CONTENT_URI, null, false);
                // also notify bird cursor
                getContext().getContentResolver().notifyChange(BirdsContract.Birds.CONTENT_URI, null, false);
                return UriHandler.buildUri(BirdsContract.BirdsPhotos.CONTENT_URI, photoId);
            }
            case SIGHTINGS: {
                // Sightings, regions, translations and users inserts send no change notification.
                // Open cursors on them do not refresh from these inserts.
                // The returned URI carries the local row id, which sightings/<id> filters on.
                final long rowId = db.insertOrThrow(BirdsDatabase.Tables.SIGHTINGS, null, values);
                return UriHandler.buildUri(BirdsContract.Sightings.CONTENT_URI, rowId);
            }
            case REGIONS: {
                final String avibaseId = (String) values.get(BirdsContract.RegionsColumns.AVIBASE_ID);
                db.insertOrThrow(BirdsDatabase.Tables.REGIONS, null, values);
                return UriHandler.buildUri(BirdsContract.Regions.CONTENT_URI, avibaseId);
            }
            case TRANSLATIONS: {
                db.insertOrThrow(BirdsDatabase.Tables.TRANSLATIONS, null, values);
                // Translations and users have no per-row URI here, so the collection URI is
                // returned.
                return BirdsContract.Translations.CONTENT_URI;
            }
            case USERS: {
                db.insertOrThrow(BirdsDatabase.Tables.USERS, null, values);
                return BirdsContract.Users.CONTENT_URI;
            }
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Timber.d("query(uri=" + uri + ", proj=" + Arrays.toString(projection) + ", selection=" + selection + ", args="
                + Arrays.toString(selectionArgs) + ")");
        final SQLiteDatabase db = mHelper.getReadableDatabase();
        final int match = mUriMatcher.match(uri);

        // query always uses the joined selection, even for plain table codes such as sightings.
        final SelectionBuilder builder = buildExpandedSelection(uri, match);
        // The limit comes from a URI parameter, so callers set it on the URI, not through the
        // query arguments.
        String limit = UriHandler.getLimitParameter(uri);
        // The caller's selection is added alongside the URI's own filter. For example, birds/<id>
        // plus a language selection narrows the result to that bird's rows in one language.
        Cursor cursor = builder.where(selection, selectionArgs).limit(limit)
                .query(db, projection, buildGroupBy(match), null, sortOrder, limit);
        // Ties the cursor to the request URI so that notifyChange calls, such as those doInsert
        // makes for birds and photos, can prompt it to reload.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * @param match better used here to avoid calling {@link android.content.UriMatcher#match(android.net.Uri)} twice.
     * @return the column to group by if the type of Uri requires a specific group by, otherwise null.
     */
    public String buildGroupBy(int match) {
        // USER_SIGHTINGS groups the repeated photo and translation rows by bird, giving one row
        // per bird seen. LEADERBOARD groups by user, so an aggregate over the subquery rows gives
        // distinct birds per user. All other codes stay ungrouped.
        switch (match) {
            case BirdsProvider.USER_SIGHTINGS: {
                return BirdsDatabase.Qualified.BIRDS_AVIBASE_ID;
            }
            case BirdsProvider.LEADERBOARD: {
                return BirdsDatabase.Qualified.USERS_USER_ID;
            }
            default: {
                return null;
            }
        }
    }
}
