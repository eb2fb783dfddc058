// Stand-in for Google Maps' MapFragment (not served by any registry): a framework Fragment (as the
// real one, declared with <fragment> in layouts) whose view is a plain FrameLayout; getMap()
// gives its GoogleMap once that view exists, null before.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {
    private GoogleMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public GoogleMap getMap() {
        if (mMap == null && getView() != null) {
            mMap = new GoogleMap();
        }
        return mMap;
    }
}
