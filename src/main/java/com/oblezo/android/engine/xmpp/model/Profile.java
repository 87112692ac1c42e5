package com.oblezo.android.engine.xmpp.model;

/**
 * What a chat contact's vCard tells: its name and phone number.
 */
public final class Profile {

    public String name;
    public String phoneNumber;
}
