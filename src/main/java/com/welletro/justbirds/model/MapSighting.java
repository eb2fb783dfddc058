package com.welletro.justbirds.model;

import android.location.Location;

/**
 * One sighting placed on the map, with its position and display names.
 */
public class MapSighting {
    public Location location;
    public String birdName;
    public String latinName;
    public String birdId;
    /**
     * Bird is not available on our device. It's probably in an unowned add-on.
     */
    public boolean isUnavailable;

}
