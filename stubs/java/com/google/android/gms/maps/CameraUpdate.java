// Stand-in for Google Maps' CameraUpdate (not served by any registry): a camera move made by
// CameraUpdateFactory, either to a target at a zoom level or to fit bounds with a padding.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng mTarget;
    private final float mZoom;
    private final LatLngBounds mBounds;
    private final int mPadding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        mTarget = target;
        mZoom = zoom;
        mBounds = bounds;
        mPadding = padding;
    }

    /** The target to move to: given, or the centre of the bounds to fit. */
    public LatLng getTarget() {
        return mTarget != null ? mTarget : mBounds.getCenter();
    }

    /** The zoom level, or NaN for a bounds update (the zoom then follows the view's size). */
    public float getZoom() {
        return mZoom;
    }

    /** The bounds to fit, or null for a target update. */
    public LatLngBounds getBounds() {
        return mBounds;
    }

    public int getPadding() {
        return mPadding;
    }
}
