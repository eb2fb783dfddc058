/*
 * Parcelable record for one sighting: bird id, location, numeric _id and sightingId. The
 * constructor taking a Parcel must read fields in exactly the order writeToParcel writes them:
 * string, parcelable, long, string.
 */
package com.welletro.justbirds.model;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

public class SightingInfo implements Parcelable {
    public String birdId;
    public Location location;
    public long _id;
    public String sightingId;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(birdId);
        // The write flags pass through so Location is written under the same parcelling rules.
        dest.writeParcelable(location, flags);
        dest.writeLong(_id);
        dest.writeString(sightingId);
    }

    public SightingInfo() {
    }

    private SightingInfo(Parcel in) {
        this.birdId = in.readString();
        // Location's own class loader is passed so readParcelable can locate and instantiate the
        // Location class.
        this.location = in.readParcelable(Location.class.getClassLoader());
        this._id = in.readLong();
        this.sightingId = in.readString();
    }

    /**
     * Android looks up this static field to rebuild sightings and arrays from a Parcel.
     */
    public static Parcelable.Creator<SightingInfo> CREATOR = new Parcelable.Creator<SightingInfo>() {
        public SightingInfo createFromParcel(Parcel source) {
            return new SightingInfo(source);
        }

        public SightingInfo[] newArray(int size) {
            return new SightingInfo[size];
        }
    };
}
