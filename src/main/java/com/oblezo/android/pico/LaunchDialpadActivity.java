/*
 * Acts as an entry point with no UI of its own. It stores the dial pad class name as the first
 * screen to display, opens the main GUI with that class as the tab_class_name extra, and finishes
 * at once.
 */
package com.oblezo.android.pico;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.log.LogUtils;

/**
 * This is the activity that is responsible for initially showing the dialpad.
 */
public class LaunchDialpadActivity extends Activity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.logInfo("LaunchRecentsActivity", "LaunchRecentsActivity");

        final String dialpadActivity = DialPadActivity.class.getName();
        Prefs.setString(PrefKey.FIRST_ACTIVITY_TO_DISPLAY, dialpadActivity);

        final Intent intent = new Intent(LaunchDialpadActivity.this, FeatureFlags.getMainGuiClass());
        // setFlags replaces any existing flags and addFlags then adds reorder-to-front, so the
        // intent carries both flags and an existing main screen is brought forward instead of
        // duplicated.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("tab_class_name", DialPadActivity.class.getName());
        startActivity(intent);
        finish();
    }

}
