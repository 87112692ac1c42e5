/*
 * Handles the map's my-location button: it clears markers, resumes following the device and copies
 * the current fix into the activity when one is available.
 */
package com.oblezo.android.pico.policy;

import android.location.Location;

import com.google.android.gms.maps.GoogleMap;

final class MapLongClickListener implements GoogleMap.OnMyLocationButtonClickListener {
    final MapsActivity activity;

    MapLongClickListener(MapsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onMyLocationButtonClick() {
        this.activity.map.clear();
        this.activity.followMyLocation = true;
        Location location = this.activity.map.getMyLocation();
        if(location != null) {
            this.activity.setCoordinates(location.getLatitude(), location.getLongitude());
            this.activity.statusView.setText(this.activity.resources.getString(MapStrings.myLocationStatus));
        }

        // Returning false lets the map also run its default behaviour of moving the camera to the
        // user's location.
        return false;
    }
}
