/*
 * Handles the add-contact button. It turns the typed name into a JID when needed and shows a
 * dialog if the roster already has that contact. Otherwise it starts AddContactRunnable on a new
 * thread with the JID and the trimmed nickname, then closes the activity.
 */
package com.oblezo.android.pico.xmpp;

import android.view.View;
import android.widget.EditText;

import com.oblezo.android.engine.xmpp.XmppService;
import com.oblezo.android.engine.xmpp.model.Contact;
import com.oblezo.android.pico.PhApp;
import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.contacts.ContactSyncer;
import com.oblezo.log.ui.DialogHelper;

final class AddContactClickListener implements View.OnClickListener {

    final XMPPAddContactActivity activity;
    final EditText nameInput;

    final EditText nicknameInput;

    AddContactClickListener(XMPPAddContactActivity xMPPAddContactActivity, EditText nameInput,
                            EditText nicknameInput) {
        activity = xMPPAddContactActivity;
        this.nameInput = nameInput;
        this.nicknameInput = nicknameInput;
    }

    @Override
    public final void onClick(View v) {
        String name = nameInput.getText().toString().trim();
        // Text with an "@" is used as typed. Anything else, for example a bare number, goes
        // through ContactSyncer.toJid first.
        if (!name.contains("@"))
            name = ContactSyncer.toJid(name);
        Contact contacttoAdd = XmppService.getInstance().getRoster().getContact(name);
        if (contacttoAdd != null) {
            DialogHelper.show(activity, activity.getString(StringIds.contact_already_exists));

        } else {
            String nick = nicknameInput.getText().toString().trim();
            PhApp.getCurrentActivity();
            new Thread(new AddContactRunnable(this, name, nick))
                    .start();
            // The activity finishes right after the thread starts, without waiting for the add to
            // complete.
            activity.finish();
        }
    }
}
