// Stand-in for Google Maps' GoogleMap (not served by any registry): draws nothing, but keeps what
// the app puts on it (markers, last camera move; the my-location flag is only stored) for tests to
// read, and lets a test tap a marker's info window with performInfoWindowClick.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private OnInfoWindowClickListener mInfoWindowClickListener;
    private boolean mMyLocationEnabled;
    private CameraUpdate mCameraUpdate;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        return marker;
    }

    /** Removes every marker; the camera stays where it is. */
    public void clear() {
        mMarkers.clear();
    }

    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(mMarkers);
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mInfoWindowClickListener = listener;
    }

    /** A tap on the info window of a marker of this map; false when no listener took it. */
    public boolean performInfoWindowClick(Marker marker) {
        if (mInfoWindowClickListener == null || !mMarkers.contains(marker)) {
            return false;
        }
        mInfoWindowClickListener.onInfoWindowClick(marker);
        return true;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public void moveCamera(CameraUpdate update) {
        mCameraUpdate = update;
    }

    /** The last camera move, or null before the first. */
    public CameraUpdate getCameraUpdate() {
        return mCameraUpdate;
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }
}
