/*
 * Opens a mail composer addressed to one e-mail item, through an ACTION_SEND intent started from
 * the application context.
 */
package com.oblezo.android.pico.upc;

import android.content.Intent;
import android.view.View;

import com.oblezo.android.infra.AppContext;
import com.oblezo.android.pico.contacts.EmailItem;

import java.util.ArrayList;

final class SendEmailClickListener implements View.OnClickListener {
    final ContactDetailsActivity activity;
    final EmailItem contact;

    SendEmailClickListener(final ContactDetailsActivity activity, final EmailItem contact) {
        this.activity = activity;
        this.contact = contact;
    }

    @Override
    public final void onClick(final View view) {
        final Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("plain/text");
        final ArrayList<String> list = new ArrayList<String>();
        list.add(this.contact.email);
        // EXTRA_EMAIL takes a string array, so the single address is copied into a one-element
        // array.
        intent.putExtra("android.intent.extra.EMAIL", (String[])list.toArray(new String[list.size()]));
        intent.addFlags(268435456);
        AppContext.getContext().startActivity(intent);
    }
}
