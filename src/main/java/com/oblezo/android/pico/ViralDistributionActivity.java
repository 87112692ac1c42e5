/*
 * Screen that shows the device's contacts in a list, with a filter box, a clear button and an OK
 * button. collectPhoneEntries turns each phone number of each contact into an address book entry
 * marked as not having the app. loadContacts runs a LoadContactsTask, and showProgress and
 * hideProgress keep at most one progress dialog open. When a SessionManager is present, its loader
 * is paused, resumed and shut down along with the activity's lifecycle.
 */
package com.oblezo.android.pico;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.oblezo.android.pico.adapter.SessionManager;
import com.oblezo.android.pico.contacts.ContactEntry;
import com.oblezo.android.pico.contacts.ContactInfo;
import com.oblezo.android.pico.contacts.ContactStore;
import com.oblezo.ws.hostlynx.services.distribution.client.base.BNativeAddressBookEntry;

import java.util.ArrayList;
import java.util.List;

public class ViralDistributionActivity extends BasePicoActivity {

    List addressBook, contactItems;
    private ProgressDialog progressDialog;
    ListView contactList;
    String filter = "";

    /**
     * Null until set; onPause, onResume and onDestroy each check it before using its loader.
     */
    SessionManager sessionHandler = null;

    // one address book entry for every phone number of every contact
    static List collectPhoneEntries() {
        List contacts = ContactStore.getInstance().getContacts(false);
        List entries = new ArrayList<>();
        for (ContactInfo contact : (List<ContactInfo>) contacts) {
            // A contact with two numbers yields two entries that share its name, photo id and
            // contact id.
            for (ContactEntry phone : (List<ContactEntry>) contact.getPhones()) {
                BNativeAddressBookEntry entry = new BNativeAddressBookEntry();
                // The number also serves as the uid, so two contacts sharing a number produce
                // entries with the same uid.
                entry.setUid(phone.getNumber());
                entry.setPhoneNumber(phone.getNumber());
                entry.setHasApp(false);
                entry.setDisplayName(contact.name);
                entry.setPhotoId(contact.nativePhotoId);
                entry.setContactId(contact.contactId);
                entries.add(entry);
            }
        }
        return entries;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viral_distribution);

        contactList = (ListView) findViewById(R.id.contactList);

        // Starts loading before the filter box and buttons are wired.
        loadContacts();

        EditText filterBox = (EditText) findViewById(R.id.filterBox);

        filterBox.addTextChangedListener(new FilterTextWatcher(this, filterBox));

        Button okButton = (Button) findViewById(R.id.okButton);
        okButton.setOnClickListener(new OkClickListener(this));

        Button clearTextButton = (Button) findViewById(R.id.clearTextButton);
        clearTextButton.setOnClickListener(new ClearTextClickListener(this));

        displayInformationBar();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // The loader is shut down after super.onDestroy, and only when a session handler exists.
        if (sessionHandler != null)
            sessionHandler.getLoader().shutdown();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back finishes the activity, and the key event is still passed to the superclass.
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        // The loader is paused before super.onPause and resumed before super.onResume.
        if (sessionHandler != null)
            sessionHandler.getLoader().pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        if (sessionHandler != null)
            sessionHandler.getLoader().resume();
        super.onResume();
    }

    final void loadContacts() {
        // Each call runs a new task; showProgress ignores repeat calls while a dialog is already
        // up.
        new LoadContactsTask(this, (byte) 0).execute(new Void[0]);
    }

    @Override
    public final void showProgress() {
        // Allows only one dialog at a time: a call made while one is showing does nothing.
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(this);
            this.progressDialog.setMessage(getResources().getString(R.string.progress_message));
            this.progressDialog.setTitle(getResources().getString(R.string.progress_title));
            // Not cancelable, so only hideProgress closes it.
            this.progressDialog.setCancelable(false);

            this.progressDialog.show();
        }
    }

    @Override
    public final void hideProgress() {
        if (this.progressDialog != null) {
            this.progressDialog.cancel();
            // Clearing the field lets the next showProgress build a fresh dialog; a hide with no
            // dialog open does nothing.
            this.progressDialog = null;
        }
    }

}
