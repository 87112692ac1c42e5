package com.oblezo.android.pico.login;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * A link of the login form (help, terms): opens its address in the browser.
 */
final class HelpLinkListener implements View.OnClickListener {
    private final UPCLoginActivity activity;
    private final String url;

    HelpLinkListener(UPCLoginActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
