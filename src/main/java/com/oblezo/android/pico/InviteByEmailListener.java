/*
 * Opens InviteActivity with the INVITE_METHOD extra set to the EMAIL constant's toString() text;
 * the SMS listener differs only in that value.
 */
package com.oblezo.android.pico;

import android.content.Intent;
import android.view.View;

final class InviteByEmailListener implements View.OnClickListener {
    final SettingsActivity activity;

    // basically constructor
    InviteByEmailListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.startActivity(new Intent(activity, InviteActivity.class)
                .putExtra("INVITE_METHOD", InviteMethod.EMAIL.toString()));
    }
}
