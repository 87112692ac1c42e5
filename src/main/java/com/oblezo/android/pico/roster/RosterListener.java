package com.oblezo.android.pico.roster;

/**
 * Told when the contacts chosen in a contact list change.
 */
public interface RosterListener {

    void onSelectionChanged(int count);
}
