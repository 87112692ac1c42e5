/*
 * Lets the contact search return a number the user typed instead of a picked contact. A click
 * turns the number into a JID through ContactSyncer.toJid, hands it back as the jidExtra result
 * with RESULT_OK, and closes the search.
 */
package com.oblezo.android.pico.xmpp;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.oblezo.android.pico.BasePicoActivity;
import com.oblezo.android.pico.contacts.ContactSyncer;

/**
 * Returns the typed number, as a JID, to the screen that asked.
 */
final class NumberClickListener implements View.OnClickListener {
    final XmppSearchContactsListActivity activity;
    final String number;

    NumberClickListener(XmppSearchContactsListActivity activity, String number) {
        this.activity = activity;
        this.number = number;
    }

    @Override
    public final void onClick(View v) {
        // The result is set before finish() so the screen that started the search receives it.
        activity.setResult(Activity.RESULT_OK,
                new Intent().putExtra(BasePicoActivity.jidExtra, ContactSyncer.toJid(number)));
        activity.finish();
    }
}
