/*
 * PaltelCallback that redoes push registration. Confirming shows progress, unregisters from GCM,
 * registers again with the sender id from resources and then starts the app; cancelling starts the
 * app at once.
 */
package com.oblezo.android.pico.paltel;

import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.gcm.GcmRegistrar;

final class GcmCallback implements PaltelCallback {

    final PaltelLoginActivity activity;

    GcmCallback(PaltelLoginActivity loginActivity) {
        activity = loginActivity;
    }

    @Override
    public final void onCancel() {
        activity.startApp();
    }

    @Override
    public final void onConfirm() {
        activity.showProgress();
        GcmRegistrar.unregister();
        GcmRegistrar.register(activity.getString(StringIds.GCM_SENDER_ID));
        activity.startApp();
    }
}
