/*
 * Column lists for bird queries through the content provider, each paired with index constants
 * that give a column's position, so a cursor built with one of these projections can be read by
 * position.
 */
package com.welletro.justbirds.provider;

public interface BirdsQuery {

    String[] PROJECTION = {
            "_id",
            "bird_avibase_id",
            "bird_order",
            "bird_family",
            "bird_latin_name",
            "bird_common_name",
            "url_small",
            "url_medium",
            "url_large",
            "photo_id",
            "use_showcase",
            "translation",
            "url_profile",
            "birds.objectId",
            "birds_photos.objectId",
    };

    /**
     * The first thirteen columns match PROJECTION, so indices 0 to 12 read either array.
     * BIRD_OBJECT_ID and PHOTO_OBJECT_ID exist only in PROJECTION, whose two objectId columns are
     * table-qualified because bird rows and photo rows both carry an objectId.
     */
    String[] PROJECTION_SIGHTINGS = {
            "sightings._id",
            "bird_avibase_id",
            "bird_order",
            "bird_family",
            "bird_latin_name",
            "bird_common_name",
            "url_small",
            "url_medium",
            "url_large",
            "photo_id",
            "use_showcase",
            "translation",
            "url_profile",
    };

    int _ID = 0;
    int AVIBASE_ID = 1;
    int ORDER = 2;
    int FAMILY = 3;
    int LATIN_NAME = 4;
    int COMMON_NAME = 5;
    int URL_SMALL = 6;
    int URL_MEDIUM = 7;
    int URL_LARGE = 8;
    int PHOTO_ID = 9;
    int USE_SHOWCASE = 10;
    int TRANSLATION = 11;
    int URL_PROFILE = 12;
    int BIRD_OBJECT_ID = 13;
    int PHOTO_OBJECT_ID = 14;

}
