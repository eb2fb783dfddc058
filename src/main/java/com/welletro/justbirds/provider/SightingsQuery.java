/*
 * Sighting columns read by position: local id, bird id, the is_created and is_deleted flags,
 * coordinates, and the server sighting_id last.
 */
package com.welletro.justbirds.provider;

public interface SightingsQuery {

    String[] PROJECTION = {
            "_id",
            "bird_avibase_id",
            "is_created",
            "is_deleted",
            "bird_latitude",
            "bird_longitude",
            "sighting_id"
    };

    int _ID = 0;
    int AVIBASE_ID = 1;
    int IS_CREATED = 2;
    int IS_DELETED = 3;
    int LATITUDE = 4;
    int LONGITUDE = 5;
    int SIGHTING_ID = 6;
}
