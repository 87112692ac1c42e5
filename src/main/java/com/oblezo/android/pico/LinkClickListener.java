/*
 * Opens the about screen's link in whichever app handles the link.
 */
package com.oblezo.android.pico;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the about screen's link in the browser.
 */
final class LinkClickListener implements View.OnClickListener {
    final UPCAboutContentActivity activity;

    LinkClickListener(UPCAboutContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The link is read from the about_link string resource and parsed into a URI. ACTION_VIEW
        // then lets the system choose the app that opens it.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(StringIds.about_link))));
    }
}
