package com.oblezo.android.pico.adapters;

import android.view.ContextMenu;

/**
 * Fills the context menu of a contact list's row.
 */
public interface ContextMenuCreator {
    /**
     * @param chosenIndex the row's index in the adapter's current items
     */
    void onCreateContextMenu(ContextMenu menu, int chosenIndex);
}
