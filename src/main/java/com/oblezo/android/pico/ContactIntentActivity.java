/*
 * Entry point for contacts: when signed in and the SIP service is running, it opens
 * LaunchTabActivity with "tab_class" set to ContactListActivity; otherwise it opens
 * SplashActivity. It then finishes itself.
 */
package com.oblezo.android.pico;

import android.content.Intent;
import android.os.Bundle;

import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.android.pico.prefs.PrefKey;

public class ContactIntentActivity extends android.app.Activity {

	  /** Called when the activity is first created. */
	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    Intent  intent;
	    if (Prefs.getBoolean(PrefKey.PEERLESS_SIGNED_IN) && com.oblezo.android.engine.SipPhoneService.running) {
	    	intent = new Intent(ContactIntentActivity.this, com.oblezo.android.pico.LaunchTabActivity.class);
	    	intent.putExtra("tab_class", ContactListActivity.class);
	    } else {
	    	intent = new Intent(ContactIntentActivity.this, SplashActivity.class);
	    }

		startActivity(intent);
		finish();
	  }
}
