package com.oblezo.android.pico.adapters;

/**
 * Told when a row of a contact list is chosen.
 */
public interface ContactClickListener {
    /**
     * @param chosenIndex the row's index in the adapter's current items
     */
    void onContactChosen(int chosenIndex);
}
