/*
 * Saves a group chat's new name: trims the typed text and, when anything is left, sets it on the
 * contact, stores it in the chat store, has the roster refresh that contact and closes the screen.
 */
package com.oblezo.android.pico.xmpp;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.oblezo.android.engine.xmpp.XmppService;
import com.oblezo.android.engine.xmpp.model.Contact;
import com.oblezo.android.engine.xmpp.store.ChatStore;

/**
 * Keeps the group chat's new name and closes the screen; an empty name is not taken.
 */
final class GroupNameSaveListener implements View.OnClickListener {
    final XmppGroupNameActivity activity;
    final EditText caption;
    final Contact group;
    final Button ok;

    GroupNameSaveListener(XmppGroupNameActivity activity, EditText caption, Contact group, Button ok) {
        this.activity = activity;
        this.caption = caption;
        this.group = group;
        this.ok = ok;
    }

    @Override
    public final void onClick(View v) {
        String name = caption.getText().toString().trim();
        // A blank or all-space name does nothing, leaving the screen open and the button enabled:
        // "  " trims to empty.
        if (name.length() > 0) {
            // Disabled first, so further taps before the screen closes cannot save again.
            ok.setEnabled(false);
            group.displayName = name;
            ChatStore.getInstance().updateName(group.jid, name);
            XmppService.getInstance().getRoster().refreshContact(group.jid);
            activity.finish();
        }
    }
}
