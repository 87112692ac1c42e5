/*
 * Loads the contacts of one source off the UI thread and then installs a matching adapter on the
 * list. doInBackground records the source in listState and fills items for native or favorite
 * contacts, pendingItems for the XMPP roster, or selectedItems for Facebook records. onPostExecute
 * reads the same field back to build the adapter. It then wires the activity's callbacks,
 * reapplies the current search filter, clears the status icon and updates the empty view.
 */
package com.oblezo.android.pico;

import android.os.AsyncTask;

import com.oblezo.android.engine.xmpp.XmppService;
import com.oblezo.android.pico.adapters.FacebookContactAdapter;
import com.oblezo.android.pico.adapters.NativeContactAdapter;
import com.oblezo.android.pico.contacts.ContactStore;
import com.oblezo.android.pico.social.ContactRecordStore;
import com.oblezo.android.pico.xmpp.XmppContactAdapter;

final class ContactLoadTask2 extends AsyncTask<ContactSource, Void, Void> {
    final ContactListActivity activity;

    ContactLoadTask2(ContactListActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final Void doInBackground(ContactSource... contactSources) {
        // listState is set before the lists are read, so onPostExecute and the click handlers see
        // the new source.
        this.activity.listState = contactSources[0];
        switch (this.activity.listState) {
            case NATIVE:
                // NATIVE and FAVORITE share the items field and differ only in the flag passed to
                // getContacts.
                this.activity.items = ContactStore.getInstance().getContacts(false);
                break;
            case XMPP:
                this.activity.pendingItems = XmppService.getInstance().getRoster().getContacts();
                break;
            case FACEBOOK:
                this.activity.selectedItems = ContactRecordStore.getInstance().getAll();
                break;
            case FAVORITE:
                this.activity.items = ContactStore.getInstance().getContacts(true);
                break;
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Void result) {
        boolean z;
        // z is true only in details mode; it is passed to the native adapters and decides whether
        // the refresh callback is set, while XMPP always gets false.
        if (this.activity.resultType == ContactAction.CONTACT_DETAILS) {
            z = true;
        } else {
            z = false;
        }
        switch (this.activity.listState) {
            case NATIVE:
                this.activity.adapter = new NativeContactAdapter(this.activity, this.activity.items, DrawableIds.CONTACT_ITEM, z, this.activity.listView);
                break;
            case XMPP:
                this.activity.adapter = new XmppContactAdapter(this.activity, this.activity.pendingItems, DrawableIds.CONTACT_ITEM, false, this.activity.mucArray, this.activity.mucRemove, this.activity.listView);
                break;
            case FACEBOOK:
                this.activity.adapter = new FacebookContactAdapter(this.activity, this.activity.selectedItems, DrawableIds.CONTACT_ITEM, this.activity.listView);
                break;
            case FAVORITE:
                this.activity.adapter = new NativeContactAdapter(this.activity, this.activity.items, DrawableIds.CONTACT_ITEM, z, this.activity.listView);
                break;
        }
        this.activity.adapter.setDataCallback(this.activity.dataCallback);
        // itemCallback becomes the secondary callback in both branches; only details mode also
        // gets refreshCallback as the primary one.
        if (z) {
            this.activity.adapter.setPrimaryCallback(this.activity.refreshCallback);
            this.activity.adapter.setSecondaryCallback(this.activity.itemCallback);
        } else {
            this.activity.adapter.setSecondaryCallback(this.activity.itemCallback);
        }
        this.activity.listView.setAdapter(this.activity.adapter);
        // Reapplying filterText keeps an active search in effect after a reload or a tab switch.
        this.activity.adapter.filter(this.activity.filterText);
        this.activity.clearStatusIcon();
        ContactListActivity.updateEmptyView(this.activity);
        super.onPostExecute(result);
    }
}
