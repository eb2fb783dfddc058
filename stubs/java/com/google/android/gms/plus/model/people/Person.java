// Stand-in for Google Play services' Plus Person (not served by any registry): the signed-in
// user's profile, here just the display name taken from the device account.
package com.google.android.gms.plus.model.people;

public final class Person {
    private final String mDisplayName;

    public Person(String displayName) {
        mDisplayName = displayName;
    }

    public String getDisplayName() {
        return mDisplayName;
    }
}
