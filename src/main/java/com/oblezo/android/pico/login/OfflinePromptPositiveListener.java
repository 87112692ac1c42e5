/*
 * Passes a tap on the offline prompt's positive button to the login's PaltelCallback.onConfirm.
 * The dialog and the button index it receives play no part.
 */
package com.oblezo.android.pico.login;

import android.content.DialogInterface;

import com.oblezo.android.pico.paltel.PaltelCallback;

/**
 * The offline prompt's go-on button: the login's callback confirms.
 */
final class OfflinePromptPositiveListener implements DialogInterface.OnClickListener {
    private final BaseCmmsLoginActivity activity;
    private final PaltelCallback callback;

    OfflinePromptPositiveListener(BaseCmmsLoginActivity activity, PaltelCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With a null callback the tap does nothing here.
        if (callback != null) {
            callback.onConfirm();
        }
    }
}
