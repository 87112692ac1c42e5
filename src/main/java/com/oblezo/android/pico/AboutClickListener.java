/*
 * Forwards clicks to UPCAboutContentActivity.handleLogoClick, but ignores every click while the
 * activity's suffixForced flag is set.
 */
package com.oblezo.android.pico;

import android.view.View;

final class AboutClickListener implements View.OnClickListener {

    final UPCAboutContentActivity activity;

    AboutClickListener(UPCAboutContentActivity upcAboutContentActivity) {
        activity = upcAboutContentActivity;
    }

    @Override
    public void onClick(View v) {
        if (activity.suffixForced == true)
            return;

        UPCAboutContentActivity.handleLogoClick(activity);
    }
}
