/*
 * Receives the map bitmap requested by SnapshotClickListener. It broadcasts the activity's stored
 * longitude and latitude together with the value saveBitmap returns for the image saved under the
 * launching intent's "path" extra, then finishes the activity.
 */
package com.oblezo.android.pico.policy;

import android.content.Intent;
import android.graphics.Bitmap;

import com.google.android.gms.maps.GoogleMap;
import com.oblezo.log.LogUtils;

final class MapSnapshotCallback implements GoogleMap.SnapshotReadyCallback {

    final SnapshotClickListener listener;

    MapSnapshotCallback(SnapshotClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onSnapshotReady(Bitmap bitmap) {
        Intent intent = new Intent("android.intent.action.mvlocation");
        intent.putExtra("lon", this.listener.activity.longitude);
        intent.putExtra("lat", this.listener.activity.latitude);
        intent.putExtra("bitmapUri", this.listener.activity.saveBitmap(bitmap, this.listener.activity.getIntent().getStringExtra("path")));
        this.listener.activity.sendBroadcast(intent);
        this.listener.activity.finish();
        LogUtils.logDebug("aaa", "onSnapshotReady");
    }
}
