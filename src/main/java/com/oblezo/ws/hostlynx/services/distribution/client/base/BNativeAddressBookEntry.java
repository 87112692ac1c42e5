package com.oblezo.ws.hostlynx.services.distribution.client.base;

/**
 * One phone number of the device's address book: the number (uid and phoneNumber), the contact's
 * name, photo and id, and whether the number's owner has the app (hasApp).
 */
public class BNativeAddressBookEntry {

    private String uid;
    private String phoneNumber;
    private boolean hasApp;
    private String displayName;
    private long photoId;
    private long contactId;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public boolean isHasApp() {
        return hasApp;
    }

    public void setHasApp(boolean hasApp) {
        this.hasApp = hasApp;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public long getPhotoId() {
        return photoId;
    }

    public void setPhotoId(long photoId) {
        this.photoId = photoId;
    }

    public long getContactId() {
        return contactId;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }
}
