/*
 * Opens AddContactActivity from the contact list on a click, with the CAMARA and IS_ADD extras set
 * to true and the NUMBER extra set to an empty string.
 */
package com.oblezo.android.pico;

import android.content.Intent;
import android.view.View;

import com.oblezo.android.pico.upc.AddContactActivity;

final class AddContactClickListener implements View.OnClickListener {
    final ContactListActivity activity;

    AddContactClickListener(ContactListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(this.activity, AddContactActivity.class);
        intent.putExtra("CAMARA", true);
        intent.putExtra("NUMBER", "");
        intent.putExtra("IS_ADD", true);
        this.activity.startActivity(intent);
    }
}
