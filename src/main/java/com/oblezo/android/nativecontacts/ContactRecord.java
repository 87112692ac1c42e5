package com.oblezo.android.nativecontacts;

import com.oblezo.android.infra.contacts.ContactAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A contact of the device address book as ContactReader reads it: the contact row, its first raw
 * contact's account, and its name, organization, note, phone, e-mail and address data.
 */
public final class ContactRecord {

    private long id;
    private Long rawContactId;
    private String lookupKey;
    private String name;
    private String firstName;
    private String lastName;
    private String nickname;
    private String company;
    private String jobTitle;
    private String notes;
    private long photoId;
    private long timestamp;
    private boolean favorite;
    private String accountName;
    private String accountType;
    private List phones = new ArrayList();
    private List emails = new ArrayList();
    private List addresses = new ArrayList();
    /** Set by the edit screen when the photo is to be removed on save. */
    public boolean photoRemoved;

    public final long getId() {
        return id;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final Long getRawContactId() {
        return rawContactId;
    }

    public final void setRawContactId(Long rawContactId) {
        this.rawContactId = rawContactId;
    }

    /** The address book's lookup key of the contact. */
    public final String getLookupKey() {
        return lookupKey;
    }

    final void setLookupKey(String lookupKey) {
        this.lookupKey = lookupKey;
    }

    /** The display name. */
    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getFirstName() {
        return firstName;
    }

    public final String getLastName() {
        return lastName;
    }

    public final void setNames(String firstName, String lastName) {
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public final String getNickname() {
        return nickname;
    }

    final void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public final String getCompany() {
        return company;
    }

    public final String getJobTitle() {
        return jobTitle;
    }

    public final void setOrganization(String company, String jobTitle) {
        this.company = company;
        this.jobTitle = jobTitle;
    }

    public final String getNotes() {
        return notes;
    }

    public final void setNotes(String notes) {
        this.notes = notes;
    }

    /** The photo's data row id, 0 when the contact has no photo. */
    public final long getPhotoId() {
        return photoId;
    }

    final void setPhotoId(long photoId) {
        this.photoId = photoId;
    }

    /** The photo's bytes, or null when the contact has none. */
    public final byte[] getPhoto() {
        return photoId > 0 ? ContactAdapter.getInstance().getPhotoData(photoId) : null;
    }

    /** When the device last changed the contact. */
    public final long getTimestamp() {
        return timestamp;
    }

    final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /** Starred in the device address book. */
    public final boolean getFavorite() {
        return favorite;
    }

    final void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public final String getAccountName() {
        return accountName;
    }

    public final String getAccountType() {
        return accountType;
    }

    final void setAccount(String accountName, String accountType) {
        this.accountName = accountName;
        this.accountType = accountType;
    }

    /** NativePhone entries. */
    public final List getPhones() {
        return phones;
    }

    public final void setPhones(List phones) {
        this.phones = phones;
    }

    /** EmailEntry entries. */
    public final List getEmails() {
        return emails;
    }

    public final void setEmails(List emails) {
        this.emails = emails;
    }

    /** AddressEntry entries. */
    public final List getAddresses() {
        return addresses;
    }

    public final void setAddresses(List addresses) {
        this.addresses = addresses;
    }
}
