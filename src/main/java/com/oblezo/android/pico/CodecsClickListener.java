/*
 * Click handler that clears the stored codec preference, raises the start-tab flag and finishes
 * the codec activity.
 */
package com.oblezo.android.pico;

import android.view.View;

import com.oblezo.android.pico.codecs.CodecManager;
import com.oblezo.android.pico.login.PicoStartTab;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;

final class CodecsClickListener implements View.OnClickListener {
    private final CodecActivity activity;

    CodecsClickListener(CodecActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View paramView) {
        CodecManager.getInstance();
        // Storing null under the codecs key removes the saved choice. The start flag is set before
        // finishing, so it is already true when this activity closes.
        Prefs.setString(PrefKey.CODECS, null);
        PicoStartTab.setStartFlag(true);
        activity.finish();
    }
}
