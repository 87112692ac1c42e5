/*
 * Opens the help address, read from the helpUrl string resource, in whichever app handles
 * ACTION_VIEW for it.
 */
package com.oblezo.android.pico.login;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.oblezo.android.pico.StringIds;

/**
 * The terms page's help button: opens the help page.
 */
final class HelpClickListener implements View.OnClickListener {
    private final UPCLoginActivity activity;

    HelpClickListener(UPCLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Unlike HelpLinkListener, the address comes from a resource read at each click, not from
        // the constructor.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(StringIds.helpUrl))));
    }
}
