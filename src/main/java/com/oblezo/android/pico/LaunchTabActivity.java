/*
 * Forwards a tab request to the main GUI activity, then closes itself. Fresh launches and new
 * intents both go through launchTab. It saves the class name from the "tab_class" extra as the
 * first activity to display, then starts the main GUI with that name as "tab_class_name".
 */
package com.oblezo.android.pico;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.log.LogUtils;

public class LaunchTabActivity extends Activity
{
    private void launchTab(Intent intent)
    {
        LogUtils.logInfo("LaunchTabActivity", "LaunchTabActivity");
        Class cls = (Class)intent.getSerializableExtra("tab_class");
        if(cls != null)
        {
            String s = cls.getName();
            Prefs.setString(PrefKey.FIRST_ACTIVITY_TO_DISPLAY, s);
            Intent i = new Intent(this, FeatureFlags.getMainGuiClass());
            i.setFlags(0x20000000);
            i.addFlags(0x20000);
            i.putExtra("tab_class_name", cls.getName());
            startActivity(i);
        }
        // Reached whether or not a class was supplied, so a missing extra closes the activity
        // without starting anything.
        finish();
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        launchTab(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        launchTab(intent);
    }
}
