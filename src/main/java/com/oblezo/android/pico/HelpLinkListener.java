package com.oblezo.android.pico;

import android.content.Intent;
import android.view.View;

/**
 * The brand's logo in the dial pad's header opens the help page.
 */
final class HelpLinkListener implements View.OnClickListener {
    private final BaseDialPadHeaderActivity activity;

    HelpLinkListener(BaseDialPadHeaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, HelpContentActivity.class));
    }
}
