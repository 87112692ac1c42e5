package com.oblezo.android.pico.contacts;

import android.content.ContentValues;

import com.oblezo.android.engine.xmpp.db.BaseRecord;
import com.oblezo.android.engine.xmpp.db.RecordField;
import com.oblezo.android.infra.contacts.ContactAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A contact as the app stores it, a row of ContactStore. Its phones, e-mails and addresses are
 * read from their tables the first time they are asked for, unless initEntryLists started them
 * empty for a contact built from the address book.
 */
public final class ContactInfo extends BaseRecord {

    public long contactId;
    /** The display name. */
    public String name;
    public String jid;
    public long hash;
    public boolean favorite;
    public long nativePhotoId;
    public String company;
    public String jobTitle;
    public String accountName;
    public String accountType;
    public long lastUpdated;
    /** Marks the chat contacts that a social record made; set by SocialContactsTask. */
    public long nativeId;
    /** The social record's profile id of a contact that the call log found among the social contacts. */
    public String socialId;
    private String nameAsNumber;
    private SyncStatus syncStatus = SyncStatus.none;
    private List phones;
    private List emails;
    private List addresses;

    /**
     * Keeps the keypad digits of the name's letters (and its own digits), "Ann" as "266", for
     * dialling by name.
     */
    public final void setNameAsNumber(String name) {
        StringBuilder digits = new StringBuilder();
        if (name != null) {
            String keys = "22233344455566677778889999";
            for (char c : name.toLowerCase().toCharArray()) {
                if (c >= 'a' && c <= 'z') {
                    digits.append(keys.charAt(c - 'a'));
                } else if (Character.isDigit(c)) {
                    digits.append(c);
                }
            }
        }
        nameAsNumber = digits.toString();
    }

    public final void setSyncStatus(SyncStatus syncStatus) {
        this.syncStatus = syncStatus;
    }

    /** The address book's photo of the contact, or null when it has none. */
    public final byte[] getPhoto() {
        return nativePhotoId > 0 ? ContactAdapter.getInstance().getPhotoData(nativePhotoId) : null;
    }

    public final void initEntryLists() {
        phones = new ArrayList();
        emails = new ArrayList();
        addresses = new ArrayList();
    }

    /** ContactEntry entries. */
    public final List getPhones() {
        if (phones == null) {
            phones = ContactIndex.getInstance().getPhones(contactId);
        }
        return phones;
    }

    /** EmailItem entries. */
    public final List getEmails() {
        if (emails == null) {
            emails = EmailStore.getInstance().getEmails(contactId);
        }
        return emails;
    }

    /** AddressRow entries. */
    public final List getAddresses() {
        if (addresses == null) {
            addresses = AddressTable.getInstance().getAddresses(contactId);
        }
        return addresses;
    }

    public final void addPhone(ContactEntry entry) {
        getPhones().add(entry);
    }

    public final void addEmail(EmailItem email) {
        getEmails().add(email);
    }

    public final void addAddress(AddressRow address) {
        getAddresses().add(address);
    }

    @Override
    public final BaseRecord newInstance() {
        return new ContactInfo();
    }

    @Override
    public final ContentValues toValues() {
        ContentValues values = new ContentValues();
        values.put("DIAPLAY_NAME", name);
        // A row's JID is changed by ContactStore.setJid alone
        if (jid != null) {
            values.put("JID", jid);
        }
        values.put("NAME_AS_NUMBER", nameAsNumber);
        values.put("HASH", hash);
        values.put("FAVORITE", favorite);
        values.put("NATIVE_PHOTO_ID", nativePhotoId);
        values.put("CONTACT_ID", contactId);
        values.put("SYNC_STATUS", syncStatus.toString());
        values.put("ACCOUNT_NAME", accountName);
        values.put("ACCOUNT_TYPE", accountType);
        values.put("COMPANY", company);
        values.put("JOB", jobTitle);
        return values;
    }

    @Override
    public final void applyFields(List fields) {
        Iterator i = fields.iterator();
        while (i.hasNext()) {
            RecordField f = (RecordField) i.next();
            Object v = f.value;
            if (v == null) {
                continue;
            }
            if (f.name.equals("DIAPLAY_NAME")) {
                name = (String) v;
            } else if (f.name.equals("JID")) {
                jid = (String) v;
            } else if (f.name.equals("NAME_AS_NUMBER")) {
                nameAsNumber = (String) v;
            } else if (f.name.equals("HASH")) {
                hash = (Long) v;
            } else if (f.name.equals("FAVORITE")) {
                favorite = ((Integer) v) != 0;
            } else if (f.name.equals("NATIVE_PHOTO_ID")) {
                nativePhotoId = (Long) v;
            } else if (f.name.equals("CONTACT_ID")) {
                contactId = (Long) v;
            } else if (f.name.equals("SYNC_STATUS")) {
                syncStatus = SyncStatus.valueOf((String) v);
            } else if (f.name.equals("ACCOUNT_NAME")) {
                accountName = (String) v;
            } else if (f.name.equals("ACCOUNT_TYPE")) {
                accountType = (String) v;
            } else if (f.name.equals("COMPANY")) {
                company = (String) v;
            } else if (f.name.equals("JOB")) {
                jobTitle = (String) v;
            } else if (f.name.equals("_id")) {
                id = (Integer) v;
            }
        }
    }
}
