/*
 * Handles a tap on the map in MapsActivity. It stops following the device, animates the camera to
 * the tapped point at zoom 16, stores its coordinates and replaces any markers with a single
 * marker there. With geocoderEnabled the marker snippet carries the address from lookupAddress; in
 * both cases the status text changes to the picked-location string.
 */
package com.oblezo.android.pico.policy;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

final class MapClickListener implements GoogleMap.OnMapClickListener {
    final MapsActivity activity;

    MapClickListener(MapsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onMapClick(LatLng position) {
        this.activity.followMyLocation = false;
        this.activity.map.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 16.0F));
        this.activity.setCoordinates(position.latitude, position.longitude);
        // Clearing first removes the previous marker, so only the latest picked point is shown.
        this.activity.map.clear();
        if(this.activity.geocoderEnabled) {
            String address = this.activity.lookupAddress(position.latitude, position.longitude);
            this.activity.map.addMarker(new MarkerOptions()
                    .position(position)
                    .title(this.activity.resources.getString(MapStrings.markerTitle))
                    .snippet(address));
            this.activity.statusView.setText(this.activity.resources.getString(MapStrings.pickedLocationStatus));
        } else {
            this.activity.map.addMarker(new MarkerOptions()
                    .position(position)
                    .title(this.activity.resources.getString(MapStrings.markerTitle)));
            this.activity.statusView.setText(this.activity.resources.getString(MapStrings.pickedLocationStatus));
        }

    }
}
