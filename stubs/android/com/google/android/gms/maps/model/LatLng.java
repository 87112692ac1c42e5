package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services' map position, which can't be had here.
 */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
