package com.oblezo.android.pico;

import com.oblezo.android.pico.policy.PolicyListener;

/**
 * Refreshes the screen's information bar, whose status icon shows the data access the policy
 * allows, each time a location policy run ends.
 */
final class PolicyChangeListener implements PolicyListener {
    private final BasePicoActivity activity;

    PolicyChangeListener(BasePicoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPolicyChanged(int callingAccess) {
        activity.refreshInfoBar();
    }
}
