/*
 * Sighting record with coordinates and timestamp; _id is a nullable Long.
 */
package com.welletro.justbirds.model.db;

@SuppressWarnings("unused")
public class GlobalSighting {
    public Long _id;

    public String birdAvibaseId;

    public double latitude;
    public double longitude;
    public long timestamp;

}
