package com.google.android.gms.maps;

import android.app.Fragment;

/**
 * Stand-in for Google Play services' map fragment, which can't be had here: it holds one map.
 */
public class MapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    public final GoogleMap getMap() {
        return map;
    }
}
