/*
 * Confirm handler for a chosen language. It cancels the dialog, saves the language code as the
 * user's choice and starts the task that applies it and restarts the app.
 */
package com.oblezo.android.pico;

import android.content.DialogInterface;

import com.oblezo.android.pico.language.LanguageItem;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.log.LogUtils;

final class LanguageConfirmClickListener implements DialogInterface.OnClickListener {
    private final LanguageItemClickListener parent;

    private final LanguageItem language;

    LanguageConfirmClickListener(LanguageItemClickListener parent, LanguageItem paramLanguageItem) {
        this.parent = parent;
        language = paramLanguageItem;
    }

    public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
        paramDialogInterface.cancel();
        LogUtils.logDebug("ChooseLanguageActivity", "Changing langauge to: " + language.code);
        // Writing first means the preference already holds the new code when the background update
        // starts.
        Prefs.setString(PrefKey.USER_CHOSEN_LANGUAGE, language.code);
        LanguageChangeTask task = new LanguageChangeTask(parent.activity, (byte) 0);
        // An empty array is passed because the task takes no input.
        Void[] arrayOfVoid = new Void[0];
        task.execute(arrayOfVoid);
    }
}
