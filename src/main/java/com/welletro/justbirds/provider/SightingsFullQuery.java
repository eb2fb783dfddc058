/*
 * Sighting columns (upload and delete flags, coordinates, the bird's translated and latin names)
 * with constants giving each column's position in PROJECTION for reading by index.
 */
package com.welletro.justbirds.provider;

public interface SightingsFullQuery {

    String[] PROJECTION = {
            "_id",
            "bird_avibase_id",
            "is_created",
            "is_deleted",
            "bird_latitude",
            "bird_longitude",
            "translation",
            "bird_latin_name"
    };

    int _ID = 0;
    int AVIBASE_ID = 1;
    int IS_CREATED = 2;
    int IS_DELETED = 3;
    int LATITUDE = 4;
    int LONGITUDE = 5;
    int TRANSLATION = 6;
    int LATIN_NAME = 7;
}
