/*
 * Passes a tap on the network prompt's cancel button to the login's PaltelCallback.onCancel. The
 * dialog and the button index it receives play no part.
 */
package com.oblezo.android.pico.login;

import android.content.DialogInterface;

import com.oblezo.android.pico.paltel.PaltelCallback;

/**
 * The network prompt's other button: the login's callback cancels.
 */
final class NetworkPromptCancelListener implements DialogInterface.OnClickListener {
    private final BaseCmmsLoginActivity activity;
    private final PaltelCallback callback;

    NetworkPromptCancelListener(BaseCmmsLoginActivity activity, PaltelCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With a null callback the tap does nothing here.
        if (callback != null) {
            callback.onCancel();
        }
    }
}
