/*
 * Sends a phone intent to the right screen, then closes. It opens the registered call screen if
 * there is one, otherwise the dial pad when signed in with the SIP service running, otherwise the
 * splash screen.
 */
package com.oblezo.android.pico;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.oblezo.android.engine.SipPhoneService;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.log.LogUtils;

public class PhoneIntentActivity extends Activity
{
    public static Class callScreenClass;

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        LogUtils.logInfo("PhoneIntentActivity", "callScreenClass: " + callScreenClass);
        Intent intent;
        if(callScreenClass != null)
        {
            intent = new Intent(this, callScreenClass);
            intent.setFlags(0x20000000);
            intent.addFlags(0x20000);
        } else
        if(Prefs.getBoolean(PrefKey.PEERLESS_SIGNED_IN) && SipPhoneService.running)
        {
            intent = new Intent(this, LaunchTabActivity.class);
            // LaunchTabActivity reads this extra as a Class, stores its name and opens the main
            // GUI on that tab.
            intent.putExtra("tab_class", com.oblezo.android.pico.DialPadActivity.class);
        } else
        {
            intent = new Intent(this, SplashActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
