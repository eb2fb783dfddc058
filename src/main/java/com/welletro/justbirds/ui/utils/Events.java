/*
 * Plain data classes passed as events, in two families: UI events extend BasicUIEvent and network
 * events extend BasicNetworkEvent. The three int constants describe an outcome (success, progress,
 * error) and are carried in a type field. Fields are public and set only by constructors; nothing
 * here validates them.
 */
package com.welletro.justbirds.ui.utils;

import com.welletro.justbirds.model.MapSighting;
import com.parse.ParseUser;

import java.util.List;

public class Events {
    public static final int EVENT_TYPE_SUCCESS = 0;
    public static final int EVENT_TYPE_PROGRESS = 1;
    public static final int EVENT_TYPE_ERROR = 2;

    public static class BasicUIEvent {}
    public static class BasicNetworkEvent {
        /**
         * Defaults to 0, which equals EVENT_TYPE_SUCCESS, when the no-arg constructor is used.
         */
        public int type;

        public BasicNetworkEvent() {
        }

        public BasicNetworkEvent(int type) {
            this.type = type;
        }
    }

    // UI Events
    public static class CountSpecies extends BasicUIEvent {
        public int count;
        public CountSpecies(int count) {
            this.count = count;
        }
    }

    public static class UpdateLanguage extends BasicUIEvent {
    }

    public static class ToggleBars extends BasicUIEvent {}

    public static class RefreshSightings extends BasicUIEvent {
        public List<MapSighting> sightings;
        /**
         * Holds one of the EVENT_TYPE_* constants.
         */
        public int type;

        /**
         * A list of sightings always means success.
         */
        public RefreshSightings(List<MapSighting> sightings) {
            type = EVENT_TYPE_SUCCESS;
            this.sightings = sightings;
        }

        /**
         * Used for progress or error; sightings stays null, so readers should check type before
         * reading the list.
         */
        public RefreshSightings(int type) {
            this.type = type;
        }
    }

    public static class PurchasedEvent extends BasicUIEvent {
        public String region;

        public PurchasedEvent(String region) {
            this.region = region;
        }
    }

    public static class PurchaseErrorEvent extends BasicUIEvent {
        public boolean itemAlreadyOwned;

        public PurchaseErrorEvent(boolean itemAlreadyOwned) {
            this.itemAlreadyOwned = itemAlreadyOwned;
        }
    }

    // Network Events
    public static class FindPerson extends BasicNetworkEvent {
        public List<ParseUser> parseUsers;

        /**
         * Uses the no-arg super constructor, so type stays 0, i.e. success.
         */
        public FindPerson(List<ParseUser> parseUsers) {
            this.parseUsers = parseUsers;
        }
    }

    /**
     * These carry no data; type is 0 unless set later.
     */
    public static class CloudActivated extends BasicNetworkEvent {}
    public static class FollowPerson extends BasicNetworkEvent {}
    public static class SignedInGoogle extends BasicNetworkEvent {
        public String accountName;
        public String name;

        /**
         * Both values are stored as given; null is not rejected.
         */
        public SignedInGoogle(String accountName, String name) {
            this.accountName = accountName;
            this.name = name;
        }
    }
}
