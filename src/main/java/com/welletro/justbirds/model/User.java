/*
 * Carries a user's id, name and species count between components as a Parcelable.
 */
package com.welletro.justbirds.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A person whose sightings are shown: the local user or a followed one.
 */
public class User implements Parcelable {
    public String userId;
    public String name;
    /** Number of distinct species seen. */
    public int birdCount;

    public User() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; changing one order without the
     * other mixes up the fields.
     */
    private User(Parcel in) {
        userId = in.readString();
        name = in.readString();
        birdCount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(name);
        dest.writeInt(birdCount);
    }

    /**
     * Android looks up this static CREATOR field to rebuild a User, or an array of them, from a
     * Parcel.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
