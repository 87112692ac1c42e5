/*
 * Lists five peerless task kinds as enum constants.
 */
package com.oblezo.android.pico.peerless;

public enum PeerlessTaskType {
    RETRIEVE_STRINGS,
    GET_USER_CREDANTIALS,
    LOGIN,
    UPDATE_PUSH_TOKEN,
    CHECK_ADDRESS_BOOK_RECORDS
}
