/*
 * Pushes local contact changes to the CMMS address book and then starts or refreshes XMPP. Rows
 * marked added, modified or deleted in ContactStore are turned into CallEntry lists by addEntry.
 * pushChanges sends these lists in batches of at most 200 entries per list, then purges the
 * deleted rows from the local stores. The PALTEL_CLEAR_ADDRESSBOOK preference, mirrored in
 * firstTimeSync, is passed as the clear flag of the first batch. It is set to false after each
 * batch call that returns, and set back to true when a first-time push throws. startSync2 pushes
 * the stored changes first, then hands over to ContactSyncer.syncContacts with a bulk or an
 * incremental handler.
 */
package com.oblezo.android.pico.paltel;

import com.ixlator.android.cmms.CmmsApi;
import com.ixlator.android.cmms.CmmsException;
import com.ixlator.android.cmms.model.CallEntry;
import com.ixlator.android.cmms.model.CallList;
import com.oblezo.android.engine.xmpp.XmppService;
import com.oblezo.android.pico.FeatureFlags;
import com.oblezo.android.pico.StringIds;
import com.oblezo.android.pico.contacts.AddressTable;
import com.oblezo.android.pico.contacts.ContactEntry;
import com.oblezo.android.pico.contacts.ContactIndex;
import com.oblezo.android.pico.contacts.ContactInfo;
import com.oblezo.android.pico.contacts.ContactStore;
import com.oblezo.android.pico.contacts.ContactSyncer;
import com.oblezo.android.pico.contacts.EmailItem;
import com.oblezo.android.pico.contacts.EmailStore;
import com.oblezo.android.pico.contacts.SyncStatus;
import com.oblezo.android.pico.login.BasePicoStart;
import com.oblezo.android.pico.prefs.PrefKey;
import com.oblezo.android.pico.prefs.Prefs;
import com.oblezo.log.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class AddressBookSync extends ContactSyncer
{

    /**
     * Copy of the PALTEL_CLEAR_ADDRESSBOOK preference, read in getInstance and at the start of
     * every pushChanges; set to false once a successful push starts the XMPP login.
     */
    public static boolean firstTimeSync;
    /**
     * Created lazily in getInstance, which is not synchronized.
     */
    private static AddressBookSync instance;

    private AddressBookSync()
    {
    }

    // Removes up to 200 entries from the head of the list and returns them
    private static List takeBatch(List list)
    {
        List list1 = new ArrayList();
        // Mutates the caller's list: with 450 entries, three calls return 200, 200 and 50 and
        // leave the list empty; an empty list yields an empty batch.
        for (int i = 0; i < 200 && !list.isEmpty(); i++)
        {
            list1.add((CallEntry)list.get(0));
            list.remove(0);
        }

        return list1;
    }

    /**
     * Sends one contact at once, but only when the address book is allowed. The contact goes in
     * the modified slot of pushChanges, with no added or deleted entries, and the response is
     * discarded.
     */
    public static void CMMSAddAddressBookRecord(ContactInfo contactInfo)
    {
        if (Prefs.getBoolean(PrefKey.PALTEL_ALLOW_ADDRESSBOOK)){
            List entries = new ArrayList();

            addEntry(entries, contactInfo);

            List emptyList = new ArrayList();
            List deleted = new ArrayList();
            pushChanges(emptyList, entries, deleted);
        }

    }

    /**
     * Appends one CallEntry built from contact. Its id is the decimal string of contactId, and a
     * null phone or email list gives an empty list rather than null.
     */
    static void addEntry(List entries, ContactInfo contact)
    {
        List numbers = new ArrayList();
        List phones = contact.getPhones();

        if (phones != null)
        {
            ContactEntry number;

            // The update clause runs after the body has read each phone, so every number is added
            // in list order.
            for (Iterator iterator1 = phones.iterator(); iterator1.hasNext(); numbers.add(number.getNumber())) {
                number = (ContactEntry)iterator1.next();
            }
        }

        List mails = new ArrayList();
        List emails = contact.getEmails();
        if (emails != null)
        {
            EmailItem email;
            for (Iterator iterator2 = emails.iterator(); iterator2.hasNext(); mails.add(email.email)) {
                email = (EmailItem)iterator2.next();
            }

        }
        // The two middle fields are always sent as empty strings.
        entries.add(new CallEntry(String.valueOf(contact.contactId), contact.name, "", "", mails, numbers));
    }

    /**
     * Sends the three lists in batches and returns the last response. It returns null when nothing
     * was pending or when CMMS threw. All three caller lists are drained by takeBatch.
     */
    static CallList pushChanges(List addedEntries, List modifiedEntries, List deletedEntries)
    {

        List deletedIds;
        CallList response = null;
        boolean restartXmpp = false;

        //Read saved value
        firstTimeSync = Prefs.getBoolean(PrefKey.PALTEL_CLEAR_ADDRESSBOOK);

        try
        {
            if(firstTimeSync){
                LogUtils.logDebug("CMMSAdderessBookRecords", "First time adresses book");
            }

            // Any deletion asks for an XMPP restart or refresh, though the loop below also sets
            // this flag whenever a batch is sent.
            if (!deletedEntries.isEmpty()) {
                restartXmpp = true;
            }
            // The ids are copied out before the loop because takeBatch empties deletedEntries.
            deletedIds = new ArrayList();
            for (Iterator iterator = deletedEntries.iterator(); iterator.hasNext();) {
                CallEntry deletedEntry = (CallEntry)iterator.next();
                deletedIds.add(Long.valueOf(Long.parseLong(deletedEntry.getId())));
            }

            response = null;


            // Each pass takes up to 200 entries from every list, so the loop ends when all three
            // are empty. For example, 250 added and 30 modified go out as 200 and 30, then 50 and
            // 0.
            while (hasPendingChanges(addedEntries, modifiedEntries, deletedEntries))
            {
                LogUtils.logDebug("CMMSAdderessBookRecords", "addedEntries: " + addedEntries.size() + ", modifiedEntries: " + modifiedEntries.size() + ", deletedEntries: " + deletedEntries.size());
                // The clear flag is read fresh on each pass and reset right after the call, so
                // only the first batch that returns carries true; a call that throws skips the
                // reset.
                response = CmmsApi.checkAddressBookRecords(Prefs.getBoolean(PrefKey.PALTEL_CLEAR_ADDRESSBOOK), takeBatch(addedEntries), takeBatch(modifiedEntries), takeBatch(deletedEntries));
                Prefs.setBoolean(PrefKey.PALTEL_CLEAR_ADDRESSBOOK, false);
                LogUtils.logDebug("CMMSAdderessBookRecords", "response - number of Entries: " + response.getEntries().size());
                restartXmpp = true;
            }

            LogUtils.logDebug("CMMSAdderessBookRecords", "deleted Ids size: " + deletedIds.size());

            // Local cleanup and XMPP work happen only when at least one batch call returned.
            if (response != null)
            {
                // Each deleted contact is purged from the contact store, the index, the email
                // store and the address table, and only after every batch call has returned.
                for (Iterator iterator1 = deletedIds.iterator(); iterator1.hasNext();)
                {
                    long deletedId = ((Long)iterator1.next()).longValue();
                    LogUtils.logDebug("CMMSAdderessBookRecords", "reset id: " + deletedId);
                    ContactStore.getInstance().clearDeleted(deletedId);
                    ContactIndex.getInstance().delete(deletedId);
                    EmailStore.getInstance().clearDeleted(deletedId);
                    AddressTable.getInstance().clearDeleted(deletedId);
                }



                resetSyncStatus();

                if (restartXmpp) {
                    // The first successful push starts the XMPP login and clears firstTimeSync;
                    // later pushes only refresh the running XMPP service.
                    if (firstTimeSync) {
                        firstTimeSync = false;
                        LogUtils.logDebug("CMMSAdderessBookRecords", "start XMPP");
                        BasePicoStart.loginXmpp();
                    }
                    else {
                        LogUtils.logDebug("CMMSAdderessBookRecords", "refresh XMPP");
                        XmppService.getInstance().refresh();
                    }
                }
                else {
                    LogUtils.logDebug("CMMSAdderessBookRecords", "no need to refresh XMPP");
                }

            }
        }
        catch (CmmsException e)
        {
            // A failed first-time push turns the clear preference back on, even if earlier batches
            // went through, so the next run sends the clear flag again.
            if (firstTimeSync) {
                LogUtils.logDebug("CMMSAdderessBookRecords", "First time falild!!!");
                Prefs.setBoolean(PrefKey.PALTEL_CLEAR_ADDRESSBOOK, true);
            }

            LogUtils.logErrorException("CMMSAdderessBookRecords", "checkAddressBookRecords", e);
            return null;
        }
        return response;
    }

    /**
     * Reads the clear preference into firstTimeSync only when the instance is first created;
     * pushChanges reads it again on every push.
     */
    public static AddressBookSync getInstance() {
        if (instance == null) {
            firstTimeSync = Prefs.getBoolean(PrefKey.PALTEL_CLEAR_ADDRESSBOOK);
            instance = new AddressBookSync();
        }
        return instance;
    }

    static boolean hasPendingChanges(List addedEntries, List modifiedEntries, List deletedEntries) {
        return ((!addedEntries.isEmpty()) || (!modifiedEntries.isEmpty()) || (!deletedEntries.isEmpty()));
    }

    public static CallList checkSyncedContacts() {
        CallList response = null;
        // Runs only when the address book is allowed and bulk sync is off. It returns null when
        // skipped or when a sync is in progress, an empty CallList when nothing is pending, and
        // otherwise the result of pushChanges.
        if (Prefs.getBoolean(PrefKey.PALTEL_ALLOW_ADDRESSBOOK) && (!FeatureFlags.isResourceTrue(StringIds.FEATURE_BULK_SYNC))) {
            if (!ContactSyncer.syncInProgress) {
                LogUtils.logDebug("CMMSAdderessBookRecords", "check synced contacts");
                List addedEntries = new ArrayList();
                List modifiedEntries = new ArrayList();
                List deletedEntries = new ArrayList();
                List lists = ContactStore.getInstance().getByStatus(SyncStatus.added);
                int count = 0;
                Iterator itr1 = lists.iterator();
                while (itr1.hasNext()) {
                    ContactInfo contact = (ContactInfo)itr1.next();
                    // Added and modified rows are read again through getContact before they are
                    // converted.
                    addEntry(addedEntries, ContactStore.getInstance().getContact(contact.contactId));
                    count++;
                }
                lists = ContactStore.getInstance().getByStatus(SyncStatus.modified);

                Iterator itr2 = lists.iterator();
                while (itr2.hasNext()) {
                    ContactInfo contact = (ContactInfo)itr2.next();
                    addEntry(modifiedEntries, ContactStore.getInstance().getContact(contact.contactId));
                    count++;
                }
                lists = ContactStore.getInstance().getByStatus(SyncStatus.deleted);

                Iterator itr3 = lists.iterator();
                while (itr3.hasNext()) {
                    ContactInfo contact = (ContactInfo)itr3.next();
                    // The stored row itself is sent: getContact skips rows marked deleted.
                    addEntry(deletedEntries, contact);
                    count++;
                }
                LogUtils.logDebug("CMMSAdderessBookRecords", "number of synced contacts: " + count);
                if (hasPendingChanges(addedEntries, modifiedEntries, deletedEntries))
                    response = pushChanges(addedEntries, modifiedEntries, deletedEntries);
                else
                    response = new CallList(new ArrayList());
            }
        }
        else {
            LogUtils.logDebug("CMMSAdderessBookRecords", "no need to check synced contacts");
        }

        return response;
    }



    /**
     * Does nothing unless the address book is allowed. With bulk sync on, the checkSyncedContacts
     * call below returns without pushing anything.
     */
    public final void startSync2() {
        if (Prefs.getBoolean(PrefKey.PALTEL_ALLOW_ADDRESSBOOK)) {
            // The rows that the app's own syncs stored (its first import among them) go first.
            checkSyncedContacts();
            // The incremental handler receives the lists in the order modified, deleted, added,
            // not the added, modified, deleted order of pushChanges; the bulk handler receives
            // none of them.
            ArrayList addedEntries = new ArrayList();
            ArrayList modifiedEntries = new ArrayList();
            ArrayList deletedEntries = new ArrayList();
            syncContacts(FeatureFlags.isResourceTrue(StringIds.FEATURE_BULK_SYNC)
                    ? new BulkSyncHandler(this)
                    : new IncrementalSyncHandler(this, modifiedEntries, deletedEntries, addedEntries));
        }

    }
}
