/*
 * Location listener for MapsActivity. On each fix it refreshes the accuracy text and, only while
 * followMyLocation is set, animates the camera to the fix at zoom 16 and stores the coordinates in
 * the activity. MapClickListener clears that flag when the user taps a point, and
 * MapLongClickListener sets it again.
 */
package com.oblezo.android.pico.policy;

import android.location.Location;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.oblezo.log.LogUtils;

final class LocationChangedListener implements GoogleMap.OnMyLocationChangeListener {
    final MapsActivity activity;

    LocationChangedListener(MapsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onMyLocationChange(Location location) {
        LogUtils.logDebug("DTAG", "Location changed");
        if(this.activity.map.getMyLocation() != null) {
            this.activity.map.getMyLocation().getAccuracy();
            // The accuracy, which Android reports in metres, is truncated to an int and put in
            // place of the "**" marker; for example 12.8 shows as "12".
            String accuracyText = this.activity.resources.getString(MapStrings.accuracyFormat)
                    .replace("**", Integer.toString((int)this.activity.map.getMyLocation().getAccuracy()));
            this.activity.accuracyView.setText(accuracyText);
        }

        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 16.0F);
        // only follow the device while the user has not picked a point
        if(this.activity.followMyLocation) {
            this.activity.map.animateCamera(update);
            this.activity.setCoordinates(location.getLatitude(), location.getLongitude());
        }

    }
}
