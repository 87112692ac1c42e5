/*
 * Entry point for chat: when signed in and the SIP service is running, it opens LaunchTabActivity
 * on the recent-chats tab; otherwise it opens SplashActivity. It then finishes itself.
 */
package com.oblezo.android.pico;

import android.content.Intent;
import android.os.Bundle;

import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.android.pico.prefs.PrefKey;

public class ChatIntentActivity extends android.app.Activity {

	  /** Called when the activity is first created. */
	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    Intent  intent;

	    if (Prefs.getBoolean(PrefKey.PEERLESS_SIGNED_IN) && com.oblezo.android.engine.SipPhoneService.running) {
	    	intent = new Intent(ChatIntentActivity.this, com.oblezo.android.pico.LaunchTabActivity.class);
	    	// The "tab_class" extra carries the class of the tab to show.
	    	intent.putExtra("tab_class", com.oblezo.android.pico.xmpp.XMPPRecentChatsActivity.class);
	    } else {
	    	intent = new Intent(ChatIntentActivity.this, SplashActivity.class);
	    }

	    startActivity(intent);
	    finish();
	  }
}
