/*
 * Click handler that centres the map on the activity's stored latitude and longitude at zoom 16,
 * waits, then requests a map snapshot that MapSnapshotCallback turns into a broadcast.
 */
package com.oblezo.android.pico.policy;

import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.oblezo.log.LogUtils;

final class SnapshotClickListener implements android.view.View.OnClickListener {

    final MapsActivity activity;

    SnapshotClickListener(MapsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        LogUtils.logDebug("aaa", "currentLatitude " + this.activity.latitude);
        LogUtils.logDebug("aaa", "currentLongitude " + this.activity.longitude);
        LatLng position = new LatLng(this.activity.latitude, this.activity.longitude);
        this.activity.map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 16.0F));

        // give the camera time to settle before taking the snapshot
        try {
            // Sleeps 500 ms on the thread delivering the click; if interrupted, the trace is
            // printed and the snapshot is still requested.
            Thread.sleep(500L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        MapSnapshotCallback callback = new MapSnapshotCallback(this);
        this.activity.map.snapshot(callback);
    }
}
