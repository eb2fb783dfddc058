/*
 * Parcelable record describing an add-on by name, species count, icFlag and region. writeToParcel
 * writes the fields in a fixed order and the private Parcel constructor reads them back in that
 * same order, so adding or moving a field means changing both. CREATOR is the static hook Android
 * uses to rebuild instances and arrays from a Parcel.
 */
package com.welletro.justbirds.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BirdAddOn implements Parcelable {
    public String name;
    public int numSpecies;
    public int icFlag;
    public String region;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(numSpecies);
        dest.writeInt(icFlag);
        dest.writeString(region);
    }

    public BirdAddOn() {
    }

    private BirdAddOn(Parcel in) {
        name = in.readString();
        numSpecies = in.readInt();
        icFlag = in.readInt();
        region = in.readString();
    }

    public static Parcelable.Creator<BirdAddOn> CREATOR = new Parcelable.Creator<BirdAddOn>() {
        public BirdAddOn createFromParcel(Parcel source) {
            return new BirdAddOn(source);
        }

        public BirdAddOn[] newArray(int size) {
            return new BirdAddOn[size];
        }
    };
}
