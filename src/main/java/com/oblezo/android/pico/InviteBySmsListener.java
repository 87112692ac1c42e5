/*
 * Opens InviteActivity with INVITE_METHOD holding the SMS constant's toString() text, so the extra
 * is a plain String rather than an enum value.
 */
package com.oblezo.android.pico;

import android.content.Intent;
import android.view.View;

final class InviteBySmsListener implements View.OnClickListener {
    final SettingsActivity activity;

    // basically constructor
    InviteBySmsListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.startActivity(new Intent(activity, InviteActivity.class)
                .putExtra("INVITE_METHOD", InviteMethod.SMS.toString()));
    }
}
