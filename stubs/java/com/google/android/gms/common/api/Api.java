// Stand-in for Google Play services' Api (not served by any registry): names an API a
// GoogleApiClient is built with, so calls can check that their API was added.
package com.google.android.gms.common.api;

public final class Api {
    private final String mName;

    public Api(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
