package com.oblezo.android.pico;

import android.view.View;

import com.oblezo.android.pico.invite.InviteManager;

import java.util.List;

/**
 * Invites the chosen numbers to the app by SMS and closes the screen; with none chosen it does
 * nothing.
 */
final class OkClickListener implements View.OnClickListener {
    final ViralDistributionActivity activity;

    OkClickListener(ViralDistributionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (activity.sessionHandler == null) {
            return;
        }
        List<String> numbers = activity.sessionHandler.getChosenNumbers();
        if (numbers.isEmpty()) {
            return;
        }
        InviteManager.getInstance().inviteByNumber(numbers);
        activity.finish();
    }
}
