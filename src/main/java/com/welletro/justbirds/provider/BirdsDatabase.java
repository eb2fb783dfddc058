/*
 * Opens the app's SQLite database through SQLiteAssetHelper, which builds it from a database file
 * packaged with the app, so no create statements appear here. The nested Tables interface holds
 * table names and ready-made JOIN clauses, and Qualified holds table-prefixed column names.
 * BirdsProvider passes these strings to its SelectionBuilder as the FROM part of queries.
 */
package com.welletro.justbirds.provider;

import android.content.Context;
import android.provider.BaseColumns;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class BirdsDatabase extends SQLiteAssetHelper {

    private static final String DATABASE_NAME = "justbirds.db";
    /**
     * Passed to SQLiteAssetHelper, which compares it with the version of the installed database.
     */
    private static final int DATABASE_VERSION = 2;
    private static final int VERSION_LAUNCH = 1;
    private static final int VERSION_LOCATION = 2;

    // Emulation of a enum'ish interface
    public interface Tables {
        String BIRDS = "birds";
        String BIRDS_PHOTOS = "birds_photos";
        String SIGHTINGS = "sightings";
        String REGIONS = "regions";
        String TRANSLATIONS = "translations";
        /**
         * Inner joins drop birds that lack a photo or a translation, and repeat each bird once per
         * photo and translation pair. A bird with 2 photos and 3 translations yields 6 rows, so
         * callers filter or sort, for instance on language or use_showcase.
         */
        String BIRDS_JOIN_PHOTOS_TRANSLATIONS = BIRDS + " INNER JOIN " + BIRDS_PHOTOS
                + " ON " + Qualified.BIRDS_AVIBASE_ID + "=" + BIRDS_PHOTOS + "." + BirdsContract.BirdsPhotosColumns.AVIBASE_ID
                + " INNER JOIN " + TRANSLATIONS + " ON " + BIRDS + "." + BirdsContract.BirdsColumns.COMMON_NAME
                + "=" + TRANSLATIONS + "." + BirdsContract.TranslationsColumns.PLACEHOLDER_ID;
        /**
         * The same join starting from sightings, so each sighting is repeated for its bird's
         * photos and translations. The provider's USER_SIGHTINGS query groups these rows back to
         * one per bird.
         */
        String SIGHTINGS_JOIN_BIRDS_PHOTOS_TRANSLATIONS = SIGHTINGS + " INNER JOIN " + BIRDS + " ON " + Qualified.BIRDS_AVIBASE_ID + "=" + Qualified.SIGHTINGS_AVIBASE_ID
                + " INNER JOIN " + BIRDS_PHOTOS + " ON " + Qualified.BIRDS_AVIBASE_ID + "=" + BIRDS_PHOTOS + "." + BirdsContract.BirdsPhotosColumns.AVIBASE_ID
                + " INNER JOIN " + TRANSLATIONS + " ON " + BIRDS + "." + BirdsContract.BirdsColumns.COMMON_NAME
                + "=" + TRANSLATIONS + "." + BirdsContract.TranslationsColumns.PLACEHOLDER_ID;
        /**
         * Leaves out birds_photos, so a sighting only needs its bird and a translation to appear.
         */
        String SIGHTINGS_JOIN_BIRDS_TRANSLATIONS = SIGHTINGS + " INNER JOIN " + BIRDS + " ON " + Qualified.BIRDS_AVIBASE_ID + "=" + Qualified.SIGHTINGS_AVIBASE_ID
                + " INNER JOIN " + TRANSLATIONS + " ON " + BIRDS + "." + BirdsContract.BirdsColumns.COMMON_NAME
                + "=" + TRANSLATIONS + "." + BirdsContract.TranslationsColumns.PLACEHOLDER_ID;
        /**
         * Starts from regions, giving one row per region entry per photo and translation. The
         * provider then filters on the region column.
         */
        String REGIONS_JOIN_BIRDS_PHOTOS_TRANSLATIONS = REGIONS + " INNER JOIN " + BIRDS + " ON " + Qualified.BIRDS_AVIBASE_ID + "=" + REGIONS + "." + BirdsContract.RegionsColumns.AVIBASE_ID
                + " INNER JOIN " + BIRDS_PHOTOS + " ON " + Qualified.BIRDS_AVIBASE_ID + "=" + BIRDS_PHOTOS + "." + BirdsContract.BirdsPhotosColumns.AVIBASE_ID
                + " INNER JOIN " + TRANSLATIONS + " ON " + BIRDS + "." + BirdsContract.BirdsColumns.COMMON_NAME
                + "=" + TRANSLATIONS + "." + BirdsContract.TranslationsColumns.PLACEHOLDER_ID;
        String USERS = "users";
        /**
         * The subquery reduces sightings to distinct user and bird pairs, so repeated sightings of
         * one bird count once. LEFT OUTER JOIN keeps users who have no sightings, with null
         * subquery columns. A user who saw bird A twice and bird B once joins to 2 rows.
         */
        String USERS_JOIN_SIGHTINGS = USERS + " LEFT OUTER JOIN (SELECT "
                + BirdsContract.SightingsColumns.USER_ID + ", "
                + BirdsContract.SightingsColumns.AVIBASE_ID
                + " FROM " + Tables.SIGHTINGS
                + " GROUP BY " + BirdsContract.SightingsColumns.USER_ID + ", "
                + BirdsContract.SightingsColumns.AVIBASE_ID + ") AS "
                + "sighs" + " ON " + Qualified.USERS_USER_ID + "="
                + "sighs" + "." + BirdsContract.SightingsColumns.USER_ID;
    }

    /**
     * Column names prefixed with their table, for names that exist in more than one joined table.
     * Every part is a compile-time constant, so Tables and Qualified can refer to each other
     * without initialization-order trouble.
     */
    public interface Qualified {
        String BIRDS_AVIBASE_ID = Tables.BIRDS + "." + BirdsContract.BirdsColumns.AVIBASE_ID;
        String BIRDS_ID = Tables.BIRDS + "." + BaseColumns._ID;
        String BIRDS_OBJECT_ID = Tables.BIRDS + "." + BirdsContract.BirdsColumns.OBJECT_ID;
        String PHOTOS_OBJECT_ID = Tables.BIRDS_PHOTOS + "." + BirdsContract.BirdsPhotosColumns.OBJECT_ID;
        String SIGHTINGS_AVIBASE_ID = Tables.SIGHTINGS + "." + BirdsContract.SightingsColumns.AVIBASE_ID;
        String SIGHTINGS_ID = Tables.SIGHTINGS + "." + BaseColumns._ID;
        String USERS_USER_ID = Tables.USERS + "." + BirdsContract.UsersColumns.USER_ID;
    }

    public BirdsDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

}
