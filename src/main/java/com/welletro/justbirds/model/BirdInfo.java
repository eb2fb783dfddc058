package com.welletro.justbirds.model;

/**
 * Display data for one bird: its common and Latin names plus availability.
 */
public class BirdInfo {

    public String birdName;
    public String birdLatinName;

    /**
     * Bird is not available on our device. It's probably in an unowned add-on.
     */
    public boolean isUnavailable;
}
