// Stand-in for Google Maps' CameraUpdate (not served by any registry): a camera move made by
// CameraUpdateFactory, either to a target at a zoom level or to fit bounds with a padding.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLngBounds mBounds;

    CameraUpdate(LatLngBounds bounds) {
        mBounds = bounds;
    }

    /** The bounds to fit, or null for a target update. */
    public LatLngBounds getBounds() {
        return mBounds;
    }
}
