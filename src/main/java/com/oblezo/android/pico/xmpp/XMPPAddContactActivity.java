/*
 * Shows the add-contact form and wires its button. The contact and nickname fields are handed to
 * AddContactClickListener, which works with these two views.
 */
package com.oblezo.android.pico.xmpp;

import android.os.Bundle;
import android.widget.EditText;

import com.oblezo.android.pico.BaseLangFileActivity;
import com.oblezo.android.pico.LayoutIds2;
import com.oblezo.android.pico.ViewIds;

/**
 * Adds a chat contact: its number or JID and a nickname.
 */
public class XMPPAddContactActivity extends BaseLangFileActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds2.xmpp_add_contact);
        // The views are looked up only after setContentView, because before it findViewById
        // returns null.
        EditText name = findViewById(ViewIds.xmpp_contact_input);
        EditText nickname = findViewById(ViewIds.xmpp_nickname_input);
        findViewById(ViewIds.add_contact_button).setOnClickListener(new AddContactClickListener(this, name, nickname));
    }
}
