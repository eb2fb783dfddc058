/*
 * Contract shared by the provider and its callers: the content authority, a path segment for each
 * kind of data, the content URIs built from them, and column names. Each package-private *Columns
 * interface holds one table's column names. The public class for that table implements it together
 * with BaseColumns, so callers reach _id and the columns through one type. BirdsDatabase builds
 * its joins from these names and BirdsProvider registers these paths with its UriMatcher, so a
 * rename here changes both SQL and URI routing.
 */
package com.welletro.justbirds.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import com.lanbebex.utils.provider.SyncColumns;

public class BirdsContract {

    public static final String CONTENT_AUTHORITY = "com.welletro.justbirds.provider";
    public static final String PATH_BIRDS = "birds";
    public static final String PATH_BIRDS_PHOTOS = "birds_photos";
    public static final String PATH_SIGHTINGS = "sightings";
    /**
     * sightings_user, sightings_map and leaderboard have no table of their own. The provider
     * answers them with joins over the existing tables.
     */
    public static final String PATH_SIGHTINGS_USER = "sightings_user";
    public static final String PATH_SIGHTINGS_MAP = "sightings_map";
    public static final String PATH_LEADERBOARD= "leaderboard";
    public static final String PATH_REGIONS = "regions";
    public static final String PATH_USERS = "users";
    public static final String PATH_TRANSLATIONS = "translations";

    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    /**
     * Column names for the birds table. OBJECT_ID has the same string as in birds_photos and
     * translations, so joined queries must prefix it with a table name, as BirdsDatabase.Qualified
     * does.
     */
    interface BirdsColumns {
        String OBJECT_ID = "objectId";
        /**
         * bird_avibase_id is the key that links birds to birds_photos, sightings and regions in
         * the joins built by BirdsDatabase.
         */
        String AVIBASE_ID = "bird_avibase_id";
        /**
         * Joined to translations.placeholder_id with an inner join, so a bird only appears in
         * joined queries when this value equals some placeholder_id.
         */
        String COMMON_NAME = "bird_common_name";
        // latin name
        String LATIN_NAME = "bird_latin_name";
        String ORDER = "bird_order";
        String FAMILY = "bird_family";
        String STATUS = "bird_status";
    }

    public static class Birds implements BaseColumns, BirdsColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_BIRDS)
                .build();

        /**
         * Bird are ordered by order, family, latin name.
         */
        public static final String DEFAULT_SORT_ORDER = BirdsColumns.ORDER + " ASC, "
                + BirdsColumns.FAMILY + " ASC, "
                + BirdsColumns.LATIN_NAME + " ASC,"
                + BirdsPhotosColumns.USE_SHOWCASE + " DESC";//to join with birds_photos.

    }

    interface BirdsPhotosColumns {
        String OBJECT_ID = "objectId";
        String PHOTO_ID = "photo_id";
        String AVIBASE_ID = "bird_avibase_id";
        String USE_SHOWCASE = "use_showcase";
        String URL_PAGE = "url_page";
        String URL_PROFILE = "url_profile";
        String URL_SMALL = "url_small";
        String URL_MEDIUM = "url_medium";
        String URL_LARGE = "url_large";
    }

    public static class BirdsPhotos implements BaseColumns, BirdsPhotosColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_BIRDS_PHOTOS)
                .build();
        /**
         * Rows with a larger use_showcase value come first, so a showcase photo leads its bird's
         * photos.
         */
        public static final String DEFAULT_SORT_ORDER = USE_SHOWCASE + " DESC";
    }

    interface TranslationsColumns {
        String OBJECT_ID = "objectId";
        /**
         * Matched against birds.bird_common_name in every join. One placeholder may have a row for
         * each language.
         */
        String PLACEHOLDER_ID = "placeholder_id";
        String LANGUAGE = "language";
        String TRANSLATION = "translation";
        // ASCII version needed with SQLITE because LIKE doesn't like diacritics
        String TRANSLATION_ASCII = "translation_ascii";
    }

    public static class Translations implements BaseColumns, TranslationsColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_TRANSLATIONS)
                .build();

        /**
         * Null leaves row order to SQLite when the caller gives none.
         */
        public static final String DEFAULT_SORT_ORDER = null;
    }

    interface SightingsColumns {
        String SIGHTING_LIST_ID = "sighting_list_id";
        /**
         * A separate column from _id; the provider's sightings/<id> URI filters on _id, not on
         * this.
         */
        String SIGHTING_ID = "sighting_id";
        String USER_ID = "user_id";
        String AVIBASE_ID = "bird_avibase_id";
        String LATITUDE = "bird_latitude";
        String LONGITUDE = "bird_longitude";
    }

    /**
     * Exposes three URIs: the plain table, the per-user joined view and the map view, which the
     * provider resolves to different joins.
     */
    public static class Sightings implements BaseColumns, SightingsColumns, SyncColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_SIGHTINGS).build();

        public static final Uri CONTENT_URI_USER = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_SIGHTINGS_USER).build();

        public static final Uri CONTENT_URI_MAP = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_SIGHTINGS_MAP).build();

        public static final String DEFAULT_SORT_ORDER = BaseColumns._ID + " ASC";
    }

    interface RegionsColumns {
        String AVIBASE_ID = "bird_avibase_id";
        String REGION = "region";
    }

    public static class Regions implements BaseColumns, RegionsColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_REGIONS)
                .build();
        public static final String DEFAULT_SORT_ORDER = BaseColumns._ID + " ASC";
    }

    interface UsersColumns {
        String USER_ID = "user_id";
        String USER_NAME = "user_name";
    }

    public static class Users implements BaseColumns, UsersColumns, SyncColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_USERS)
                .build();
        /**
         * The leaderboard sits on Users because each leaderboard row is one user, grouped over
         * that user's distinct sighted birds.
         */
        public static final Uri CONTENT_URI_LEADERBOARD = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_LEADERBOARD)
                .build();

        public static final String DEFAULT_SORT_ORDER = BaseColumns._ID + " ASC";
        /**
         * "count" is not a column defined in this contract; it must name a result column that the
         * leaderboard query's projection supplies.
         */
        public static final String LEADERBOARD_SORT_ORDER = "count DESC";

    }
}
